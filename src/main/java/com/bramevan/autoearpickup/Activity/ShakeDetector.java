/*
 * Turns accelerometer readings into shake callbacks. start registers the detector for the default
 * accelerometer at game rate. Each onSensorChanged then compares the length of the reading's x, y,
 * z vector with sensitivity and calls invoke for every reading above it. Nothing limits repeats,
 * so a shake lasting several readings invokes once per reading.
 */
package com.bramevan.autoearpickup.Activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bramevan.autoearpickup.Interface.Callback;

/**
 * Listens to the accelerometer and calls the Callback's invoke on a shake: a reading whose
 * magnitude, gravity included, is above the sensitivity in m/s2. A phone at rest reads about 9.8.
 */
public class ShakeDetector implements SensorEventListener
{
    private final Callback callback;
    /**
     * Compared in m/s2 after widening to double. For example, {8, 0, 9.8} has length about 12.65,
     * which stays below 13 but is above 11.
     */
    private int sensitivity = 13;

    public ShakeDetector(Callback callback)
    {
        this.callback = callback;
    }

    public void start(SensorManager sensorManager)
    {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void setSensitivity(int sensitivity)
    {
        this.sensitivity = sensitivity;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) > sensitivity)
        {
            callback.invoke();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }
}
