/*
 * Collects a phone number and password and sends a login request. As either field changes,
 * onTextChange switches the login button between style 0 for invalid input and style 1 for valid
 * input. A button click runs submitLogin, which validates again, sets style 2 and posts the device
 * info, the phone and the password hashed by SignUtil.md5Hex to AccountApi.login. LoginCallback
 * handles the reply and, on success, calls onLoginSuccess. The eye icon toggles the password input
 * type, and the forgot link opens PhoneInputFragment.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.android.FragmentEvent;

public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener, InputView.TextChangeCallback {
    public static String TAG = "登录";
    InputView phoneInput;
    InputView pwdInput;
    ButtonLayout goButton;
    /**
     * The current tip icon decides the next state. On icon_pwd_invisible, the icon becomes
     * icon_pwd_visible, the input type becomes 129 (the start-up type) and an analytics event is
     * sent. Otherwise the icon becomes icon_pwd_invisible with type 144. Each time, the listener
     * passes itself back in so the icon stays clickable.
     */
    private View.OnClickListener pwdToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PasswordLoginFragment.this.pwdInput.getTipImageRes() == R.drawable.icon_pwd_invisible) {
                TCAgent.onEvent(PasswordLoginFragment.this.context, "direct_visible");
                PasswordLoginFragment.this.pwdInput.setTipImage(R.drawable.icon_pwd_visible, PasswordLoginFragment.this.pwdToggleListener);
                PasswordLoginFragment.this.pwdInput.setInputType(129);
                return;
            }
            PasswordLoginFragment.this.pwdInput.setTipImage(R.drawable.icon_pwd_invisible, PasswordLoginFragment.this.pwdToggleListener);
            PasswordLoginFragment.this.pwdInput.setInputType(144);
        }
    };

    /**
     * The hosting activity must be a BaseFragmentActivity for the cast to succeed; the bundle
     * carries action 1 to PhoneInputFragment.
     */
    private void onForgetClick(View view) {
        TCAgent.onEvent(this.context, "login_forget");
        Bundle bundle = new Bundle();
        bundle.putInt("action", 1);
        ((BaseFragmentActivity) this.context).replaceFragment(PhoneInputFragment.class, bundle);
    }

    /**
     * Focus goes to the tip view first so that neither input takes focus at start. The phone field
     * is capped at 11 characters behind a +86 prefix and the password at 16. The button starts in
     * style 0, the same style onTextChange uses for invalid input.
     */
    private void initViews() {
        long start = System.currentTimeMillis();
        this.rootView.findViewById(R.id.tip).requestFocus();
        this.phoneInput = (InputView) this.rootView.findViewById(R.id.phoneInput);
        this.phoneInput.setTip(getString(R.string.tip_phone));
        this.phoneInput.setTextChangeCallBack(this);
        this.phoneInput.setInputType(3);
        this.phoneInput.setInputLength(11);
        this.phoneInput.setPreText("+86");
        this.pwdInput = (InputView) this.rootView.findViewById(R.id.pwdInput);
        this.pwdInput.setTip(getString(R.string.pwd));
        this.pwdInput.setTextChangeCallBack(this);
        this.pwdInput.setInputType(129);
        this.pwdInput.setInputLength(16);
        this.pwdInput.setMsgRight(getString(R.string.forget_pwd), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordLoginFragment.this.onForgetClick(v);
            }
        });
        this.pwdInput.setTipImage(R.drawable.icon_pwd_visible, this.pwdToggleListener);
        this.goButton = (ButtonLayout) this.rootView.findViewById(R.id.go);
        this.goButton.setContentText(getString(R.string.login)).setClickAction(this).setStyle(0);
        LogUtil.logError("initView time:" + (System.currentTimeMillis() - start));
    }

    /**
     * Invalid input leaves the button in style 0 and sends nothing. A valid request holds style 2
     * until LoginCallback resets it, and it is unsubscribed when the fragment stops.
     */
    private void submitLogin() {
        ViewUtils.hideKeyboard(this.pwdInput);
        if (!validateInputs()) {
            LogUtil.logError("onTextChange false");
            this.goButton.setStyle(0);
            return;
        }
        this.goButton.setStyle(2);
        RequestBody loginBody = new RequestBodyBuilder().put("deviceInfo", DeviceInfo.getInstance().getJsonObject()).put("mobileNumber", this.phoneInput.getText().toString()).put("password", SignUtil.md5Hex(this.pwdInput.getText().toString())).toBody();
        serviceProvider.create(AccountApi.class).login(loginBody).compose(bindUntilEvent(FragmentEvent.STOP)).compose(LogoUploader.scheduledResult()).subscribe(new LoginCallback(this));
    }

    /**
     * Trims before checking and requires only a leading 1 plus a password of 6 to 18 characters.
     * For example, " 1380" passes here although onTextChange rejects it for length. Whichever
     * field fails gets the error text and focus.
     */
    private boolean validateInputs() {
        boolean res = false;
        String phoneText = this.phoneInput.getText().toString();
        String pwdText = this.pwdInput.getText().toString();
        if (!phoneText.trim().startsWith("1")) {
            this.phoneInput.setError("手机号码不符合规范");
            this.phoneInput.requestFocus();
        } else if (pwdText.trim().length() < 6 || pwdText.trim().length() > 18) {
            this.pwdInput.requestFocus();
            this.pwdInput.setError("密码不符合规范");
        } else {
            res = true;
        }
        return res;
    }

    public static PasswordLoginFragment newInstance(Bundle data) {
        PasswordLoginFragment f = new PasswordLoginFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Called by LoginCallback after the token and session are stored; finishes the hosting
     * activity, then opens the success screen from it.
     */
    public void onLoginSuccess() {
        ((BaseFragmentActivity) this.context).finish();
        MainActivity.openSuccess(getActivity());
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.fragment_login_new, container, false);
        initViews();
    }

    /**
     * The button is enabled only when the trimmed phone starts with 1, the raw phone is exactly 11
     * characters and the password is 6 to 16 characters. Example: a valid 11-digit number with the
     * 5-character password abc12 sets style 0, and one more password character sets style 1.
     */
    @Override
    public boolean onTextChange(String text) {
        boolean res = true;
        long start = System.currentTimeMillis();
        String phoneText = this.phoneInput.getText().toString();
        String pwdText = this.pwdInput.getText().toString();
        if (!phoneText.trim().startsWith("1") || phoneText.length() != 11 || pwdText.length() < 6 || pwdText.length() > 16) {
            // goButton is looked up after both text callbacks are registered in initViews, so a
            // change reported during setup can arrive while it is still null.
            if (this.goButton != null) {
                this.goButton.setClickAction(this).setStyle(0);
            }
            LogUtil.logError("onTextChange,time:" + (System.currentTimeMillis() - start));
            res = false;
        } else {
            this.goButton.setClickAction(this).setStyle(1);
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // Only the login button submits; any other view using this listener is ignored.
        if (v == this.goButton) {
            submitLogin();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
