/*
 * Click listener that forwards the clicked view to CommentDetailActivity.onNavigationClick. The
 * activity reference is fixed when create builds the listener.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class CommentDetailFirstClickListener implements View.OnClickListener {
  private final CommentDetailActivity activity;

  private CommentDetailFirstClickListener(CommentDetailActivity activity) {this.activity = activity;}
  public static View.OnClickListener create(CommentDetailActivity activity) {return new CommentDetailFirstClickListener(activity);}
  @Override public void onClick(View v) {activity.onNavigationClick(v);}
}
