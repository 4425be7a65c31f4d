/*
 * Stand-in for the Meipai SDK's API (com.meitu.meipaimv.sdk.openapi.IMeipaiAPI, an interface in the
 * SDK), which is not served. It asks the package manager whether the Meipai app is installed;
 * sending is handing the request to that app, which can't be done here, so sendRequest sends
 * nothing and answers false.
 */
package com.meitu.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meitu.meipaimv.sdk.modelmsg.MeipaiSendMessageRequest;

public class IMeipaiAPI {
    private static final String MEIPAI_PACKAGE = "com.meitu.meipaimv";

    private final Context context;

    IMeipaiAPI(Context context) {
        this.context = context;
    }

    public boolean isMeipaiAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(MEIPAI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendRequest(Activity activity, MeipaiSendMessageRequest request) {
        Log.d("IMeipaiAPI", "request not sent: the Meipai app can't be reached here");
        return false;
    }
}
