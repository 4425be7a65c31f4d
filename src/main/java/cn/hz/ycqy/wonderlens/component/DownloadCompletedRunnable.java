/*
 * Runnable that onProgress posts to the UI thread when a download reports done; running it calls
 * onDownloadCompleted, which switches the button to the downloaded state.
 */
package cn.hz.ycqy.wonderlens.component;

final class DownloadCompletedRunnable implements Runnable {
    private final DownloadItemHolder owner;

    private DownloadCompletedRunnable(DownloadItemHolder owner) {
        this.owner = owner;
    }

    public static Runnable create(DownloadItemHolder owner) {
        return new DownloadCompletedRunnable(owner);
    }

    @Override
    public void run() {
        owner.onDownloadCompleted();
    }
}
