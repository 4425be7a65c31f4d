package cn.hz.ycqy.wonderlens.widget.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Back camera of the camera screen, over android.hardware.Camera. It previews onto the renderer's
 * camera texture, hands every preview frame (NV21, preview size) to the frame listener, and takes
 * the scan picture from the next preview frame, so the picture has the size and orientation of the
 * frames that are tracked after it.
 */
public class CameraHelper {

    /**
     * The scan geometry (ScanData) is worked out for 640 x 480 pictures, so the preview size closest
     * to it is used.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    public interface FrameListener {
        /**
         * frame holds one NV21 preview frame of getPreviewSize(), in a direct buffer of its own.
         */
        void onFrame(ByteBuffer frame);
    }

    public interface PictureListener {
        /**
         * data is the NV21 frame, bitmap the same frame in ARGB (not rotated), scale the camera's
         * focal length in millimetres.
         */
        void onPicture(byte[] data, Bitmap bitmap, float scale);
    }

    private Camera camera;
    private Camera.Size previewSize;
    private float focalLength;
    private FrameListener frameListener;
    private PictureListener pictureListener;
    private Camera.PreviewCallback previewCallback = this::onPreviewFrame;

    /**
     * Opens the back camera and starts its preview onto texture. A camera already open is closed
     * first; if the texture cannot take the preview, the camera is closed again.
     */
    public void open(SurfaceTexture texture) {
        close();
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
        parameters = camera.getParameters();
        previewSize = parameters.getPreviewSize();
        // 0 when the camera reports no focal length (Robolectric's camera lists none).
        String focal = parameters.get("focal-length");
        focalLength = focal == null ? 0f : Float.parseFloat(focal);
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return;
        }
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    /**
     * Stops the preview and releases the camera. A picture still waiting for its frame is dropped;
     * the frame listener stays set for the next open.
     */
    public void close() {
        pictureListener = null;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Size of the frames and the picture; null until the camera was first opened.
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * null stops the frames.
     */
    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    /**
     * The next preview frame becomes the picture. Refused (false) while the camera is closed or an
     * earlier picture is still waiting for its frame.
     */
    public boolean takePicture(PictureListener listener) {
        if (camera == null || pictureListener != null) {
            return false;
        }
        pictureListener = listener;
        return true;
    }

    private void onPreviewFrame(byte[] data, Camera camera) {
        if (pictureListener != null) {
            PictureListener listener = pictureListener;
            pictureListener = null;
            listener.onPicture(data, toBitmap(data, previewSize.width, previewSize.height), focalLength);
        }
        if (frameListener != null) {
            // A buffer per frame: the tracker works on it on another thread while the next frame
            // arrives.
            ByteBuffer frame = ByteBuffer.allocateDirect(data.length);
            frame.put(data);
            frame.flip();
            frameListener.onFrame(frame);
        }
    }

    /**
     * The supported size whose area is closest to 640 x 480.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int target = PREVIEW_WIDTH * PREVIEW_HEIGHT;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(size.width * size.height - target) < Math.abs(best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * NV21 to ARGB: a full-size Y plane followed by interleaved V/U at half resolution, converted with
     * the BT.601 integer coefficients.
     */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & nv21[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
