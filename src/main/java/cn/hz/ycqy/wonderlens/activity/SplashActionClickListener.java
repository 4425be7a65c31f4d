/*
 * Click listener that forwards each click, with its view, to continueAfterDialog on the held
 * SplashActivity; create is the only way to build one.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class SplashActionClickListener implements View.OnClickListener {
    private final SplashActivity activity;

    private SplashActionClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SplashActivity activity) {
        return new SplashActionClickListener(activity);
    }

    public void onClick(View v) {
        activity.continueAfterDialog(v);
    }
}
