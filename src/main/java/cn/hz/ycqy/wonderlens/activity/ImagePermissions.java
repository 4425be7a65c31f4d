/*
 * Checks runtime permissions before ImagePickActivity opens the gallery or the camera: pickImage
 * needs storage read access and takePhoto needs the camera. If the permission is already held, the
 * launch happens at once. Otherwise a system request goes out with code 1 for storage or 0 for
 * camera, and the activity's onRequestPermissionsResult routes the answer back here. A storage
 * request stores no state, so a grant simply opens the gallery. A camera request keeps the photo
 * uri in a static callback, which launches the camera once the grant arrives.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.Manifest;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ImagePermissions {
  private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
  private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
  /**
   * Holds the most recent camera request. Each takePhoto call that has to ask for permission
   * replaces the previous one.
   */
  private static GrantableRequest pendingCallback;

  static void pickImage(ImagePickActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
      activity.launchGallery();
    } else {
      ActivityCompat.requestPermissions(activity, storagePermissions, 1);
    }
  }

  static void takePhoto(ImagePickActivity activity, Uri photoUri) {
    if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
      activity.launchCamera(photoUri);
    } else {
      // The callback is stored before the request is sent because the answer comes later through
      // onRequestPermissionsResult, and launching the camera at that point needs this uri.
      ImagePermissions.pendingCallback = new WeakCameraCallback(activity, photoUri);
      ActivityCompat.requestPermissions(activity, cameraPermissions, 0);
    }
  }

  /**
   * The user's answer: storage (1) granted opens the gallery, camera (0) granted runs the stored request.
   */
  static void onRequestPermissionsResult(ImagePickActivity activity, int requestCode, int[] grantResults) {
    if (requestCode == 1 && PermissionUtils.verifyPermissions(grantResults)) {
      activity.launchGallery();
    } else if (requestCode == 0 && PermissionUtils.verifyPermissions(grantResults)) {
      if (pendingCallback != null) {
        pendingCallback.grant();
      }
    }
  }

  /**
   * Holds the activity weakly so a stored callback cannot keep a finished activity alive. If the
   * activity is gone, proceed() and grant() do nothing.
   */
  private static final class WeakCameraCallback implements GrantableRequest {
    private final WeakReference<ImagePickActivity> activityRef;
    private final Uri photoUri;

    private WeakCameraCallback(ImagePickActivity activity, Uri photoUri) {
      this.activityRef = new WeakReference<>(activity);
      this.photoUri = photoUri;
    }

    @Override
    public void proceed() {
      ImagePickActivity activity = this.activityRef.get();
      if (activity != null) {
        ActivityCompat.requestPermissions(activity, cameraPermissions, 0);
      }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      ImagePickActivity activity = this.activityRef.get();
      if (activity != null) {
        activity.launchCamera(photoUri);
      }
    }
  }
}
