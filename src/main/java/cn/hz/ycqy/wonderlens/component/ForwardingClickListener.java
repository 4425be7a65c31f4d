/*
 * Click listener that passes each click, with the clicked view, to its EvaluationItemHolder's
 * onStarClick.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class ForwardingClickListener implements View.OnClickListener {
  private final EvaluationItemHolder owner;

  private ForwardingClickListener(EvaluationItemHolder owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(EvaluationItemHolder owner) {
    return new ForwardingClickListener(owner);
  }

  @Override
  public void onClick(final android.view.View view) {
    owner.onStarClick(view);
  }
}
