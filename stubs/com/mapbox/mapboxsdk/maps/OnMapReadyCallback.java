/*
 * Stand-in for Mapbox SDK 4.x's OnMapReadyCallback (com.mapbox.mapboxsdk.maps.OnMapReadyCallback);
 * see com.mapbox.mapboxsdk.MapboxAccountManager.
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
