/*
 * Hosts the main screen, where a camera fragment and a map fragment take turns in the content
 * container while account and first-launch fragments stack in a separate fragment container above
 * them. Static open helpers start it with one boolean extra, and handleFlag reads that extra in
 * onCreate and onNewIntent to pick the login, success, refresh, camera or default path. It fetches
 * the profile, equipped lens and cooldown through Retrofit and RxJava, pushes the results into
 * both fragments, and reacts to EventBus events for clicks, locations and socket messages. It also
 * gives the CameraPreview renderer and video encoder preview sizes, plane-tracking values and the
 * EGL context, and forwards their finish callbacks to the camera fragment on the UI thread.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.ActivityStack;
import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.api.SystemApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.ColdDown;
import cn.hz.ycqy.wonderlens.bean.LensBean;
import cn.hz.ycqy.wonderlens.bean.LensResult;
import cn.hz.ycqy.wonderlens.bean.Message;
import cn.hz.ycqy.wonderlens.bean.Recent;
import cn.hz.ycqy.wonderlens.bean.RecommendLens;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.fragment.FirstLaunchFragment;
import cn.hz.ycqy.wonderlens.fragment.MapFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PhoneInputFragment;
import cn.hz.ycqy.wonderlens.fragment.account.ResetPasswordFragment;
import cn.hz.ycqy.wonderlens.fragment.register.InitUserFragment;
import cn.hz.ycqy.wonderlens.fragment.register.PhoneRegisterFragment;
import cn.hz.ycqy.wonderlens.fragment.register.RegisterPasswordFragment;
import cn.hz.ycqy.wonderlens.fragment.account.VerifyCodeFragment;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.model.LocationHolder;
import cn.hz.ycqy.wonderlens.model.SocketHolder;
import cn.hz.ycqy.wonderlens.render.CameraPreview;
import cn.hz.ycqy.wonderlens.service.DownloadService;
import cn.hz.ycqy.wonderlens.service.GetuiMessageService;
import cn.hz.ycqy.wonderlens.service.GetuiPushService;
import cn.hz.ycqy.wonderlens.socket.SocketClient;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.GuideHelper;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import com.igexin.sdk.PushManager;
import com.serenegiant.encoder.MediaVideoEncoder;
import com.tendcloud.tenddata.TCAgent;

import permissions.dispatcher.PermissionRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Fragment tags for the content container, so that onCreate can find fragments the
     * FragmentManager restored instead of adding duplicates.
     */
    private static final String FRAGMENT_NAME_CAMERA = "camera";
    private static final String FRAGMENT_NAME_MAP = "map";
    /**
     * 是否需要检查镜头推荐
     */
    public static boolean shouldCheckLensRecommend = false;
    /**
     * Texture id handed to the encoder in setVideoEncoder. It is static, so every instance of this
     * activity shares it.
     */
    static int recordTexture;
    /**
     * 是否为登录跳转而来
     */
    private boolean isLogin;
    /**
     * Kept so that onDestroy can stop the same DownloadService that onCreate started.
     */
    private Intent downloadServiceIntent;
    private View fragmentContainer;
    private View backIv;
    /**
     * 是否在Camera预览界面
     */
    private boolean isCameraOpen = true;
    private CameraFragment cameraFragment;
    private MapFragment mapFragment;
    /**
     * Unread count and most recent entry from RecentsCache, refreshed on every onResume.
     */
    private int tagCount;
    private Recent recent;
    /**
     * Equipped lens from the last lensSelf response. It is null while a request is in flight, and
     * the current-lens click ignores it then.
     */
    private LensBean lens;
    public CameraPreview u3DManager;
    /**
     * EGL context captured on the render thread in cameraUpdate, so that a video encoder created
     * later can share it.
     */
    EGLContext eglContext;
    /**
     * Non-null only while setVideoEncoder has been given an encoder. cameraUpdate then signals it
     * once per frame.
     */
    MediaVideoEncoder encoder;
    private boolean record = false;
    LocationHelper locationHelper;
    /**
     * Set once a recommendation has been shown. Nothing in this class clears it, so each activity
     * instance shows at most one recommendation.
     */
    boolean lensRecommended = false;
    /**
     * Hide task for the new-message banner, kept so that a newer message can cancel the older
     * timer.
     */
    private Runnable pendingHideNewMsg;

    /**
     * Posts the coordinates to the recommend endpoint only for a logged-in user. On a positive
     * result that arrives while the camera is showing, it loads the description image into the
     * camera fragment and marks the recommendation done.
     */
    private void getRecommendLens(Location location) {
        if (CustomApplication.getCurrentUser() == null) {
            return;
        }
        okhttp3.RequestBody body =
            new RequestBodyBuilder().put("lat", location.getLatitude()).put("lng", location.getLongitude())
                .toBody();
        retrofit.create(SystemApi.class).lensRecommend(body).compose(LogoUploader.scheduledResult())
            .subscribe(new ResultSubscriber<RecommendLens>() {
                @Override
                public void _onNext(RecommendLens result) {
                    showRecommend(result);
                }

                public void showRecommend(RecommendLens result) {
                    // A false state or an open map drops the result without setting
                    // lensRecommended, so a later location event can try again.
                    if (!result.state || !isCameraOpen) {
                        return;
                    }
                    LogUtil.logError("showLensRecommend");
                    cameraFragment.loadPendingImage(result.description);
                    setlensRecommended();
                }
            });
    }

    /**
     * Registers the push service and the intent service that receives push messages. It runs at
     * the end of every handleFlag call.
     */
    private void initGeTui() {
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiMessageService.class);
    }

    private boolean isLensRecommended() {
        return lensRecommended;
    }

    final void onBackClick(View view) {
        onBackPressed();
    }

    final void clickMenuIcon() {
        click(R.id.ivMenu);
    }

    /**
     * Resets alpha and scaleY to 0 as well as hiding the banner, so the next onNewMsg animation
     * starts from the collapsed state.
     */
    static void hideNewMsgLayout(View view) {
        view.setAlpha(0);
        view.setScaleY(0);
        view.setVisibility(View.GONE);
    }

    final void onNewMsgClick(View view) {
        ProfileActivity.start(this);
        hasNotification(false);
    }

    /**
     * These finish* methods run on the UI thread through runOnUiThread from the matching *Notify
     * callbacks.
     */
    final void finishSceneNotify() {
        cameraFragment.onSceneFinished();
    }

    final void finishShaderNotify() {
        cameraFragment.onScanFinish(null);
    }

    /**
     * Opens the system details screen for this app's own package, where the user can grant the
     * camera permission by hand.
     */
    final void openAppSettings(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    final void finishTrackNotify() {
        cameraFragment.onTrackFinished();
    }

    /**
     * Consumes the static request flag once and feeds the location helper's last known location
     * through the normal onLocationChange checks.
     */
    private void lensRecommendCheck() {
        if (shouldCheckLensRecommend) {
            shouldCheckLensRecommend = false;
            onLocationChange(new LocationHolder(LocationHelper.getInstance(this).getLocation()));
        }
    }

    /**
     * Puts the camera fragment back if the map was showing, then lays the first-launch fragment
     * over it with camera controls hidden. If that fragment is already current, only the camera
     * swap happens.
     */
    private void onFlagOpenLogin() {
        if (!isCameraOpen) {
            isCameraOpen = true;
            fragmentManager.beginTransaction().replace(R.id.contentContainer, cameraFragment, FRAGMENT_NAME_CAMERA).commit();
        }
        if (currentFragment instanceof FirstLaunchFragment) {
            return;
        }
        showOnly();
        cameraFragment.setUiVisible(false);
        replaceFragment(FirstLaunchFragment.class, null, null, 0, 0, 0, 0);
        // The fragment container may have been faded out by onFlagOpenSuccess, so it is made
        // opaque again here.
        fragmentContainer.setAlpha(1);
    }

    /**
     * Default path: loads data, starts the scan hint and asks for the camera permission.
     */
    private void onFlagOpenNew() {
        requestData();
        cameraFragment.startScanHint();
        checkPermission();

        // Set by openMsg. The one-second delay lets the screen settle before the menu click opens
        // the profile.
        final boolean fromOtherApp = getIntent().getBooleanExtra(AppConstants.intentMsgKey, false);
        if (fromOtherApp) {
            new Handler().postDelayed(this::clickMenuIcon, 1000L);
        }

    }

    /**
     * Runs after a successful login: clears every stacked account fragment, hides their container
     * and shows the camera controls before loading data.
     */
    private void onFlagOpenSuccess() {
        showOnly();
        fragmentContainer.setAlpha(0);
        cameraFragment.setUiVisible(true);
        requestData();
        cameraFragment.startScanHint();
        checkPermission();
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public static void openCamera(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("openCamera", true);
        context.startActivity(intent);
    }

    public static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("openLogin", true);
        activity.startActivity(intent);
    }

    /**
     * Swaps the map in only when the camera is current, so repeated clicks do not stack
     * transactions.
     */
    private void openMap() {
        if (isCameraOpen) {
            isCameraOpen = false;
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.contentContainer, mapFragment, FRAGMENT_NAME_MAP).commit();
        }
    }

    public static void openMsg(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("openNew", true);
        intent.putExtra(AppConstants.intentMsgKey, true);
        activity.startActivity(intent);
    }

    /**
     * The lens id travels through the static AppConstants.invalidId rather than the intent.
     * handleFlag skips every other path for this flag and only registers push.
     */
    public static void openNavigation(BaseFragmentActivity activity, int idLens) {
        AppConstants.invalidId = idLens;
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("openNavigation", true);
        activity.startActivity(intent);
    }

    public static void openNew(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("openNew", true);
        activity.startActivity(intent);
    }

    public static void openRefresh(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("openRefresh", true);
        activity.startActivity(intent);
    }

    public static void openSuccess(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("openSuccess", true);
        activity.startActivity(intent);
    }

    /**
     * Passes the server cooldown to the camera fragment's scan timer. The subscription is added to
     * compositeSubscription.
     */
    private void requestCooling() {
        rx.Subscription subscription = retrofit.create(UserApi.class).gameColdDown().compose(LogoUploader.scheduledResult())
            .subscribe(new ResultSubscriber<ColdDown>() {
                @Override
                public void _onNext(ColdDown result) {
                    applyCooldown(result);
                }

                public void applyCooldown(ColdDown result) {
                    cameraFragment.setScanSeconds(result.cooldownTime);
                }
            });
        compositeSubscription.add(subscription);
    }

    /**
     * Profile, lens and cooldown requests are independent and may complete in any order.
     */
    private void requestData() {
        requestUser();
        requestLens();
        requestCooling();
    }

    /**
     * Clearing lens first means that a current-lens tap made before the response arrives does
     * nothing, rather than opening the old lens.
     */
    private void requestLens() {
        lens = null;
        rx.Subscription subscription = retrofit.create(LensApi.class).lensSelf().compose(LogoUploader.scheduledResult())
            .subscribe(new ResultSubscriber<LensResult>() {
                @Override
                public void _onNext(LensResult result) {
                    applyLens(result);
                }

                public void applyLens(LensResult result) {
                    lens = result.lens;
                    cameraFragment.setCurrentLens(lens);
                    mapFragment.setLens(lens);
                }
            });
        compositeSubscription.add(subscription);
    }

    /**
     * Errors are swallowed here, so a failed profile fetch leaves the stored user unchanged.
     */
    private void requestUser() {
        retrofit.create(UserApi.class).profile().compose(LogoUploader.scheduledResult())
            .subscribe(new ResultSubscriber<User>() {
                @Override
                public void _onError(int code, String msg) { }

                @Override
                public boolean _onNetWorkFailed() {
                    return false;
                }

                @Override
                public void _onNext(User result) {
                    saveUser(result);
                }

                public void saveUser(User result) {
                    writeUser(result);
                }

            });
    }

    /**
     * Called only from a recommendation result that was shown.
     */
    private void setlensRecommended() {
        lensRecommended = true;
    }

    /**
     * Passing a null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The back icon
     * is hidden first.
     */
    private void showOnly() {
        toggleBackIv(false);
        fragmentManager.popBackStack((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Showing fades in only from alpha 0. Hiding sets GONE at once and then fades alpha to 0, so
     * the icon disappears immediately. onBackPressed and showDeniedForCamera read that GONE state
     * as "no stacked fragment".
     */
    private void toggleBackIv(boolean show) {
        if (show) {
            backIv.setVisibility(View.VISIBLE);
            if (backIv.getAlpha() == 0) {
                backIv.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backIv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) { }
                }).start();
            }
        } else {
            backIv.setVisibility(View.GONE);
            if (backIv.getAlpha() == 1) {
                backIv.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backIv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                }).start();
            }
        }
    }

    /**
     * Copies the app's stored token onto the fetched profile before it replaces the current user,
     * then starts the socket client for that user.
     */
    private void writeUser(User result) {
        result.token = CustomApplication.getToken();
        CustomApplication.setUser(result);
        SocketClient.startWork();
    }

    public int cameraInit() {
        return u3DManager.initialize();
    }

    public int cameraReinit() {
        return u3DManager.initialize();
    }

    /**
     * Called once per frame: caches the current EGL context, tells any active encoder that a frame
     * is coming, then renders.
     */
    public void cameraUpdate() {
        eglContext = EGL14.eglGetCurrentContext();
        if (encoder != null) {
            encoder.frameAvailableSoon();
        }
        u3DManager.renderFrame();
    }

    /**
     * Without the camera permission it asks for it, and the location helper is opened later in
     * requestCamera. With the permission it opens location at once.
     */
    public void checkPermission() {
        if (!AppUtils.hasCameraPermission(context)) {
            CameraPermissionHelper.requestCameraPermission(this);
        }
        else {
            locationHelper = LocationHelper.getInstance(this).setActivity(this).setEventBus(eventBus).openLocation();
        }
    }

    /**
     * EventBus subscriber keyed by view id. Other classes post an Integer id, and clickMenuIcon
     * calls it directly with R.id.ivMenu.
     */
    @Subscribe
    public void click(Integer view) {
        switch (view) {
            case R.id.ivMenu:
                TCAgent.onEvent(context, "open_my");
                hasNotification(false);
                ProfileActivity.start(this);
                break;
            case R.id.ivTag:
            case R.id.tvTag:
                TCAgent.onEvent(context, "open_tag");
                RecentsActivity.start(this);
                break;
            case R.id.ivCurrentLens:
                if (lens != null) {
                    TCAgent.onEvent(context, ("open_equiplens"));
                    PageActivity.start(this, lens);
                }
                break;
            case R.id.ivLens:
            case R.id.tvLens:
                TCAgent.onEvent(context, "open_collection");
                LensActivity.start(this, 5);
                break;
            // Map and camera switching both go through this handler. Only the map switch is logged
            // to analytics.
            case R.id.action_map:
                TCAgent.onEvent(context, "switch_to_map");
                openMap();
                break;
            case R.id.action_camera:
                switchToCameraFragment();
                break;
        }
    }

    public void exit() {}

    @Override
    public int getFragmentContainer() {
        return R.id.fragmentContainer;
    }

    /**
     * Plane-tracking getters read the camera fragment's native tracker, so they need
     * cameraFragment to be initialised.
     */
    public int getPlaneTrackingPosition() {
        return cameraFragment.nativeTracking.getPosition();
    }

    public float getPlaneTrackingQuaternionW() {
        return cameraFragment.nativeTracking.getQuaternionW();
    }

    public float getPlaneTrackingQuaternionX() {
        return cameraFragment.nativeTracking.getQuaternionX();
    }

    public float getPlaneTrackingQuaternionY() {
        return cameraFragment.nativeTracking.getQuaternionY();
    }

    public float getPlaneTrackingQuaternionZ() {
        return cameraFragment.nativeTracking.getQuaternionZ();
    }

    public int getPlaneTrackingScale() {
        return cameraFragment.nativeTracking.getScale();
    }

    public int getPreviewHeight() {
        return u3DManager.previewWidth;
    }

    public int getPreviewWidth() {
        return u3DManager.previewHeight;
    }

    /**
     * Recording size is fixed at 720 by 960, whatever the preview size.
     */
    public int getRecordHeight() {
        return 960;
    }

    public int getRecordWidth() {
        return 720;
    }

    /**
     * Extras are checked in a fixed order and only the first true one acts. For example, openNew
     * and openLogin both true runs onFlagOpenNew, but isLogin still becomes true, which turns off
     * lens requests and recommendations in onResume and onLocationChange. An intent with none of
     * the flags falls through to onFlagOpenNew.
     */
    public void handleFlag(Intent intent) {
        final boolean openNew = intent.getBooleanExtra("openNew", false);
        final boolean openLogin = intent.getBooleanExtra("openLogin", false);
        final boolean openSuccess = intent.getBooleanExtra("openSuccess", false);
        final boolean openRefresh = intent.getBooleanExtra("openRefresh", false);
        final boolean openNavigation = intent.getBooleanExtra("openNavigation", false);
        final boolean openCamera = intent.getBooleanExtra("openCamera", false);

        isLogin = openLogin;

        if (openNew) {
            onFlagOpenNew();
        }
        else if (openLogin) {
            onFlagOpenLogin();
        }
        else if (openSuccess) {
            onFlagOpenSuccess();
        }
        else if (openRefresh) {
            cameraFragment.startScanHint();
            requestData();
        }
        else if (!openNavigation) {
            if (openCamera) {
                switchToCameraFragment();
            }
            else {
                onFlagOpenNew();
            }
        }

        initGeTui();
    }

    /**
     * Clears the app's new-message flag, then passes show to the map button of the camera fragment
     * and the menu of the map fragment. Either fragment may still be null.
     */
    public void hasNotification(boolean show) {
        CustomApplication.setNewMsg(false);
        if (cameraFragment != null) {
            cameraFragment.setMapEnabled(show);
        }
        if (mapFragment != null) {
            mapFragment.setMenuEnabled(show);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2001 from a started activity brings back the toolbars of both
        // fragments.
        if (resultCode == 2001) {
            cameraFragment.setToolbarVisible(true);
            mapFragment.setToolbarVisible(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Account fragments get explicit back targets. Reset password returns to phone input and
        // register password returns to phone registration, each with its own analytics event.
        if (currentFragment instanceof ResetPasswordFragment) {
            replaceFragment(PhoneInputFragment.class, null);
        }
        else if (currentFragment instanceof RegisterPasswordFragment){
            replaceFragment(PhoneRegisterFragment.class, null);
            TCAgent.onEvent(context,"direct_password_back");
        }
        else if (currentFragment instanceof PhoneRegisterFragment) {
            super.onBackPressed();
            TCAgent.onEvent(context,"direct_phone_back");
        }
        else if (currentFragment instanceof VerifyCodeFragment){
            TCAgent.onEvent(context,"direct_identify_back");
            super.onBackPressed();
        }
        else if (currentFragment instanceof InitUserFragment) {
            // A null current user is counted as a direct registration, otherwise as the WeChat
            // path.
            if (AppConstants.currentUser == null) {
                TCAgent.onEvent(context,"direct_name_back");
            } else {
                LogUtil.logError("wechat_name");
                TCAgent.onEvent(context,"wechat_name_back");
            }
            super.onBackPressed();
        }
        else if (backIv.getVisibility() == View.GONE) {
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        u3DManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        downloadServiceIntent = new Intent(this, DownloadService.class);
        startService(downloadServiceIntent);

        fragmentContainer = findViewById(R.id.fragmentContainer);
        backIv = findViewById(R.id.ivBack);
        backIv.setOnClickListener(this::onBackClick);

        // Fragments restored after recreation are reused by tag, so the replace below does not
        // leave a second copy behind.
        Fragment mapFrag = fragmentManager.findFragmentByTag(FRAGMENT_NAME_MAP);
        if (mapFrag == null) {
            mapFragment = new MapFragment();
        }
        else {
            mapFragment = (MapFragment)mapFrag;
        }

        Fragment cameraFrag = fragmentManager.findFragmentByTag(FRAGMENT_NAME_CAMERA);
        if (cameraFrag == null) {
            cameraFragment = new CameraFragment();
        }
        else {
            cameraFragment = (CameraFragment)cameraFrag;
        }
        // The renderer is created before handleFlag, since the flag paths reach the camera
        // fragment, which uses it.
        u3DManager = new CameraPreview(this, eventBus);

        // commitAllowingStateLoss lets this commit go through even if state has already been
        // saved.
        fragmentManager.beginTransaction().replace(R.id.contentContainer, cameraFragment, FRAGMENT_NAME_CAMERA).commitAllowingStateLoss();

        // Runs last because the flag paths need backIv, fragmentContainer and both fragments in
        // place.
        handleFlag(getIntent());
    }

    @Override
    public void onCurrentFragmentChanged(String currentFragment) {
        // The back icon is shown for every stacked fragment except the first-launch screen.
        if (currentFragment.equals("FirstLaunchFragment")) {
            toggleBackIv(false);
        }
        else {
            toggleBackIv(true);
        }
    }

    /**
     * Releases the location helper only if a permission path created it, then destroys the
     * renderer and nulls it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomApplication.logout();
        stopService(downloadServiceIntent);

        if (locationHelper != null) {
            locationHelper.destroy();
        }

        u3DManager.onDestroy();
        u3DManager = null;
    }

    /**
     * Skips while a recommendation is already done or the scan guide is showing, and during the
     * login flow. A null location is ignored.
     */
    @Subscribe
    public void onLocationChange(LocationHolder holder) {
        if (isLensRecommended() || GuideHelper.scanGuideShowing) {
            return;
        }
        if (holder.location != null && !isLogin) {
            getRecommendLens(holder.location);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The activity can receive new intents while alive, so flags from later open* calls are
     * handled here too.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleFlag(intent);
    }

    /**
     * Shows only the newest message of a non-system push that has tips. The banner animates in
     * over 300 ms and hides after 4 s.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMsg(SocketHolder holder) {
        LogUtil.logError("MainActivity onNewMsg");
        if (holder.socket == null || holder.socket.isSystemPush()
            || holder.socket.responseBean.msgs == null || holder.socket.responseBean.msgs.size() == 0) {
            return;
        }
        final Message message = holder.socket.responseBean.msgs.get(holder.socket.responseBean.msgs.size() - 1);
        if (message.tips == null) {
            return;
        }
        final View view = findViewById(R.id.newMsgLayout);
        view.clearAnimation();
        final ImageView iv = (ImageView)findViewById(R.id.msgIcon);
        final TextView tvContent = (TextView)findViewById(R.id.msgContent);
        final TextView tvTitle = (TextView)findViewById(R.id.msgTitle);
        com.bumptech.glide.Glide.with(context).load(message.tips.icon).into(iv);
        tvContent.setText(message.tips.content);
        tvTitle.setText(message.tips.title);
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        view.setScaleY(0);
        view.animate().alpha(1).scaleY(1).setDuration(300L);
        // Cancels the previous hide task. Without this, a message at 0 s and another at 3 s would
        // have the banner hidden at 4 s, only 1 s after the second one.
        view.removeCallbacks(pendingHideNewMsg);
        pendingHideNewMsg = () -> hideNewMsgLayout(view);
        view.postDelayed(pendingHideNewMsg, 4000L);
        view.setOnClickListener(this::onNewMsgClick);
        hasNotification(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (locationHelper != null) {
            locationHelper.pause();
        }
    }

    /**
     * Both the camera permission helper and the location helper see every result and filter by
     * request code themselves.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);

        if (locationHelper != null) {
            locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Re-applies the stored user, which restarts the socket, or stops the socket when logged out.
     * It then refreshes unread counts in both fragments.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CustomApplication.getCurrentUser() != null) {
            writeUser(CustomApplication.getCurrentUser());
        }
        else {
            SocketClient.stopWork();
        }

        if (locationHelper != null) {
            locationHelper.resume();
        }

        // The pair holds the unread count first and the most recent entry second. With no recent
        // entry an empty thumbnail URL is passed.
        final Pair pair = RecentsCache.getUnreadSummary(context);
        tagCount = (int)pair.first;
        recent = (Recent)pair.second;
        String recentUrl = recent == null ? "" : recent.thumbUrl;
        cameraFragment.setTagCount((int)pair.first, recentUrl);
        mapFragment.setUnreadCount((int)pair.first, recentUrl);
        // Outside the login flow, each resume reloads the equipped lens and consumes any pending
        // recommendation request.
        if (!this.isLogin) {
            requestLens();
            lensRecommendCheck();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The socket is stopped only when ActivityStack.activeCount is 0, so moving to another of
        // the app's screens keeps it running.
        if (ActivityStack.activeCount == 0) {
            SocketClient.stopWork();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        u3DManager.setWindowFocus(hasFocus);
    }

    /**
     * Unlike switchToCameraFragment, this swaps the camera in without a permission check. It
     * reinitialises the camera texture only when the permission is held.
     */
    public void openCamera() {
        if (!isCameraOpen) {
            isCameraOpen = true;
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.contentContainer, cameraFragment, FRAGMENT_NAME_CAMERA).commit();

            System.out.println("open camera fragment---------->");
            if (AppUtils.hasCameraPermission(context)) {
                u3DManager.reinitCameraTexture();
                cameraFragment.hideBackground();
            }
        }
    }

    public void recordFinishNotify() {
        cameraFragment.stopRecording();
    }

    /**
     * Permission callback: opens location whatever the result, and rebuilds the camera texture and
     * hides the placeholder background only when the permission was granted.
     */
    public void requestCamera() {
        System.out.println(getClass().getSimpleName() + "-------------------->camera permission callback");
        locationHelper =
            LocationHelper.getInstance(this).setActivity(this).setEventBus(eventBus).openLocation();

        if (AppUtils.hasCameraPermission(context)) {
            u3DManager.reinitCameraTexture();
            cameraFragment.hideBackground();
        }
    }

    /**
     * The int argument is ignored. The callback is moved to the UI thread because the fragment
     * updates views.
     */
    public void sceneFinishNotify(int scan) {
        runOnUiThread(this::finishSceneNotify);
    }

    public void setRecordTexture(int recordTexture) {
        this.recordTexture = recordTexture;
        System.out.println("AAA  " + this.recordTexture);
    }

    @Override
    protected void setStatusBar(){

    }

    /**
     * Falls back to the calling thread's current context when no frame has been rendered yet to
     * fill eglContext.
     */
    public void setVideoEncoder(MediaVideoEncoder mVideoEncoder) {
        encoder = mVideoEncoder;
        if (encoder != null) {
            System.out.println("egl context------------->" + eglContext + "," + recordTexture);
            encoder.setEglContext(eglContext == null ? EGL14.eglGetCurrentContext() : eglContext, recordTexture);
        }
    }

    public void shaderEffectFinishNotify(int effect) {
        runOnUiThread(this::finishShaderNotify);
    }

    /**
     * With a stacked fragment showing (back icon visible), the camera background is shown.
     * Otherwise it is hidden.
     */
    void showDeniedForCamera() {
        TCAgent.onEvent(context, "camera_reject_click");
        if (backIv.getVisibility() != View.GONE) {
            cameraFragment.showBackground();
        }
        else {
            cameraFragment.hideBackground();
        }
    }

    /**
     * The indefinite Snackbar stays until the user acts. Its action opens the app's system
     * settings page.
     */
    void showNeverAskForCamera() {
        final Snackbar snackbar = Snackbar
            .make(getContentView(), R.string.permission_camera_never_ask, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("去设置", this::openAppSettings);
        snackbar.show();

        if (currentFragment != null) {
            cameraFragment.showBackground();
        }
        else {
            cameraFragment.hideBackground();
        }
    }

    /**
     * Continues the permission request right away without showing any rationale.
     */
    void showRationaleForCamera(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Without the camera permission this asks for it instead of switching, and the content
     * container keeps showing the map.
     */
    public void switchToCameraFragment() {
        if (AppUtils.hasCameraPermission(context)) {
            if (!isCameraOpen) {
                isCameraOpen = true;
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.contentContainer, cameraFragment, FRAGMENT_NAME_CAMERA).commit();
            }
        }
        else {
            CameraPermissionHelper.checkCameraPermission(this);
        }
    }

    /**
     * Like the other *Notify callbacks, this moves the track-finished signal onto the UI thread.
     */
    public void trackFinishNotify() {
        runOnUiThread(this::finishTrackNotify);
    }
}
