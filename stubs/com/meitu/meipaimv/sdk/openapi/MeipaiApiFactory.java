/*
 * Stand-in for the Meipai SDK's factory (com.meitu.meipaimv.sdk.openapi.MeipaiApiFactory), which is
 * not served.
 */
package com.meitu.meipaimv.sdk.openapi;

import android.content.Context;

public class MeipaiApiFactory {

    public static IMeipaiAPI createMeipaiApi(Context context, String appKey) {
        return new IMeipaiAPI(context.getApplicationContext());
    }
}
