/*
 * Runnable that calls CommentListActivity.clearInput when it runs, so the call can be posted to a
 * handler or view. Instances are built through create.
 */
package cn.hz.ycqy.wonderlens.activity;

final class CommentListRefreshRunnable implements Runnable {
  private final CommentListActivity activity;

  private CommentListRefreshRunnable(CommentListActivity activity) {this.activity = activity;}
  public static Runnable create(CommentListActivity activity) {return new CommentListRefreshRunnable(activity);}
  @Override public void run() {activity.clearInput();}
}
