/*
 * Click listener built by create that passes each clicked view to MainActivity.openAppSettings.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class MainNeverAskClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainNeverAskClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainNeverAskClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.openAppSettings(view);
    }
}
