/*
 * Forwards clicks on the login error dialog's register button to the LoginCallback that built it,
 * which then opens phone input for registration.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.content.DialogInterface;

final class RegisterDialogBinder implements DialogInterface.OnClickListener {
	private final LoginCallback callback;

	private RegisterDialogBinder(LoginCallback callback) {
		this.callback = callback;
	}

	public static DialogInterface.OnClickListener create(LoginCallback callback) {
		return new RegisterDialogBinder(callback);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.callback.onRegisterClick(dialog, which);
	}
}
