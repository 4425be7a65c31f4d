/*
 * Handles the result of a password login request for a PasswordLoginFragment. A success is cast to
 * User, and its token and session are stored in CustomApplication before the fragment finishes the
 * login. Either outcome puts the login button back to style 1. On an error the callback either
 * offers registration through a dialog or posts the message and refocuses the password field.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.bean.User;

class LoginCallback extends ResultSubscriber {
	final PasswordLoginFragment owner;

	LoginCallback(PasswordLoginFragment owner) {
		this.owner = owner;
	}

	static void dismissDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	/**
	 * Positive-button handler of the registration dialog: opens PhoneInputFragment with action 2,
	 * where the forgot-password path passes 1.
	 */
	final void onRegisterClick(DialogInterface dialogInterface, int which) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 2);
		((BaseFragmentActivity)this.owner.context).replaceFragment(PhoneInputFragment.class, bundle);
	}

	@Override
	public void _onError(int code, String msg) {
		this.owner.goButton.setStyle(1);
		// unregistered phone number: offer to register instead
		if(code == 1048592) {
			AlertDialog dialog = (new AlertDialog.Builder(this.owner.context)).setMessage(msg).setPositiveButton("注册", RegisterDialogBinder.create(this)).setNegativeButton("取消", CancelDialogBinder.getInstance()).create();
			dialog.show();
			// The buttons are recoloured only after show(), because AlertDialog returns them from
			// getButton only once the dialog is shown.
			dialog.getButton(-2).setTextColor(this.owner.getResources().getColor(R.color.primary));
			dialog.getButton(-1).setTextColor(this.owner.getResources().getColor(R.color.primary));
		} else {
			this.owner.eventBus.post(msg);
			this.owner.pwdInput.requestFocus();
		}

	}

	@Override
	public void _onNext(Object userResultResult) {
		this.handleUser((User)userResultResult);
	}

	public void handleUser(User user) {
		CustomApplication.setToken(user.token);
		CustomApplication.setSession(user.session);
		this.owner.onLoginSuccess();
		this.owner.goButton.setStyle(1);
	}
}
