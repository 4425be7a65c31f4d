/*
 * Final registration step: the user sets a nickname and, optionally, an avatar, and then the
 * account is created. onCreate reads the phone, token and password passed in. Each edit of the
 * name input calls validateName, which switches the submit button's style and attaches its click
 * action. On the first onResume, a non-null AppConstants.currentUser pre-fills the name and
 * downloads its avatar on a background thread into a local file. A picture delivered through
 * EventBus to onPictureReady also sets avatarUrl. Submitting posts the registration. On success
 * the token and session are stored, the avatar is uploaded if avatarUrl is set, and after a
 * one-second delay the activity finishes and MainActivity opens.
 */
package cn.hz.ycqy.wonderlens.fragment.register;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.Logo;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.model.StringHolder;
import cn.hz.ycqy.wonderlens.util.BitmapUtils;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.Subscribe;

/**
 * 类功能描述：设置用户头像和用户名
 */
public class InitUserFragment extends BaseFragment implements View.OnClickListener, InputView.TextChangeCallback {

    public static final String TAG = "补全资料";
    /**
     * Filled from the "phone", "token" and "pwd" arguments; all stay null when no arguments were
     * given.
     */
    String phone;
    String token;
    String password;

    InputView nameInput;
    ImageView avatarView;
    ButtonLayout submitButton;
    /**
     * Local path of the avatar to upload. The WeChat download and onPictureReady both write it, so
     * the later one wins. Empty or null means the upload is skipped.
     */
    String avatarUrl;
    /**
     * Keeps the pre-fill in onResume to the first resume, so returning to the screen does not
     * overwrite an edited name.
     */
    boolean prefilled;

    public static InitUserFragment newInstance(Bundle args) {
        InitUserFragment fragment = new InitUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
            token = getArguments().getString("token");
            password = getArguments().getString("pwd");
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_init_user, container, false);
        setupViews();
    }

    private void setupViews() {
        nameInput = (InputView) rootView.findViewById(R.id.input);
        nameInput.setTip(getString(R.string.username));
        // Limits the nickname to 15 characters.
        nameInput.setInputLength(15);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setMsg(getString(R.string.username_tip));
        nameInput.setTextChangeCallBack(this);
        submitButton = (ButtonLayout) rootView.findViewById(R.id.btn);
        // Starts in style 0, the same style validateName uses for an empty name, and no click
        // action is attached until the first text change.
        submitButton.setContentText(R.string.complete).setStyle(0);
        avatarView = (ImageView) rootView.findViewById(R.id.headerView);
        ((SecondaryActivity) context).setTitleStyle(0);
        avatarView.setOnClickListener(InitUserFragment.this::pickAvatar);
    }


    // 选择头像
    private void pickAvatar(View v) {
        ((SecondaryActivity) context).showChooseImageDialog(nameInput);
    }

    private void prefillWechatName() {
        if (AppConstants.currentUser != null) {
            nameInput.setText(AppConstants.currentUser.nickname);
            // Places the cursor after the pre-filled nickname.
            nameInput.setSelection(AppConstants.currentUser.nickname.length());
            loadWechatAvatar();
        }
    }

    private void loadWechatAvatar() {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Glide's blocking get() requires this background thread. Integer.MIN_VALUE
                    // for both sizes is Glide's original-size value, so the bitmap is not scaled.
                    bitmap = com.bumptech.glide.Glide.with(context)
                            .load(AppConstants.currentUser.headimgurl)
                            .asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure a message string is posted on the event bus, and bitmap stays
                    // null, so avatarUrl keeps its previous value.
                    eventBus.post("微信头像下载失败");
                }
                if (bitmap != null) {
                    // Written from the worker thread; the ImageView load below is posted to the
                    // view so it runs on the UI thread.
                    avatarUrl = BitmapUtils.saveBitmap(context, bitmap);
                    avatarView.post(() ->
                            com.bumptech.glide.Glide.with(context)
                                    .load(avatarUrl)
                                    .asBitmap()
                                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context)})
                                    .into(avatarView));

                }
            }
        }.start();
    }

    private void submitRegistration() {
        // Analytics tag depends on whether a pre-filled user is present; completeRegistration
        // applies the same split.
        if (AppConstants.currentUser == null) {
            TCAgent.onEvent(context, "direct_name");
        } else {
            TCAgent.onEvent(context, "wechat_name");
        }
        RequestBody body = new RequestBodyBuilder()
                .put("validationToken", token)
                .put("mobileNumber", phone)
                .put("nickname", nameInput.getText())
                .put("password", SignUtil.md5Hex(password))
                .put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                .put("thirdpartyToken", AppConstants.currentUser == null ? null : "wechat-" + AppConstants.currentUser.openid)
                .put("thirdpartyPf", AppConstants.currentUser == null ? null : "wechat")
                .toBody();


        //注册接口 返回用户的信息
        serviceProvider.create(AccountApi.class)
                .create(body)
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onError(int errorCode, String msg) {
                        // Server errors are shown under the name input, and the screen stays open
                        // for another try.
                        nameInput.setError(msg);
                    }

                    @Override
                    public void _onNext(Object o) {
                        handleUser((User) o);
                    }

                    public void handleUser(User user) {
                        // Token and session are saved before completeRegistration, so the avatar
                        // upload that follows runs after they are set.
                        CustomApplication.setToken(user.token);
                        CustomApplication.setSession(user.session);
                        completeRegistration();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });


    }

    private boolean validateName() {
        boolean b = false;
        // Whitespace-only text counts as empty, so "   " keeps style 0 and returns false.
        if (nameInput.getText().trim().isEmpty()) {
            submitButton.setClickAction(this).setStyle(0);
        } else {
            submitButton.setClickAction(this).setStyle(1);
            b = true;
        }
        return b;
    }

    private void finishAfterDelay() {
        ViewUtils.hideKeyboard(nameInput);
        // Hides the keyboard, then finishes one second later through the input view's handler.
        nameInput.getHandler().postDelayed(this::finishAndOpenMain, 1000);
    }

    final void finishAndOpenMain() {
        // Cleared before leaving, so later reads of AppConstants.currentUser find no pre-fill
        // user.
        AppConstants.currentUser = null;
        ((Activity) context).finish();
        MainActivity.openSuccess(getActivity());
    }

    public void completeRegistration() {

        // 上传头像
        if (AppConstants.currentUser == null) {
            TCAgent.onEvent(context, "direct_success");
        } else {
            TCAgent.onEvent(context, "wechat_success");
        }
        // With no avatar path the upload is skipped and the screen closes after the delay.
        if (TextUtils.isEmpty(avatarUrl)) {
            finishAfterDelay();
        } else {
            if (AppConstants.currentUser == null) {
                TCAgent.onEvent(context, "direct_up_pic");
            } else {
                TCAgent.onEvent(context, "wechat_up_pic");
            }
            LogoUploader.submitLogoImage(
                    serviceProvider,
                    context,
                    avatarUrl,
                    new ResultSubscriber() {
                        @Override
                        public void _onError(int errorCode, String msg) {
                            super._onError(errorCode, msg);
                            // The account already exists at this point, so a failed avatar upload
                            // still closes the screen.
                            finishAfterDelay();
                        }

                        @Override
                        public void _onNext(Object o) {
                            handleLogo((Logo) o);
                        }

                        public void handleLogo(Logo logo) {
                            finishAfterDelay();
                            // The returned logo URL is copied to the current user only when the
                            // logo, its URL and the current user are all non-null.
                            if (logo != null && logo.logoUrl != null && CustomApplication.getCurrentUser() != null) {
                                CustomApplication.getCurrentUser().logo = logo.logoUrl;
                            }
                        }
                    }
            );
        }
    }


    @Override
    public boolean onTextChange(String on) {
        return validateName();
    }

    @Override
    public void onClick(View v) {
        submitRegistration();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before pre-filling, so the check only passes on the first resume.
        if (!prefilled) {
            prefilled = true;
            prefillWechatName();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onPictureReady(StringHolder h) {
        // The received path replaces avatarUrl, including one set by the WeChat download, and is
        // shown center-cropped in the avatar view.
        avatarUrl = h.value;
        com.bumptech.glide.Glide.with(context)
                .load(avatarUrl)
                .asBitmap()
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context)})
                .into(avatarView);
    }

}
