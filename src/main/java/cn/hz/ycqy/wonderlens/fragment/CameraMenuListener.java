/*
 * Toolbar menu listener that delegates item clicks to CameraFragment.onMenuItemSelected and
 * returns its result, which tells the toolbar whether the click was handled.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class CameraMenuListener implements Toolbar.OnMenuItemClickListener {
    private final CameraFragment owner;

    private CameraMenuListener(CameraFragment owner) {
        this.owner = owner;
    }

    public static Toolbar.OnMenuItemClickListener create(CameraFragment owner) {
        return new CameraMenuListener(owner);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return owner.onMenuItemSelected(item);
    }
}
