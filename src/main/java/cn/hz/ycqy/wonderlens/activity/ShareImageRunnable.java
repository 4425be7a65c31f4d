package cn.hz.ycqy.wonderlens.activity;

/**
 * Posted to pendingView so the replayed share click runs on the UI thread.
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
