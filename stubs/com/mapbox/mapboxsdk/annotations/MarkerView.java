/*
 * Stand-in for Mapbox SDK 4.x's MarkerView (com.mapbox.mapboxsdk.annotations.MarkerView); see com.mapbox.mapboxsdk.MapboxAccountManager.
 * A marker drawn as an Android view, placed with its anchor (fractions of the view's size) on
 * the marker's position.
 */
package com.mapbox.mapboxsdk.annotations;

public class MarkerView extends Marker {
    private final float anchorU;
    private final float anchorV;

    public MarkerView(BaseMarkerViewOptions<?, ?> baseMarkerViewOptions) {
        super(baseMarkerViewOptions.getPosition());
        anchorU = baseMarkerViewOptions.getAnchorU();
        anchorV = baseMarkerViewOptions.getAnchorV();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
