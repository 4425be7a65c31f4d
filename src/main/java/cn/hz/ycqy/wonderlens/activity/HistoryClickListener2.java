/*
 * Click listener that forwards the clicked view to HistoryActivity.onBackClick. create is the only
 * way to build one.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class HistoryClickListener2 implements View.OnClickListener {
  private final cn.hz.ycqy.wonderlens.activity.HistoryActivity activity;

  private HistoryClickListener2(HistoryActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(HistoryActivity activity) {return new HistoryClickListener2(activity);}
  @Override public void onClick(View v) {activity.onBackClick(v);}
}
