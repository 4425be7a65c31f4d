package cn.hz.ycqy.wonderlens.component;

import android.view.View;

/**
 * Click listener bound to one ImageButtonComponent; each click starts its expiry check.
 */
final class CheckClickListener implements View.OnClickListener {
  private final ImageButtonComponent owner;

  private CheckClickListener(ImageButtonComponent owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(ImageButtonComponent owner) {
    return new CheckClickListener(owner);
  }

  @Override
  public void onClick(final android.view.View view) {
    owner.checkExpired(view);
  }
}
