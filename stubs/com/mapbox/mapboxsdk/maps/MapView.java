/*
 * Stand-in for Mapbox SDK 4.x's MapView (com.mapbox.mapboxsdk.maps.MapView); see com.mapbox.mapboxsdk.MapboxAccountManager.
 * An ordinary FrameLayout: it draws no map and has no touch gestures, holds the marker view
 * container and hands out its MapboxMap, on the main thread after getMapAsync once the view is laid
 * out, as the SDK does once the map has loaded. The layout's mapbox_cameraZoom is the start zoom;
 * the camera survives onSaveInstanceState/onCreate.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "mapbox_cameraPosition";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout markerViewContainer;
    private MapboxMap mapboxMap;
    private boolean destroyed;

    private final Runnable updateMarkers = new Runnable() {
        @Override
        public void run() {
            mapboxMap.getMarkerViewManager().update();
        }
    };

    public MapView(Context context) {
        super(context);
        initialize(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        markerViewContainer = new FrameLayout(context);
        addView(markerViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mapboxMap = new MapboxMap(this, markerViewContainer);
        // Only mapbox_cameraZoom is read; the camera target, bearing, tilt and style attributes
        // that the SDK reads from the layout are ignored, so the camera always starts at 0,0,
        // north up and untilted.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                context.getResources().getIdentifier("mapbox_cameraZoom", "attr", context.getPackageName())});
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(0, 0), a.getFloat(0, 0), 0, 0)));
        a.recycle();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(camera[0], camera[1]), camera[2], camera[3], camera[4])));
        }
    }

    /**
     * Only the camera is saved, as five doubles; the SDK's MapView saves it as a parcelable
     * CameraPosition along with its UI settings and style URL.
     */
    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{
                camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom, camera.tilt, camera.bearing});
    }

    /**
     * onResume, onPause and onLowMemory do nothing here, whereas the SDK's MapView passes them on
     * to its native map renderer.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (destroyed) {
            return;
        }
        final Runnable ready = new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(mapboxMap);
                }
            }
        };
        if (isLaidOut()) {
            mainHandler.post(ready);
        } else {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(android.view.View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    removeOnLayoutChangeListener(this);
                    mainHandler.post(ready);
                }
            });
        }
    }

    /**
     * Kept only: no style is loaded here.
     */
    public void setStyle(String style) {
        mapboxMap.setStyleUrl(style);
    }

    public ViewGroup getMarkerViewContainer() {
        return markerViewContainer;
    }

    /**
     * The markers whose views are shown with their position inside rect.
     */
    public List<MarkerView> getMarkerViewsInRect(RectF rect) {
        mapboxMap.getMarkerViewManager().update();
        List<MarkerView> inRect = new ArrayList<>();
        for (Marker marker : mapboxMap.getMarkers()) {
            if (marker instanceof MarkerView && mapboxMap.getMarkerViewManager().getView((MarkerView) marker) != null) {
                PointF point = mapboxMap.getProjection().toScreenLocation(marker.getPosition());
                if (rect.contains(point.x, point.y)) {
                    inRect.add((MarkerView) marker);
                }
            }
        }
        return inRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!destroyed) {
            mainHandler.post(updateMarkers);
        }
    }
}
