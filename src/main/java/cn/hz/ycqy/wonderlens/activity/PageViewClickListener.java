/*
 * Click listener that forwards each click, with the clicked view, to onButtonClick on the held
 * PageActivity; instances come only from create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class PageViewClickListener implements View.OnClickListener {
    private final PageActivity activity;

    private PageViewClickListener(PageActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PageActivity activity) {
        return new PageViewClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onButtonClick(v);
    }
}
