/*
 * Click listener that routes the clicked view to CommentDetailActivity.showCommentMenu. Instances
 * are made only by create and hold the activity for their whole lifetime.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class CommentDetailThirdClickListener implements View.OnClickListener {
  private final CommentDetailActivity activity;

  private CommentDetailThirdClickListener(CommentDetailActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(CommentDetailActivity activity) {return new CommentDetailThirdClickListener(activity);}
  @Override public void onClick(View v) {activity.showCommentMenu(v);}
}
