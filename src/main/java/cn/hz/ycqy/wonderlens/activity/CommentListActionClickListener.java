/*
 * Click listener that sends the clicked view to CommentListActivity.openCommentDetail. create
 * wraps the activity because the constructor is private.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class CommentListActionClickListener implements View.OnClickListener {
  private final CommentListActivity activity;

  private CommentListActionClickListener(CommentListActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(CommentListActivity activity) {return new CommentListActionClickListener(activity);}
  @Override public void onClick(View v) {activity.openCommentDetail(v);}
}
