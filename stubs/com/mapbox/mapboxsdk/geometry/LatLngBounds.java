/*
 * Stand-in for Mapbox SDK 4.x's LatLngBounds (com.mapbox.mapboxsdk.geometry.LatLngBounds); see
 * com.mapbox.mapboxsdk.MapboxAccountManager. The smallest box holding the included points.
 */
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        this.latNorth = northLatitude;
        this.lonEast = eastLongitude;
        this.latSouth = southLatitude;
        this.lonWest = westLongitude;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public static final class Builder {
        private final List<LatLng> latLngList = new ArrayList<>();

        public Builder include(LatLng latLng) {
            latLngList.add(latLng);
            return this;
        }

        /**
         * Needs at least one point.
         */
        public LatLngBounds build() {
            // Only an empty list fails here, with IllegalStateException; the SDK needs at least
            // two points and throws its InvalidLatLngBoundsException, so a single point here gives
            // a zero-size box.
            if (latLngList.isEmpty()) {
                throw new IllegalStateException("Cannot create a LatLngBounds from no points");
            }
            double north = -90, south = 90, east = -180, west = 180;
            for (LatLng latLng : latLngList) {
                north = Math.max(north, latLng.getLatitude());
                south = Math.min(south, latLng.getLatitude());
                east = Math.max(east, latLng.getLongitude());
                west = Math.min(west, latLng.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
