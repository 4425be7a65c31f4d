/*
 * Password step of sign-up: onCreate takes phone and token from the arguments, and createView
 * inflates the layout and sets up a single masked InputView capped at 18 characters. Every edit
 * comes back through onTextChange, which checks the length and marks the input with an error when
 * it falls outside 6 to 18.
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

public class RegisterPasswordFragment extends BaseFragment implements InputView.TextChangeCallback {

    InputView inputView;
    public static final String TAG = "RegisterPwdFragment";


    TextView tipView;
    TextView titleView;

    String phone;
    String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so create the fragment through newInstance with a
        // Bundle; a missing "phone" or "token" key just yields null.
        phone = getArguments().getString("phone");
        token = getArguments().getString("token");
    }

    private void initViews() {
        tipView = (TextView) rootView.findViewById(R.id.tip);
        inputView = (InputView) rootView.findViewById(R.id.input);
        titleView = (TextView) rootView.findViewById(R.id.centerMsg);
        tipView.setText("3/4");
        titleView.setText("设置密码");
        inputView.setTip("设置密码");
        inputView.setMsg("为您的账号设置6-18位的密码");
        // Same upper bound that isPasswordValid checks.
        inputView.setInputLength(18);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputView.setTextChangeCallBack(this);
    }


    private boolean isPasswordValid() {
        String pwd = inputView.getText();
        // Bounds are inclusive: 5 characters fails and shows the error, while 6 and 18 pass.
        if (pwd.length() > 18 || pwd.length() < 6) {
            inputView.setError("密码长度需要在6~18位之间");
            return false;
        }
        return true;
    }

    public static RegisterPasswordFragment newInstance(Bundle args) {
        RegisterPasswordFragment fragment = new RegisterPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_login, container, false);
        initViews();
    }

    @Override
    public boolean onTextChange(String text) {
        // The boolean goes straight back to InputView and reports whether the current text is a
        // valid password.
        return isPasswordValid();
    }
}
