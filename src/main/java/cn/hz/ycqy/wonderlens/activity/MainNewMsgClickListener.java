/*
 * Click listener built by create that forwards each click and its view to
 * MainActivity.onNewMsgClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class MainNewMsgClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainNewMsgClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainNewMsgClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onNewMsgClick(view);
    }
}
