/*
 * Click listener that hands each clicked view to the onClick method of the SecondaryActivity given
 * to create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener {
    private final SecondaryActivity activity;

    private SecondaryClickListener(SecondaryActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SecondaryActivity activity) {
        return new SecondaryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onClick(v);
    }
}
