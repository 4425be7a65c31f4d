/*
 * Holds a strong reference to the MainActivity passed to create until the runnable itself is
 * discarded, and does nothing before run.
 */
package cn.hz.ycqy.wonderlens.activity;

/**
 * Deferred task that calls clickMenuIcon when it runs.
 */
final class MainNewFlagRunnable implements Runnable {
    private final MainActivity activity;

    private MainNewFlagRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity) {
        return new MainNewFlagRunnable(activity);
    }

    @Override
    public void run() {
        activity.clickMenuIcon();
    }
}
