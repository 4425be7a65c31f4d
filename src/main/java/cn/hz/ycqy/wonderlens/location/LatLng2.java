/*
 * Base holder for a latitude and longitude pair; the fields are package-private, so the subclasses
 * set them directly.
 */
package cn.hz.ycqy.wonderlens.location;

import java.text.DecimalFormat;

public class LatLng2 {

    static DecimalFormat format = new DecimalFormat("0.000000");

    double longitude;
    double latitude;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Two points are equal when both coordinates match after formatting to six decimals, so
     * 30.1234564 and 30.1234561 count as equal; null and other types do not.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isSame = true;
        if (obj == this) {

        } else if (obj instanceof LatLng2) {
            LatLng2 latLng = (LatLng2) obj;
            isSame = format.format(latitude).equals(format.format(latLng.latitude))
                     && format.format(longitude).equals(format.format(latLng.longitude));

        } else {
            isSame = false;
        }
        return isSame;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("latitude:" + latitude);
        builder.append(" longitude:" + longitude);
        return builder.toString();
    }
}
