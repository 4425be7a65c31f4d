/*
 * Forwards each touch event to onPagerTouch on the BannerComponent passed to create, and returns
 * its result, which tells Android whether the event was consumed.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.MotionEvent;
import android.view.View;

final class ClickableComponentTouchListener implements View.OnTouchListener {
    private final BannerComponent owner;

    private ClickableComponentTouchListener(BannerComponent owner) {
        this.owner = owner;
    }

    public static View.OnTouchListener create(BannerComponent owner) {
        return new ClickableComponentTouchListener(owner);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return owner.onPagerTouch(v, event);
    }
}
