/*
 * Click listener that forwards each click, with the clicked view, to onItemClick on the held
 * RecentsActivity; instances come only from create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class RecentsClickListener implements View.OnClickListener {
    private final RecentsActivity activity;

    private RecentsClickListener(RecentsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(RecentsActivity activity) {
        return new RecentsClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onItemClick(v);
    }
}
