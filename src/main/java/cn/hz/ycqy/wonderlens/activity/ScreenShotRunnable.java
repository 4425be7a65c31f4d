/*
 * Runnable that calls showShareDialog on the held ScreenShotShareActivity when it runs, so opening
 * the share sheet can be posted to a view or handler.
 */
package cn.hz.ycqy.wonderlens.activity;

final class ScreenShotRunnable implements Runnable {
    private final ScreenShotShareActivity activity;

    private ScreenShotRunnable(ScreenShotShareActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(ScreenShotShareActivity activity){
        return new ScreenShotRunnable(activity);
    }

    @Override
    public void run() {
        activity.showShareDialog();
    }
}
