/*
 * Holds a version check reply: status from the JSON key stat, url, msg, page version, interface
 * host, and host/port addresses for scanning and notifications.
 */
package cn.hz.ycqy.wonderlens.bean;

import com.google.gson.annotations.SerializedName;

public class Version {
    public static class Address {
        public String host;
        public int port;
    }

    @SerializedName("stat")
    public String state;

    public String url;

    public String msg;

    public Address scanAddr;

    public Address notifyAddr;

    public int pageVersion;

    public String intfcHost;

}
