/*
 * Click listener that hands each click to its ImageComponent's onImageClick, which either posts
 * map locations or opens a detail page.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class ImageClickListener implements View.OnClickListener {
  private final ImageComponent owner;

  private ImageClickListener(ImageComponent owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(ImageComponent owner) {
    return new ImageClickListener(owner);
  }

  @Override
  public void onClick(final android.view.View view) {
    owner.onImageClick(view);
  }
}
