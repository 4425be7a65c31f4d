/*
 * Footer shown below a list to report the load-more state. It inflates its own layout holding a
 * spinner and a message, and each show method sets the spinner's visibility and the message text.
 * getFooterView returns the view itself so a list can attach it.
 */
package cn.hz.ycqy.wonderlens.widget.swiperefresh;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.util.LogUtil;

public class LoadMoreFooterView extends RelativeLayout implements LoadMoreView {
    private ProgressBar progressBar;
    private TextView messageText;

    public LoadMoreFooterView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this layout, so the two lookups below find children of this view.
        inflate(context, R.layout.loading_view_final_footer_default, this);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        messageText = (TextView) findViewById(R.id.tv_loading_msg);
    }

    @Override
    public void showClickToLoad() {
        progressBar.setVisibility(View.GONE);
        messageText.setText(R.string.loading_view_click_loading_more);
    }

    @Override
    public void showNoMore() {
        progressBar.setVisibility(View.GONE);
        messageText.setText(R.string.loading_view_no_more);
    }

    @Override
    public void showLoading() {
        LogUtil.logError("DefaultLoadMoreView showLoading");

        // Only the loading state shows the spinner; every other state hides it.
        progressBar.setVisibility(VISIBLE);
        messageText.setText(R.string.loading_view_loading);
    }

    @Override
    public void showNetError() {
        progressBar.setVisibility(View.GONE);
        messageText.setText(R.string.loading_view_net_error);
    }

    @Override
    public View getFooterView() {
        return this;
    }

}
