/*
 * Runnable from create that calls MainActivity.finishSceneNotify when it runs.
 */
package cn.hz.ycqy.wonderlens.activity;

final class MainSceneFinishRunnable implements Runnable {
  private final MainActivity activity;

  private MainSceneFinishRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainSceneFinishRunnable(activity);
  }

  @Override
  public void run() {
    activity.finishSceneNotify();
  }
}
