/*
 * Pull-to-refresh listener for HistoryActivity; each refresh gesture calls refreshFromStart on the
 * activity passed to create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.support.v4.widget.SwipeRefreshLayout;

final class HistoryDataListener implements SwipeRefreshLayout.OnRefreshListener {
  private final HistoryActivity activity;

  private HistoryDataListener(HistoryActivity activity) {
    this.activity = activity;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(HistoryActivity activity) {
    return new HistoryDataListener(activity);
  }

  @Override
  public void onRefresh() {
    activity.refreshFromStart();
  }
}
