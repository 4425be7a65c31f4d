/*
 * Stand-in for the recorder's encoder base (MediaEncoder with its MediaEncoderListener); see
 * MediaMuxerWrapper. No encoding happens: it tracks whether it is capturing and tells the
 * listener when it is prepared and when it has stopped.
 */
package com.serenegiant.encoder;

public abstract class MediaEncoder {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    private final MediaEncoderListener listener;
    private volatile boolean capturing;

    MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.listener = listener;
        muxer.addEncoder(this);
    }

    void prepare() {
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    void startRecording() {
        capturing = true;
    }

    void stopRecording() {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    /**
     * Called when a frame is about to be drawn; true while capturing.
     */
    public boolean frameAvailableSoon() {
        return capturing;
    }
}
