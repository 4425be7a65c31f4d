/*
 * Shows a single password field, capped at 18 characters, for setting a new password, reusing the
 * activity_login layout. Each text change runs validatePassword, which accepts lengths 6 to 18 and
 * otherwise marks the field with an error. The phone and token are read from the fragment
 * arguments in onCreate.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.widget.InputView;

public class ResetPasswordFragment extends BaseFragment implements InputView.TextChangeCallback {
	public static String TAG = "FindPwdResetFragment";
	TextView tipView;
	InputView passwordInput;
	TextView centerMsgView;
	String phone;
	String token;

	private void initViews() {
		this.tipView = (TextView)this.rootView.findViewById(R.id.tip);
		this.centerMsgView = (TextView)this.rootView.findViewById(R.id.centerMsg);
		this.centerMsgView.setText("重设密码");
		this.passwordInput = (InputView)this.rootView.findViewById(R.id.input);
		this.passwordInput.setTip("设置新密码");
		this.passwordInput.setInputLength(18);
		this.passwordInput.setInputType(129);
		this.passwordInput.setMsg("为您的账号设置6-18的新密码");
		this.passwordInput.setTextChangeCallBack(this);
	}

	/**
	 * Checks the raw length with no trimming. Example: "abc12", 5 characters, sets the error and
	 * returns false, while any 6-character entry returns true.
	 */
	private boolean validatePassword() {
		boolean res = true;
		String pwd = this.passwordInput.getText();
		if(pwd.length() >= 6 && pwd.length() <= 18) {
			res = true;
		} else {
			res = false;
			this.passwordInput.setError("新密码不符合规范");
		}

		return res;
	}

	public static ResetPasswordFragment newInstance(Bundle data) {
		ResetPasswordFragment f = new ResetPasswordFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container) {
		this.rootView = inflater.inflate(R.layout.activity_login, container, false);
		this.initViews();
	}

	@Override
	public boolean onTextChange(String text) {
		return this.validatePassword();
	}

	/**
	 * getArguments must be non-null, so the fragment is expected to come from newInstance with a
	 * bundle holding phone and token.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.phone = this.getArguments().getString("phone");
		this.token = this.getArguments().getString("token");
	}
}
