/*
 * Receives bytes read so far, content length and end-of-stream status.
 */
package cn.hz.ycqy.wonderlens.service;

/**
 * 用于传递下载进度的回调
 */

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
