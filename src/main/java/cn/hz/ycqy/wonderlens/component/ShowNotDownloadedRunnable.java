/*
 * Posted to the UI thread when onProgress gets a total of -1; it calls onDownloadFailed, which
 * restores the not-downloaded text and the download click action.
 */
package cn.hz.ycqy.wonderlens.component;

final class ShowNotDownloadedRunnable implements Runnable {
    private final DownloadItemHolder owner;

    private ShowNotDownloadedRunnable(DownloadItemHolder owner) {
        this.owner = owner;
    }

    public static Runnable create(DownloadItemHolder owner) {
        return new ShowNotDownloadedRunnable(owner);
    }

    @Override
    public void run() {
        owner.onDownloadFailed();
    }
}
