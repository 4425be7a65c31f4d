/*
 * Runnable that calls goLogin on the held SplashActivity when it runs, so that step can be posted
 * or delayed.
 */
package cn.hz.ycqy.wonderlens.activity;

final class SplashNextRunnable implements Runnable {
    private final SplashActivity activity;

    private SplashNextRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SplashActivity activity) {
        return new SplashNextRunnable(activity);
    }

    public final void run() {
        activity.goLogin();
    }
}
