/*
 * Adapts VideoSharePanel.saveToGallery to View.OnClickListener. The panel builds one through
 * create, binds it to its save button and gets the clicked view.
 */
package cn.hz.ycqy.wonderlens.download;

import android.view.View;

final class SaveToGalleryClickListener implements View.OnClickListener {
  private final VideoSharePanel panel;

  private SaveToGalleryClickListener(VideoSharePanel panel) {
    this.panel = panel;
  }

  public static View.OnClickListener create(VideoSharePanel panel) {
    return new SaveToGalleryClickListener(panel);
  }

  @Override
  public void onClick(View view) {
    panel.saveToGallery(view);
  }
}
