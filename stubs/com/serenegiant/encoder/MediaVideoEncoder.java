/*
 * Stand-in for the recorder's video encoder (MediaVideoEncoder); see MediaMuxerWrapper. It keeps
 * the shared EGL context and texture it would draw from; no frame is encoded.
 */
package com.serenegiant.encoder;

import android.content.Context;
import android.opengl.EGLContext;

public class MediaVideoEncoder extends MediaEncoder {
    private EGLContext sharedContext;
    private int textureId;

    public MediaVideoEncoder(Context context, MediaMuxerWrapper muxer, MediaEncoderListener listener,
                             int videoWidth, int videoHeight, int frameWidth, int frameHeight) {
        super(muxer, listener);
    }

    public void setEglContext(EGLContext sharedContext, int textureId) {
        this.sharedContext = sharedContext;
        this.textureId = textureId;
    }
}
