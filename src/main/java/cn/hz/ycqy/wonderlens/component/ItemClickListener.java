/*
 * Click listener that passes each clicked entry view to its IllustratedComponent's onItemClick,
 * which opens that entry's detail page.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
  private final IllustratedComponent owner;

  private ItemClickListener(IllustratedComponent owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(IllustratedComponent owner) {
    return new ItemClickListener(owner);
  }

  @Override
  public void onClick(final android.view.View view) {
    owner.onItemClick(view);
  }
}
