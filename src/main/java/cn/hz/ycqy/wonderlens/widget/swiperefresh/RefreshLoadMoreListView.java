/*
 * Frame that wraps a pull-to-refresh layout around a load-more list and forwards calls to them.
 * Its two children come from a layout inflated into itself in onFinishInflate, so every other
 * method depends on that having run; before it, both fields are null and the forwarding methods
 * throw. A scroll listener installed there detects when the list has settled at its very bottom
 * and tells the list. Refresh can be started after a delay, shown directly, or stopped.
 */
package cn.hz.ycqy.wonderlens.widget.swiperefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.hz.ycqy.wonderlens.R;

/**
 * 包含SwipeRefreshLayout的ListView，用于实现下拉刷新和向下滑动加载更多的功能
 */

public class RefreshLoadMoreListView extends FrameLayout {

    /**
     * Set only in onFinishInflate, which runs when the view is inflated from XML; a view built
     * only through a constructor leaves both fields null.
     */
    SwipeRefreshLayoutFinal refreshLayout;
    ListViewFinal listView;

    public RefreshLoadMoreListView(Context context) {
        super(context);
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLoadMore() {
        listView.startLoadMore();
    }

    /**
     * 开始/停止加载更多事件
     */
    public void setLoadMoreEnabled(boolean enabled) {
        listView.setHasLoadMore(enabled);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    /**
     * 延迟一段时间开始刷新
     */
    public void startRefreshDelayed() {
        refreshLayout.startRefreshDelayed();
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.layout_loadmore_listview, this);
        refreshLayout = (SwipeRefreshLayoutFinal) findViewById(R.id.refresh_layout);
        listView = (ListViewFinal) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //  scrollState = SCROLL_STATE_IDLE 是当屏幕停止滚动时为0；
                //  scrollState = SCROLL_STATE_TOUCH_SCROLL 是当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
                //  scrollState = SCROLL_STATE_FLING 由于用户的操作，屏幕产生惯性滑动时为2

                //  if条件表示当前屏幕停止滚动；时运行,view.getCount() - 1表示最底部
                //  最底部，且无法继续向下滚动

                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The last position may be only partly on screen, so this also requires that
                    // the list cannot scroll any further down, meaning its bottom edge is fully
                    // shown. For example, with 20 rows the last visible position 19 equals 20 - 1,
                    // yet this check still waits until row 19 is completely visible.
                    if (!ViewCompat.canScrollVertically(view, 1)) {
                        listView.onScrollToBottom();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setNoLoadMoreHideView(true);
    }

    /*
     * 以下是对SwipeRefreshLayoutFinal和ListViewFinal一些方法进行封装
     */

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setHeader(View view) {
        listView.addHeaderView(view);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        listView.setOnLoadMoreListener(onLoadMoreListener);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * 停止或立刻开始刷新
     */
    public void setRefreshing(boolean refreshing) {
        // Passing true only shows the spinner and does not call the refresh listener, unlike
        // startRefreshDelayed; false goes through stopRefresh.
        if (refreshing)
            refreshLayout.setRefreshing(refreshing);
        else refreshLayout.stopRefresh();

    }
}
