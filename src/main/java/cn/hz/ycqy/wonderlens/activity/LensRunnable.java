/*
 * Runnable from create that calls LensActivity.clearNavigationIconTint when it runs.
 */
package cn.hz.ycqy.wonderlens.activity;

final class LensRunnable implements Runnable {
  private final LensActivity activity;

  private LensRunnable(LensActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(LensActivity activity) {
    return new LensRunnable(activity);
  }

  @Override
  public void run() {
    activity.clearNavigationIconTint();
  }
}
