/*
 * Stand-in for Getui's push client (com.igexin.sdk.PushManager), which is not served and whose
 * push service can't be reached here. It only logs the registrations; no client id or message
 * ever arrives.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        Log.d(TAG, "initialize " + serviceClass.getName() + " (push service not available)");
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        Log.d(TAG, "registerPushIntentService " + serviceClass.getName());
    }
}
