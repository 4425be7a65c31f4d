/*
 * Raw Rx Action1 that casts each emitted item to a View for CameraFragment.onCooldownClick; a
 * non-View item fails with ClassCastException.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class CooldownClickAction implements rx.functions.Action1 {
    private final CameraFragment owner;

    private CooldownClickAction(CameraFragment owner) {
        this.owner = owner;
    }

    public static rx.functions.Action1 create(CameraFragment owner) {
        return new CooldownClickAction(owner);
    }

    @Override
    public void call(Object view) {
        owner.onCooldownClick((View) view);
    }
}
