/*
 * Click listener that forwards each sort button tap to its IllustratedComponent's nextSort, which
 * moves to the next sort option and rebuilds the pager.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class SortToggleClickListener implements View.OnClickListener {
  private final IllustratedComponent owner;

  private SortToggleClickListener(IllustratedComponent owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(IllustratedComponent owner) {
    return new SortToggleClickListener(owner);
  }

  @Override
  public void onClick(final android.view.View view) {
    owner.nextSort(view);
  }
}
