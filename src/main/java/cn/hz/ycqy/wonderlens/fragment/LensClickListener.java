/*
 * Forwards every click on the view it is attached to straight to the owning CameraFragment's
 * onLensClick, passing the clicked view along.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class LensClickListener implements View.OnClickListener {
    private final CameraFragment owner;

    private LensClickListener(CameraFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CameraFragment owner) {
        return new LensClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onLensClick(view);
    }
}
