/*
 * Adapts VideoSharePanel.openVideo to View.OnClickListener. The panel builds one through create,
 * binds it to the thumbnail image and gets the clicked view.
 */
package cn.hz.ycqy.wonderlens.download;

import android.view.View;

final class OpenVideoClickListener implements View.OnClickListener {
  private final VideoSharePanel panel;

  private OpenVideoClickListener(VideoSharePanel panel) {
    this.panel = panel;
  }

  public static View.OnClickListener create(VideoSharePanel panel) {
    return new OpenVideoClickListener(panel);
  }

  @Override
  public void onClick(View view) {
    panel.openVideo(view);
  }
}
