/*
 * Click listener that passes the clicked view to FocusActivity.onMarkerClick. create wraps the
 * activity, since the constructor is private.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class FocusClickListener implements View.OnClickListener {
  private final cn.hz.ycqy.wonderlens.activity.FocusActivity activity;

  private FocusClickListener(FocusActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(FocusActivity activity) {return new FocusClickListener(activity);}
  @Override public void onClick(View v) {activity.onMarkerClick(v);}
}
