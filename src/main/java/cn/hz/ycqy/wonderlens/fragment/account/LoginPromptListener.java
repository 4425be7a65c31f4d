/*
 * Ties a PhoneCodeCallback to a dialog button: create wraps the callback, and a click hands the
 * dialog and button index to its openLoginFragment, which opens the password login screen.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.content.DialogInterface;

final class LoginPromptListener implements DialogInterface.OnClickListener {
    private final PhoneCodeCallback callback;

    private LoginPromptListener(PhoneCodeCallback callback) {
        this.callback = callback;
    }

    public static DialogInterface.OnClickListener create(PhoneCodeCallback callback) {
        return new LoginPromptListener(callback);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.openLoginFragment(dialog, which);
    }
}
