/*
 * Click listener that forwards each click to its FoldComponent's toggleFold, which opens or closes
 * that section.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class FoldClickListener implements View.OnClickListener {
  private final FoldComponent owner;

  private FoldClickListener(FoldComponent owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FoldComponent owner) {
    return new FoldClickListener(owner);
  }

  @Override
  public void onClick(final android.view.View view) {
    owner.toggleFold(view);
  }
}
