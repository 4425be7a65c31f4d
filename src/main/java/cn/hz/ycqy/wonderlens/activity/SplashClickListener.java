/*
 * Click listener that forwards each click to startDownload on the held SplashActivity, passing the
 * clicked view along.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class SplashClickListener implements View.OnClickListener {
    private final SplashActivity activity;

    private SplashClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SplashActivity activity) {
        return new SplashClickListener(activity);
    }

    public void onClick(View v) {
        activity.startDownload(v);
    }
}
