/*
 * Forwards a click on the download icon to DownloadHolder.onDownloadClick, which toggles between
 * starting and cancelling the download.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class DownloadToggleListener implements View.OnClickListener {
  private final DownloadHolder holder;

  private DownloadToggleListener(DownloadHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(DownloadHolder holder) {
    return new DownloadToggleListener(holder);
  }

  @Override
  public void onClick(View view) {
    holder.onDownloadClick(view);
  }
}
