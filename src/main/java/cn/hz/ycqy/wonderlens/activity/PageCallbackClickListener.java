package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

/**
 * Forwards clicks to the activity's onRecentClick and keeps it reachable while the listener stays
 * registered.
 */
final class PageCallbackClickListener implements View.OnClickListener {
    private final PageActivity activity;

    private PageCallbackClickListener(PageActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PageActivity activity) {
        return new PageCallbackClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onRecentClick(v);
    }
}
