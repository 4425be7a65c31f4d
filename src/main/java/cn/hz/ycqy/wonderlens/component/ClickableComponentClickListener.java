/*
 * Forwards each click to onImageClicked on the BannerComponent passed to create, passing along the
 * clicked View unchanged.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class ClickableComponentClickListener implements View.OnClickListener {
    private final BannerComponent owner;

    private ClickableComponentClickListener(BannerComponent owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(BannerComponent owner) {
        return new ClickableComponentClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.onImageClicked(v);
    }
}
