/*
 * Stand-in for PermissionsDispatcher's PermissionRequest (permissions.dispatcher, 2.x), which is
 * not served for the support library: a request shown with a rationale, then proceeded or cancelled.
 */
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
