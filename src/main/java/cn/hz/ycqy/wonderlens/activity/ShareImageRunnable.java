package cn.hz.ycqy.wonderlens.activity;

/**
 * Posted to the UI thread, so the saved path is handed over and the held share click replayed there.
 */
final class ShareImageRunnable implements Runnable {
    private final ShareDialog.ShareImageTask task;

    private ShareImageRunnable(ShareDialog.ShareImageTask task) {
        this.task = task;
    }

    public static Runnable create(ShareDialog.ShareImageTask task) {
        return new ShareImageRunnable(task);
    }

    @Override
    public void run() {
        task.resumePendingClick();
    }
}
