/*
 * Stand-in for Mapbox SDK 4.x's CameraUpdateFactory (com.mapbox.mapboxsdk.camera.CameraUpdateFactory);
 * see com.mapbox.mapboxsdk.MapboxAccountManager.
 */
package com.mapbox.mapboxsdk.camera;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.UiSettings;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return cameraPosition;
            }
        };
    }

    /**
     * Centres on latLng, keeping zoom, bearing and tilt.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return new CameraPosition.Builder(mapboxMap.getCameraPosition()).target(latLng).build();
            }
        };
    }

    /**
     * As the SDK does: the bounds' corners are projected at the current camera, and the camera is
     * centred on them, north up and untilted, at the zoom that fits them inside the map less
     * padding pixels on every side (zoom kept while the map has no size).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                Projection projection = mapboxMap.getProjection();
                UiSettings uiSettings = mapboxMap.getUiSettings();
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                LatLng[] corners = {
                        new LatLng(bounds.getLatNorth(), bounds.getLonEast()),
                        new LatLng(bounds.getLatNorth(), bounds.getLonWest()),
                        new LatLng(bounds.getLatSouth(), bounds.getLonEast()),
                        new LatLng(bounds.getLatSouth(), bounds.getLonWest())
                };
                for (LatLng corner : corners) {
                    PointF pixel = projection.toScreenLocation(corner);
                    minX = Math.min(minX, pixel.x);
                    minY = Math.min(minY, pixel.y);
                    maxX = Math.max(maxX, pixel.x);
                    maxY = Math.max(maxY, pixel.y);
                }
                double zoom = mapboxMap.getCameraPosition().zoom;
                float scaleX = (uiSettings.getWidth() - 2 * padding) / (maxX - minX);
                float scaleY = (uiSettings.getHeight() - 2 * padding) / (maxY - minY);
                float minScale = Math.min(scaleX, scaleY);
                if (minScale > 0 && !Float.isInfinite(minScale)) {
                    zoom += Math.log(minScale) / Math.log(2);
                }
                zoom = Math.max(mapboxMap.getMinZoom(), Math.min(mapboxMap.getMaxZoom(), zoom));
                LatLng center = projection.fromScreenLocation(new PointF((minX + maxX) / 2, (minY + maxY) / 2));
                return new CameraPosition.Builder()
                        .target(center)
                        .zoom(zoom)
                        .tilt(0)
                        .bearing(0)
                        .build();
            }
        };
    }
}
