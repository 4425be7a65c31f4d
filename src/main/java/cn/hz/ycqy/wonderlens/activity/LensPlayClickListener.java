/*
 * Click listener that forwards each click and its view to LensActivity.onEquipClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class LensPlayClickListener implements View.OnClickListener {
  private final LensActivity activity;

  private LensPlayClickListener(LensActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(LensActivity activity) {
    return new LensPlayClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onEquipClick(view);
  }
}
