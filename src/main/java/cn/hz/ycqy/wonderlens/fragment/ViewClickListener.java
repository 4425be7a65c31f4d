/*
 * Click listener that passes every clicked view to MapFragment.onControlClick for handling.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private final MapFragment owner;

    private ViewClickListener(MapFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MapFragment owner) {
        return new ViewClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onControlClick(view);
    }
}
