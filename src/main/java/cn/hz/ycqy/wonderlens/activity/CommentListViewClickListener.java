/*
 * Click listener that forwards the clicked view to CommentListActivity.onBackClick. create is the
 * only way to build one.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class CommentListViewClickListener implements View.OnClickListener {
  private final CommentListActivity activity;

  private CommentListViewClickListener(CommentListActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(CommentListActivity activity) {return new CommentListViewClickListener(activity);}
  @Override public void onClick(View v) {activity.onBackClick(v);}
}
