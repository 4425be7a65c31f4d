/*
 * Pull-to-refresh listener for LensActivity; each refresh gesture calls refreshLenses on the
 * activity given to create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.support.v4.widget.SwipeRefreshLayout;

final class LensDataListener implements SwipeRefreshLayout.OnRefreshListener {
  private final LensActivity activity;

  private LensDataListener(LensActivity activity) {
    this.activity = activity;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(LensActivity activity) {
    return new LensDataListener(activity);
  }

  @Override
  public void onRefresh() {
    activity.refreshLenses();
  }
}
