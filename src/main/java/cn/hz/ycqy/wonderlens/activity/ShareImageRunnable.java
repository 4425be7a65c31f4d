package cn.hz.ycqy.wonderlens.activity;

/**
 * Posted to pendingView so the replayed share click runs on the UI thread.
 */
final class ShareImageRunnable implements Runnable {
    private final ShareDialog$1 task;

    private ShareImageRunnable(ShareDialog$1 task) {
        this.task = task;
    }

    public static Runnable create(ShareDialog$1 task) {
        return new ShareImageRunnable(task);
    }

    @Override
    public void run() {
        task.resumePendingClick();
    }
}
