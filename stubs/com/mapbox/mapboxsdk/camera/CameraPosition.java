/*
 * Stand-in for Mapbox SDK 4.x's CameraPosition (com.mapbox.mapboxsdk.camera.CameraPosition); see
 * com.mapbox.mapboxsdk.MapboxAccountManager. As in the SDK, a Builder value left unset (null
 * target, -1 for the numbers) keeps the map's current value when the camera moves.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * CameraPosition here has no equals or hashCode, so two positions with the same values compare
 * unequal; the SDK's CameraPosition compares target, bearing, tilt and zoom.
 */
public final class CameraPosition {
    public final LatLng target;
    public final double bearing;
    public final double tilt;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.bearing = bearing;
        this.tilt = tilt;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
    }

    public static final class Builder {
        private LatLng target;
        private double bearing = -1;
        private double tilt = -1;
        private double zoom = -1;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            if (previous != null) {
                target = previous.target;
                bearing = previous.bearing;
                tilt = previous.tilt;
                zoom = previous.zoom;
            }
        }

        public Builder target(LatLng location) {
            target = location;
            return this;
        }

        /**
         * Degrees clockwise from north, wrapped into [0, 360).
         */
        public Builder bearing(double bearing) {
            double direction = bearing % 360;
            this.bearing = direction < 0 ? direction + 360 : direction;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
