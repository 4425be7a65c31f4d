/*
 * Describes a map node: its id, location, page links, texts and several numeric arrays. Equality
 * and hashing use only id, so collections treat two nodes with the same id as one. getLatLng and
 * getRequestLocation hand the location to the map library and to JSON requests. from and to copy a
 * subset of fields through an Android Parcel in a fixed order that both must share.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeBean {
    /**
     * Gson fills this from either an "id" or a "nodeId" key.
     */
    @SerializedName(value = "id", alternate = "nodeId")
    public int id;
    public LocationBean location;
    public String name;
    public List<String> pageUrls;
    public String thumbUrl;
    public String pageUrl;
    public String type;
    public String host;
    public String address;
    public int startTime;
    public String description;
    public String subDescription;
    public String display;
    public String loginUrl;
    public boolean update;

    public double[] matxR;
    public double[] matxT;
    public int[] bound;
    public double[] quadra;

    public NodeBean() {

    }

    /**
     * Nodes are equal when their ids match, whatever their other fields hold; hashCode returns id
     * so that hashing agrees with this.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof NodeBean) {
            return ((NodeBean) o).id == id;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id;
    }

    public LatLng getLatLng() {
        // With no location this returns null, not a zero coordinate.
        if (location == null) return null;
        return new LatLng(location.lat, location.lng);
    }

    /**
     * Builds {"lng":…,"lat":…} from location; with no location it returns an empty object, and a
     * JSONException is only printed.
     */
    public JSONObject getRequestLocation() {
        JSONObject object = new JSONObject();
        if (this.location != null) {
            try {
                object.put("lng", location.lng);
                object.put("lat", location.lat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Reads the fields in exactly the order `to` writes them. It always creates a location, so a
     * node written without one comes back at 0,0 instead of null. Fields outside this sequence
     * keep whatever this object already held.
     */
    public void from(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        thumbUrl = parcel.readString();
        pageUrls = parcel.readArrayList(getClass().getClassLoader());
        location = new LocationBean();
        location.lat = parcel.readDouble();
        location.lng = parcel.readDouble();
        description = parcel.readString();
        subDescription = parcel.readString();
        display = parcel.readString();
    }

    public void to(Parcel parcel) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(thumbUrl);
        parcel.writeList(pageUrls);
        if (location != null) {
            parcel.writeDouble(location.lat);
            parcel.writeDouble(location.lng);
        } else {
            // Placeholder zeros keep the layout fixed, so from can always read two doubles here.
            parcel.writeDouble(0);
            parcel.writeDouble(0);
        }
        parcel.writeString(description);
        parcel.writeString(subDescription);
        parcel.writeString(display);
    }
}
