/*
 * Holds latitude and longitude; getLatLng builds a new Mapbox LatLng on each call.
 */
package cn.hz.ycqy.wonderlens.bean;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class LocationBean {
    public double lat;
    public double lng;

    public LatLng getLatLng(){
        return new LatLng(lat,lng);
    }
}
