/*
 * The footer finds its views in two different ways depending on how it is built. The one-argument
 * constructor inflates loading_view_final_footer_default and binds pb_loading and tv_loading_msg.
 * Inflation from XML binds tvLoadMore, ivSuccess and progressbar in onFinishInflate instead. The
 * swipe-layout callbacks switch the success icon, the spinner and the text as a pull-up goes
 * through prepare, move, load, complete and reset. getFooterView hands back this view itself.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.LoadMoreView;

/**
 * Load-more footer. It shows pull hints while dragging and a spinner once loading starts.
 * Built in code it is also the default list footer (LoadMoreView): each show method sets the
 * spinner visibility and message for one load-more state.
 */
public class LoadMoreFooterView extends SwipeLoadMoreFooterLayout implements LoadMoreView {

    /**
     * Bound only in onFinishInflate, so the swipe callbacks that touch it need the XML path.
     */
    private ImageView successIcon;
    private TextView loadMoreText;
    private ProgressBar loadingBar;
    /**
     * onMove compares this with -distance to decide between the release prompt and the browse
     * prompt.
     */
    private int pullThreshold;

    public LoadMoreFooterView(Context context) {
        // Chains through the three-argument constructor, which inflates nothing, and only then
        // inflates the default footer layout.
        this(context, null);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.loading_view_final_footer_default, this);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadMoreText = (TextView) findViewById(R.id.tv_loading_msg);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The XML path gets its children from the layout file; its fields are bound later in
        // onFinishInflate.
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadMoreText = (TextView) findViewById(R.id.tvLoadMore);
        successIcon = (ImageView) findViewById(R.id.ivSuccess);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        loadingBar.setVisibility(GONE);
        // Swaps the spinner for the success icon; onPrepare and onReset hide the icon again for
        // the next gesture.
        successIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onReset() {
        successIcon.setVisibility(GONE);
    }

    @Override
    public void onMove(int distance, boolean isComplete, boolean isAutoRefresh) {
        // After loading completes, drag movement leaves the success state untouched while the
        // footer returns.
        if(!isComplete) {
            successIcon.setVisibility(GONE);
            loadingBar.setVisibility(GONE);
            if(-distance >= pullThreshold) {
                // Past the threshold the text asks the user to release to load more; below it, it
                // shows the plain "see more" hint.
                loadMoreText.setText("松开加载更多");
            } else {
                loadMoreText.setText("查看更多");
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Shows the loading text together with the spinner while the swipe layout runs its
        // load-more.
        loadMoreText.setText("正在加载");
        loadingBar.setVisibility(VISIBLE);
    }

    @Override
    public void onPrepare() {
        successIcon.setVisibility(GONE);
    }

    @Override
    public void showClickToLoad() {
        loadingBar.setVisibility(View.GONE);
        loadMoreText.setText(R.string.loading_view_click_loading_more);
    }

    @Override
    public void showNoMore() {
        loadingBar.setVisibility(View.GONE);
        loadMoreText.setText(R.string.loading_view_no_more);
    }

    @Override
    public void showLoading() {
        // Logs each call at error level before showing the spinner.
        LogUtil.logError("DefaultLoadMoreView showLoading");

        loadingBar.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading_view_loading);
    }

    @Override
    public void showNetError() {
        loadingBar.setVisibility(View.GONE);
        loadMoreText.setText(R.string.loading_view_net_error);
    }

    @Override
    public View getFooterView() {
        // Returning itself lets the list add this view directly as its footer.
        return this;
    }
}
