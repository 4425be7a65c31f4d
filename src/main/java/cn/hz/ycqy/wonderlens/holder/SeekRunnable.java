/*
 * Captures a DownloadHolder together with a from and a to value and, when run, passes both to its
 * updateProgress; the private constructor leaves create as the only way to build one.
 */
package cn.hz.ycqy.wonderlens.holder;

final class SeekRunnable implements Runnable {
    private final DownloadHolder target;
    private final long from;
    private final long to;

    private SeekRunnable(DownloadHolder target, long from, long to) {
        this.target = target;
        this.from = from;
        this.to = to;
    }

    public static Runnable create(DownloadHolder target, long from, long to) {
        return new SeekRunnable(target, from, to);
    }

    @Override
    public void run() {
        target.updateProgress(from, to);
    }
}
