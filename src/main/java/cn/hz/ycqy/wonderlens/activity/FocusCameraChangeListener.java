/*
 * Forwards every Mapbox camera change to FocusActivity.updateMarkersByZoom with the new camera
 * position, so the activity can adjust its markers as the view moves. Instances come from create.
 */
package cn.hz.ycqy.wonderlens.activity;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;

final class FocusCameraChangeListener implements MapboxMap.OnCameraChangeListener {
  private final cn.hz.ycqy.wonderlens.activity.FocusActivity activity;

  private FocusCameraChangeListener(FocusActivity activity) {this.activity = activity;}
  public static MapboxMap.OnCameraChangeListener create(FocusActivity activity) {return new FocusCameraChangeListener(activity);}
  @Override public void onCameraChange(CameraPosition position) {activity.updateMarkersByZoom(position);}
}
