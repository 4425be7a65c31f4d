/*
 * Stand-in for Mapbox SDK 4.x's MarkerViewManager (com.mapbox.mapboxsdk.annotations.MarkerViewManager);
 * see com.mapbox.mapboxsdk.MapboxAccountManager. Each MarkerView inside the map gets a view from the first adapter for its class
 * (asked again, with its old view, each time the marker comes back into the map), placed in
 * the marker view container with its anchor on the marker's screen position; the views of
 * markers outside the map are taken out of the container.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarkerViewManager {
    private final MapboxMap mapboxMap;
    private final ViewGroup markerViewContainer;
    private final List<MapboxMap.MarkerViewAdapter<?>> markerViewAdapters = new ArrayList<>();
    private final Map<MarkerView, View> markerViews = new HashMap<>();
    private final Set<MarkerView> shownMarkers = new HashSet<>();

    public MarkerViewManager(MapboxMap mapboxMap, ViewGroup markerViewContainer) {
        this.mapboxMap = mapboxMap;
        this.markerViewContainer = markerViewContainer;
    }

    public void addMarkerViewAdapter(MapboxMap.MarkerViewAdapter<?> markerViewAdapter) {
        if (!markerViewAdapters.contains(markerViewAdapter)) {
            markerViewAdapters.add(markerViewAdapter);
            update();
        }
    }

    /**
     * The marker's view while it is shown in the map, else null.
     */
    public View getView(MarkerView marker) {
        return shownMarkers.contains(marker) ? markerViews.get(marker) : null;
    }

    public void removeMarkerView(MarkerView marker) {
        shownMarkers.remove(marker);
        View view = markerViews.remove(marker);
        if (view != null) {
            markerViewContainer.removeView(view);
        }
    }

    /**
     * Brings the marker views in line with the markers and the camera.
     */
    @SuppressWarnings("unchecked")
    public void update() {
        float width = mapboxMap.getUiSettings().getWidth();
        float height = mapboxMap.getUiSettings().getHeight();
        for (Marker item : mapboxMap.getMarkers()) {
            if (!(item instanceof MarkerView)) {
                continue;
            }
            MarkerView marker = (MarkerView) item;
            PointF point = mapboxMap.getProjection().toScreenLocation(marker.getPosition());
            boolean inside = point.x >= 0 && point.x <= width && point.y >= 0 && point.y <= height
                    && width > 0 && height > 0;
            if (inside) {
                if (!shownMarkers.contains(marker)) {
                    MapboxMap.MarkerViewAdapter<MarkerView> adapter =
                            (MapboxMap.MarkerViewAdapter<MarkerView>) adapterFor(marker);
                    if (adapter == null) {
                        continue;
                    }
                    View view = adapter.getView(marker, markerViews.get(marker), markerViewContainer);
                    markerViews.put(marker, view);
                    shownMarkers.add(marker);
                    if (view.getParent() == null) {
                        markerViewContainer.addView(view);
                    }
                }
                place(marker, markerViews.get(marker), point);
            } else if (shownMarkers.remove(marker)) {
                markerViewContainer.removeView(markerViews.get(marker));
            }
        }
    }

    private MapboxMap.MarkerViewAdapter<?> adapterFor(MarkerView marker) {
        for (MapboxMap.MarkerViewAdapter<?> adapter : markerViewAdapters) {
            if (adapter.getMarkerClass().isInstance(marker)) {
                return adapter;
            }
        }
        return null;
    }

    private static void place(MarkerView marker, View view, PointF point) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int viewWidth = view.getMeasuredWidth() > 0 || params == null ? view.getMeasuredWidth() : Math.max(0, params.width);
        int viewHeight = view.getMeasuredHeight() > 0 || params == null ? view.getMeasuredHeight() : Math.max(0, params.height);
        view.setX(point.x - marker.getAnchorU() * viewWidth);
        view.setY(point.y - marker.getAnchorV() * viewHeight);
    }
}
