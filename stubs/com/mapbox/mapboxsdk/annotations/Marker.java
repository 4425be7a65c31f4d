/*
 * Stand-in for Mapbox SDK 4.x's Marker (com.mapbox.mapboxsdk.annotations.Marker); see com.mapbox.mapboxsdk.MapboxAccountManager.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private LatLng position;

    Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
