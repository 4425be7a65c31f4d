package cn.hz.ycqy.wonderlens.service;

import b.ac;

import java.io.File;

/**
 * 处理回调。主要用于向本地保存文件
 */

final class DownloadCallback implements g.c.b_2 {

    private final DownloadService.DownloadBinder binder;
    private final File file;

    private DownloadCallback(DownloadService.DownloadBinder binder, File file) {
        this.binder = binder;
        this.file = file;
    }

    public static g.c.b_2 create(DownloadService.DownloadBinder binder, File file) {
        return new DownloadCallback(binder, file);
    }

    /**
     * The argument must be an ac. Its stream is copied into file through the binder.
     */
    @Override
    public void a(Object o) {
        binder.saveDownloadResponse(file, (ac) o);
    }
}
