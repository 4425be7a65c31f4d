/*
 * Stand-in for Mapbox SDK 4.x's PolygonOptions (com.mapbox.mapboxsdk.annotations.PolygonOptions); see com.mapbox.mapboxsdk.MapboxAccountManager.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int fillColor = Color.BLACK;
    private float alpha = 1f;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public Polygon getPolygon() {
        return new Polygon(points, fillColor, alpha);
    }
}
