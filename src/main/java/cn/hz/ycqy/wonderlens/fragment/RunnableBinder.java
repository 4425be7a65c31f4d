package cn.hz.ycqy.wonderlens.fragment;

import cn.hz.ycqy.wonderlens.widget.ActionView;

final class RunnableBinder implements ActionView.Action {
	private final MapFragment owner;

	private RunnableBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static ActionView.Action create(final MapFragment owner) {
		return new RunnableBinder(owner);
	}

	@Override
	public void onAction() {
		owner.clearActiveMarker();
	}
}
