/*
 * Entry screen offering direct login, registration or WeChat sign-in. The first two record an
 * analytics event and open a SecondaryActivity screen. WeChat goes through ShareSDK: onComplete
 * copies the profile into AppConstants.currentUser and then sends a third-party login built from
 * the openid to the account API. A successful login stores session, token and user in
 * CustomApplication and opens the main screen, and the register-needed error code opens the
 * identify screen instead.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.bean.WxUserProfile;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class FirstLaunchFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {
    public static final String TAG = "FirstLaunchFragment";
    TextView loginView, registerView, wxLoginView;
    /**
     * Assigned in loginWithWechat; onCancel and onError use it, so they depend on a WeChat attempt
     * having started.
     */
    Platform platform;

    public static FirstLaunchFragment newInstance(Bundle args) {
        FirstLaunchFragment fragment = new FirstLaunchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated unattached; BaseFragment returns and reuses this view from onCreateView.
        rootView = inflater.inflate(R.layout.activity_first_lauch, container, false);
        wxLoginView = (TextView) rootView.findViewById(R.id.wx_login);
        registerView = (TextView) rootView.findViewById(R.id.register);
        loginView = (TextView) rootView.findViewById(R.id.login);

        wxLoginView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onCancel(Platform cancelled, int action) {
        // removeAccount(true) drops the stored WeChat authorization, so the next tap starts a
        // fresh one.
        platform.removeAccount(true);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the three views wired in createView trigger
        // anything.
        if (v == loginView) {
            TCAgent.onEvent(context, "direct_login");
            // The cast needs context to hold the host Activity.
            SecondaryActivity.openNameSetup((Activity) context);
        } else if (v == registerView) {
            TCAgent.onEvent(context, "direct_register");
            SecondaryActivity.openRegister((Activity) context);
        } else if (v == wxLoginView) {
            loginWithWechat();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogUtil.logError("com map:" + hashMap);
        // A null map skips the login; each of the four keys must be present, because toString on a
        // missing value throws.
        if (hashMap != null) {
            WxUserProfile user = new WxUserProfile();
            user.nickname = hashMap.get("nickname").toString();
            user.headimgurl = hashMap.get("headimgurl").toString();
            user.openid = hashMap.get("openid").toString();
            user.sex = hashMap.get("sex").toString();
            // The profile is parked in the shared AppConstants.currentUser so requestWechatLogin
            // can read the openid; saveLogin clears it after success.
            AppConstants.currentUser = user;
            requestWechatLogin();
        }
    }

    @Override
    public void onError(Platform failed, int action, Throwable throwable) {
        LogUtil.logError("wechat auth error:" + throwable);
        platform.removeAccount(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loginWithWechat() {
        // Attaching this listener, clearing earlier authorization, then calling showUser(null)
        // asks WeChat for the current profile; the result arrives in onComplete, onError or
        // onCancel.
        platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(this);
        platform.removeAccount(true);
        platform.showUser(null);
    }

    private void requestWechatLogin() {
        RequestBodyBuilder builder = new RequestBodyBuilder();
        // The third-party token is the openid with a "wechat-" prefix, e.g. openid abc gives
        // "wechat-abc"; device info travels as a JSON object.
        builder.put("thirdpartyToken", "wechat-" + AppConstants.currentUser.openid)
                .put("deviceInfo", DeviceInfo.getInstance().getJsonObject());

        okhttp3.RequestBody requestBody = builder.toBody();
        // The scheduledResult transformer is applied before subscribing, and ResultSubscriber
        // reports through _onNext with the response object or _onError with a numeric code and
        // message.
        serviceProvider.create(AccountApi.class).login(requestBody).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber() {
            @Override
            public void _onError(int errCode, String msg) {
                // WeChat account that still has to register
                if (errCode == 1048592) {
                    // Any other error code does nothing here, leaving the user on this screen.
                    LogUtil.logError("wechat_register");
                    TCAgent.onEvent(context, "wechat_register");
                    SecondaryActivity.openIdentify((Activity) context);
                }
            }

            @Override
            public void _onNext(Object o) {
                User user = (User) o;
                saveLogin(user);
            }

            public void saveLogin(User user) {
                // Session, token and user are stored before the temporary WeChat profile is
                // cleared and the main screen is opened.
                CustomApplication.setSession(user.session);
                CustomApplication.setToken(user.token);
                CustomApplication.setUser(user);
                AppConstants.currentUser = null;
                TCAgent.onEvent(context, "wechat_login");
                MainActivity.openSuccess(getActivity());
            }

        });

    }

}
