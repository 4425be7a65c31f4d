/*
 * Animator update listener that hands each frame's ValueAnimator to
 * ImagePreviewActivity.applyAnimationFrame, so the activity reads the current animated value
 * itself.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.animation.ValueAnimator;

final class ImagePreviewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
  private final ImagePreviewActivity activity;

  private ImagePreviewAnimationListener(ImagePreviewActivity activity) {
    this.activity = activity;
  }

  public static ValueAnimator.AnimatorUpdateListener create(ImagePreviewActivity activity) {
    return new ImagePreviewAnimationListener(activity);
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    activity.applyAnimationFrame(animator);
  }
}
