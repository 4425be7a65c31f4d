package cn.hz.ycqy.wonderlens.service;

import java.io.File;

/**
 * 下载失败时的回调
 */

final class ErrorCallback implements g.c.b_2 {

    private final File file;
    private final String url;

    private ErrorCallback(File file, String url) {
        this.file = file;
        this.url = url;
    }

    public static g.c.b_2 create(File file, String url) {
        return new ErrorCallback(file, url);
    }

    /**
     * Deletes the target file and reports failure to the URL's listener.
     */
    @Override
    public void a(Object o) {
        DownloadService.DownloadBinder.handleError(file, url, (Throwable) o);
    }
}
