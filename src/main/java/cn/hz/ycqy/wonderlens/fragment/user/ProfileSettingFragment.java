/*
 * A settings screen for the user's avatar, nickname, gender, password, phone and WeChat binding.
 * createView binds the rows with this fragment as the click listener, and loadUser fetches the
 * profile into user, from which refreshViews fills the widgets. onClick either opens another
 * fragment, shows the gender dialog, or starts WeChat authorization through ShareSDK. onComplete
 * puts the WeChat profile in AppConstants.currentUser, and bindWechatAccount sends it to the
 * server and clears it. Edits are copied into CustomApplication.getCurrentUser(), which
 * onHiddenChanged reads back when the screen is shown again. onPictureReady receives a chosen
 * image path over EventBus and uploads it.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.Logo;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.bean.WxUserProfile;
import cn.hz.ycqy.wonderlens.model.StringHolder;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PhoneInputFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.android.FragmentEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

public class ProfileSettingFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {
    public static String TAG = "个人信息设置";
    ImageView headerImage;
    TextView nameText;
    TextView sexText;
    TextView phoneText;
    TextView wechatText;
    /**
     * Null until loadUser succeeds or onHiddenChanged runs; several branches of onClick check it
     * before use.
     */
    User user;
    View headerView;
    View nameRow;
    View changePwdRow;
    View weixinRow;
    View sexDialogView;
    View phoneRow;
    View sexArrow;
    View wechatArrow;
    View phoneArrow;
    View pwdTipView;


    private void loadUser() {
        serviceProvider.create(UserApi.class).profile()
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object object) {
                        handleUser((User) object);
                    }

                    public void handleUser(User user) {
                        user.token = CustomApplication.getToken();
                        // The parameter hides the field of the same name, so the outer instance
                        // must be named explicitly to store the fetched user.
                        ProfileSettingFragment.this.user = user;
                        refreshViews();
                    }

                });
    }

    private void bindWechatAccount() {
        // Does nothing unless onComplete has just stored a WeChat profile; the static field is how
        // that profile reaches this method.
        if (AppConstants.currentUser != null) {
            RequestBody body = new RequestBodyBuilder()
                    .put("thirdpartyToken", "wechat-" + AppConstants.currentUser.openid)
                    .put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                    .put("thirdpartyPf", "wechat").toBody();
            serviceProvider.create(UserApi.class).bindThirdParty(body)
                    .compose(LogoUploader.scheduledResult())
                    .subscribe(new ResultSubscriber<Object>() {

                        @Override
                        public void _onError(int code, String msg) {
                            // The failure text is posted as a String event, as the success text
                            // is, and the pending profile is cleared, so a retry must go through
                            // authorization again.
                            eventBus.post(msg);
                            AppConstants.currentUser = null;
                        }

                        @Override
                        public void _onNext(Object object) {
                            eventBus.post("绑定成功！");
                            wechatText.setText("已绑定");
                            // Any non-empty token counts as bound in refreshViews and bindWechat,
                            // so this marker switches both to the bound state without fetching the
                            // profile again.
                            user.thirdpartyToken = "bind";
                            if (CustomApplication.getCurrentUser() != null) {
                                CustomApplication.getCurrentUser().thirdpartyToken = "bind";
                            }
                            wechatArrow.setVisibility(View.INVISIBLE);
                            // The pending WeChat profile is cleared after success as well as after
                            // failure.
                            AppConstants.currentUser = null;
                        }
                    });
        }
    }

    /**
     * Sets the gender and label, closes the dialog, then sends the new gender.
     */
    final void selectMen(View view) {
        sexText.setText(getString(R.string.men));
        user.gender = "m";
        ((BaseFragmentActivity) getActivity()).dismissDialog();
        updateGender();
    }

    /**
     * Does the same steps as selectMen, with "f" and the women label; both are reached only from
     * the dialog buttons wired in showSexDialog.
     */
    private void selectWomen(View view) {
        sexText.setText(getString(R.string.women));
        user.gender = "f";
        ((BaseFragmentActivity) getActivity()).dismissDialog();
        updateGender();
    }

    private void showSexDialog() {
        // Once a gender is set, the dialog never opens again; refreshViews hides the arrow for the
        // same condition.
        if (!TextUtils.isEmpty(user.getSexual())) {
            return;
        }
        // The dialog view is inflated and wired once, then reused each time the dialog opens.
        if (sexDialogView == null) {
            sexDialogView = getActivity().getLayoutInflater().inflate(R.layout.view_sex, null, false);
            sexDialogView.findViewById(R.id.men).setOnClickListener((view1) -> selectMen(view1));
            sexDialogView.findViewById(R.id.women).setOnClickListener((view2) -> selectWomen(view2));
        }
        ((BaseFragmentActivity) getActivity()).showDialog(sexDialogView, 220);
    }

    private void updateGender() {
        // The arrow is hidden immediately, before the server replies.
        sexArrow.setVisibility(View.INVISIBLE);
        // The app-wide user gets the new gender before the request is sent, so it keeps the value
        // even if the call fails.
        CustomApplication.getCurrentUser().gender = user.gender;
        RequestBody body = new RequestBodyBuilder().put("gender", user.gender).toBody();
        // The gender goes through the resetName call, with a body that holds only the gender
        // field.
        serviceProvider.create(UserApi.class).resetName(body)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onError(int code, String msg) {
                        super._onError(code, msg);
                    }

                    @Override
                    public void _onNext(Object object) {
                        HashMap map = new HashMap(1);
                        // The analytics map has a single key with an empty value: "1" for "m", "0"
                        // for anything else, so gender "f" gives {"0": ""}.
                        map.put(user.gender.equals("m") ? "1" : "0", "");
                        TCAgent.onEvent(context, "my_sex_setting", "", map);
                    }

                });
    }

    /**
     * Requires a non-null user and the views that initViews binds.
     */
    private void refreshViews() {
        if (!TextUtils.isEmpty(user.logo)) {
            Glide.with(this).load(user.logo).into(headerImage);
        }
        nameText.setText(user.nickname);
        // Any non-empty thirdpartyToken shows as bound and hides the arrow, which is the visual
        // cue that the row can no longer be tapped to bind.
        wechatText.setText(TextUtils.isEmpty(user.thirdpartyToken) ? "" : "已绑定");
        wechatArrow.setVisibility(TextUtils.isEmpty(user.thirdpartyToken) ? View.VISIBLE : View.INVISIBLE);

        sexText.setText(user.getSexual());
        sexArrow.setVisibility(TextUtils.isEmpty(user.getSexual()) ? View.VISIBLE : View.INVISIBLE);

        // 如果密码为空，显示密码提示
        if (user.hasPasswd == 1) {
            // Only hasPasswd == 1 hides the hint; any other value shows it.
            rootView.findViewById(R.id.pwd_hint).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.pwd_hint).setVisibility(View.VISIBLE);
        }
        // Without a mobile number, the change-password row and its tip are hidden, so the password
        // can only be changed after a phone is bound.
        if (TextUtils.isEmpty(user.mobileNumber)) {
            changePwdRow.setVisibility(View.GONE);
            pwdTipView.setVisibility(View.GONE);
            phoneText.setText("");
        } else {
            // With a number present, the arrow is hidden and tapping the phone row does nothing.
            phoneArrow.setVisibility(View.INVISIBLE);
            phoneText.setText(user.mobileNumber);
            changePwdRow.setVisibility(View.VISIBLE);
            pwdTipView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        headerView = rootView.findViewById(R.id.header);
        phoneRow = rootView.findViewById(R.id.phone);
        nameRow = rootView.findViewById(R.id.name);
        changePwdRow = rootView.findViewById(R.id.change_pwd);
        weixinRow = rootView.findViewById(R.id.weixin);
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        phoneText = (TextView) rootView.findViewById(R.id.phone_tv);
        wechatText = (TextView) rootView.findViewById(R.id.wechat_tv);
        headerImage = (ImageView) rootView.findViewById(R.id.header_image);
        sexText = (TextView) rootView.findViewById(R.id.sex_tv);

        pwdTipView = rootView.findViewById(R.id.pwd_tip);

        headerView.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        changePwdRow.setOnClickListener(this);
        weixinRow.setOnClickListener(this);
        sexText.setOnClickListener(this);
        phoneRow.setOnClickListener(this);

        sexArrow = rootView.findViewById(R.id.right_sex);
        phoneArrow = rootView.findViewById(R.id.right_phone);
        wechatArrow = rootView.findViewById(R.id.right_wx);
    }

    // 获取微信授权信息
    private void bindWechat() {
        if (TextUtils.isEmpty(user.thirdpartyToken)) {
            // removeAccount(true) drops any cached WeChat authorization, so showUser asks the user
            // to authorize again; the result comes back through onComplete, onError or onCancel on
            // this fragment.
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.removeAccount(true);
            wechat.setPlatformActionListener(this);
            wechat.showUser(null);
        }
    }

    public ProfileSettingFragment() {
    }

    public static ProfileSettingFragment newInstance(Bundle args) {
        ProfileSettingFragment fragment = new ProfileSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_profile_setting, container, false);
        initViews();
        loadUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result (-1, the value of Activity.RESULT_OK) with request code 106
        // carries a new name; the app-wide user is updated to match the label.
        if (resultCode == -1) {
            if (requestCode == 106) {
                String name = data.getStringExtra("name");
                nameText.setText(name);
                CustomApplication.getCurrentUser().nickname = name;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    @Override
    public void onClick(View v) {
        // The branches compare the clicked view by identity. The header, name and phone rows work
        // before user is loaded, while the password, WeChat and gender rows wait for it.
        if (v == headerView) {
            ((SecondaryActivity) getActivity()).showChooseImageDialog(headerView);
        } else if (v == nameRow) {
            ((BaseFragmentActivity) getActivity()).replaceFragment(EditNameFragment.class, null);
        } else if (v == changePwdRow && user != null) {
            // With a password already set, the old one must be verified first; otherwise the flow
            // goes straight to setting a new one.
            if (user.hasPasswd == 1) {
                ((BaseFragmentActivity) getActivity()).replaceFragment(VerifyOldPasswordFragment.class, null);
            } else {
                ((BaseFragmentActivity) getActivity()).replaceFragment(SetNewPasswordFragment.class, null);
            }
        } else if (v == weixinRow && user != null) {
            bindWechat();
        } else if (v == sexText && user != null) {
            showSexDialog();
        } else if (v == phoneRow) {
            // Phone binding opens only when the app-wide user has no number, and passes action 3
            // in the arguments.
            if (TextUtils.isEmpty(CustomApplication.getCurrentUser().mobileNumber)) {
                Bundle args = new Bundle();
                args.putInt("action", 3);
                ((BaseFragmentActivity) getActivity()).replaceFragment(PhoneInputFragment.class, args, "绑定手机");
            }
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
        LogUtil.logError("com map:" + map);
        // A null map is ignored; otherwise the four keys are read and converted with toString.
        if (map != null) {
            WxUserProfile currentUser = new WxUserProfile();
            currentUser.nickname = map.get("nickname").toString();
            currentUser.headimgurl = map.get("headimgurl").toString();
            currentUser.openid = map.get("openid").toString();
            currentUser.sex = map.get("sex").toString();
            // Stored in a static field so that bindWechatAccount, and any later reader, can reach
            // the authorized profile.
            AppConstants.currentUser = currentUser;
            bindWechatAccount();
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The user is taken from the app-wide copy, which holds the name, gender, logo and
            // binding changes made here and on the screens opened from here.
            this.user = CustomApplication.getCurrentUser();
            refreshViews();
        }
    }

    @Subscribe
    public void onPictureReady(StringHolder holder) {
        // The path arrives as a StringHolder event on the EventBus.
        final String path = holder.value;
        LogUtil.logError("onPictureReady" + path);
        // The local image is shown at once, before the upload finishes, and stays even if the
        // upload fails.
        Glide.with(this).load(path).into(headerImage);
        LogoUploader.submitLogoImage(serviceProvider, context, path, new ResultSubscriber() {
            @Override
            public void _onError(int code, String msg) {
                super._onError(code, msg);
            }

            @Override
            public void _onNext(Object object) {
                handleLogo((Logo) object);
            }

            public void handleLogo(Logo logo) {
                // The app-wide logo, the analytics event and the success message all depend on the
                // upload returning a logoUrl.
                if (logo != null && logo.logoUrl != null) {
                    if (CustomApplication.getCurrentUser() != null) {
                        CustomApplication.getCurrentUser().logo = logo.logoUrl;
                    }
                    TCAgent.onEvent(context, "my_pic_setting");
                    eventBus.post("头像修改成功");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
