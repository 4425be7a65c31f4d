/*
 * Stand-in for Mapbox SDK 4.x's BaseMarkerViewOptions
 * (com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions); see com.mapbox.mapboxsdk.MapboxAccountManager.
 * A subclass returns itself from getThis() and builds its marker in getMarker().
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public abstract class BaseMarkerViewOptions<U extends MarkerView, T extends BaseMarkerViewOptions<U, T>> {
    protected LatLng position;
    protected float anchorU = 0.5f;
    protected float anchorV = 1f;

    public T position(LatLng position) {
        this.position = position;
        return getThis();
    }

    public T anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return getThis();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public abstract T getThis();

    public abstract U getMarker();
}
