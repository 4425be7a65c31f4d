package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class ViewActionBinder implements g.c.b_2 {
	private final MapFragment owner;

	private ViewActionBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static g.c.b_2 create(final MapFragment owner) {
		return new ViewActionBinder(owner);
	}

	@Override
	public void a(final Object objectType) {
		owner.onMenuClick((View) objectType);
	}
}
