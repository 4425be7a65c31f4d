/*
 * Click listener that passes the clicked view to CommentDetailActivity.performCommentAction.
 * Instances come from create, which stores the activity in a final field.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class CommentDetailSecondClickListener implements View.OnClickListener {
  private final CommentDetailActivity activity;

  private CommentDetailSecondClickListener(CommentDetailActivity acvitiy) {this.activity = acvitiy;}
  public static View.OnClickListener create(CommentDetailActivity activity) {return new CommentDetailSecondClickListener(activity);}
  @Override public void onClick(View v) {activity.performCommentAction(v);}
}
