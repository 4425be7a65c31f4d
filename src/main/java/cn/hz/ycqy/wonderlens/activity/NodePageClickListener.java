/*
 * Click listener built by create that forwards each click and its view to
 * NodePageActivity.onButtonClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class NodePageClickListener implements View.OnClickListener {
  private final NodePageActivity activity;

  private NodePageClickListener(NodePageActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(NodePageActivity activity) {
    return new NodePageClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onButtonClick(view);
  }
}
