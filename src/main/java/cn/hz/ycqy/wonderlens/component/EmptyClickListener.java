/*
 * Shared listener with no state; every click goes to IconCarouselComponent.onEmptyClick, so one
 * instance serves all carousel entries.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
  private static final EmptyClickListener INSTANCE = new EmptyClickListener();

  private EmptyClickListener() {
  }

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(android.view.View view) {
    IconCarouselComponent.onEmptyClick(view);
  }
}
