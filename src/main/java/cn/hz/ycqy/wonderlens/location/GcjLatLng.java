/*
 * Inverts the forward conversion in WgsLatLng.toGcj numerically, since only that direction has a
 * formula here.
 */
package cn.hz.ycqy.wonderlens.location;

public class GcjLatLng extends LatLng2 {

    public GcjLatLng() {

    }

    public GcjLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Bisects a box 0.01 degrees either side of this point, converting each midpoint forward and
     * halving each axis on its own, lowering the upper bound when the result overshoots. It stops
     * when both errors are below 1e-6 degrees or after 30 rounds, and returns the last midpoint,
     * which is never null. Outside the isOutOfChina box the first midpoint already matches.
     */
    public WgsLatLng toWgs() {
        WgsLatLng wgs = null;

        double latFrom = latitude - 0.01;
        double lngFrom = longitude - 0.01;
        double latTo = latitude + 0.01;
        double lngTo = longitude + 0.01;
        int times = 0;
        while (times < 30) {
            double latd = (latFrom + latTo) / 2;
            double lngd = (lngFrom + lngTo) / 2;

            wgs = new WgsLatLng(latd, lngd);
            GcjLatLng gcj = wgs.toGcj();

            double minusLat = gcj.getLatitude() - getLatitude();
            double minusLng = gcj.getLongitude() - getLongitude();
            if (Math.abs(minusLat) < 1E-6 && Math.abs(minusLng) < 1E-6) {
                break;
            }
            System.out.println(minusLat + ":" + minusLng);
            if (minusLat > 0) {
                latTo = latd;
            } else {
                latFrom = latd;
            }
            if (minusLng > 0) {
                lngTo = lngd;
            } else {
                lngFrom = lngd;
            }
            times++;
        }
        return wgs;
    }
}
