/*
 * Click listener that passes every clicked view to BoundActivity.onNavigationClick. Instances come
 * from create, and each keeps its activity for its whole lifetime.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class BoundClickListener implements View.OnClickListener {
  private final BoundActivity activity;
  private BoundClickListener(BoundActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(BoundActivity activity) {return new BoundClickListener(activity);}
  @Override public void onClick(View v) {activity.onNavigationClick(v);}
}
