/*
 * ProgressListener given to DownloadService; it passes each (progress, total, done) report
 * straight to DownloadItemHolder.onProgress, which moves it onto the UI thread.
 */
package cn.hz.ycqy.wonderlens.component;

import cn.hz.ycqy.wonderlens.service.ProgressListener;

final class DownloadProgressForwarder implements ProgressListener {
    private final DownloadItemHolder owner;

    private DownloadProgressForwarder(DownloadItemHolder owner) {
        this.owner = owner;
    }

    public static ProgressListener create(DownloadItemHolder owner) {
        return new DownloadProgressForwarder(owner);
    }

    @Override
    public void onProgress(long p1, long p2, boolean p3) {
        owner.onProgress(p1, p2, p3);
    }
}
