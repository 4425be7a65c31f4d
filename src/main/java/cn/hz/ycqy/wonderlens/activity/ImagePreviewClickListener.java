/*
 * Click listener from create that passes each clicked view on to
 * ImagePreviewActivity.onPhotoClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class ImagePreviewClickListener implements View.OnClickListener {
  private final ImagePreviewActivity activity;

  private ImagePreviewClickListener(ImagePreviewActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(ImagePreviewActivity activity) {
    return new ImagePreviewClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onPhotoClick(view);
  }
}
