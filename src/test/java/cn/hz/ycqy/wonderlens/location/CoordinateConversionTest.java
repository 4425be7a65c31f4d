package cn.hz.ycqy.wonderlens.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The GCJ-02 / WGS-84 conversions that the map and the scan location rest on. */
public class CoordinateConversionTest {

    @Test
    public void wgsInChinaShiftsByAFewHundredMetresAndBack() {
        WgsLatLng wgs = new WgsLatLng(30.2741, 120.1551);
        GcjLatLng gcj = wgs.toGcj();
        double dLat = gcj.getLatitude() - wgs.getLatitude();
        double dLng = gcj.getLongitude() - wgs.getLongitude();
        // the shift near Hangzhou is to the south-east, a few hundred metres
        assertTrue("latitude shift " + dLat, dLat < -0.001 && dLat > -0.01);
        assertTrue("longitude shift " + dLng, dLng > 0.001 && dLng < 0.01);

        WgsLatLng back = gcj.toWgs();
        assertEquals(wgs.getLatitude(), back.getLatitude(), 1e-5);
        assertEquals(wgs.getLongitude(), back.getLongitude(), 1e-5);
    }

    @Test
    public void outsideChinaNothingShifts() {
        GcjLatLng gcj = new WgsLatLng(48.8566, 2.3522).toGcj();
        assertEquals(48.8566, gcj.getLatitude(), 0);
        assertEquals(2.3522, gcj.getLongitude(), 0);
        assertTrue(GeoUtils.isOutOfChina(56.0, 120.0));
        assertTrue(!GeoUtils.isOutOfChina(55.8271, 137.8347));
    }
}
