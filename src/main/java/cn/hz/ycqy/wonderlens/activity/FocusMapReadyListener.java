/*
 * Mapbox ready callback that hands the loaded MapboxMap to FocusActivity.onMapReady, so the
 * activity can set up the map once it exists. Instances are built through create.
 */
package cn.hz.ycqy.wonderlens.activity;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

final class FocusMapReadyListener implements OnMapReadyCallback {
  private final FocusActivity activity;

  private FocusMapReadyListener(FocusActivity activity) {this.activity = activity;}
  public static OnMapReadyCallback create(FocusActivity activity) {return new FocusMapReadyListener(activity);}
  @Override public void onMapReady(MapboxMap mapboxMap) {activity.onMapReady(mapboxMap);}
}
