/*
 * Stand-in for PermissionsDispatcher's GrantableRequest (permissions.dispatcher, 2.x), which is not
 * served for the support library: a request that also runs the guarded action once granted.
 */
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {

    void grant();
}
