/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), Fabric's crash-report kit, which
 * is not served; see io.fabric.sdk.android.Fabric.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
