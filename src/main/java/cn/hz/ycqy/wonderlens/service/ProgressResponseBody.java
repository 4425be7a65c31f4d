/*
 * Wraps a response body so each read reports cumulative bytes to the listener registered for its
 * URL in a shared map. On every read it updates the count, calls the listener if one is present,
 * and removes the URL's entry when the stream ends.
 */
package cn.hz.ycqy.wonderlens.service;

import okhttp3.ResponseBody;

import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 用于传递Response的下载进度
 */

public class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private okio.BufferedSource bufferedSource;
    private String url;
    /**
     * Held softly; once the map is cleared, reads go on but nothing is reported or removed.
     */
    private SoftReference<HashMap<String, ProgressListener>> listeners;

    public ProgressResponseBody(String url, ResponseBody responseBody,
                                HashMap<String, ProgressListener> listeners) {
        this.url = url;
        this.responseBody = responseBody;
        this.listeners = new SoftReference<>(listeners);
    }
    private Source wrapWithProgress(Source source) {
        return new ForwardingSource(source) {

            HashMap<String, ProgressListener> listenerMap;
            ProgressListener listener;
            long totalBytes = 0;

            @Override
            public long read(okio.Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The final -1 read adds nothing, so the last report repeats the full count with
                // done set to true.
                totalBytes += bytesRead != -1 ? bytesRead : 0;
                if (listeners != null && (listenerMap = listeners.get()) != null) {
                    // total is the body's content length, or -1 when unknown. For example, a
                    // 10000-byte body read as 6000 and then 4000 bytes reports 6000, then 10000,
                    // then 10000 with done true.
                    if ((listener = listenerMap.get(url)) != null)
                        listener.onProgress(totalBytes, responseBody.contentLength(), bytesRead == -1);
                    // Removed at end even when the listener is null, so a cancelled download's key
                    // also disappears.
                    if (bytesRead == -1) listenerMap.remove(url);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public okhttp3.MediaType contentType() { return responseBody.contentType(); }

    @Override
    public long contentLength() { return responseBody.contentLength(); }

    @Override
    public okio.BufferedSource source() {
        // Wrapped only once, so repeated source() calls share one byte count.
        if (bufferedSource == null)
            bufferedSource = Okio.buffer(wrapWithProgress(responseBody.source()));
        return bufferedSource;
    }
}
