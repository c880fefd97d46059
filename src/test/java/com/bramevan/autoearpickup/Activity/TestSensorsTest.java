/*
 * Opens TestSensors against fake sensors and checks what it shows. The proximity label starts at
 * the sensor's maximum range and follows readings in whole centimetres, the accelerometer label
 * shows all three axes, and the back icon closes the screen. A second test checks that the screen
 * and SmartAnswer both start when no sensors are registered.
 */
package com.bramevan.autoearpickup.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.bramevan.autoearpickup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TestSensorsTest
{
    @Test
    public void showsReadingsAndCloses()
    {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Before any reading the distance shows this range as "d = 5 cm", so 5.9 is cut off, not
        // rounded.
        shadowOf(proximity).setMaximumRange(5.9f);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(sensors).addSensor(accelerometer);

        TestSensors screen = Robolectric.buildActivity(TestSensors.class).setup().get();
        TextView distance = screen.findViewById(R.id.textView_values_prox);
        assertEquals("d = 5 cm", distance.getText().toString());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8066f, -1.234f, 0}).build(), accelerometer);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[] {3.7f}).build(), proximity);
        // Values round to two places but are printed without padding, so 9.8066 shows 9.81, -1.234
        // shows -1.23 and 0 shows 0.0.
        assertEquals("x = 9.81 m/s2 \ny = -1.23 m/s2 \nz = 0.0 m/s2",
                ((TextView) screen.findViewById(R.id.textView_values_acc)).getText().toString());
        // 3.7 shows as 3: whole centimetres, dropping the fraction.
        assertEquals("d = 3 cm", distance.getText().toString());

        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenAndCallServiceRunWithoutAProximitySensor()
    {
        // No sensors are added in this test, so neither the service nor the screen can get a
        // proximity sensor, and both must still start; the distance label stays empty.
        Robolectric.setupService(SmartAnswer.class);
        TestSensors screen = Robolectric.buildActivity(TestSensors.class).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.textView_values_prox)).getText().toString());
    }
}
