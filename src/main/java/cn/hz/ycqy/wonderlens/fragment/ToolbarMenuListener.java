/*
 * Toolbar menu listener that delegates item clicks to MapFragment.onMenuItemSelected and returns
 * its result, telling the toolbar whether the click was handled.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    private final MapFragment owner;

    private ToolbarMenuListener(MapFragment owner) {
        this.owner = owner;
    }

    public static Toolbar.OnMenuItemClickListener create(MapFragment owner) {
        return new ToolbarMenuListener(owner);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return owner.onMenuItemSelected(item);
    }
}
