package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class CooldownClickAction implements g.c.b_2 {
    private final CameraFragment owner;

    private CooldownClickAction(CameraFragment owner) {
        this.owner = owner;
    }

    public static g.c.b_2 create(CameraFragment owner) {
        return new CooldownClickAction(owner);
    }

    @Override
    public void a(Object view) {
        owner.onCooldownClick((View) view);
    }
}
