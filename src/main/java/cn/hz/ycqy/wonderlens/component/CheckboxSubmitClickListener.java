/*
 * Forwards a click on the submit button to the owning CheckboxComponent's submit; create returns
 * one listener tied to that component.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class CheckboxSubmitClickListener implements View.OnClickListener {
    private final CheckboxComponent owner;

    private CheckboxSubmitClickListener(CheckboxComponent owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CheckboxComponent owner) {
        return new CheckboxSubmitClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.submit(v);
    }
}
