/*
 * Forwards a click on a download row to DownloadHolder.onContentClick, so the holder's content
 * function can be posted when the row is tapped.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class ContentClickListener implements View.OnClickListener {
  private final DownloadHolder holder;

  private ContentClickListener(DownloadHolder holder) {
    this.holder = holder;
  }

  public static View.OnClickListener create(DownloadHolder holder) {
    return new ContentClickListener(holder);
  }

  @Override
  public void onClick(View view) {
    holder.onContentClick(view);
  }
}
