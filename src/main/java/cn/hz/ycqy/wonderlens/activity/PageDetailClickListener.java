package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

/**
 * Forwards clicks to onFocusClick and keeps the activity reachable while the listener is
 * registered.
 */
final class PageDetailClickListener implements View.OnClickListener {
    private final PageActivity activity;

    private PageDetailClickListener(PageActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PageActivity activity) {
        return new PageDetailClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onFocusClick(v);
    }
}
