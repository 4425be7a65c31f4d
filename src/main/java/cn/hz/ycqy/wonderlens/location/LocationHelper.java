/*
 * Keeps one shared helper that runs the AMap location client in high-accuracy mode every 60
 * seconds, asks for the location permissions and publishes fixes. The expected order is
 * getInstance, then setActivity and setEventBus, then openLocation. The activity forwards its
 * permission result to onRequestPermissionsResult and calls resume, pause and destroy from its own
 * lifecycle. Each successful fix is converted from GCJ to WGS, kept in lastLocation, and posted as
 * a LocationHolder copy when the bus has a subscriber.
 */
package cn.hz.ycqy.wonderlens.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.model.LocationHolder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.PermissionUtils;

public class LocationHelper {

    private static final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                                                 Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static LocationHelper instance = null;

    private Context context;
    private Activity activity;
    private LocationManager locationManager;
    private Location lastLocation;
    private AMapLocationClient locationClient;
    private boolean gpsEnabled = false;

    private EventBus eventBus;

    /**
     * Set once locating starts, so resume only restarts a client that was actually started.
     */
    private boolean started = false;

    private LocationHelper(Context context) {
        this.context = context;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(listener);

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(60000L);
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Only the first context is kept; later calls return the existing instance whatever context
     * they pass.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private void openAppSettings(View view) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        settingsIntent.setData(uri);
        // 0x65 is the same value as the 101 used for the permission request.
        activity.startActivityForResult(settingsIntent, 0x65);
    }

    /**
     * Ignores null fixes and any with a non-zero error code, leaving lastLocation unchanged. The
     * first fix is copied into a new Location, and later ones overwrite it in place.
     */
    private void handleLocation(AMapLocation location) {
        if (location == null) {
            return;
        }
        int errorCode = location.getErrorCode();
        if (errorCode == 0) {
            if (lastLocation == null) {
                lastLocation = new Location(location);
            } else {
                lastLocation.set(location);
            }

            // 转成WGS84
            GcjLatLng gcjLatLng = new GcjLatLng(location.getLatitude(), location.getLongitude());
            WgsLatLng wgsLatLng = gcjLatLng.toWgs();
            lastLocation.setLatitude(wgsLatLng.getLatitude());
            lastLocation.setLongitude(wgsLatLng.getLongitude());

            // A fresh copy is posted, so later changes to lastLocation do not alter an event
            // already delivered; with no bus or no subscriber nothing is posted.
            if (eventBus != null && eventBus.hasSubscriberForEvent(LocationHolder.class)) {
                eventBus.post(new LocationHolder(new Location(lastLocation)));
            }
        }
    }

    private AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            handleLocation(location);
        }
    };

    /**
     * Does nothing without an activity, since the request needs one.
     */
    private void runWithActivity(permissions.dispatcher.PermissionRequest callback) {
        if (activity != null) {
            callback.proceed();
        }
    }

    private static void createInstance(Context context) {
        instance = new LocationHelper(context);
    }

    /**
     * Marks started before starting the client and records whether the GPS provider is enabled.
     */
    private void startLocating() {
        started = true;
        locationClient.startLocation();

        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            gpsEnabled = false;
            if (activity != null) {
            }
        }
    }

    private void showPermissionDenied() {
        TCAgent.onEvent(context, "map_reject_click");
        Toast.makeText(context, context.getResources().getString(R.string.permission_location_denied),
                       Toast.LENGTH_LONG)
             .show();
    }

    /**
     * Needs an activity for the snackbar's content view, so without one only the event is logged.
     */
    private void showPermissionNeverAsk() {
        TCAgent.onEvent(context, "map_reject_click");
        if (activity == null) {
            return;
        }

        Snackbar snackbar = Snackbar.make(getContentView(), R.string.permission_location_never_ask, Snackbar.LENGTH_INDEFINITE);
        // The action opens this app's details page in system settings, where the permission can be
        // granted.
        snackbar.setAction("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings(v);
            }
        });
        snackbar.show();
    }

    private View getContentView() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Falls back to the client's last known fix when no update has arrived. That value is stored
     * as the client reports it, without the WGS conversion that handleLocation applies. Returns
     * null when neither exists.
     */
    public Location getLocation() {
        if (lastLocation == null) {
            AMapLocation location = locationClient.getLastKnownLocation();

            if (location != null) {
                lastLocation = new Location(location);
            }
        }

        return lastLocation;
    }

    public LocationHelper setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LocationHelper setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
        return this;
    }

    /**
     * Handles only request code 101. An app targeting below API 23 that still lacks the
     * permissions gets the denied message; otherwise locating starts only if every result is
     * granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions((Context) activity, LocationHelper.permissions)) {
                    showPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    startLocating();
                } else {
                    // 检查是否有权限被禁止
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, LocationHelper.permissions)) {
                        // After a denial, no rationale means the user chose never to be asked
                        // again, so only settings can grant the permission.
                        showPermissionNeverAsk();
                    } else {
                        showPermissionDenied();
                    }
                }
                break;
        }
    }

    /**
     * Requires setActivity first, since every branch uses the activity. With the permissions
     * already held it starts at once. Otherwise it requests them with code 101, directly or
     * through PermissionRequest when a rationale is due, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public LocationHelper openLocation() {
        System.out.println("-------------->openLocation");
        if (PermissionUtils.hasSelfPermissions((Context) activity, LocationHelper.permissions)) {
            startLocating();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, LocationHelper.permissions)) {
            runWithActivity(new PermissionRequest());
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, LocationHelper.permissions, 101);
        }
        return this;
    }

    /**
     * proceed repeats the system request, and cancel shows the denied message.
     */
    private final class PermissionRequest implements permissions.dispatcher.PermissionRequest {

        @Override
        public void proceed() {
            if (activity != null) {
                android.support.v4.app.ActivityCompat.requestPermissions(activity, LocationHelper.permissions, 101);
            }
        }

        @Override
        public void cancel() {
            showPermissionDenied();
        }
    }

    /**
     * Restarts only after locating has started once; pause stops the client without clearing
     * started.
     */
    public void resume() {
        if (started) {
            locationClient.startLocation();
        }
    }

    public void pause() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Clears the static instance, so the next getInstance builds a new helper with a new client.
     */
    public void destroy() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        instance = null;
    }
}
