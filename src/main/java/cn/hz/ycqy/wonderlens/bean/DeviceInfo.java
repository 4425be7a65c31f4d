/*
 * Collects platform, OS details and app version for sending to the server. getInstance lazily
 * creates one shared object and rewrites all three fields on every call, so callers always get
 * fresh values. getJsonObject puts the version under the key appVersion, while toString leaves the
 * version out and returns an empty string if building the JSON fails.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机设备信息类
 */
public class DeviceInfo {

    public String platform;//当前平台  这里 Android
    public String os;// 操作系统的各个版本信息
    public String version;// 当前安装的app版本信息

    private static DeviceInfo deviceInfo;

    /**
     * Creates the shared instance on first use only; later calls reuse that same object but still
     * rewrite its fields from Build.
     */
    public static DeviceInfo getInstance() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        deviceInfo.platform = "Android";
        // The OS string is the release, model and product joined by semicolons.
        deviceInfo.os = Build.VERSION.RELEASE + ";" + Build.MODEL
                + ";" + Build.PRODUCT;
        deviceInfo.version = "0.2.5";
        return deviceInfo;
    }

    /**
     * 获取对象的json对象
     */
    public JSONObject getJsonObject() {
        // If a put fails, the error is printed and the object is returned with whatever keys were
        // already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform",platform);
            jsonObject.put("os",os);
            jsonObject.put("appVersion",version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    @Override
    public String toString() {
        String result = "";
        try {
            JSONObject json = new JSONObject().put("platform", platform).put("os", os);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
