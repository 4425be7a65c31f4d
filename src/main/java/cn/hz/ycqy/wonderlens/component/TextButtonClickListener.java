/*
 * Forwards a click on the action button to the owning TextButtonComponent's handleClick; create
 * returns one listener tied to that component.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class TextButtonClickListener implements View.OnClickListener {
    private final TextButtonComponent owner;

    private TextButtonClickListener(TextButtonComponent owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(TextButtonComponent owner) {
        return new TextButtonClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.handleClick(v);
    }
}
