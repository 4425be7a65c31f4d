/*
 * Popup button listener that forwards the clicked view to CameraFragment.onPopupDismissClick;
 * create is the only way to build one.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class PopupDismissListener implements ActionPopup.ClickListener {
    private final CameraFragment owner;

    private PopupDismissListener(CameraFragment owner) {
        this.owner = owner;
    }

    public static ActionPopup.ClickListener create(CameraFragment owner) {
        return new PopupDismissListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onPopupDismissClick(view);
    }
}
