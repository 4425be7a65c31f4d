/*
 * Wraps one Android location in a public field set by the constructor.
 */
package cn.hz.ycqy.wonderlens.model;

import android.location.Location;

public class LocationHolder {
    public Location location;

    public LocationHolder(Location location) {
        this.location = location;
    }
}
