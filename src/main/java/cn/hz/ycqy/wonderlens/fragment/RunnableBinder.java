/*
 * Serves as an ActionPopup action that, when triggered, makes the owning MapFragment clear its
 * active marker.
 */
package cn.hz.ycqy.wonderlens.fragment;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class RunnableBinder implements ActionPopup.Action {
	private final MapFragment owner;

	private RunnableBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static ActionPopup.Action create(final MapFragment owner) {
		return new RunnableBinder(owner);
	}

	@Override
	public void onAction() {
		owner.clearActiveMarker();
	}
}
