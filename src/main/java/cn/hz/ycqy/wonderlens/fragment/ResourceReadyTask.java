/*
 * Runnable that calls CameraFragment.onResourceReady when run, so the call can be posted to a
 * thread or handler.
 */
package cn.hz.ycqy.wonderlens.fragment;

final class ResourceReadyTask implements Runnable {
    private final CameraFragment owner;

    private ResourceReadyTask(CameraFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(CameraFragment owner) {
        return new ResourceReadyTask(owner);
    }

    @Override
    public void run() {
        owner.onResourceReady();
    }
}
