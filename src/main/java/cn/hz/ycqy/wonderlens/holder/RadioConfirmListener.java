/*
 * Forwards a click on the confirm button to RadioHolder.onConfirm, which posts the currently
 * selected option index.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class RadioConfirmListener implements View.OnClickListener {
  private final RadioHolder owner;

  private RadioConfirmListener(RadioHolder owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(RadioHolder owner) {
    return new RadioConfirmListener(owner);
  }

  @Override
  public void onClick(View view) {
    owner.onConfirm(view);
  }
}
