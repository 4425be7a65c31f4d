package cn.hz.ycqy.wonderlens.activity;

import android.Manifest;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Checks a permission before starting the camera or the gallery. When it is missing, asks for it
 * with request code 0 for camera or 1 for storage.
 */
final class ImagePermissions {
  private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
  private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
  private static e.a.a_2 pendingCallback;

  static void pickImage(ImagePickActivity activity) {
    if (e.a.c_2.a(activity, storagePermissions)) {
      activity.launchGallery();
    } else {
      ActivityCompat.requestPermissions(activity, storagePermissions, 1);
    }
  }

  static void takePhoto(ImagePickActivity activity, Uri photoUri) {
    if (e.a.c_2.a(activity, cameraPermissions)) {
      activity.launchCamera(photoUri);
    } else {
      ImagePermissions.pendingCallback = new WeakCameraCallback(activity, photoUri);
      ActivityCompat.requestPermissions(activity, cameraPermissions, 0);
    }
  }

  /**
   * Holds the activity weakly so a stored callback cannot keep a finished activity alive. If the
   * activity is gone, a() does nothing.
   */
  private static final class WeakCameraCallback implements e.a.a_2 {
    private final WeakReference<ImagePickActivity> activityRef;
    private final Uri photoUri;

    private WeakCameraCallback(ImagePickActivity activity, Uri photoUri) {
      this.activityRef = new WeakReference<>(activity);
      this.photoUri = photoUri;
    }

    @Override
    public void a() {
      ImagePickActivity activity = this.activityRef.get();
      if (activity != null) {
        ActivityCompat.requestPermissions(activity, cameraPermissions, 0);
      }
    }
  }
}
