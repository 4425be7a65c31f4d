/*
 * Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata.TCAgent), which is not served.
 * It sends nothing: it only logs the events (when LOG_ON is set) so the app runs without the service.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = true;

    public static void init(Context context) {
        log("init");
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        log("event " + eventId + (label == null ? "" : " [" + label + "]") + (params == null ? "" : " " + params));
    }

    public static void onPageStart(Context context, String pageName) {
        log("page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("page end " + pageName);
    }

    public static void onError(Context context, Throwable throwable) {
        log("error " + throwable);
    }

    private static void log(String message) {
        if (LOG_ON) {
            Log.d(TAG, message);
        }
    }
}
