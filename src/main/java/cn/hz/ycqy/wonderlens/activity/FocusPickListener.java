/*
 * ActionPopup action that calls FocusActivity.dismissSelectedMarker when it is triggered. create
 * is the only way to obtain one.
 */
package cn.hz.ycqy.wonderlens.activity;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class FocusPickListener implements ActionPopup.Action {
  private final cn.hz.ycqy.wonderlens.activity.FocusActivity activity;

  private FocusPickListener(FocusActivity activity) {this.activity = activity;}
  public static ActionPopup.Action create(FocusActivity activity) {return new FocusPickListener(activity);}
  @Override public void onAction() {activity.dismissSelectedMarker();}
}
