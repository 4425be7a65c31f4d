/*
 * Waits for the GPS icon's first layout, stores the icon's centre as focalPoint, schedules the
 * radar sweep unless it has played, and calls initMap.
 */
package cn.hz.ycqy.wonderlens.fragment;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewTreeObserver;

class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MapFragment owner;

    MapLayoutListener(MapFragment owner) {
        this.owner = owner;
    }

    final void showRadar() {
        owner.radarView.setVisibility(View.VISIBLE);
        owner.radarView.startAnimation(owner.animationSet);
    }

    @Override
    public void onGlobalLayout() {
        // It unregisters itself so it runs once per registration.
        owner.gpsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The radar sweep plays once, shortly after the first layout
        if (!owner.radarDone) {
            // Posted to the MapView so the sweep starts 1.2 seconds later.
            owner.mapView.postDelayed(this::showRadar, 1200L);
        }
        owner.focalPoint = new PointF(owner.gpsView.getX() + owner.gpsView.getWidth() * 0.5f,
                owner.gpsView.getY() + owner.gpsView.getHeight() * 0.5f);
        owner.initMap();
    }
}
