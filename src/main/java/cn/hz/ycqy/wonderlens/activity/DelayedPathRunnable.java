/*
 * Runnable that posts a fixed image path through ImagePickActivity.postPathEvent when it runs.
 * ImagePickActivity.deliverPath schedules it on the anchor view with a delay.
 */
package cn.hz.ycqy.wonderlens.activity;

final class DelayedPathRunnable implements Runnable {
  private final ImagePickActivity owner;
  private final String path;

  private DelayedPathRunnable(ImagePickActivity owner, String path) {
    this.owner = owner;
    this.path = path;
  }
  public static Runnable create(ImagePickActivity owner, String path) {
    return new DelayedPathRunnable(owner, path);
  }

  @Override public void run() {owner.postPathEvent(path);}
}
