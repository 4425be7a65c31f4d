/*
 * Holds the splash flow until four runtime permissions are held: camera, fine location, audio
 * recording and external storage writing. requestPermissions starts the version check at once when
 * all four are held, and otherwise asks for them with request code 2. The activity's permission
 * result must then be routed to onPermissionsResult, which starts the check only when every grant
 * passes.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {

    private static final String[] PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void requestPermissions(SplashActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, PERMISSIONS)) {
            activity.startVersionCheck();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(activity,
                    PERMISSIONS, 2);
        }
    }

    static void onPermissionsResult(
            SplashActivity activity,
            int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case 2:
                // On a target SDK below 23 this goes on only if the permissions are already held;
                // a denied grant starts nothing, and other request codes are ignored.
                if (PermissionUtils
                        .getTargetSdkVersion(activity) >= 23
                        || PermissionUtils
                        .hasSelfPermissions((Context) activity, PERMISSIONS)) {

                    if (PermissionUtils
                            .verifyPermissions(grantResults)) {
                        activity.startVersionCheck();
                    }
                }
        }

    }

}
