package cn.hz.ycqy.wonderlens.service;

import okhttp3.ResponseBody;

import java.io.File;

/**
 * 处理回调，用于保存二进制文件到本地
 */

final class SaveCallback implements rx.functions.Action1 {

    private final DownloadService.DownloadBinder binder;
    private final File file;

    private SaveCallback(DownloadService.DownloadBinder binder, File file) {
        this.binder = binder;
        this.file = file;
    }

    public static rx.functions.Action1 create(DownloadService.DownloadBinder binder, File file) {
        return new SaveCallback(binder, file);
    }

    /**
     * The argument must be a ResponseBody. Its stream is copied into file through the binder.
     */
    @Override
    public void call(Object o) {
        binder.saveResponse(file, (ResponseBody) o);
    }
}
