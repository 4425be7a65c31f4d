/*
 * Forwards a click on the confirm button to PasswordHolder.onSubmit, which submits the entered
 * password when a function is set.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class PasswordClickListener implements View.OnClickListener {
  private final PasswordHolder owner;

  private PasswordClickListener(PasswordHolder owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(PasswordHolder owner) {
    return new PasswordClickListener(owner);
  }

  @Override
  public void onClick(View view) {
    owner.onSubmit(view);
  }
}
