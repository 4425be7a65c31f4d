/*
 * Routes each click on a view to the owning MapFragment's onMarkerClick, passing the clicked view
 * unchanged.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class ClickBinder implements View.OnClickListener {
	private final MapFragment owner;

	private ClickBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static View.OnClickListener create(final MapFragment owner) {
		return new ClickBinder(owner);
	}

	@Override
	public void onClick(final View v) {
		owner.onMarkerClick(v);
	}
}
