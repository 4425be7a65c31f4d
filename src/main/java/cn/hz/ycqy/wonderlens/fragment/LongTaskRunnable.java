/*
 * Captures a start and end value when created and, when run, passes them to the owning
 * CameraFragment's updateProgress.
 */
package cn.hz.ycqy.wonderlens.fragment;

final class LongTaskRunnable implements Runnable {
    private final CameraFragment owner;
    /**
     * Both values are final, so each instance reports one fixed pair; reporting different values
     * takes a new instance from create.
     */
    private final long start;
    private final long end;

    private LongTaskRunnable(CameraFragment owner, long start, long end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }

    public static Runnable create(CameraFragment owner, long start, long end) {
        return new LongTaskRunnable(owner, start, end);
    }

    @Override
    public void run() {
        owner.updateProgress(start, end);
    }
}
