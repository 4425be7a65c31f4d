/*
 * Delegates touch events to the owning MapFragment's onMapTouch and returns its result, so the
 * fragment decides whether each touch is consumed.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.view.MotionEvent;
import android.view.View;

final class TouchBinder implements View.OnTouchListener {
	private final MapFragment owner;

	private TouchBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static View.OnTouchListener create(final MapFragment owner) {
		return new TouchBinder(owner);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		return owner.onMapTouch(v, event);
	}
}
