/*
 * Stand-in for Mapbox SDK 4.x's MapboxMap (com.mapbox.mapboxsdk.maps.MapboxMap); see com.mapbox.mapboxsdk.MapboxAccountManager.
 * It keeps the camera, markers, polygons and style URL in memory. Camera moves take effect at
 * once (easeCamera does not animate) and are reported to the camera listener; marker views are
 * placed by the MarkerViewManager.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewManager;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MapboxMap {
    /**
     * The zoom range is fixed at 0 to 20 here; the SDK's MapboxMap lets callers change its minimum
     * and maximum zoom.
     */
    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 20;

    private final UiSettings uiSettings;
    private final Projection projection;
    private final MarkerViewManager markerViewManager;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private OnCameraChangeListener onCameraChangeListener;
    private String styleUrl;

    MapboxMap(MapView mapView, ViewGroup markerViewContainer) {
        uiSettings = new UiSettings(mapView);
        projection = new Projection(this, mapView);
        markerViewManager = new MarkerViewManager(this, markerViewContainer);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public double getMinZoom() {
        return MIN_ZOOM;
    }

    public double getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * Unset parts of the update's position (null target, -1 zoom/bearing/tilt) keep their values.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.getCameraPosition(this);
        CameraPosition current = cameraPosition;
        cameraPosition = new CameraPosition(
                next.target != null ? next.target : current.target,
                next.zoom != -1 ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)) : current.zoom,
                next.tilt != -1 ? next.tilt : current.tilt,
                next.bearing != -1 ? next.bearing : current.bearing);
        markerViewManager.update();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /**
     * Moves at once; there is no animation here.
     */
    public void easeCamera(CameraUpdate update, int durationMs, boolean easingInterpolator) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public MarkerViewManager getMarkerViewManager() {
        return markerViewManager;
    }

    public MarkerView addMarker(BaseMarkerViewOptions<? extends MarkerView, ?> markerOptions) {
        MarkerView marker = markerOptions.getMarker();
        markers.add(marker);
        markerViewManager.update();
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker instanceof MarkerView) {
            markerViewManager.removeMarkerView((MarkerView) marker);
        }
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public Polygon addPolygon(PolygonOptions polygonOptions) {
        Polygon polygon = polygonOptions.getPolygon();
        polygons.add(polygon);
        return polygon;
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }

    /**
     * Kept only: no style is loaded here.
     */
    public void setStyleUrl(String url) {
        styleUrl = url;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /**
     * Makes the views of the markers of one class (U, or MarkerView for a raw subclass).
     */
    public abstract static class MarkerViewAdapter<U extends MarkerView> {
        private final Class<?> markerClass;

        /**
         * A subclass with no class type argument falls back to MarkerView here; the SDK's
         * constructor casts the generic superclass to ParameterizedType, so such a subclass throws
         * there.
         */
        public MarkerViewAdapter(Context context) {
            Type superclass = getClass().getGenericSuperclass();
            Class<?> found = MarkerView.class;
            if (superclass instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    found = (Class<?>) argument;
                }
            }
            markerClass = found;
        }

        public abstract View getView(U marker, View convertView, ViewGroup parent);

        public Class<?> getMarkerClass() {
            return markerClass;
        }
    }
}
