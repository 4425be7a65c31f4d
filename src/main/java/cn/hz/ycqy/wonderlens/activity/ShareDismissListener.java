/*
 * Dismiss listener holding an activity; each time the share sheet closes it calls
 * ShareDialog.finishScreenShot, which finishes that activity only when it is a
 * ScreenShotShareActivity.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.DialogInterface;

final class ShareDismissListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    private ShareDismissListener(Activity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(Activity activity){
        return new ShareDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ShareDialog.finishScreenShot(activity, dialog);
    }
}
