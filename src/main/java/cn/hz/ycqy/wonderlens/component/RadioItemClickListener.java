/*
 * Forwards each click on an option row to the owning RadioComponent's onItemClick, which reads the
 * row's tag.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class RadioItemClickListener implements View.OnClickListener {
    private final RadioComponent owner;

    private RadioItemClickListener(RadioComponent owner) {
        this.owner = owner;
    }

    /**
     * Factory returning the listener as a plain OnClickListener.
     */
    public static View.OnClickListener create(RadioComponent owner) {
        return new RadioItemClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onItemClick(view);
    }
}
