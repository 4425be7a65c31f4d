/*
 * Routes MainActivity's camera permission checks into one of two flows, each with its own request
 * code. The open flow uses code 3 and ends in openCamera; the request flow uses code 4 and ends in
 * requestCamera. Each flow calls its target at once if the permission is held, shows a rationale
 * first when the platform asks for one, or otherwise requests the permission directly. The
 * activity must pass its permission results to onCameraPermissionResult with those codes to finish
 * either flow.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper {
  private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};
  private static final String[] CAMERA_PERMISSIONS_RETRY = {"android.permission.CAMERA"};
  
  static void checkCameraPermission(MainActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
      activity.openCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
        activity.showRationaleForCamera(new CameraOpenRationale(activity));
      } else {
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 3);
      }
    }
  }

  static void onCameraPermissionResult(MainActivity activity, int requestCode, final int[] grantResults) {
    switch (requestCode) {
      case 3:
        // grantResults decide the outcome when the app targets 23 or higher or already holds the
        // permission; otherwise the result counts as denied.
        if (PermissionUtils.getTargetSdkVersion(activity) >= 23 || PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.openCamera();
          } else {
            // A denial with no rationale to show is sent to showNeverAskForCamera; a denial where
            // a rationale is still expected goes to showDeniedForCamera.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
              activity.showNeverAskForCamera();
            } else {
              activity.showDeniedForCamera();
            }
          }
        } else {
          activity.showDeniedForCamera();
        }
        break;
      // Makes the same decisions as code 3, but success calls requestCamera instead of openCamera.
      case 4:
        if (PermissionUtils.getTargetSdkVersion(activity) >= 23 || PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS_RETRY)) {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.requestCamera();
          } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS_RETRY)) {
              activity.showNeverAskForCamera();
            } else {
              activity.showDeniedForCamera();
            }
          }
        } else {
          activity.showDeniedForCamera();
        }
        break;
      // Other request codes are ignored, so the activity can pass every permission result here.
      default:
        break;
    }
  }

  static void requestCameraPermission(MainActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS_RETRY)) {
      activity.requestCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS_RETRY)) {
        activity.showRationaleForCamera(new CameraRequestRationale(activity));
      } else {
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS_RETRY, 4);
      }
    }
  }

  /**
   * Given to showRationaleForCamera: proceed asks again with code 3, and cancel reports denial.
   * The weak reference keeps a pending rationale from holding a destroyed activity in memory, and
   * both calls do nothing once it is gone.
   */
  private static final class CameraOpenRationale implements PermissionRequest {
    private final WeakReference<MainActivity> activityRef;

    private CameraOpenRationale(MainActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void proceed() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) return;
      ActivityCompat.requestPermissions(activity, CameraPermissionHelper.CAMERA_PERMISSIONS, 3);
    }

    @Override
    public void cancel() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) return;
      activity.showDeniedForCamera();
    }
  }

  /**
   * Counterpart for the request flow: proceed asks again with code 4, and cancel reports denial.
   */
  private static final class CameraRequestRationale implements PermissionRequest {
    private final WeakReference<MainActivity> activityRef;

    private CameraRequestRationale(MainActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void proceed() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) return;
      ActivityCompat.requestPermissions(activity, CameraPermissionHelper.CAMERA_PERMISSIONS_RETRY, 4);
    }

    @Override
    public void cancel() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) return;
      activity.showDeniedForCamera();
    }
  }
}
