/*
 * Click listener that forwards every click, with the clicked view, to onFooterClick on the held
 * PageActivity; instances come only from create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class PageActionClickListener implements View.OnClickListener {
    private final PageActivity activity;

    private PageActionClickListener(PageActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PageActivity activity) {
        return new PageActionClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onFooterClick(v);
    }
}
