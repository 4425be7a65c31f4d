/*
 * Computes the GCJ offset for a WGS point. Two polynomial-plus-sine series give raw offsets around
 * the reference (105, 35), and calcDelta converts them to degrees using ellipsoid radii of
 * curvature.
 */
package cn.hz.ycqy.wonderlens.location;

public class GeoUtils {

    /**
     * A plain longitude and latitude rectangle; points outside it get no offset in
     * WgsLatLng.toGcj.
     */
    public static boolean isOutOfChina(double latitude, double longitude) {
        return (longitude < 72.004 || longitude > 137.8347) || (latitude < 0.8293 || latitude > 55.8271);
    }

    /**
     * x is the longitude offset and y the latitude offset from (105, 35), as calcDelta passes
     * them.
     */
    public static double transformLatitude(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin((y / 3.0) * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin((y / 12.0) * Math.PI) + 320 * Math.sin((y * Math.PI) / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLongitude(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin((x / 3.0) * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin((x / 12.0) * Math.PI) + 300.0 * Math.sin((x / 30.0) * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 获取偏差
     */
    public static double[] calcDelta(double latitude, double longitude) {
        double[] data = new double[2];

        data[0] = transformLatitude(longitude - 105.0, latitude - 35.0);
        data[1] = transformLongitude(longitude - 105.0, latitude - 35.0);

        // The latitude term is divided by the meridian radius a(1−e²)/(1−e² sin²φ)^1.5 and the
        // longitude term by the parallel radius a·cosφ/√(1−e² sin²φ), then both are turned into
        // degrees. At (35, 105) the raw values −100 and 300 become about −0.0009 and +0.0033
        // degrees.
        double radLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - 0.006693421622965943 * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        data[0] = (data[0] * 180.0) / ((6378245.0 * (1 - 0.006693421622965943)) / (magic * sqrtMagic) * Math.PI);
        data[1] = (data[1] * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);

        return data;
    }

}
