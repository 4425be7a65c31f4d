/*
 * Adapts VideoSharePanel.closePanel to View.OnClickListener. The panel builds one through create,
 * binds it to its close button and gets the clicked view.
 */
package cn.hz.ycqy.wonderlens.download;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  private final VideoSharePanel panel;

  private CloseClickListener(VideoSharePanel panel) {
    this.panel = panel;
  }

  public static View.OnClickListener create(VideoSharePanel panel) {
    return new CloseClickListener(panel);
  }

  @Override
  public void onClick(View view) {
    panel.closePanel(view);
  }
}
