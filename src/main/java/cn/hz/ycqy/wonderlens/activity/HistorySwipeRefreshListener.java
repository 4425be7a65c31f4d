/*
 * Load-more listener for the custom swipe-refresh widget; each onLoadMore callback calls loadMore
 * on the HistoryActivity passed to create.
 */
package cn.hz.ycqy.wonderlens.activity;

import cn.hz.ycqy.wonderlens.widget.swiperefresh.OnLoadMoreListener;

final class HistorySwipeRefreshListener implements OnLoadMoreListener {
  private final HistoryActivity activity;

  private HistorySwipeRefreshListener(HistoryActivity activity) {
    this.activity = activity;
  }

  public static OnLoadMoreListener create(HistoryActivity activity) {
    return new HistorySwipeRefreshListener(activity);
  }

  @Override
  public void onLoadMore() {
    activity.loadMore();
  }
}
