/*
 * Stand-in for the recorder's audio encoder (MediaAudioEncoder); see MediaMuxerWrapper. No sound
 * is captured.
 */
package com.serenegiant.encoder;

public class MediaAudioEncoder extends MediaEncoder {

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }
}
