/*
 * Stand-in for Getui's push client (com.igexin.sdk.PushManager), which is not served and whose
 * push service can't be reached here. As the push service does once initialized, it hands the
 * registered intent service the client id of this install (a new one per install, kept in the
 * app's own preferences file "getui"); the system starts that service with it (see
 * GTIntentService). Messages come only from whoever plays the push service.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(final Context context, Class<? extends Service> serviceClass) {
        Log.d(TAG, "initialize " + serviceClass.getName());
        // the push service comes up after this call returns, and the app registers its intent service first
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (intentService != null) {
                    context.startService(new Intent(context, intentService).putExtra(GTIntentService.CLIENT_ID, clientId(context)));
                }
            }
        });
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        Log.d(TAG, "registerPushIntentService " + serviceClass.getName());
        intentService = serviceClass;
    }

    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        if (!prefs.contains("clientid")) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return prefs.getString("clientid", null);
    }
}
