/*
 * Stand-in for Mapbox SDK 4.x's UiSettings (com.mapbox.mapboxsdk.maps.UiSettings); see com.mapbox.mapboxsdk.MapboxAccountManager.
 * The stand-in MapView has no touch gestures, so the gesture settings have nothing to steer.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

public final class UiSettings {
    private final MapView mapView;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setFocalPoint(PointF focalPoint) {
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
    }

    public float getWidth() {
        return mapView.getMeasuredWidth();
    }

    public float getHeight() {
        return mapView.getMeasuredHeight();
    }
}
