package cn.hz.ycqy.wonderlens.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 用于传递Request的上传进度
 * Wraps a request body and reports the bytes written so far.
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        /**
         * current bytes of total written; total is the body's content length (-1 when unknown).
         * Called on the thread that writes the request.
         */
        void onProgress(long current, long total);
    }

    private final RequestBody requestBody;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    /**
     * Each write starts counting from 0, so a retried request reports its progress afresh.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.onProgress(written, total);
            }
        });
        requestBody.writeTo(counting);
        counting.flush();
    }
}
