package cn.hz.ycqy.wonderlens.util;

import static org.junit.Assert.assertEquals;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;

/** The distance text of the map marker popup (J12/J13): metres up to 1000, km above. */
public class AppUtilsDistanceTest {
    // one hundredth of a degree of latitude on the SDK's sphere (radius 6378137 m) is 1113.19 m
    private static final LatLng HERE = new LatLng(30.27, 120.15);

    @Test
    public void nearTargetsInMetres() {
        assertEquals("556.60m", AppUtils.formatDistance(HERE, new LatLng(30.275, 120.15)));
    }

    @Test
    public void farTargetsInKilometres() {
        assertEquals("1.11km", AppUtils.formatDistance(HERE, new LatLng(30.28, 120.15)));
    }
}
