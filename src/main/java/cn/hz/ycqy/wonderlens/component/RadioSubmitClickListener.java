/*
 * Forwards each click on the action button to the owning RadioComponent's onSubmit, which sends
 * the current selection.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class RadioSubmitClickListener implements View.OnClickListener {
    private final RadioComponent owner;

    private RadioSubmitClickListener(RadioComponent owner) {
        this.owner = owner;
    }

    /**
     * Factory returning the listener as a plain OnClickListener.
     */
    public static View.OnClickListener create(RadioComponent owner) {
        return new RadioSubmitClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onSubmit(view);
    }
}
