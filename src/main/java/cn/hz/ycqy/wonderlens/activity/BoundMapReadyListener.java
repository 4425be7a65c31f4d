/*
 * Mapbox ready callback that hands the loaded MapboxMap to BoundActivity.onMapReady, so the
 * activity can set up the map once it exists. Instances are built through create.
 */
package cn.hz.ycqy.wonderlens.activity;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

final class BoundMapReadyListener implements OnMapReadyCallback {
  private final BoundActivity activity;
  private BoundMapReadyListener(BoundActivity activity) {this.activity = activity;}
  public static OnMapReadyCallback create(BoundActivity activity) {return new BoundMapReadyListener(activity);}
  @Override public void onMapReady(MapboxMap mapboxMap) {activity.onMapReady(mapboxMap);}
}
