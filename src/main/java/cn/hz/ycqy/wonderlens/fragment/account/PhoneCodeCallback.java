/*
 * Handles the result of the register-code request that PhoneInputFragment starts, and updates that
 * fragment's views. On success it stores the result and moves on to code verification. On error it
 * resets the send button, then either shows the message under the phone input or, for one error
 * code, opens a dialog whose buttons lead to password login or cancel. It reads and writes the
 * fragment's fields directly, so the fragment's views must be bound before a response arrives.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;

class PhoneCodeCallback extends ResultSubscriber<RequireCodeResult>{
    final PhoneInputFragment phoneInputFragment;

    PhoneCodeCallback(PhoneInputFragment phoneInputFragment) {
        this.phoneInputFragment = phoneInputFragment;
    }

    @Override
    public void _onError(int code, String msg) {
        // Runs before the branch, so the button gets its click action back on either error path.
        phoneInputFragment.getCodeButton.setClickAction(phoneInputFragment).setStyle(1);
        // the phone number is already registered: offer to log in instead
        if (code == 65545) {
            AlertDialog alertDialog = new AlertDialog.Builder(phoneInputFragment.context)
                    .setMessage(msg)
                    .setPositiveButton("登录", LoginPromptListener.create(this))
                    .setNegativeButton("取消", DismissDialogListener.getInstance())
                    .create();
            // The buttons are looked up after show(), because an AlertDialog creates its button
            // views only when it is shown.
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(phoneInputFragment.getResources().getColor(R.color.primary));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(phoneInputFragment.getResources().getColor(R.color.primary));
        } else {
            phoneInputFragment.phoneInput.setError(msg);
        }
    }

    /**
     * Cancels the dialog whatever the button index is.
     */
    static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    @Override
    public void _onNext(RequireCodeResult requireCodeResult) {
        handleResult(requireCodeResult);
    }

    /**
     * Casts the fragment's context, so the hosting activity must be a BaseFragmentActivity.
     */
    final void openLoginFragment(DialogInterface dialogInterface, int which) {
        ((BaseFragmentActivity) phoneInputFragment.context).replaceFragment(PasswordLoginFragment.class, null);
    }

    public void handleResult(RequireCodeResult result){
        // A null result keeps the earlier stored result, and navigateToVerify then reads that one.
        if(result!=null) {
            phoneInputFragment.requireCodeResult = result;
        }
        phoneInputFragment.getCodeButton.setClickAction(phoneInputFragment)
                .setStyle(1);
        phoneInputFragment.navigateToVerify();
    }
};
