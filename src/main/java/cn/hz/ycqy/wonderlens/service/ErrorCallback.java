/*
 * Error handler for startDownload's subscription: casts the received Throwable and passes it, with
 * the target file and URL, to handleError, which deletes the file and reports failure.
 */
package cn.hz.ycqy.wonderlens.service;

import java.io.File;

/**
 * 下载失败时的回调
 */

final class ErrorCallback implements rx.functions.Action1 {

    private final File file;
    private final String url;

    private ErrorCallback(File file, String url) {
        this.file = file;
        this.url = url;
    }

    public static rx.functions.Action1 create(File file, String url) {
        return new ErrorCallback(file, url);
    }

    @Override
    public void call(Object o) {
        DownloadService.DownloadBinder.handleError(file, url, (Throwable) o);
    }
}
