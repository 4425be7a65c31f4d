/*
 * Load-more listener that calls LensActivity.loadMoreLenses each time the custom swipe-refresh
 * widget asks for more.
 */
package cn.hz.ycqy.wonderlens.activity;

import cn.hz.ycqy.wonderlens.widget.swiperefresh.OnLoadMoreListener;

final class LensSwipeRefreshListener implements OnLoadMoreListener {
  private final LensActivity activity;

  private LensSwipeRefreshListener(LensActivity activity) {
    this.activity = activity;
  }

  public static OnLoadMoreListener create(LensActivity activity) {
    return new LensSwipeRefreshListener(activity);
  }

  @Override
  public void onLoadMore() {
    activity.loadMoreLenses();
  }
}
