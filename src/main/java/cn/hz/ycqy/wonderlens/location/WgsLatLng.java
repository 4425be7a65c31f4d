/*
 * Holds WGS coordinates, with a forward conversion to GCJ through GeoUtils.
 */
package cn.hz.ycqy.wonderlens.location;

public class WgsLatLng extends LatLng2 {

    public WgsLatLng() {
    }

    public WgsLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Returns a new point in every case: outside the isOutOfChina box the coordinates are copied
     * unchanged, and inside they get calcDelta's offsets added.
     */
    public GcjLatLng toGcj() {
        if (GeoUtils.isOutOfChina(latitude, longitude)) {
            return new GcjLatLng(latitude, longitude);
        }

        double[] delta = GeoUtils.calcDelta(latitude, longitude);
        return new GcjLatLng(latitude + delta[0], longitude + delta[1]);
    }

}
