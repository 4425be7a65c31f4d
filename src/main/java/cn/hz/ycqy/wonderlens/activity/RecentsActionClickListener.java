/*
 * Click listener that passes each clicked view to onActionClick on the held RecentsActivity; it is
 * built only through the static create factory.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class RecentsActionClickListener implements View.OnClickListener {
    private final RecentsActivity activity;

    private RecentsActionClickListener(RecentsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(RecentsActivity activity) {
        return new RecentsActionClickListener(activity);
    }

    public void onClick(View v) {
        activity.onActionClick(v);
    }
}
