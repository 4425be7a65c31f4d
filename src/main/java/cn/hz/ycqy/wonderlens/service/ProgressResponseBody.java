package cn.hz.ycqy.wonderlens.service;

import b.ac;

import c.i;
import c.n;
import c.u;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 用于传递Response的下载进度
 */

public class ProgressResponseBody extends ac {
    private ac responseBody;
    private c.e_2 bufferedSource;
    private String url;
    /**
     * Held through a SoftReference. Once it is cleared, progress stops being reported but reading
     * continues.
     */
    private SoftReference<HashMap<String, ProgressListener>> listeners;

    public ProgressResponseBody(String url, ac responseBody,
                                HashMap<String, ProgressListener> listeners) {
        this.url = url;
        this.responseBody = responseBody;
        this.listeners = new SoftReference<>(listeners);
    }
    private u wrapWithProgress(u source) {
        return new i(source) {

            HashMap<String, ProgressListener> listenerMap;
            ProgressListener listener;
            long totalBytes = 0;

            @Override
            public long a(c.c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                // The end-of-stream -1 adds nothing to the running total.
                totalBytes += bytesRead != -1 ? bytesRead : 0;
                if (listeners != null && (listenerMap = listeners.get()) != null) {
                    // The listener is looked up on every read, so replaceListener and
                    // cancelDownload take effect mid-download. A null entry is skipped.
                    if ((listener = listenerMap.get(url)) != null)
                        listener.onProgress(totalBytes, responseBody.b(), bytesRead == -1);
                    // The URL's entry is removed after the done call, so that registration
                    // receives done only once.
                    if (bytesRead == -1) listenerMap.remove(url);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public b.u a() { return responseBody.a(); }

    @Override
    public long b() { return responseBody.b(); }

    @Override
    public c.e_2 c() {
        // Wrapped once and cached, so repeated calls share one byte counter.
        if (bufferedSource == null)
            bufferedSource = n.a(wrapWithProgress(responseBody.c()));
        return bufferedSource;
    }
}
