/*
 * Runnable that calls showRadar on the given MapFragment.RadarCallback when run, letting the call
 * be posted to another thread.
 */
package cn.hz.ycqy.wonderlens.fragment;

final class TaskRunnable implements Runnable {
    private final MapFragment.RadarCallback owner;

    private TaskRunnable(MapFragment.RadarCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(MapFragment.RadarCallback owner) {
        return new TaskRunnable(owner);
    }

    @Override
    public void run() {
        owner.showRadar();
    }
}
