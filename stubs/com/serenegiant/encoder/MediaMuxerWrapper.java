/*
 * Stand-in for the MediaCodec/MediaMuxer screen recorder the app bundled (classes in the style of
 * MediaMuxerWrapper / MediaEncoder / MediaVideoEncoder / MediaAudioEncoder; not served). Encoding
 * frames needs MediaCodec and a GL surface, which can't be had under Robolectric, so this plain
 * stand-in accepts the calls, names the output file and reports prepare/stop to the encoders'
 * listeners; the output file is created, as MediaMuxer does, but no frames are written to it.
 */
package com.serenegiant.encoder;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaMuxerWrapper {
    private final String outputPath;
    private final List<MediaEncoder> encoders = new ArrayList<>();

    /**
     * The output is a time-stamped file with the given extension in the shared Movies directory.
     */
    public MediaMuxerWrapper(String ext) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        if (!dir.canWrite()) {
            throw new IOException("can't write to " + dir);
        }
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        outputPath = new File(dir, name + ext).toString();
        // MediaMuxer opens (creates) its output file when it is made; no frames get into it here
        new File(outputPath).createNewFile();
    }

    public String getOutputPath() {
        return outputPath;
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    public void stopRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
        }
    }
}
