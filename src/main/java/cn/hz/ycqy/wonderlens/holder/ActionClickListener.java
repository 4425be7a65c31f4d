/*
 * Forwards a click on the equip button to DownloadHolder.onAction, so a DownloadHolder can be
 * passed to views as an ordinary click listener.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
  private final DownloadHolder owner;

  private ActionClickListener(DownloadHolder owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(DownloadHolder owner) {
    return new ActionClickListener(owner);
  }

  @Override
  public void onClick(View view) {
    owner.onAction(view);
  }
}
