/*
 * Click listener built by create that forwards each click and its view to
 * PageActivity.onNavigationClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class PageClickListener implements View.OnClickListener {
  private final PageActivity activity;

  private PageClickListener(PageActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(PageActivity activity) {
    return new PageClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onNavigationClick(view);
  }
}
