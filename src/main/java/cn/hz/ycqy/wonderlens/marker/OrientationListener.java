/*
 * Turns rotation-vector sensor readings into a compass azimuth in degrees and posts it on the
 * EventBus as a FloatHolder, at most once per 500 ms. start and stop register and unregister this
 * listener with the SensorManager.
 */
package cn.hz.ycqy.wonderlens.marker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import cn.hz.ycqy.wonderlens.model.FloatHolder;

public class OrientationListener implements SensorEventListener {
    private final SensorManager sensorManager;
    private Sensor sensor;
    private org.greenrobot.eventbus.EventBus eventBus;
    /**
     * Holds the earliest time at which the next reading is accepted, not the time of the last
     * post.
     */
    private long lastUpdate = 0;

    float[] rotationMatrix = new float[9];
    float[] orientation = new float[3];
    private float azimuth = 0f;

    public OrientationListener(Context context, org.greenrobot.eventbus.EventBus eventBus) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no rotation vector sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        this.eventBus = eventBus;
    }

    public void start() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this, sensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.elapsedRealtime();
        // Readings that arrive within 500 ms of a post are dropped.
        if (now < lastUpdate) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);
            // orientation[0] is the azimuth in radians, -π to π, so the posted value runs from
            // -180 to 180 degrees; for example, 1.571 rad gives about 90°.
            azimuth = (float) Math.toDegrees(orientation[0]);
            eventBus.post(new FloatHolder(azimuth));
            // throttle updates to one every 500 ms
            lastUpdate = now + 500L;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
