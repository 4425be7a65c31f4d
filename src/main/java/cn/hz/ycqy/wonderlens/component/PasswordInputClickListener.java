/*
 * Forwards each click to the owning PasswordInputComponent's onSubmit, so the action button
 * submits the typed password.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class PasswordInputClickListener implements View.OnClickListener {
    private final PasswordInputComponent owner;

    private PasswordInputClickListener(PasswordInputComponent owner) {
        this.owner = owner;
    }

    /**
     * Static factory returning the listener as a plain OnClickListener.
     */
    public static View.OnClickListener create(PasswordInputComponent owner) {
        return new PasswordInputClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onSubmit(view);
    }
}
