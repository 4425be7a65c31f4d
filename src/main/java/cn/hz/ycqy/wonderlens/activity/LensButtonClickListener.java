/*
 * Forwards each click and its view to LensActivity.onItemViewClick; instances come only from the
 * static create factory.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class LensButtonClickListener implements View.OnClickListener {
  private final LensActivity activity;

  private LensButtonClickListener(LensActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(LensActivity activity) {
    return new LensButtonClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onItemViewClick(view);
  }
}
