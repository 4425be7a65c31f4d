/*
 * Runnable from create that calls MainActivity.finishShaderNotify when it runs.
 */
package cn.hz.ycqy.wonderlens.activity;

final class MainShaderFinishRunnable implements Runnable {
  private final MainActivity activity;

  private MainShaderFinishRunnable(MainActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainActivity activity) {
    return new MainShaderFinishRunnable(activity);
  }

  @Override
  public void run() {
    activity.finishShaderNotify();
  }
}
