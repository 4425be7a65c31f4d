/*
 * Touch listener that forwards every touch on the popup's content view to
 * SelectPicPopupWindow.onPopupTouch and returns that result, which decides whether the event is
 * consumed.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {

    private final SelectPicPopupWindow popup;

    private PopupTouchListener(SelectPicPopupWindow popup) {
        this.popup = popup;
    }

    public static View.OnTouchListener create(SelectPicPopupWindow popup) {
        return new PopupTouchListener(popup);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return popup.onPopupTouch(v, event);
    }
}
