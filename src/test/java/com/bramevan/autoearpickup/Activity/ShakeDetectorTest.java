/*
 * Feeds ShakeDetector hand-built accelerometer events directly, without registering it, and counts
 * its invoke calls through a lambda Callback. It checks a reading at rest, a reading just under
 * the default threshold, and the same reading again after the threshold is lowered.
 */
package com.bramevan.autoearpickup.Activity;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest
{
    private int shakes;

    @Test
    public void invokesAboveTheSensitivityOnly()
    {
        ShakeDetector detector = new ShakeDetector(() -> shakes++);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        assertEquals("at rest", 0, shakes);
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {8, 0, 9.8f}).build());
        assertEquals("12.6 is below the default 13", 0, shakes);
        detector.setSensitivity(11);
        // Length about 12.65 now exceeds 11, so this same reading invokes exactly once.
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {8, 0, 9.8f}).build());
        assertEquals(1, shakes);
    }
}
