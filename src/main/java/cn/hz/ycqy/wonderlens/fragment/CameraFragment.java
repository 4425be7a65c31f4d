/*
 * Runs the camera scan screen. A tap on the scan view takes a picture and starts a ScanUploader
 * with the bitmap and the current location. The resulting GameResponseResult and ScanFinishEvent,
 * delivered through the event bus, choose the next step: play a local effect file, download it
 * through DownloadService, show a guide popup, or fall back to the lens list and page. During
 * playback, preview frames pass through trackFrame into a single-thread executor that feeds
 * NativeTracking, and an optional MediaMuxerWrapper recording is offered in a share panel when the
 * scene stops. The flags scanning, trackingStarted and downloading, together with gameResponse,
 * tie these steps together. Events arrive only between onResume and onPause, and setters called
 * before the view exists are replayed in onActivityCreated.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.NetworkClient;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.activity.RecentsCache;
import cn.hz.ycqy.wonderlens.bean.GameResponseBean;
import cn.hz.ycqy.wonderlens.bean.LensBean;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.Recent;
import cn.hz.ycqy.wonderlens.detection.NativeTracking;
import cn.hz.ycqy.wonderlens.download.VideoSharePanel;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.model.CameraEnabledEvent;
import cn.hz.ycqy.wonderlens.model.GameResponseResult;
import cn.hz.ycqy.wonderlens.model.GdxStopEvent;
import cn.hz.ycqy.wonderlens.model.RecordVideoShareCloseEvent;
import cn.hz.ycqy.wonderlens.model.ScanEffectFinishEvent;
import cn.hz.ycqy.wonderlens.model.ScanFinishEvent;
import cn.hz.ycqy.wonderlens.render.CameraPreview;
import cn.hz.ycqy.wonderlens.service.DownloadService;
import cn.hz.ycqy.wonderlens.service.ProgressListener;
import cn.hz.ycqy.wonderlens.socket.ScanUploader;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.GuideHelper;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.ActionPopup;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.MenuIconDrawable;
import cn.hz.ycqy.wonderlens.widget.ScanView;
import cn.hz.ycqy.wonderlens.widget.StatisticRatioView;
import cn.hz.ycqy.wonderlens.widget.camera.CameraHelper;

import com.serenegiant.encoder.MediaAudioEncoder;
import com.serenegiant.encoder.MediaEncoder;
import com.serenegiant.encoder.MediaMuxerWrapper;
import com.serenegiant.encoder.MediaVideoEncoder;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must be a MainActivity, because onCreate and the encoder listener cast
 * getActivity() to it.
 */
public class CameraFragment extends android.support.v4.app.Fragment {
    /**
     * Non-null only from a started recording until stopRecording, so it doubles as the flag that
     * says a recording is running.
     */
    private MediaMuxerWrapper videoRecorder;
    /**
     * Output path of the last recording; it is set to null when startRecording fails, and
     * finishRecording then returns to the lens list instead of showing the share panel.
     */
    private String recordPath;
    /**
     * Taken from MainActivity in onCreate, so it exists before onCreateView attaches it to
     * gdxContainer; onDestroyView detaches it again.
     */
    public CameraPreview u3DManager;
    ImageView backgroundImage;
    /**
     * scanPending, guidePending and pendingUrl record hint requests made before the view existed;
     * onActivityCreated replays each one once and clears its flag.
     */
    boolean scanPending;
    boolean guidePending;
    String pendingUrl;

    /**
     * The values are always stored, but the badge changes only while the view exists and the UI is
     * visible; setUiVisible(true) and onActivityCreated call this again with the stored values. A
     * count of 0 hides the badge instead of showing "0".
     */
    public void setTagCount(int cnt, String tagLabel) {
        tagCount = cnt;
        this.tagLabel = tagLabel;
        if (getView() != null && visible) {
            if (tagCount == 0) {
                tagUnreadView.setVisibility(View.GONE);
            } else {
                tagUnreadView.setVisibility(View.VISIBLE);
                tagUnreadView.setText(String.valueOf(tagCount));
            }
        }
    }

    /**
     * Like setTagCount, the lens is stored first and drawn only when the view is up and visible; a
     * null lens hides the circular thumbnail.
     */
    public void setCurrentLens(LensBean lens) {
        currentLens = lens;
        if (getView() != null && visible) {
            if (lens == null) {
                currentLensImage.setVisibility(View.GONE);
            } else {
                currentLensImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this).load(lens.thumbUrl).bitmapTransform(new com.bumptech.glide.load.Transformation[]{circleTransform}).into(currentLensImage);
            }
        }
    }

    /**
     * The download layout is inflated once and reused. On later calls it is first removed from its
     * previous parent, because a view can have only one parent when the new popup adds it.
     */
    public void showDownloadProgress(String resourceUrl) {
        resourceKey = resourceUrl;
        if (downloadView == null) {
            downloadView = View.inflate(context, R.layout.download_gdx_resource_layout, null);
            progressText = (TextView) downloadView.findViewById(R.id.tvProgress);
            ratioView = (StatisticRatioView) downloadView.findViewById(R.id.ratioView);
            ratioView.setColors(context.getResources().getColor(R.color.primary), context.getResources().getColor(R.color.secondary));
        } else if (downloadView.getParent() instanceof ViewGroup) {
            ((ViewGroup) downloadView.getParent()).removeView(downloadView);
        }
        downloading = true;
        // Progress resets to 0% and a download starts only when replaceListener returns false. On
        // first use the service is bound and onServiceConnected starts the download; once the
        // binder is known, the download starts directly.
        if (!DownloadService.replaceListener(resourceKey, downloadListener)) {
            progressText.setText("0%");
            ratioView.setRatio(0);
            if (downloadBinder == null) {
                Intent intent = new Intent(context, DownloadService.class);
                context.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
                // Recorded so that onDestroy knows it must unbind, whether or not the connection
                // ever completed.
                downloadBound = true;
            } else {
                downloadBinder.startDownload(gameResponse.activity.effect.getFile(context), resourceKey, downloadListener);
            }
        }
        // Tracking starts together with the download, so preview frames already reach trackFrame
        // while the popup is shown.
        startTracking();
        // The popup cannot be cancelled or closed by an outside touch; only scheduleScanReset,
        // onResourceFailed and onGdxStopEvent dismiss it.
        downloadPopup = new ActionPopup(context).setContentView(downloadView).setBackground(null).setPosition(4).setShowScale(300, 0.8f, 1).setShowAlpha(300, 0, 1)
                .setDismissScale(300, 1, 0.8f).setDismissAlpha(300, 1, 0).setDimBehind(true).setDismissOnTouchOutside(false).setCancelable(false).setMargins(70, 70);
        downloadPopup.show();
    }

    /**
     * INVISIBLE keeps the layout in place. On show, the lens image and tag badge are rebuilt
     * through their setters instead of being forced visible, so a zero tag count stays hidden.
     */
    public void setUiVisible(boolean visible) {
        this.visible = visible;
        if (getView() != null) {
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            toolbar.setVisibility(visibility);
            lensImageView.setVisibility(visibility);
            lensText.setVisibility(visibility);
            scanView.setVisibility(visibility);
            tagImage.setVisibility(visibility);
            tagText.setVisibility(visibility);
            // The menu badge needs both a visible UI and mapEnabled.
            if (visible && mapEnabled) {
                navigationIcon.setBadgeVisible(true);
            } else {
                navigationIcon.setBadgeVisible(false);
            }
            if (visible) {
                setCurrentLens(currentLens);
                setTagCount(tagCount, tagLabel);
            } else {
                tagUnreadView.setVisibility(visibility);
                currentLensImage.setVisibility(visibility);
            }
        }

    }

    /**
     * Unlike the setters, there is no view check here, so it must only run after onCreateView has
     * set backgroundImage.
     */
    public void hideBackground() {
        LogUtil.logError("hideBg");
        backgroundImage.setVisibility(View.GONE);
    }

    /**
     * Like the download popup, the guide layout is built once and detached from its old parent
     * before each new ActionPopup.
     */
    public void showGuide(String url) {
        if (guideView == null) {
            guideView = View.inflate(context, R.layout.guide_gdx_resource_layout, null);
            cancelButton = (ButtonLayout) guideView.findViewById(R.id.sbCancel);
            cancelButton.setClickAction(cancelClickListener).setContentText(R.string.cancel).setStyle(5);
            forwardButton = (ButtonLayout) guideView.findViewById(R.id.sbForward);
            forwardButton.setClickAction(forwardClickListener).setStyle(1);
        } else if (guideView.getParent() instanceof ViewGroup) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
        }
        // The page URL rides on the forward button's tag.
        forwardButton.setTag(url);
        guidePopup = new ActionPopup(context).setContentView(guideView).setBackground(null).setPosition(4).setShowScale(300, 0.8f, 1).setShowAlpha(300, 0, 1)
                .setDismissScale(300, 1, 0.8f).setDismissAlpha(300, 1, 0).setDimBehind(true).setDismissOnTouchOutside(false).setCancelable(false).setMargins(70, 70);
        guidePopup.show();
    }

    /**
     * Only the toolbar and its badge change here; the visible field and the other controls are
     * left as they are.
     */
    public void setToolbarVisible(boolean visible) {
        if (getView() != null) {
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            toolbar.setVisibility(visibility);
            if (visible && mapEnabled) {
                navigationIcon.setBadgeVisible(true);
            } else {
                navigationIcon.setBadgeVisible(false);
            }
        }
    }

    /**
     * The badge changes only on an actual change of the value. navigationIcon is used without a
     * view check, so this relies on onCreateView having run, as it has when onResume calls it.
     */
    public void setMapEnabled(boolean mapEnabled) {
        if (this.mapEnabled != mapEnabled) {
            this.mapEnabled = mapEnabled;
            navigationIcon.setBadgeVisible(mapEnabled);
        }
    }

    /**
     * Holds every throttled click subscription; onDestroy unsubscribes them all at once.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    private Context context;
    private FrameLayout gdxContainer;
    private Toolbar toolbar;
    private ScanView scanView;
    private ImageView tagImage;
    private TextView tagText;
    private TextView tagUnreadView;
    private ImageView currentLensImage;
    public ImageView lensImageView;
    private TextView lensText;

    private MenuIconDrawable navigationIcon;
    private org.greenrobot.eventbus.EventBus eventBus;

    private View guideView;
    private ButtonLayout cancelButton;
    private ButtonLayout forwardButton;
    private ActionPopup guidePopup;

    /**
     * rotationMatrix and rotationMatrixOut are output buffers for SensorManager.getRotationMatrix,
     * reused on each sensor event. rotationVector holds the axis x, y, z followed by the angle in
     * radians.
     */
    private float[] rotationMatrix = new float[9];
    private float[] rotationMatrixOut = new float[9];
    private double[] rotationVector = new double[4];

    /**
     * True from a scan tap until showLensList. onScanFinish, onScanEffectFinish and stopTracking
     * act only while it is set.
     */
    private boolean scanning = false;
    /**
     * Length of the cooldown animation that scanView.start runs after each response;
     * setScanSeconds changes it for the next response.
     */
    private int scanSeconds = 10;
    /**
     * True while the download popup is up; it makes onGdxStopEvent abort the download instead of
     * finishing a recording.
     */
    private boolean downloading = false;
    private boolean visible = true;
    private boolean mapEnabled = false;
    private Toast toast;
    private TextView toastText;
    private int tagCount = 0;
    private String tagLabel;
    private LensBean currentLens;
    private CropCircleTransformation circleTransform;
    private String resourceKey;
    private View downloadView;
    private TextView progressText;
    private StatisticRatioView ratioView;
    private ActionPopup downloadPopup;
    /**
     * The executor is created lazily in submitTrackingFrame and released in
     * releaseTrackingExecutor; trackingFuture is the latest submitted frame.
     */
    private ExecutorService trackingExecutor;
    private Future trackingFuture;
    private ScanUploader trackingThread;

    public NativeTracking nativeTracking;
    /**
     * The picture from the scan tap. trackFrame rotates it and uses it as the reference image when
     * it creates NativeTracking.
     */
    private Bitmap cameraBitmap;
    /**
     * Supplies the location passed to each ScanUploader.
     */
    private LocationHelper assetManager;
    private boolean trackingStarted;
    private GameResponseBean gameResponse;
    private FrameLayout recordShareContainer;
    private VideoSharePanel recordShareController;
    private retrofit2.Retrofit sceneLoader;
    //imu
    private float[] magnetometerValues;
    private float[] accelerometerValues;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private SensorManager sensorManager;

    /**
     * Each event replaces the latest accelerometer or magnetometer reading. Once both exist, the
     * 3x3 row-major rotation matrix is turned into an axis and an angle. For a 90° turn about z,
     * R[1] = -1, R[3] = 1 and the trace is 1, so theta = acos(0) = π/2, s = 2 and z = (1 - (-1)) /
     * 2 = 1.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerValues = event.values;
            }
            if (accelerometerValues != null && magnetometerValues != null) {
                SensorManager.getRotationMatrix(rotationMatrix, rotationMatrixOut, accelerometerValues, magnetometerValues);
                float x = (rotationMatrix[7] - rotationMatrix[5]);
                float y = (rotationMatrix[2] - rotationMatrix[6]);
                float z = (rotationMatrix[3] - rotationMatrix[1]);
                // The trace of a rotation matrix equals 1 + 2cos(theta), which gives the angle.
                double theta = Math.acos((rotationMatrix[0] + rotationMatrix[4] + rotationMatrix[8] - 1) / 2);//rad
                //不需要归一化
                double s = 2f * (Math.sin(theta));
                rotationVector[0] = x / s;
                rotationVector[1] = y / s;
                rotationVector[2] = z / s;
                rotationVector[3] = theta;
            }


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * startTracking installs trackingCallback as the camera's frame listener. trackingListener
     * receives the picture from the scan tap.
     */
    private CameraHelper.FrameListener trackingCallback = this::trackFrame;
    private CameraHelper.PictureListener trackingListener = this::startTrackingThread;

    /**
     * While the video encoder is prepared, MainActivity holds it, and it is cleared when the
     * encoder stops; the audio encoder is ignored.
     */
    private final MediaEncoder.MediaEncoderListener videoEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                ((MainActivity) getActivity()).setVideoEncoder((MediaVideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder) {
                ((MainActivity) getActivity()).setVideoEncoder(null);
            }
        }
    };
    /**
     * While the cooldown animation runs, taps on the scan view only show the remaining-time toast;
     * when it ends, scanning is reset and taps scan again. The old subscription is removed before
     * the new one is added, so the scan view has only one click handler.
     */
    private Animator.AnimatorListener scanAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Removing it first keeps two throttled handlers from firing on the same tap.
            subscriptions.remove(scanSubscription);
            scanSubscription = LogoUploader.throttleClicks(scanView, scanStartAction);
            subscriptions.add(scanSubscription);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            scanning = false;
            subscriptions.remove(scanSubscription);
            scanSubscription = LogoUploader.throttleClicks(scanView, scanEndAction);
            subscriptions.add(scanSubscription);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Kept apart from the other subscriptions so that the animator listener can swap the scan
     * view's handler.
     */
    private rx.Subscription scanSubscription;
    private rx.functions.Action1<View> scanStartAction = this::onCooldownClick;
    private rx.functions.Action1<View> scanEndAction = this::onScanViewClick;
    private Toolbar.OnMenuItemClickListener menuItemListener = this::onMenuItemSelected;
    private View.OnClickListener navigationClickListener = this::onMenuIconClick;
    private View.OnClickListener cancelClickListener = this::onPopupConfirmClick;

    /**
     * The forward button runs onPopupDismissClick and the cancel button runs onPopupConfirmClick;
     * both close the guide popup and open the page.
     */
    public View.OnClickListener forwardClickListener = this::onPopupDismissClick;
    private ProgressListener downloadListener = this::postProgress;

    private DownloadService.DownloadBinder downloadBinder;
    private boolean downloadBound;
    /**
     * onServiceConnected starts the download with the gameResponse and resourceKey current at
     * connect time. A disconnect cancels the download for that key.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadBinder.startDownload(gameResponse.activity.effect.getFile(context), resourceKey, downloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder.cancelDownload(resourceKey);
        }
    };

    /**
     * The context, event bus, Retrofit instance, sensors, location helper and u3DManager are all
     * obtained here, before any view code uses them.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        subscriptions = new rx.subscriptions.CompositeSubscription();
        context = getContext();
        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
        sceneLoader = NetworkClient.getRetrofit(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        LocationHelper.getInstance(context);
        assetManager = LocationHelper.getInstance(context);
        circleTransform = new CropCircleTransformation(context);
        u3DManager = ((MainActivity) getActivity()).u3DManager;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_camera_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With no camera permission a random background covers the camera; onCameraEnabled hides it
     * once the permission is granted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_camera, null);
        gdxContainer = (FrameLayout) layout.findViewById(R.id.gdxContainer);
        toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        scanView = (ScanView) layout.findViewById(R.id.scanView);
        tagImage = (ImageView) layout.findViewById(R.id.ivTag);
        tagText = (TextView) layout.findViewById(R.id.tvTag);
        tagUnreadView = (TextView) layout.findViewById(R.id.tvTagUnread);
        currentLensImage = (ImageView) layout.findViewById(R.id.ivCurrentLens);
        lensImageView = (ImageView) layout.findViewById(R.id.ivLens);
        lensText = (TextView) layout.findViewById(R.id.tvLens);
        recordShareContainer = (FrameLayout) layout.findViewById(R.id.recordVideoShareContainer);
        u3DManager.attachTo(gdxContainer);
        backgroundImage = (ImageView) layout.findViewById(R.id.ivBg);
        if (!AppUtils.hasCameraPermission(context)) {
            showBackground();
        }
        toolbar.setTitle("");
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The menu icon carries a badge in the top-right corner, hidden until the map badge is
        // enabled.
        navigationIcon = new MenuIconDrawable(context, android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.icon_menu_white, null));
        navigationIcon.setBadgeSize(5, 4, getResources().getDisplayMetrics());
        navigationIcon.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        navigationIcon.setBadgeVisible(false);
        toolbar.setNavigationIcon(navigationIcon);
        //将menu关联到fragment
        setHasOptionsMenu(true);
        return layout;
    }

    /**
     * Click handlers need the views, so they are bound here. State stored by the setters and any
     * pending hint requests are then applied to the new views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        setCurrentLens(currentLens);
        setUiVisible(visible);
        setTagCount(tagCount, tagLabel);
        if (scanPending) {
            scanPending = false;
            GuideHelper.checkGuide(context, scanView, lensImageView);
        }
        if (guidePending) {
            guidePending = false;
            GuideHelper.showLensRecommend(context, lensImageView, pendingUrl, this::onCancelClick);
        }
    }

    /**
     * Registering on the event bus here means scan and stop events reach this fragment only while
     * it is resumed; onPause undoes each registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        u3DManager.onResume();
        //事件注册
        eventBus.register(this);
        //sensor
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        setMapEnabled(CustomApplication.isNewMsg());
    }

    /**
     * Runs on the UI thread when a download completes. It waits 2000 ms before playing and needs a
     * live view for postDelayed.
     */
    final void scheduleScanReset() {
        downloading = false;
        downloadPopup.dismiss();
        getView().postDelayed(this::onResourceReady, 2000);
    }

    /**
     * Reads gameResponse when it fires. A missing activity or a missing file ends tracking and
     * falls back to the page list instead of playing.
     */
    final void onResourceReady() {
        if (gameResponse.activity == null) {
            stopScanning();
            showLensList(true);
        } else {
            File destination = gameResponse.activity.effect.getFile(context);
            if (destination == null || !destination.exists()) {
                stopScanning();
                showLensList(true);
            } else {
                startPlayback(Uri.fromFile(destination).toString());
            }
        }
    }

    /**
     * Reached when postProgress gets total == -1: it shows a message, ends tracking and closes the
     * popup.
     */
    final void onResourceFailed() {
        downloading = false;
        showMessage(R.string.failure_download_gdx_resource);
        stopScanning();
        showLensList(true);
        downloadPopup.dismiss();
    }

    /**
     * Safe to call more than once; only the first call after stopScanning installs the frame
     * listener.
     */
    public void startTracking() {
        if (!trackingStarted) {
            trackingStarted = true;
            u3DManager.cameraHelper.setFrameListener(trackingCallback);
        }
    }

    /**
     * Active only during a scan. It returns controls without opening a page and closes the upload
     * thread, but it leaves frame tracking as it is.
     */
    private void stopTracking() {
        if (scanning) {
            showLensList(false);
            if (trackingThread != null) {
                trackingThread.close();
                trackingThread = null;
            }
        }
    }

    /**
     * Reverses startTracking. Clearing nativeTracking makes the next startTracking build a fresh
     * tracker on its first frame.
     */
    public void stopScanning() {
        if (trackingStarted) {
            trackingStarted = false;
            releaseTrackingExecutor();
            u3DManager.cameraHelper.setFrameListener(null);
            nativeTracking = null;
        }
    }

    /**
     * cancel(true) interrupts a frame already being tracked, and shutdown lets no new work in; a
     * later frame lazily creates a new executor.
     */
    private void releaseTrackingExecutor() {
        if (trackingFuture != null) {
            trackingFuture.cancel(true);
        }
        if (trackingExecutor != null) {
            trackingExecutor.shutdown();
        }
        trackingExecutor = null;
    }

    void onPopupDismissClick(View view) {
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
        showLensList(true);
    }

    void onPopupConfirmClick(View view) {
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
        showLensList(true);
    }

    /**
     * An empty analytics event is logged. Tracking starts only when the effect's tracking value is
     * above 0, and recording only when its recording flag is set.
     */
    private void startPlayback(String videoUri) {
        Map<String, String> event = new HashMap<>(1);
        TCAgent.onEvent(context, "cg_play", null, event);
        //update(更新场景特效)
        u3DManager.loadScene(videoUri);
        if (gameResponse.activity.effect.tracking > 0) {
            startTracking();
        }
        //开始录制特效
        if (gameResponse.activity.effect.recording) {
            startRecording();
        }

    }

    /**
     * Order matters: the renderer starts recording first, then the video and audio encoders are
     * created against the muxer, and only after prepare does startRecording turn encoding on.
     * Output is 720x960.
     */
    public void startRecording() {
        try {
            u3DManager.startRecord();
            //设置录制文件
            videoRecorder = new MediaMuxerWrapper(".mp4");
            recordPath = videoRecorder.getOutputPath();
            System.out.println("recordPath------------------>" + recordPath);
            new MediaVideoEncoder(context, videoRecorder, videoEncoderListener, 720, 960, 720, 960);
            new MediaAudioEncoder(videoRecorder, videoEncoderListener);
            //开启录制（打开编码开关）
            videoRecorder.prepare();
            videoRecorder.startRecording();
        } catch (IOException e) {
            LogUtil.logError("startRecording failed: " + e);
            if (videoRecorder != null) {
                stopRecording();
            } else {
                u3DManager.stopRecord();
            }
            recordPath = null;
        }
    }

    /**
     * Does nothing unless a recording is running, so it can be called on any stop path.
     */
    public void stopRecording() {
        if (videoRecorder != null) {
            u3DManager.stopRecord();
            //关闭编码开关
            videoRecorder.stopRecording();
            videoRecorder = null;
        }
    }

    /**
     * Reached from onGdxStopEvent when no download is running. The share panel is created on first
     * use and reused afterwards.
     */
    public void finishRecording() {
        stopRecording();
        stopScanning();
        if (gameResponse.activity.effect.recording && recordPath != null) {
            if (recordShareController == null) {
                recordShareController = new VideoSharePanel(context, sceneLoader, eventBus, recordShareContainer);
            }

            recordShareController.showPanel(gameResponse.activity, gameResponse.trainId, recordPath, currentLens);
        } else {
            //重新扫描
            showLensList(true);
        }
    }

    /**
     * The scan view's subscription is kept in scanSubscription so the animator can replace it. The
     * other views share scanEndAction, which routes them by view id.
     */
    private void bindListeners() {
        toolbar.setOnMenuItemClickListener(menuItemListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        scanSubscription = LogoUploader.throttleClicks(scanView, scanEndAction);
        subscriptions.add(scanSubscription);
        subscriptions.add(LogoUploader.throttleClicks(tagImage, scanEndAction));
        subscriptions.add(LogoUploader.throttleClicks(tagText, scanEndAction));
        subscriptions.add(LogoUploader.throttleClicks(currentLensImage, scanEndAction));
        subscriptions.add(LogoUploader.throttleClicks(lensImageView, scanEndAction));
        subscriptions.add(LogoUploader.throttleClicks(lensText, scanEndAction));
    }

    /**
     * Called with false while a picture is being scanned, so no other control can start navigation
     * meanwhile.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            toolbar.setNavigationOnClickListener(navigationClickListener);
            toolbar.setOnMenuItemClickListener(menuItemListener);
        } else {
            toolbar.setNavigationOnClickListener(null);
            toolbar.setOnMenuItemClickListener(null);
        }
        currentLensImage.setClickable(enabled);
        lensImageView.setClickable(enabled);
        lensText.setClickable(enabled);
        scanView.setClickable(enabled);
        tagImage.setClickable(enabled);
        tagText.setClickable(enabled);
    }


    /**
     * Posts the menu id as an Integer on the event bus; only the map item counts as handled.
     */
    boolean onMenuItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.action_map) {
            eventBus.post(id);
            handled = true;
        }
        return handled;
    }

    /**
     * Posts the id on the event bus; handling it is left to subscribers.
     */
    void onMenuIconClick(View view) {
        eventBus.post(R.id.ivMenu);
    }

    /**
     * Both this and onCancelClick reuse the lens view's throttled handler, which posts its id
     * through onScanViewClick.
     */
    void onLensClick(View view) {
        lensImageView.performClick();
    }

    void onCancelClick(View view) {
        lensImageView.performClick();
    }

    /**
     * Ends the scan and restores controls. With page set, gameResponse must be non-null. Nodes and
     * their URLs are walked backwards and each URL is added to the recents. The page opened is the
     * first URL of the earliest node that has URLs: with nodes A[a1, a2] and B[b1], recents get
     * b1, a2, a1 and a1 opens.
     */
    private void showLensList(boolean page) {
        scanning = false;
        setControlsEnabled(true);
        scanView.clearAnimation();
        scanView.setVisibility(View.VISIBLE);
        if (page) {
            List<NodeBean> nodes = gameResponse.nodes;
            int nodeCount = nodes == null ? 0 : nodes.size();
            String url = null;
            for (int i = nodeCount - 1; i >= 0; i--) {
                NodeBean node = nodes.get(i);
                List<String> urls = nodes.get(i).pageUrls;
                int urlCount = urls == null ? 0 : urls.size();
                for (int j = urlCount - 1; j >= 0; j--) {
                    url = urls.get(j);
                    RecentsCache.addRecent(context, new Recent(node.name, node.thumbUrl, url, node.id));
                }
            }
            if (!TextUtils.isEmpty(url)) {
                PageActivity.start(getActivity(), url, 5);
            }
        }
    }

    /**
     * One toast is built from the application context and reused. Its offset is -92 + 234 = 142 dp
     * above the bottom. In cooldown mode it shows the scan view's remaining seconds and ignores
     * msg.
     */
    private void showToast(String msg, boolean cooldown) {
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
            View container = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            toastText = (TextView) container.findViewById(R.id.tvContent);
            toast.setView(container);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -92 + 234, getResources().getDisplayMetrics()));
        }
        if (cooldown) {
            toastText.setBackgroundResource(R.drawable.bg_cooling);
            toastText.setText(context.getString(R.string.formal_cooling_left, scanView.getRemainingTime(TimeUnit.SECONDS)));
        } else {
            toastText.setBackgroundResource(R.drawable.bg);
            toastText.setText(msg);
        }
        toast.show();
    }

    private void showMessage(int msgId) {
        showToast(getString(msgId), false);
    }

    final void onCooldownClick(View view) {
        showToast("", true);
    }

    /**
     * A tap on the scan view starts a scan only if none is running. If takePicture returns false,
     * the state and controls are restored at once. Taps on any other view post that view's id on
     * the event bus.
     */
    final void onScanViewClick(View view) {
        int id = view.getId();
        if (id == R.id.scanView) {
            if (!scanning) {
                GuideHelper.showWaitingTip(context);
                scanning = true;
                setControlsEnabled(false);
                if (u3DManager.cameraHelper.takePicture(trackingListener)) {
                    scanView.startExitAnimation();
                } else {
                    scanning = false;
                    setControlsEnabled(true);
                }
            }
        } else {
            eventBus.post(id);
        }
    }

    /**
     * Chooses one of two backgrounds with equal odds.
     */
    public void showBackground() {
        LogUtil.logError("showBg");
        double r = Math.random();
        backgroundImage.setImageResource(((r > 0.5) ? R.drawable.bg2 : R.drawable.bg1));
        backgroundImage.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the tracking executor. The field is read once into a local because stopScanning can
     * null it from the UI thread between the check and the call.
     */
    final void feedFrame(ByteBuffer frame, int width, int height) {
        NativeTracking tracking = nativeTracking;
        if (tracking != null) {
            tracking.track(frame, width, height);
        }
    }

    /**
     * The first frame after startTracking creates the tracker instead of being tracked. It rotates
     * the scan picture by -90° (for example 960x720 becomes 720x960) and initialises it with the
     * first node's bounds and the effect's tracking value. This needs cameraBitmap and a non-empty
     * node list.
     */
    void trackFrame(ByteBuffer frame) {
        if (!trackingStarted) {
            return;
        }
        if (nativeTracking == null) {
            LogUtil.logError("new Tracking");
            nativeTracking = new NativeTracking();

            final Matrix matrix = new Matrix();
            int w = cameraBitmap.getWidth();
            int h = cameraBitmap.getHeight();
            matrix.setRotate(-90);
            cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, w, h, matrix, true);

            NodeBean node = gameResponse.nodes.get(0);
            nativeTracking.init(cameraBitmap, cameraBitmap.getWidth(), cameraBitmap.getHeight(),
                    node.bound, node.matxR, node.quadra, gameResponse.activity.effect.tracking);
            return;
        }
        submitTrackingFrame(frame, u3DManager.cameraHelper.getPreviewSize().width, u3DManager.cameraHelper.getPreviewSize().height);
    }

    /**
     * Cancelling the previous future without interrupting drops a frame still in the queue, so at
     * most the newest frame waits behind the one being tracked.
     */
    private void submitTrackingFrame(ByteBuffer frame, int width, int height) {
        if (trackingExecutor == null) {
            trackingExecutor = Executors.newSingleThreadExecutor();
        }
        if (trackingFuture != null) {
            trackingFuture.cancel(false);
        }
        trackingFuture = trackingExecutor.submit(() -> feedFrame(frame, width, height));
    }

    /**
     * Picture callback from the scan tap. The bitmap is kept for trackFrame, and the shader effect
     * stays on until onGameResponse turns it off.
     */
    void startTrackingThread(byte[] data, Bitmap bitmap, float rotate) {
        cameraBitmap = bitmap;
        trackingThread = new ScanUploader(bitmap, rotate, assetManager.getLocation());
        trackingThread.start();
        u3DManager.enableShaderEffect();
    }

    /**
     * Stores the response, which may be null. During the tutorial, a null response is reported as
     * 611, and 1 or 2 nodes finish the guide while any other count shows the recent guide.
     * Otherwise the count is the number of nodes on success, or the result code with 610 reported
     * as 0, keyed by the lens name or "none".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameResponse(GameResponseResult response) {
        gameResponse = response.response;
        if (GuideHelper.waitingForScan) {
            GuideHelper.dismissGuideDialog(context);
            GuideHelper.waitingForScan = false;
            Map<String, String> event = new HashMap<>(1);
            int cnt;
            if (gameResponse != null) {
                List<NodeBean> nodes = gameResponse.nodes;
                cnt = nodes == null ? 0 : nodes.size();
            } else {
                cnt = 611;
            }
            event.put("value", "" + cnt);
            TCAgent.onEvent(context, "tut_scan", null, event);
            LogUtil.logError("tut_scan. cnt:" + cnt);
            if (cnt > 0 && cnt < 3) {
                GuideHelper.onGuideFinished();
            } else {
                GuideHelper.showRecentGuide(context, tagImage);
            }
        } else {
            Map<String, String> event = new HashMap<>(1);
            int cnt;
            if (gameResponse == null) {
                cnt = 611;
            } else if (gameResponse.success()) {
                List<NodeBean> nodes = gameResponse.nodes;
                cnt = nodes == null ? 0 : nodes.size();
            } else {
                cnt = gameResponse.result == 610 ? 0 : gameResponse.result;
            }
            event.put(currentLens == null ? "none" : currentLens.name, "" + cnt);
            LogUtil.logError("cnt:" + cnt);
            TCAgent.onEvent(context, "scan", null, event);
        }
        // Every response starts the cooldown animation, whose listener swaps the scan view's click
        // handler.
        scanView.start(scanSeconds, TimeUnit.SECONDS, scanAnimatorListener);
        u3DManager.disableShaderEffect();
    }

    /**
     * Acts only during a scan. A missing response or an unrecognised picture returns without a
     * page. A response with an activity plays the file if it exists, downloads it if a URL exists,
     * shows the guide if a page exists, and otherwise reports the resource as absent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanFinish(ScanFinishEvent empty) {
        LogUtil.logError("onScanFinish");
        if (scanning) {
            // 结束扫描
            if (gameResponse == null) {
                showMessage(R.string.scan_failure);
                showLensList(false);
            } else {
                if (gameResponse.activity != null) {
                    GameResponseBean.Active activity = gameResponse.activity;
                    String resourceUrl = activity.effect.androidUrl;
                    File activityFile = activity.effect.getFile(context);
                    if (activityFile == null) {
                        showLensList(true);
                        GuideHelper.dismissGuideDialog(context);
                    } else{
                        if (activityFile.exists()) {
                            // 文件都在，直接播放
                            startPlayback(Uri.fromFile(activityFile).toString());
                        } else if (!TextUtils.isEmpty(resourceUrl)) {
                            // 文件丢了，但是路径还在
                            showDownloadProgress(resourceUrl);
                        } else if (!TextUtils.isEmpty(activity.pageUrl)) {
                            // 文件路径都没有，但是有页面
                            showGuide(activity.pageUrl);
                        } else {
                            showMessage(R.string.absence_gdx_resource);
                            showLensList(true);
                        }
                    }

                } else if (gameResponse.success()) {
                    showLensList(true);
                    GuideHelper.dismissGuideDialog(context);
                } else{
                    //未识别而已，并没有失败
                    showMessage(R.string.scan_nothing);
                    showLensList(false);
                }
            }
        }
    }


    /**
     * Acts only during a scan and opens the page from the response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEffectFinish(ScanEffectFinishEvent empty) {
        if (scanning) {
            showLensList(true);
            GuideHelper.dismissGuideDialog(context);
        }
    }

    /**
     * During a download, a stop aborts the download and reports missing tracking. Otherwise, as
     * after scheduleScanReset has cleared downloading, it ends playback through finishRecording.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGdxStopEvent(GdxStopEvent empty) {
        if (downloading) {
            downloading = false;
            downloadPopup.dismiss();
            stopScanning();
            showLensList(false);
            showMessage(R.string.tracking_missing);
        } else {
            finishRecording();
        }
    }

    /**
     * The host reports, on the UI thread, that the played scene has ended: handled as a gdx stop.
     */
    public void onSceneFinished() {
        // The event argument is not read, so null is accepted.
        onGdxStopEvent(null);
    }

    /**
     * The host reports, on the UI thread, that tracking has finished: handled as the end of the
     * scan effect.
     */
    public void onTrackFinished() {
        // The event argument is not read, so null is accepted.
        onScanEffectFinish(null);
    }

    /**
     * Stops the renderer and any scan upload, then unregisters everything that onResume
     * registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        u3DManager.onPause();
        stopTracking();
        //事件反注册
        eventBus.unregister(this);
        sensorManager.unregisterListener(sensorListener);
        System.out.println(this.getClass().getSimpleName()+"--------------->onPause");

    }

    /**
     * Detaches the shared renderer from this view's container so it can be attached again when a
     * view is next created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        u3DManager.detachFrom(gdxContainer);
        System.out.println(this.getClass().getSimpleName()+"--------------->onDestroyView");
    }

    /**
     * The download is cancelled if a bind ever completed; a bind made is undone, connected or not.
     */
    @Override
    public void onDestroy() {
        System.out.println(this.getClass().getSimpleName()+"-------------->onDestroy");
        super.onDestroy();
        // Ends every throttled click subscription together.
        subscriptions.unsubscribe();
        if (downloadBinder != null) {
            downloadBinder.cancelDownload(resourceKey);
            downloadBinder = null;
        }
        if (downloadBound) {
            context.unbindService(downloadConnection);
            downloadBound = false;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * This has no thread mode, so it runs on the thread that posts the event.
     */
    @Subscribe
    public void onRecordVideoShareClose(RecordVideoShareCloseEvent empty) {
        //重新扫描
        showLensList(true);
    }

    /**
     * Re-checks the permission instead of trusting the event alone.
     */
    @Subscribe
    public void onCameraEnabled(CameraEnabledEvent empty) {
        if (AppUtils.hasCameraPermission(context)) {
            LogUtil.logError("onCameraEnabled,enabled=true");
            hideBackground();
        }
    }

    /**
     * Multiplying by 100 before the integer division keeps the precision: 512 of 2048 gives "25%"
     * and a ratio of 0.25.
     */
    void updateProgress(long downloaded, long total) {
        if (progressText != null) {
            progressText.setText(100L * downloaded / total + "%");
        }
        if (ratioView != null) {
            ratioView.setRatio(downloaded * 1f / total);
        }
    }

    /**
     * Every outcome moves to the UI thread through runOnUiThread, which requires context to be an
     * Activity. A total of -1 means failure; done means the file is ready.
     */
    void postProgress(long current, long total, boolean done) {
        if (total == -1) {
            ((Activity) context).runOnUiThread(this::onResourceFailed);
        } else if (done) {
            ((Activity) context).runOnUiThread(this::scheduleScanReset);
        } else {
            ((Activity) context).runOnUiThread(() -> updateProgress(current, total));
        }
    }

    /**
     * Takes effect the next time onGameResponse starts the cooldown.
     */
    public void setScanSeconds(int seconds) {
        scanSeconds = seconds;
    }

    /**
     * Shows the hint now if the view exists; otherwise onActivityCreated shows it later with
     * onCancelClick as the action.
     */
    public void loadPendingImage(String imageUrl) {
        pendingUrl = imageUrl;
        if (isAdded() && getView() != null) {
            GuideHelper.showLensRecommend(context, lensImageView, imageUrl, this::onLensClick);
        } else {
            guidePending = true;
        }
    }

    /**
     * Runs the guide check now if the view exists; otherwise it is deferred to onActivityCreated.
     */
    public void startScanHint() {
        if (isAdded() && getView() != null) {
            GuideHelper.checkGuide(getActivity(), scanView, lensImageView);
        } else {
            scanPending = true;
        }
    }
}
