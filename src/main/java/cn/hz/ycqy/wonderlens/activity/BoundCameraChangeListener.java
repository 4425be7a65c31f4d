/*
 * Forwards each Mapbox camera change to BoundActivity.onCameraZoomChanged with the new camera
 * position. Instances come only from create, because the constructor is private.
 */
package cn.hz.ycqy.wonderlens.activity;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;

final class BoundCameraChangeListener implements MapboxMap.OnCameraChangeListener {
  private final BoundActivity activity;
  private BoundCameraChangeListener(BoundActivity activity) {this.activity = activity;}
  public static MapboxMap.OnCameraChangeListener create(BoundActivity activity) {return new BoundCameraChangeListener(activity);}
  @Override public void onCameraChange(CameraPosition position) {activity.onCameraZoomChanged(position);}
}
