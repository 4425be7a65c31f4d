/*
 * Forwards every Mapbox camera change, with its new CameraPosition, to the owning MapFragment's
 * onCameraMoved. The private constructor means instances come only from create.
 */
package cn.hz.ycqy.wonderlens.fragment;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;

final class CameraChangeBinder implements MapboxMap.OnCameraChangeListener {
	private final MapFragment owner;

	private CameraChangeBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static MapboxMap.OnCameraChangeListener create(final MapFragment owner) {
		return new CameraChangeBinder(owner);
	}

	@Override
	public void onCameraChange(final CameraPosition position) {
		owner.onCameraMoved(position);
	}
}
