/*
 * Runnable that holds a View rather than an activity and passes it to the static
 * MainActivity.hideNewMsgLayout when run.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class MainNewMsgRunnable implements Runnable {
    private final View view;

    private MainNewMsgRunnable(View view) {
        this.view = view;
    }

    public static Runnable create(View view) {
        return new MainNewMsgRunnable(view);
    }

    @Override
    public void run() {
        MainActivity.hideNewMsgLayout(view);
    }
}
