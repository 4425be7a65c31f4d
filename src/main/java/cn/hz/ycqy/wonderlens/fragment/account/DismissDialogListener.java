/*
 * Stateless dialog button handler shared through one instance; every click forwards to
 * PhoneCodeCallback.dismissDialog, which cancels the dialog that was clicked.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    private static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhoneCodeCallback.dismissDialog(dialog, which);
    }
}
