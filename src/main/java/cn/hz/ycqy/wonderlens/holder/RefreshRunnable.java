/*
 * Wraps a call to refreshState on one DownloadHolder as a Runnable so it can be posted or
 * scheduled; instances come only from create.
 */
package cn.hz.ycqy.wonderlens.holder;

final class RefreshRunnable implements Runnable {
    private final DownloadHolder target;

    private RefreshRunnable(DownloadHolder target) {
        this.target = target;
    }

    public static Runnable create(DownloadHolder target) {
        return new RefreshRunnable(target);
    }

    @Override
    public void run() {
        target.refreshState();
    }
}
