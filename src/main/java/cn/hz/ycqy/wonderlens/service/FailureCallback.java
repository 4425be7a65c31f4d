/*
 * Error handler for startDownloadWithSave's subscription: hands the file, URL and received
 * Throwable to handleFailure, which deletes the partial file and tells the listener it failed.
 */
package cn.hz.ycqy.wonderlens.service;

import java.io.File;

/**
 * 下载失败时的回调
 */

final class FailureCallback implements rx.functions.Action1 {

    private final File file;
    private final String url;

    private FailureCallback(File file, String url) {
        this.file = file;
        this.url = url;
    }

    public static rx.functions.Action1 create(File file, String url) {
        return new FailureCallback(file, url);
    }

    @Override
    public void call(Object o) {
        DownloadService.DownloadBinder.handleFailure(file, url, (Throwable) o);
    }
}
