/*
 * Hands the MapboxMap to the owning MapFragment's onMapReady once Mapbox reports the map ready;
 * instances come only from create.
 */
package cn.hz.ycqy.wonderlens.fragment;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

final class MapReadyBinder implements OnMapReadyCallback {
	private final MapFragment owner;

	private MapReadyBinder(final MapFragment owner) {
		this.owner = owner;
	}

	public static OnMapReadyCallback create(final MapFragment owner) {
		return new MapReadyBinder(owner);
	}

	@Override
	public void onMapReady(final MapboxMap mapboxMap) {
		owner.onMapReady(mapboxMap);
	}
}
