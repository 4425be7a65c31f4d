/*
 * ActionPopup action that calls BoundActivity.dismissMarkerInfo when it is triggered. create wraps
 * the activity, since the constructor is private.
 */
package cn.hz.ycqy.wonderlens.activity;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class BoundPickListener implements ActionPopup.Action {
  private final BoundActivity activity;
  private BoundPickListener(BoundActivity activity) {this.activity = activity;}
  public static cn.hz.ycqy.wonderlens.widget.ActionPopup.Action create(BoundActivity activity) {return new BoundPickListener(activity);}
  @Override public void onAction() {activity.dismissMarkerInfo();}
}
