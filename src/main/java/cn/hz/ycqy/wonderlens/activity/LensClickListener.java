/*
 * Click listener that sends each click and its view to LensActivity.onBackClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class LensClickListener implements View.OnClickListener {
  private final LensActivity activity;

  private LensClickListener(LensActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(LensActivity activity) {
    return new LensClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onBackClick(view);
  }
}
