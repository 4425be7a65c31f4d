/*
 * Carries one progress snapshot, with p1 as progress and p2 as total, from onProgress to the UI
 * thread, where updateProgress turns it into an integer percentage on the button.
 */
package cn.hz.ycqy.wonderlens.component;

final class ProgressUpdateRunnable implements Runnable {
    private final DownloadItemHolder owner;
    private final long p1;
    private final long p2;

    private ProgressUpdateRunnable(DownloadItemHolder owner, long p1, long p2) {
        this.owner = owner;
        this.p1 = p1;
        this.p2 = p2;
    }

    public static Runnable create(DownloadItemHolder owner, long p1, long p2) {
        return new ProgressUpdateRunnable(owner, p1, p2);
    }

    @Override
    public void run() {
        owner.updateProgress(p1, p2);
    }
}
