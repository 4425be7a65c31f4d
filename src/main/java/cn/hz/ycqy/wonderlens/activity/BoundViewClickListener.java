/*
 * Click listener that sends the clicked view to BoundActivity.showMarkerInfo. create is the only
 * way to obtain one.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class BoundViewClickListener implements View.OnClickListener {
  private final BoundActivity activity;
  private BoundViewClickListener(BoundActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(BoundActivity activity) {return new BoundViewClickListener(activity);}
  @Override public void onClick(View v) {activity.showMarkerInfo(v);}
}
