/*
 * Click listener that routes the clicked view to CameraFragment.onCancelClick; the private
 * constructor leaves create as the only factory.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final CameraFragment owner;

    private CancelClickListener(CameraFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(CameraFragment owner) {
        return new CancelClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onCancelClick(view);
    }
}
