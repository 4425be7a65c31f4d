/*
 * Provides one shared, stateless dialog click listener that cancels its dialog through
 * LoginCallback.dismissDialog; it backs the cancel button of the login error dialog.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.content.DialogInterface;

final class CancelDialogBinder implements DialogInterface.OnClickListener {
	private static final CancelDialogBinder INSTANCE = new CancelDialogBinder();

	private CancelDialogBinder() {
	}

	public static DialogInterface.OnClickListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LoginCallback.dismissDialog(dialog, which);
	}
}
