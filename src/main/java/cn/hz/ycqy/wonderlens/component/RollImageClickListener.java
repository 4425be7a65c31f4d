/*
 * Click listener that passes every click to the owning RollImageButtonComponent's requestCheck,
 * along with the clicked view; instances are made only through create.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class RollImageClickListener implements View.OnClickListener {

    private final RollImageButtonComponent owner;

    private RollImageClickListener(RollImageButtonComponent owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(RollImageButtonComponent owner) {
        return new RollImageClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.requestCheck(v);
    }
}
