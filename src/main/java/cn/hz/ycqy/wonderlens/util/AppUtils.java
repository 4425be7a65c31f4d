/*
 * Static helpers for the UI: status bar height, relative time and distance labels, pulling a
 * quoted attribute value out of markup, trimming child views, checking camera permission, and
 * splitting a URL query into decoded parameters.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    static final int[] distanceLevels = {100, 150, 350, 600, 800};

    private static final int[] scratch = new int[2];

    public static int getStatusBarHeight(Context ctx) {
        // getIdentifier returns 0 when the name is absent, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = ctx.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public static String formatTimeAgo(long time) {
        // 计算到当前时间所经过的秒数
        long seconds = System.currentTimeMillis()/1000 - time;
        String str;
        // time is in epoch seconds; a future time gives a negative count, which falls into '刚刚'.
        if (seconds < 60) {
            str = "刚刚";
        } else if (seconds < 60*60) {
            str = seconds/60 + "分钟前";
        } else if (seconds < 60*60*24) {
            str = seconds/60/60 + "小时前";
        } else if (seconds < 60*60*24*30) {
            str = seconds/24/60/60 + "天前";
        } else {
            // Months count as 30 days: 45 days is 3888000 seconds, which is not below 2592000, so
            // 3888000/2592000 gives '1月前'.
            str = seconds/30/24/60/60 + "月前";
        }
        return str;
    }

    public static String formatDistance(LatLng A, LatLng B) {
        String str;
        double distance = A.distanceTo(B);
        // Distance is in meters; 1234.5 becomes '1.23km', while exactly 1000 stays '1000.00m'.
        if (distance > 1000) {
            distance /= 1000;
            str = String.format("%.2fkm", distance);
        } else str = String.format("%.2fm", distance);
        return str;
    }

    public static String extractAttribute(String source, String attribute) {
        String tmp = "";
        // idx must be above 0, so a match at index 0 is ignored. With attribute href=" in <a
        // href="x" >, idx is 3, the value starts at 9, and the quote-space found from 10 ends it,
        // giving x.
        int idx = source.indexOf(attribute);
        if (idx > 0)
            tmp = source.substring(idx + attribute.length(),
                    source.indexOf("\" ", idx + attribute.length() + 1));
        return tmp;
    }

    public static void removeExtraViews(ViewGroup viewGroup, int size) {
        // Removes children from the end until at most size remain; a size of 0 or less removes all
        // of them.
        while (viewGroup.getChildCount() > size) {
            viewGroup.removeViewAt(viewGroup.getChildCount() - 1);
        }
    }

    public static boolean hasCameraPermission(Context context) {
        if (ActivityCompat.checkSelfPermission(context,
                "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static class QueryParser {

        public static Map<String, String> parse(String query) {
            Map<String, String> params = new HashMap<>();
            if ("".equals(query)) return params;
            // indexOf returns -1 when there is no '?', so the whole string is read as the query.
            int beginIdx = query.indexOf('?') + 1;
            String s = query.substring(beginIdx);
            String[] queries = s.split("&");
            for (String q : queries) {
                int begin = q.indexOf("=");
                // Pairs without '=' are skipped, a duplicate key keeps its last value, and only
                // values are URL-decoded.
                if (begin != -1) {
                    String value = q.substring(begin + 1);
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put(q.substring(0, begin), value);
                }
            }
            return params;
        }


    }
}
