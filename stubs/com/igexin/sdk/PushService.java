/*
 * Stand-in for Getui's push service base (com.igexin.sdk.PushService), which is not served. The app's
 * own push service extends it; it does no work here and can't be bound.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
