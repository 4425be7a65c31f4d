/*
 * Forwards a click on any checkbox row to the owning CheckboxComponent's toggleItem; create
 * returns one listener tied to that component.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class CheckboxItemClickListener implements View.OnClickListener {
    private final CheckboxComponent owner;

    private CheckboxItemClickListener(CheckboxComponent owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CheckboxComponent owner) {
        return new CheckboxItemClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.toggleItem(v);
    }
}
