/*
 * Runnable from create that calls MainActivity.finishTrackNotify when it runs.
 */
package cn.hz.ycqy.wonderlens.activity;

final class MainTrackFinishRunnable implements Runnable {
  private final MainActivity activity;

  private MainTrackFinishRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainTrackFinishRunnable(activity);
  }

  @Override
  public void run() {
    activity.finishTrackNotify();
  }
}
