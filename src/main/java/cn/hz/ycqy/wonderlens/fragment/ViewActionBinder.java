/*
 * Adapts a raw Rx Action1 to the owning MapFragment's onMenuClick. Each emitted item is cast to
 * View, so the stream must emit views or the cast throws.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.View;

final class ViewActionBinder implements rx.functions.Action1 {
	private final MapFragment owner;

	private ViewActionBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static rx.functions.Action1 create(final MapFragment owner) {
		return new ViewActionBinder(owner);
	}

	@Override
	public void call(final Object objectType) {
		owner.onMenuClick((View) objectType);
	}
}
