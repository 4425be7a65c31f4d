/*
 * First registration step: a phone-number input limited to 11 characters, with the step label
 * "1/4". Every edit triggers onTextChange, which runs validatePhone and returns its result to the
 * InputView. Input shorter than 11 characters is flagged with an error; a full-length entry
 * passes. This code sends no request.
 */
package cn.hz.ycqy.wonderlens.fragment.register;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.widget.InputView;

/**
 * 类功能描述：注册第一步 输入手机号
 */
public class PhoneRegisterFragment extends BaseFragment implements InputView.TextChangeCallback {

    public static final String TAG = "注册";
    InputView phoneInput;
    TextView stepIndicator, hintView;

    public static PhoneRegisterFragment newInstance(Bundle args) {
        PhoneRegisterFragment fragment = new PhoneRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_login, container, false);
        setupViews();
    }


    private void setupViews() {
        stepIndicator = (TextView) rootView.findViewById(R.id.tip);
        phoneInput = (InputView) rootView.findViewById(R.id.input);
        hintView = (TextView) rootView.findViewById(R.id.centerMsg);
        stepIndicator.setText("1/4");
        phoneInput.setTip("输入手机号码");
        // The 11-character limit matches the check in validatePhone, so only a full-length entry
        // passes.
        phoneInput.setInputLength(11);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setMsg("请填写您的手机号码获取验证码进行注册");
        hintView.setText("使用您的手机号码完成注册");
        phoneInput.setTextChangeCallBack(this);

    }


    private boolean validatePhone() {
        boolean b = false;
        // Only length is checked, not digits: "1381234" (7 characters) sets the error and returns
        // false, while any 11 characters return true.
        if (phoneInput.getText().length() < 11) {
            phoneInput.setError("手机号码不符合规范");
        } else {
            b = true;
        }
        return b;
    }


    @Override
    public boolean onTextChange(String s) {
        return validatePhone();
    }
}
