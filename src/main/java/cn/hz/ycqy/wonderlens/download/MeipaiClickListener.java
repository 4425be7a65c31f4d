/*
 * Adapts VideoSharePanel.onMeipaiClick to View.OnClickListener. The panel builds one through
 * create, binds it to its Meipai button and gets the clicked view.
 */
package cn.hz.ycqy.wonderlens.download;

import android.view.View;

final class MeipaiClickListener implements View.OnClickListener {
  private final VideoSharePanel panel;

  private MeipaiClickListener(VideoSharePanel panel) {
    this.panel = panel;
  }

  public static View.OnClickListener create(VideoSharePanel panel) {
    return new MeipaiClickListener(panel);
  }

  @Override
  public void onClick(View view) {
    panel.onMeipaiClick(view);
  }
}
