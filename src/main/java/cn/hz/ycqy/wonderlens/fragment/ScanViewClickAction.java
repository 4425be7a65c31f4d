/*
 * Raw Rx Action1 that casts each emitted item to a View for CameraFragment.onScanViewClick; any
 * other item type throws ClassCastException.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class ScanViewClickAction implements rx.functions.Action1 {
    private final CameraFragment owner;

    private ScanViewClickAction(CameraFragment owner) {
        this.owner = owner;
    }

    public static rx.functions.Action1 create(CameraFragment owner) {
        return new ScanViewClickAction(owner);
    }

    @Override
    public void call(Object view) {
        owner.onScanViewClick((View) view);
    }
}
