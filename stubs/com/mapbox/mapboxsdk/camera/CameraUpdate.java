/*
 * Stand-in for Mapbox SDK 4.x's CameraUpdate (com.mapbox.mapboxsdk.camera.CameraUpdate); see
 * com.mapbox.mapboxsdk.MapboxAccountManager.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
