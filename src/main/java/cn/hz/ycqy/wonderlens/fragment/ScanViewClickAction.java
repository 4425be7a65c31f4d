package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class ScanViewClickAction implements g.c.b_2 {
    private final CameraFragment owner;

    private ScanViewClickAction(CameraFragment owner) {
        this.owner = owner;
    }

    public static g.c.b_2 create(CameraFragment owner) {
        return new ScanViewClickAction(owner);
    }

    @Override
    public void a(Object view) {
        owner.onScanViewClick((View) view);
    }
}
