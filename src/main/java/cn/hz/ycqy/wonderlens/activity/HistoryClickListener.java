/*
 * Click listener, built only through the static create factory, that forwards every click and its
 * view to HistoryActivity.onBackClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class HistoryClickListener implements View.OnClickListener {
  private final HistoryActivity activity;

  private HistoryClickListener(HistoryActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(HistoryActivity activity) {
    return new HistoryClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onBackClick(view);
  }
}
