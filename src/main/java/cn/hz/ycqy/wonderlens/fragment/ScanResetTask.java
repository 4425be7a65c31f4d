/*
 * Runnable that invokes CameraFragment.scheduleScanReset when run, so the call can be posted for
 * later execution.
 */
package cn.hz.ycqy.wonderlens.fragment;

final class ScanResetTask implements Runnable {
    private final CameraFragment owner;

    private ScanResetTask(CameraFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(CameraFragment owner) {
        return new ScanResetTask(owner);
    }

    @Override
    public void run() {
        owner.scheduleScanReset();
    }
}
