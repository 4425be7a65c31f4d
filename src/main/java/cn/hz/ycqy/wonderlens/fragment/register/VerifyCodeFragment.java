/*
 * Second registration step: entering the six-digit SMS code, with a resend option after a
 * countdown. onCreate reads the phone, key and remaining seconds from the arguments. setupViews
 * starts countdownHandler, which ticks once a second, decrements remainingSeconds and updates the
 * resend label until it reaches zero. A tap on the label once the count is at or below zero
 * requests a new code through AccountApi.register and restarts the countdown with the server's
 * timeRemain. onDestroy drops any queued tick.
 */
package cn.hz.ycqy.wonderlens.fragment.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.android.FragmentEvent;

/**
 * 类功能描述：注册第二步 输入短信验证码
 */
public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener, InputView.TextChangeCallback {

    public static final String TAG = "RegisterGetCodeFragment";
    String phone, key;
    /**
     * Shared by the handler and onClick: above zero the resend tap is ignored, at zero or below it
     * sends a request.
     */
    int remainingSeconds;
    TextView stepIndicator, hintView, resendButton;
    InputView codeInput;


    /**
     * Created with the no-argument constructor, so it runs handleMessage on the Looper of the
     * thread that constructs the fragment.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops any other queued tick, so a resend during a running countdown cannot start a
            // second, faster one.
            removeMessages(0);
            // The decrement comes before the check: with 60 remaining the first tick shows 59, and
            // the tick that reaches 0 shows the resend text and schedules nothing.
            remainingSeconds--;
            if (remainingSeconds > 0) {
                resendButton.setTextColor(getResources().getColor(R.color.text_gray));
                resendButton.setText(String.format(getString(R.string.resend), remainingSeconds));
                sendEmptyMessageDelayed(0, 1000);
            } else {
                resendButton.setTextColor(getResources().getColor(R.color.white));
                resendButton.setText("重新发送验证码");
            }
        }
    };

    public static VerifyCodeFragment newInstance(Bundle args) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the earlier step, the arguments are read without a null check, so this fragment
        // must be created with arguments.
        phone = getArguments().getString("phone");
        key = getArguments().getString("key");
        // A missing "timeRemain" reads as 0, so the first tick drops to -1 and shows the resend
        // label at once.
        remainingSeconds = getArguments().getInt("timeRemain");
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_login_code, container, false);
        setupViews();
    }

    private void setupViews() {
        stepIndicator = (TextView) rootView.findViewById(R.id.tip);
        codeInput = (InputView) rootView.findViewById(R.id.input);
        hintView = (TextView) rootView.findViewById(R.id.centerMsg);
        stepIndicator.setText("2/4");
        hintView.setText("验证您的手机号码");
        codeInput.setTip("输入验证码");
        codeInput.setMsg("已通过短信向手机：" + phone + " 发送了验证码");
        codeInput.setInputLength(6);
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setTextChangeCallBack(this);
        // The first tick is delayed one second, so resendButton is assigned on the next line
        // before handleMessage can use it.
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
        resendButton = (TextView) rootView.findViewById(R.id.reSendCode);
        resendButton.setText("重新发送验证码");
        resendButton.setOnClickListener(this);

    }

    private boolean validateCode() {
        boolean b = false;
        // The code must be exactly 6 characters; both shorter and longer input sets the error and
        // returns false.
        if (codeInput.getText().length() != 6) {
            codeInput.setError("验证码不符合规范");
        } else {
            b = true;
        }
        return b;
    }


    @Override
    public boolean onTextChange(String s) {
        return validateCode();
    }


    @Override
    public void onClick(View v) {
        // A tap is ignored while the countdown is still running.
        if (remainingSeconds <= 0) {
            //重新发送验证码
            TCAgent.onEvent(context, "direct_resend");
            RequestBody body = new RequestBodyBuilder()
                    .put("mobileNumber", phone)
                    .put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                    .toBody();
            serviceProvider.create(AccountApi.class)
                    .register(body)
                    .compose(bindUntilEvent(FragmentEvent.STOP))
                    .compose(LogoUploader.scheduledResult())
                    .subscribe(new ResultSubscriber() {
                        @Override
                        public void _onError(int errorCode, String msg) {
                            codeInput.setError(msg);
                        }

                        @Override
                        public void _onNext(Object o) {
                            handleRequireCodeResult((RequireCodeResult) o);
                        }

                        public void handleRequireCodeResult(RequireCodeResult requireCodeResult) {
                            if (requireCodeResult != null) {
                                // Restarts the countdown from the server's value; a null result
                                // leaves the resend label active.
                                remainingSeconds = requireCodeResult.timeRemain;
                                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick, so handleMessage does not touch the views after the fragment
        // is destroyed.
        countdownHandler.removeMessages(0);
        countdownHandler = null;
    }

}
