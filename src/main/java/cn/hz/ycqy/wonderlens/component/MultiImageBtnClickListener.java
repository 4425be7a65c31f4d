/*
 * Forwards every click on a button view to its owning MultiImageBtnComponent's onButtonClick,
 * passing the clicked view along.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class MultiImageBtnClickListener implements View.OnClickListener {
    private final MultiImageBtnComponent owner;

    private MultiImageBtnClickListener(MultiImageBtnComponent owner) {
        this.owner = owner;
    }

    /**
     * Factory so callers get a plain OnClickListener.
     */
    public static View.OnClickListener create(MultiImageBtnComponent owner) {
        return new MultiImageBtnClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onButtonClick(view);
    }
}
