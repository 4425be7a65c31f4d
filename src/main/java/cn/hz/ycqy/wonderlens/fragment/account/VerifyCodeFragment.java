/*
 * Verifies an SMS code for a phone number, collects a password, then continues one of three flows
 * chosen by the action argument. onCreate reads the phone, key, token, countdown seconds and flow
 * from the arguments. initViews starts a one-second Handler countdown that becomes a resend button
 * at zero. Text changes enable the finish button. submit sends the code and the hashed password to
 * the flow's endpoint and stores the returned validation token, and dispatchAction then resets the
 * password, opens user setup, or records the bound phone and navigates on. Every request is
 * unsubscribed when the fragment stops.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.MobileToken;
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.fragment.order.OrderConfirmFragment;
import cn.hz.ycqy.wonderlens.fragment.register.InitUserFragment;
import cn.hz.ycqy.wonderlens.fragment.user.ProfileSettingFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.android.FragmentEvent;

public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener, InputView.TextChangeCallback {
    public static String TAG = "设置新密码";
    InputView phoneInput;
    InputView pwdInput;
    ButtonLayout goButton;
    String phone;
    String token;
    String key;
    /**
     * Seconds left before a new code may be requested. It is seeded from the arguments,
     * decremented by handler and reset from each resend reply.
     */
    int timeRemain;
    int action; //1重置密码，2录入个人信息，3绑定手机
    /**
     * When true, a bind-phone success leads to order confirmation, and resends are logged as an
     * order analytics event.
     */
    boolean fromOrder;
    /**
     * Each message 0 first removes any other pending message 0, so that only one countdown chain
     * runs, then decrements timeRemain. Above zero it shows the remaining seconds and posts again
     * in one second; at zero it shows a resend action. Example: timeRemain 3 shows 3s, then 2s and
     * 1s, and the resend action appears after three seconds.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(0);
            timeRemain--;
            if (timeRemain > 0) {
                phoneInput.setTipAction(timeRemain + "s", R.drawable.corner_solid_secondary, null);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                phoneInput.setTipAction(getResources().getString(R.string.resend), R.drawable.corner_solid_primary, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resendCode();
                    }
                });
            }
        }
    };
    /**
     * The same icon-driven toggle as on the login screen, without analytics: the icon shown
     * decides whether type 129 or 144 is applied next, and the listener passes itself back in.
     */
    private View.OnClickListener pwdToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (VerifyCodeFragment.this.pwdInput.getTipImageRes() == R.drawable.icon_pwd_invisible) {
                VerifyCodeFragment.this.pwdInput.setTipImage(R.drawable.icon_pwd_visible, VerifyCodeFragment.this.pwdToggleListener);
                VerifyCodeFragment.this.pwdInput.setInputType(129);
                return;
            }
            VerifyCodeFragment.this.pwdInput.setTipImage(R.drawable.icon_pwd_invisible, VerifyCodeFragment.this.pwdToggleListener);
            VerifyCodeFragment.this.pwdInput.setInputType(144);
        }
    };

    /**
     * The first field takes the 6-character code, not a phone number. Its message shows the phone
     * through get_code_with_phone_2, and its tip starts at timeRemain seconds. The first countdown
     * tick is posted one second later, and the keyboard opens on the code field after 500 ms.
     */
    private void initViews() {
        rootView.findViewById(R.id.tip).requestFocus();
        this.phoneInput = (InputView) rootView.findViewById(R.id.phoneInput);
        this.phoneInput.setTip("输入验证码");
        this.phoneInput.setTextChangeCallBack(this);
        this.phoneInput.setInputType(3);
        this.phoneInput.setInputLength(6);
        this.phoneInput.setMsg(String.format(getString(R.string.get_code_with_phone_2), new Object[]{phone}));
        this.phoneInput.setTipAction(this.timeRemain + "s", R.drawable.corner_solid_secondary, null);
        this.pwdInput = (InputView) rootView.findViewById(R.id.pwdInput);
        this.pwdInput.setTip("填写密码");
        this.pwdInput.setTextChangeCallBack(this);
        this.pwdInput.setInputType(129);
        this.pwdInput.setInputLength(18);
        this.pwdInput.setTipImage(R.drawable.icon_pwd_visible, this.pwdToggleListener);
        this.pwdInput.setMsg(getString(R.string.pwd_tip));
        this.goButton = (ButtonLayout) rootView.findViewById(R.id.go);
        this.goButton.setContentText("完成").setClickAction(this).setStyle(0);
        this.handler.sendEmptyMessageDelayed(0, 1000);
        ViewUtils.showKeyboardDelayed(this.phoneInput.getEditText(), 500);
    }

    /**
     * Sends the key, phone, device info, code and hashed password to the endpoint chosen by
     * action: verify for 1, check for 2, bindPhone for 3. An error is shown on the code field. On
     * success the returned validationToken replaces token, which resetPassword and the
     * InitUserFragment bundle then use.
     */
    private void submit() {
        ViewUtils.hideKeyboard(this.pwdInput);
        RequestBody body = new RequestBodyBuilder().put("key", this.key).put("mobileNumber", this.phone).put("deviceInfo", DeviceInfo.getInstance().getJsonObject()).put("validationCode", this.phoneInput.getText()).put("password", SignUtil.md5Hex(this.pwdInput.getText().toString())).toBody();
        rx.Observable request = null;
        if (this.action == 1) {
            request = serviceProvider.create(AccountApi.class).verify(body);
        } else if (this.action == 2) {
            request = serviceProvider.create(AccountApi.class).check(body);
        } else if (this.action == 3) {
            request = serviceProvider.create(UserApi.class).bindPhone(body);
        }
        request.compose(bindUntilEvent(FragmentEvent.STOP)).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<MobileToken>() {
            @Override
            public void _onError(int code, String msg) {
                VerifyCodeFragment.this.phoneInput.setError(msg);
            }

            @Override
            public void _onNext(MobileToken result) {
                handleToken(result);
            }

            public void handleToken(MobileToken result) {
                LogUtil.logError("_onNext");
                VerifyCodeFragment.this.token = result.validationToken;
                VerifyCodeFragment.this.dispatchAction();
            }
        });
    }

    /**
     * The code must be exactly 6 characters and the password 6 to 18, both untrimmed; the button
     * takes style 1 when both hold and style 0 otherwise. Example: the code 12345 keeps style 0
     * even with a valid password.
     */
    private boolean validateInputs() {
        boolean res = true;
        String phoneText = this.phoneInput.getText().toString();
        String pwdText = this.pwdInput.getText().toString();
        if (phoneText.length() != 6 || pwdText.length() < 6 || pwdText.length() > 18) {
            // goButton is assigned after the text callbacks are registered, so it can still be
            // null during setup.
            if (this.goButton != null) {
                this.goButton.setClickAction(this).setStyle(0);
            }
            res = false;
        } else {
            this.goButton.setClickAction(this).setStyle(1);
        }
        return res;
    }

    /**
     * Runs for action 3 once the phone is bound. It stores the phone on the cached current user
     * and sets hasPasswd to 1, then opens order confirmation when fromOrder is set and profile
     * settings otherwise.
     */
    private void navigateAfterOrder() {
        CustomApplication.getCurrentUser().mobileNumber = this.phone;
        CustomApplication.getCurrentUser().hasPasswd = 1;
        if (fromOrder) {
            TCAgent.onEvent(this.context, "order_tie_success");
            ((BaseFragmentActivity) getActivity()).replaceFragment(OrderConfirmFragment.class, null);
            return;
        }
        ((BaseFragmentActivity) getActivity()).replaceFragment(ProfileSettingFragment.class, null);
    }

    /**
     * Runs for action 2: hands the phone, the validation token from submit and the plain password
     * text to InitUserFragment to finish creating the user.
     */
    private void navigateDirectIdentify() {
        TCAgent.onEvent(this.context, "direct_identify");
        Bundle bundle = new Bundle();
        bundle.putString("phone", this.phone);
        bundle.putString("token", this.token);
        bundle.putString("pwd", this.pwdInput.getText().toString());
        ((BaseFragmentActivity) getActivity()).replaceFragment(InitUserFragment.class, bundle);
    }

    /**
     * Runs for action 1: posts the validation token and the hashed new password to
     * AccountApi.reset. On success the returned token and session are stored, then the activity is
     * finished and the success screen opened. Errors are posted to the event bus.
     */
    private void resetPassword() {
        RequestBody body = new RequestBodyBuilder().put("deviceInfo", DeviceInfo.getInstance().getJsonObject()).put("mobileNumber", this.phone).put("validationToken", this.token).put("password", SignUtil.md5Hex(this.pwdInput.getText())).toBody();
        serviceProvider.create(AccountApi.class).reset(body).compose(bindUntilEvent(FragmentEvent.STOP)).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<User>() {
            @Override
            public void _onError(int code, String msg) {
                VerifyCodeFragment.this.eventBus.post(msg);
            }

            @Override
            public void _onNext(User userResult) {
                handleUser(userResult);
            }

            public void handleUser(User user) {
                CustomApplication.setToken(user.token);
                CustomApplication.setSession(user.session);
                VerifyCodeFragment.this.goButton.setStyle(1);
                VerifyCodeFragment.this.getActivity().finish();
                MainActivity.openSuccess(VerifyCodeFragment.this.getActivity());
            }
        });
    }

    public static VerifyCodeFragment newInstance(Bundle data) {
        VerifyCodeFragment f = new VerifyCodeFragment();
        f.setArguments(data);
        return f;
    }

    public int getAction() {
        return this.action;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.fragment_login_new, container, false);
        initViews();
    }

    @Override
    public boolean onTextChange(String text) {
        return validateInputs();
    }

    /**
     * Called from submit's success handler after token holds the fresh validation token; any
     * action other than 1 to 3 does nothing.
     */
    public void dispatchAction() {
        switch (this.action) {
            case 1:
                resetPassword();
                return;
            case 2:
                navigateDirectIdentify();
                return;
            case 3:
                navigateAfterOrder();
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing while the countdown is still running. Otherwise it asks findPwd for action 1,
     * checkPhone for 3 and register for any other value. A non-null reply resets timeRemain and
     * restarts the countdown, and a null reply leaves the resend action showing.
     */
    public void resendCode() {
        if (this.timeRemain <= 0) {
            if (this.action == 2) {
                TCAgent.onEvent(this.context, "direct_resend");
            }
            if (this.fromOrder) {
                TCAgent.onEvent(this.context, "order_re_identify");
            }
            RequestBody body = new RequestBodyBuilder().put("mobileNumber", this.phone).put("deviceInfo", DeviceInfo.getInstance().getJsonObject()).toBody();
            rx.Observable request;
            if (this.action == 1) {
                request = serviceProvider.create(AccountApi.class).findPwd(body);
            } else if (this.action == 3) {
                request = serviceProvider.create(UserApi.class).checkPhone(body);
            } else {
                request = serviceProvider.create(AccountApi.class).register(body);
            }
            request.compose(bindUntilEvent(FragmentEvent.STOP)).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<RequireCodeResult>() {
                @Override
                public void _onError(int code, String msg) {
                    VerifyCodeFragment.this.eventBus.post(msg);
                }

                @Override
                public void _onNext(RequireCodeResult result) {
                    handleResult(result);
                }

                public void handleResult(RequireCodeResult result) {
                    if (result != null) {
                        VerifyCodeFragment.this.timeRemain = result.timeRemain;
                        VerifyCodeFragment.this.handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });
        }
    }

    /**
     * Every click submits; initViews registers this listener only on goButton.
     */
    @Override
    public void onClick(View v) {
        submit();
    }

    /**
     * The arguments must be present. Missing keys fall back to Bundle defaults: null strings, 0
     * for timeRemain and action, false for fromOrder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.phone = getArguments().getString("phone");
        this.token = getArguments().getString("token");
        this.timeRemain = getArguments().getInt("timeRemain");
        this.key = getArguments().getString("key");
        this.action = getArguments().getInt("action");
        this.fromOrder = getArguments().getBoolean("fromOrder");
    }

    /**
     * Removes the pending countdown tick so that it cannot update views after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeMessages(0);
        this.handler = null;
    }
}
