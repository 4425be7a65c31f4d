package cn.hz.ycqy.wonderlens.widget.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with a load-more footer (LoadMoreFooterView), as the loadingviewfinal library's
 * ListViewFinal that SwipeRefreshLayoutFinal and RefreshLoadMoreListView were written for.
 * Reaching the bottom or tapping the footer asks the OnLoadMoreListener for more, once at a time:
 * the next request waits until setHasLoadMore is called again.
 */
public class ListViewFinal extends ListView {

    private final LoadMoreView loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean hasLoadMore;
    private boolean loading;
    private boolean noLoadMoreHideView;
    private boolean footerAdded;

    public ListViewFinal(Context context) {
        super(context);
        loadMoreView = new LoadMoreFooterView(context);
        init();
    }

    public ListViewFinal(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMoreView = new LoadMoreFooterView(context);
        init();
    }

    public ListViewFinal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadMoreView = new LoadMoreFooterView(context);
        init();
    }

    private void init() {
        loadMoreView.getFooterView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onScrollToBottom();
            }
        });
        showFooter();
        setHasLoadMore(false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * Whether more items can be loaded. Also ends the load in progress, so the next one may start.
     */
    public void setHasLoadMore(boolean hasLoadMore) {
        this.hasLoadMore = hasLoadMore;
        loading = false;
        if (hasLoadMore) {
            showFooter();
            loadMoreView.showClickToLoad();
        } else {
            loadMoreView.showNoMore();
            if (noLoadMoreHideView) {
                hideFooter();
            }
        }
    }

    /**
     * With true, the footer is taken away while there is nothing more to load.
     */
    public void setNoLoadMoreHideView(boolean hide) {
        noLoadMoreHideView = hide;
        if (hide && !hasLoadMore) {
            hideFooter();
        }
    }

    /**
     * The list was scrolled to its end.
     */
    public void onScrollToBottom() {
        if (loading || !hasLoadMore || onLoadMoreListener == null) {
            return;
        }
        loading = true;
        loadMoreView.showLoading();
        onLoadMoreListener.onLoadMore();
    }

    /**
     * Called after each finished load: only ends the loading state. The next page waits for the
     * bottom to be reached or the footer to be tapped.
     */
    public void startLoadMore() {
        loading = false;
    }

    private void showFooter() {
        if (!footerAdded) {
            addFooterView(loadMoreView.getFooterView());
            footerAdded = true;
        }
    }

    private void hideFooter() {
        if (footerAdded) {
            removeFooterView(loadMoreView.getFooterView());
            footerAdded = false;
        }
    }
}
