/*
 * AppBarLayout listener that passes the app bar and its current vertical offset to
 * updateTitleColor on the held PageActivity each time that offset changes, so the title colour
 * tracks scrolling.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.support.design.widget.AppBarLayout;

final class PageOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
    private final PageActivity activity;

    private PageOffsetChangedListener(PageActivity activity) {
        this.activity = activity;
    }

    public static AppBarLayout.OnOffsetChangedListener create(PageActivity activity){
        return new PageOffsetChangedListener(activity);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        activity.updateTitleColor(appBarLayout, verticalOffset);
    }
}
