/*
 * Click listener from create that forwards each click, with its view, to
 * ImagePreviewActivity.onBackgroundClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class ImagePreviewButtonClickListener implements View.OnClickListener {
  private final ImagePreviewActivity activity;

  private ImagePreviewButtonClickListener(ImagePreviewActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(ImagePreviewActivity activity) {
    return new ImagePreviewButtonClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onBackgroundClick(view);
  }
}
