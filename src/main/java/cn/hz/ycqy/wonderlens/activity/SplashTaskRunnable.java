/*
 * Runnable that calls goMain on the held SplashActivity when it runs, so moving to the main screen
 * can be posted.
 */
package cn.hz.ycqy.wonderlens.activity;

final class SplashTaskRunnable implements Runnable {
    private final SplashActivity activity;

    private SplashTaskRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SplashActivity activity) {
        return new SplashTaskRunnable(activity);
    }

    public final void run() {
        activity.goMain();
    }
}
