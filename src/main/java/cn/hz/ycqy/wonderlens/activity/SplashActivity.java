/*
 * Decides where the app goes on launch. Once the permission request returns, it checks the app
 * version with the server, then either shows an update dialog or logs in with the saved token.
 * Either path ends by opening the main or login screen after a two-second delay. The version reply
 * also repoints the shared Retrofit client and app-wide addresses, so the token login that follows
 * talks to the host the server named. A download view, built on demand, handles updates, and
 * onDestroy drops pending navigation and cancels any download.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.NetworkClient;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.api.VersionApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.bean.Version;
import cn.hz.ycqy.wonderlens.download.DownloadProgressView;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.sharesdk.framework.ShareSDK;

import com.jaeger.library.StatusBarUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动界面
 */
public class SplashActivity extends BaseFragmentActivity {

    /**
     * Both dialog listeners are fields so showUpdateDialog can hand the same instances to
     * whichever buttons it shows.
     */
    private View.OnClickListener confirmListener = w -> {
        startDownload(w);
    };

    private View.OnClickListener cancelListener = w -> {
        continueAfterDialog(w);
    };

    /**
     * Set on the first checkVersion call so repeated permission results start only one version
     * request.
     */
    boolean versionChecked;

    /**
     * Cancel path of an optional update: closes the dialog and carries on with the token login as
     * if the version were current.
     */
    void continueAfterDialog(View view) {
        dismissDialog();
        loginWithToken();
    }

    private void showUpdateDialog(Version version) {
        View dlg = LayoutInflater.from(context).inflate(R.layout.view_update, null, false);
        TextView textView = (TextView) dlg.findViewById(R.id.content);
        ButtonLayout cancel = (ButtonLayout) dlg.findViewById(R.id.btn_1);
        ButtonLayout confirm = (ButtonLayout) dlg.findViewById(R.id.btn_2);
        ButtonLayout only = (ButtonLayout) dlg.findViewById(R.id.btn_only);


        textView.setText(version.msg);
        // "update" shows cancel and update buttons. "force" hides both and leaves a single
        // update-now button, so login cannot be reached from the dialog.
        if ("update".equals(version.state)) {
            only.setVisibility(View.GONE);
            cancel.setContentText("取消").setClickAction(cancelListener).setStyle(5);
            confirm.setContentText("更新").setClickAction(confirmListener).setStyle(1);
        } else if ("force".equals(version.state)) {
            cancel.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            only.setContentText("立刻更新").setClickAction(confirmListener).setStyle(1);
        }
        // Made non-cancellable so the dialog cannot be dismissed without pressing a button.
        showDialog(dlg, 230).setCancelable(false);
    }

    /**
     * Reads versionCode from this package's PackageInfo and reports 1 if the lookup throws.
     */
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
        return packInfo.versionCode;
    }

    /**
     * Relies on version having been set by handleVersion. The downloader is built once and reused
     * on later taps, drawing into downloadContainer with maskView.
     */
    final void startDownload(View view) {
        dismissDialog();
        if (downloader == null) {
            downloader = new DownloadProgressView(context, downloadContainer, maskView);
        }
        downloader.startDownload(version.url);
    }

    private void checkVersion() {
        if (versionChecked)
            return;
        versionChecked = true;
        // Example: versionCode 23 is sent as the string "23", along with the platform name and the
        // device JSON.
        RequestBody body = new RequestBodyBuilder().put("version", "" + getVersionCode()).put("pf", "android").put("device", DeviceInfo.getInstance().getJsonObject()).toBody();
        // Bound until DESTROY so the reply is dropped once the activity is gone.
        retrofit.create(VersionApi.class).check("https://api.example:16080/version/check", body).compose(bindUntilEvent(ActivityEvent.DESTROY)).compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {

                    public void handleVersion(Version v) {
                        version = v;
                        System.out.println("page version------------>" + v.pageVersion);
                        CustomApplication.setPageVersion(v.pageVersion);
                        CustomApplication.setScanAddress(v.scanAddr);
                        CustomApplication.setNotifyAddress(v.notifyAddr);
                        // Base URL and Retrofit are reset before loginWithToken runs, so the login
                        // request goes to the returned host.
                        AppConstants.baseUrl = v.intfcHost;
                        retrofit = NetworkClient.resetRetrofit(v.intfcHost);

                        // "new" means no update is needed; every other state goes through the
                        // dialog.
                        if ("new".equals(v.state)) {
                            loginWithToken();
                        } else {
                            showUpdateDialog(v);
                        }
                    }

                    @Override
                    public boolean _onNetWorkFailed() {
                        // Posts the message on the default EventBus; no navigation is started from
                        // this path.
                        EventBus.getDefault().post("服务器连接失败，请检查您的网络设置!");
                        return true;
                    }

                    @Override
                    public void _onNext(Object t) {
                        handleVersion((Version) t);
                    }
                });
    }

    private void loginWithToken() {
        // With no stored token, no request is made and the login screen opens after the delay.
        if (TextUtils.isEmpty(CustomApplication.getToken())) {
            LogUtil.logError("userToken = null ret");
            goLoginDelayed();
        } else {
            RequestBody body = new RequestBodyBuilder()
                    .put("token", CustomApplication.getToken())
                    .put("deviceInfo", DeviceInfo.getInstance().getJsonObject()).toBody();
            retrofit.create(AccountApi.class).login(body).compose(bindToLifecycle()).compose(LogoUploader.scheduledResult())
                    .subscribe(new ResultSubscriber() {
                        @Override
                        public void _onError(int code, String msg) {
                            // Any error reported for the login request falls back to the login
                            // screen.
                            goLoginDelayed();
                        }

                        public void handleUser(User user) {
                            if (user == null) {
                                goLoginDelayed();
                            } else {
                                // The session is always replaced, but the token only when the
                                // server returns a non-empty one; otherwise the stored token is
                                // kept.
                                CustomApplication.setSession(user.session);
                                if (!TextUtils.isEmpty(user.token)) {
                                    CustomApplication.setToken(user.token);
                                }

                                enterMainDelayed();
                            }
                        }

                        @Override
                        public void _onNext(Object t) {
                            handleUser((User) t);
                        }
                    });
        }
    }


    /**
     * Carries both delayed navigations so onDestroy can cancel them together.
     */
    private final Handler delayHandler = new Handler();

    private void enterMainDelayed() {
        // The 2000 ms delay keeps the splash visible for two seconds after the outcome is known.
        delayHandler.postDelayed(() -> goMain(), 2000);
    }

    private void goLoginDelayed() {
        LogUtil.logError("goLoginDelay");
        delayHandler.postDelayed(() -> goLogin(), 2000);
    }

    final void goLogin() {
        LogUtil.logError("do go login");
        MainActivity.openLogin(this);
        finish();
    }

    final void goMain() {
        // A launch flagged with intentMsgKey opens the message view; any other launch opens the
        // main screen. finish then takes the splash off the back stack.
        if (getIntent().getBooleanExtra(AppConstants.intentMsgKey, false)) {
            MainActivity.openMsg(this);
        } else {
            MainActivity.openNew(this);
        }
        finish();
    }

    void startVersionCheck() {
        checkVersion();
    }


    private DownloadProgressView downloader;
    private FrameLayout downloadContainer;
    private View maskView;
    private Version version;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        maskView = findViewById(R.id.maskView);
        downloadContainer = (FrameLayout) findViewById(R.id.downloadContainer);
        ShareSDK.initSDK(getApplicationContext());

        // Version checking waits until onRequestPermissionsResult.
        PermissionHelper.requestPermissions(this); // check permissions first
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so a queued goMain or goLogin cannot fire
        // after destruction.
        delayHandler.removeCallbacksAndMessages(null);
        if (downloader != null) {
            downloader.cancelDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onPermissionsResult(this, requestCode, grantResults);
        // Runs whatever the grant results were; the versionChecked flag stops later calls from
        // repeating the request.
        checkVersion();
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar translucent with no offset view, so the splash layout draws beneath
        // it.
        StatusBarUtil.setTranslucentForImageView(this, null);
    }
}
