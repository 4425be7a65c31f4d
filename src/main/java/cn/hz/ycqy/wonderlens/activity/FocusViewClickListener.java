/*
 * Click listener that sends the clicked view to FocusActivity.onMapBackClick. create wraps the
 * activity because the constructor is private.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class FocusViewClickListener implements View.OnClickListener {
  private final FocusActivity activity;

  private FocusViewClickListener(FocusActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(FocusActivity activity) {return new FocusViewClickListener(activity);}
  @Override public void onClick(View v) {activity.onMapBackClick(v);}
}
