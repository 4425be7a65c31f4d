/*
 * Popup button listener that forwards the clicked view to CameraFragment.onPopupConfirmClick;
 * create is the only way to build one.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class PopupConfirmListener implements ActionPopup.ClickListener {
    private final CameraFragment owner;

    private PopupConfirmListener(CameraFragment owner) {
        this.owner = owner;
    }

    public static ActionPopup.ClickListener create(CameraFragment owner) {
        return new PopupConfirmListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onPopupConfirmClick(view);
    }
}
