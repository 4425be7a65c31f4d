/*
 * Stand-in for Mapbox SDK 4.x's LatLng (com.mapbox.mapboxsdk.geometry.LatLng); see
 * com.mapbox.mapboxsdk.MapboxAccountManager. A latitude/longitude pair in degrees.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
    private static final double RADIUS_EARTH_METERS = 6378137;

    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Great-circle distance in metres, as the SDK computes it.
     */
    public double distanceTo(LatLng other) {
        if (latitude == other.latitude && longitude == other.longitude) {
            return 0;
        }
        double a1 = Math.toRadians(latitude);
        double a2 = Math.toRadians(longitude);
        double b1 = Math.toRadians(other.latitude);
        double b2 = Math.toRadians(other.longitude);
        double cosa1 = Math.cos(a1);
        double cosb1 = Math.cos(b1);
        double t1 = cosa1 * Math.cos(a2) * cosb1 * Math.cos(b2);
        double t2 = cosa1 * Math.sin(a2) * cosb1 * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        return RADIUS_EARTH_METERS * Math.acos(Math.min(1, t1 + t2 + t3));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        // No altitude is held here, so the text ends after the longitude, while the SDK's LatLng
        // also prints its altitude.
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
