package cn.hz.ycqy.wonderlens.render;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.model.GdxStopEvent;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.widget.camera.CameraHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Camera preview and effect renderer of the camera screen (MainActivity.u3DManager), shown in
 * CameraFragment's gdx container.
 * <p>
 * Real part, the camera: cameraHelper opens the back camera (android.hardware.Camera) onto the
 * camera texture and gives the preview size, the preview frames for tracking and the scan picture.
 * <p>
 * Stand-in part, the drawing and the recording: on a device the camera texture and the libGDX
 * effect scene are drawn on a GL surface and recorded through MediaCodec. Under Robolectric no GL
 * context exists, so this class draws and records nothing; its view is a plain View. It accepts the
 * calls and reports to its host, on the main thread, what the host waits for:
 * <ul>
 * <li>the surface is ready on onResume: MainActivity.cameraInit, which calls initialize;</li>
 * <li>reinitCameraTexture: MainActivity.cameraReinit, which calls initialize again;</li>
 * <li>the scan shader effect has faded out after disableShaderEffect:
 * MainActivity.shaderEffectFinishNotify;</li>
 * <li>a scene given to loadScene plays for no time: at its end a running recording stops
 * (MainActivity.recordFinishNotify) and GdxStopEvent is posted on the bus. Tracking is never lost
 * here, so trackFinishNotify is not reported, and the scene's end is reported once, as
 * GdxStopEvent (CameraFragment treats sceneFinishNotify alike).</li>
 * </ul>
 */
public class CameraPreview {

    /**
     * Name of the camera texture. The stand-in makes no GL texture, so it is 0.
     */
    private static final int CAMERA_TEXTURE = 0;

    public interface FrameListener extends CameraHelper.FrameListener {
    }

    public interface PictureListener extends CameraHelper.PictureListener {
    }

    public CameraHelper cameraHelper;
    public int previewWidth;
    public int previewHeight;

    private final MainActivity activity;
    private final EventBus eventBus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View surfaceView;
    private SurfaceTexture cameraTexture;
    private boolean shaderEffect;
    private boolean recording;

    public CameraPreview(MainActivity activity, EventBus eventBus) {
        this.activity = activity;
        this.eventBus = eventBus;
        cameraHelper = new CameraHelper();
        surfaceView = new View(activity);
    }

    /**
     * Makes the camera texture and opens the camera onto it. Without camera permission the camera
     * stays closed; MainActivity calls reinitCameraTexture once it is granted. Returns the camera
     * texture name.
     */
    public int initialize() {
        if (cameraTexture == null) {
            cameraTexture = new SurfaceTexture(CAMERA_TEXTURE);
        }
        if (AppUtils.hasCameraPermission(activity)) {
            cameraHelper.open(cameraTexture);
            previewWidth = cameraHelper.getPreviewSize().width;
            previewHeight = cameraHelper.getPreviewSize().height;
        }
        return CAMERA_TEXTURE;
    }

    public void reinitCameraTexture() {
        activity.cameraReinit();
    }

    /**
     * Called for each frame from MainActivity.cameraUpdate; the stand-in has nothing to draw.
     */
    public void renderFrame() {
    }

    public void attachTo(FrameLayout container) {
        container.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void detachFrom(FrameLayout container) {
        container.removeView(surfaceView);
    }

    public void onResume() {
        activity.cameraInit();
    }

    public void onPause() {
        cameraHelper.close();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cameraHelper.close();
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
    }

    /**
     * The GL surface follows the new size by itself; nothing to do here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The device renderer stops drawing without window focus; the stand-in draws nothing.
     */
    public void setWindowFocus(boolean hasFocus) {
    }

    /**
     * Starts the scan effect drawn over the preview while a picture is matched.
     */
    public void enableShaderEffect() {
        shaderEffect = true;
    }

    /**
     * Ends the scan effect; once it has faded out the host hears shaderEffectFinishNotify. Nothing
     * is reported when no effect was running.
     */
    public void disableShaderEffect() {
        if (shaderEffect) {
            shaderEffect = false;
            handler.post(() -> activity.shaderEffectFinishNotify(0));
        }
    }

    /**
     * Plays the effect scene at sceneUri (a file in the gdx cache). The stand-in scene ends at once,
     * after the caller's current step (which may still start tracking and recording).
     */
    public void loadScene(String sceneUri) {
        handler.post(this::finishScene);
    }

    private void finishScene() {
        if (recording) {
            recording = false;
            activity.recordFinishNotify();
        }
        eventBus.post(new GdxStopEvent());
    }

    /**
     * From now on the scene is drawn into the record texture as well.
     */
    public void startRecord() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
    }
}
