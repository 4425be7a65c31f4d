/*
 * Runnable that calls CameraFragment.onResourceFailed when run, so the call can be posted to a
 * thread or handler.
 */
package cn.hz.ycqy.wonderlens.fragment;

final class ResourceFailedTask implements Runnable {
    private final CameraFragment owner;

    private ResourceFailedTask(CameraFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(CameraFragment owner) {
        return new ResourceFailedTask(owner);
    }

    @Override
    public void run() {
        owner.onResourceFailed();
    }
}
