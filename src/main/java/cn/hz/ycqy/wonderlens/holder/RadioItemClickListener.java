/*
 * Forwards a click on an option row to RadioHolder.onItemClick, which reads the row's RadioItem
 * tag to select it.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class RadioItemClickListener implements View.OnClickListener {
  private final RadioHolder owner;

  private RadioItemClickListener(RadioHolder owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(RadioHolder owner) {
    return new RadioItemClickListener(owner);
  }

  @Override
  public void onClick(View view) {
    owner.onItemClick(view);
  }
}
