/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), the crash-report service, which is not served
 * and can't be reached here. with() starts nothing; no crash is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric singleton = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return singleton;
    }
}
