/*
 * Adapts VideoSharePanel.cancelUpload to View.OnClickListener. The panel builds one through
 * create, binds it to its cancel-upload button and gets the clicked view.
 */
package cn.hz.ycqy.wonderlens.download;

import android.view.View;

final class CancelUploadClickListener implements View.OnClickListener {
  private final VideoSharePanel panel;

  private CancelUploadClickListener(VideoSharePanel panel) {
    this.panel = panel;
  }

  public static View.OnClickListener create(VideoSharePanel panel) {
    return new CancelUploadClickListener(panel);
  }

  @Override
  public void onClick(View view) {
    panel.cancelUpload(view);
  }
}
