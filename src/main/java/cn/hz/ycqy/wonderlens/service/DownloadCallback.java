package cn.hz.ycqy.wonderlens.service;

import okhttp3.ResponseBody;

import java.io.File;

/**
 * 处理回调。主要用于向本地保存文件
 */

final class DownloadCallback implements rx.functions.Action1 {

    private final DownloadService.DownloadBinder binder;
    private final File file;

    private DownloadCallback(DownloadService.DownloadBinder binder, File file) {
        this.binder = binder;
        this.file = file;
    }

    public static rx.functions.Action1 create(DownloadService.DownloadBinder binder, File file) {
        return new DownloadCallback(binder, file);
    }

    /**
     * The argument must be a ResponseBody. Its stream is copied into file through the binder.
     */
    @Override
    public void call(Object o) {
        binder.saveDownloadResponse(file, (ResponseBody) o);
    }
}
