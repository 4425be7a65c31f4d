/*
 * Click listener that passes each clicked view to MainActivity.openAppSettings, the same target as
 * MainNeverAskClickListener.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class MainPermissionClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainPermissionClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.openAppSettings(view);
    }
}
