/*
 * Toolbar menu listener that returns the result of PageActivity.onMenuItemSelected, so the
 * activity decides whether the click counts as handled.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class PageMenuItemListener implements Toolbar.OnMenuItemClickListener {
  private final PageActivity activity;

  private PageMenuItemListener(PageActivity activity) {
    this.activity = activity;
  }

  public static Toolbar.OnMenuItemClickListener create(PageActivity activity) {
    return new PageMenuItemListener(activity);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return activity.onMenuItemSelected(item);
  }
}
