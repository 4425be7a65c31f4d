/*
 * Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient). The served SDK
 * locates only through AMap's own location service and network, a device service that can't be
 * had here, so this client reports the fixes of Android's LocationManager instead (which
 * Robolectric lets a test set): GPS and network in Hight_Accuracy mode, GPS only in
 * Device_Sensors, network only in Battery_Saving, every interval ms, on the main thread.
 * Coordinates are reported as AMap reports them: GCJ-02 inside China (see AMapLocation).
 * startLocation first reports the newest last known fix, as AMap answers at once from its cache.
 * Without location permission a fix with error code 12 is reported, as AMap does.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next startLocation.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        try {
            if (!hasLocationPermission()) {
                throw new SecurityException("no location permission");
            }
            for (String provider : providers()) {
                locationManager.requestLocationUpdates(provider, 0L, 0f, providerListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopLocation();
            AMapLocation failure = new AMapLocation(LocationManager.GPS_PROVIDER);
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            post(failure);
            return;
        }
        AMapLocation last = getLastKnownLocation();
        if (last != null) {
            post(last);
        }
    }

    public void stopLocation() {
        if (started) {
            started = false;
            locationManager.removeUpdates(providerListener);
        }
    }

    /**
     * The newest last known fix of the mode's providers, or null.
     */
    public AMapLocation getLastKnownLocation() {
        Location best = null;
        try {
            for (String provider : providers()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best == null ? null : new AMapLocation(best);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean hasLocationPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> available = locationManager.getAllProviders();
        providers.retainAll(available);
        return providers;
    }

    private void post(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    report(location);
                }
            }
        });
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
