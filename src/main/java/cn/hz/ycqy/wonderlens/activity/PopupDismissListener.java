/*
 * Popup dismiss listener that calls ImagePickActivity.onPopupDismissed, which fades the anchor
 * view back out. showChooseImageDialog attaches it once, when the popup is created.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
  private final ImagePickActivity owner;
  private PopupDismissListener(ImagePickActivity owner) {this.owner = owner;}
  public static PopupWindow.OnDismissListener create(ImagePickActivity owner) {return new PopupDismissListener(owner);}
  @Override public void onDismiss() {owner.onPopupDismissed();}
}
