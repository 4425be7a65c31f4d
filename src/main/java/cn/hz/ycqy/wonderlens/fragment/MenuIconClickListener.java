/*
 * Forwards each click to the owning CameraFragment's onMenuIconClick with the clicked view; the
 * constructor is private, so instances come only from create.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class MenuIconClickListener implements View.OnClickListener {
    private final CameraFragment owner;

    private MenuIconClickListener(CameraFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CameraFragment owner) {
        return new MenuIconClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onMenuIconClick(view);
    }
}
