package com.bramevan.autoearpickup.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.bramevan.autoearpickup.stubs.ShadowTelephonyStandIn;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The call jobs, through the manifest's receivers and the services they start. */
@RunWith(RobolectricTestRunner.class)
public class CallTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    private final SharedPreferences settings = app.getSharedPreferences("mySharedPreferences", 0);
    private Sensor proximity;
    private Sensor accelerometer;

    @Before
    public void phone()
    {
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(sensors).addSensor(accelerometer);
    }

    private void sense(Sensor sensor, float... values)
    {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the services' listening, which their shake detectors keep after onDestroy. */
    private void sensorsOff()
    {
        shadowOf(sensors).getListeners().forEach(sensors::unregisterListener);
    }

    private void near(boolean near)
    {
        for (int i = 0; i < 4; i++)
        {
            sense(proximity, near ? 0 : 5);
        }
    }

    @Test
    public void shakeEndsTheCallAwayFromTheEarInBothServices()
    {
        for (Class<? extends Service> type : Arrays.asList(SmartAnswer.class, OutgoingService.class))
        {
            settings.edit().putBoolean("check5", false).commit();
            Robolectric.setupService(type);
            near(false);
            sense(accelerometer, 20, 0, 9.8f);
            settings.edit().putBoolean("check5", true).commit();
            Robolectric.setupService(type);
            near(true);
            sense(accelerometer, 20, 0, 9.8f);
            assertEquals("check5 off or at the ear: the call stays", 0, ShadowTelephonyStandIn.endedCalls);
            near(false);
            sense(accelerometer, 20, 0, 9.8f);
            assertEquals(type + " ends the call", 1, ShadowTelephonyStandIn.endedCalls);
            ShadowTelephonyStandIn.endedCalls = 0;
            sensorsOff();
        }
    }

    @Test
    public void outgoingCallStartsItsService()
    {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OutgoingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
