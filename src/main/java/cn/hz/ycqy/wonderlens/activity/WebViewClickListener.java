/*
 * Click listener that forwards each click, with the clicked view, to onBackClick on the held
 * WebViewActivity; instances come only from create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class WebViewClickListener implements View.OnClickListener {
    private final WebViewActivity activity;

    private WebViewClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebViewActivity activity) {
        return new WebViewClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick(v);
    }
}
