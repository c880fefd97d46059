/*
 * Foreground service, stopped when the phone goes idle, that reads proximity and accelerometer
 * events to switch speakerphone and microphone mute, and ends the call through invoke. onCreate
 * reads the shared settings and registers both sensors. It also creates a ShakeDetector and hands
 * it this service as its Callback. onSensorChanged keeps the latest proximity reading and tilt
 * angles in fields that invoke also reads. onDestroy unregisters both listeners and restores the
 * ringer mode saved at creation.
 */
package com.bramevan.autoearpickup.Activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bramevan.autoearpickup.Interface.Callback;
import com.bramevan.autoearpickup.Interface.ITelephony;
import com.bramevan.autoearpickup.R;

import java.lang.reflect.Method;

public class OutgoingService extends Service implements SensorEventListener, Callback
{
    SensorManager sensorManager;
    AudioManager audioManager;
    TelephonyManager telephonyManager;
    ITelephony telephony;
    SharedPreferences preferences;
    Boolean autoAnswerEnabled;
    Boolean keepSpeakerOff;
    Boolean check3Enabled;
    Boolean keepMicOn;
    Boolean endCallEnabled;
    Sensor proximitySensor;
    Sensor accelerometer;
    ShakeDetector shakeDetector;

    /**
     * Readings at or above this value count as far from the ear and readings below it as near; it
     * comes from "seekBarProSet" and defaults to 1.
     */
    int proximityThreshold;
    int shakeSensitivity;
    int proximity;
    int originalRingerMode;

    double accelX;
    double accelY;
    double accelZ;
    double acceleration;
    double angleX;
    /**
     * angleZ is the angle in degrees between the device's z-axis and the measured acceleration; it
     * stays 0 until the first accelerometer event.
     */
    double angleZ;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void invoke(){
        // Ends the call only while the phone reads far and check5 is on. getITelephony is a hidden
        // TelephonyManager method, so it is reached by reflection, and any failure is printed and
        // the service carries on.
        if (proximity >= proximityThreshold && endCallEnabled)
        {
            try
            {
                Method m= telephonyManager.getClass().getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                telephony = (ITelephony)m.invoke(telephonyManager);
                telephony.endCall();
                Log.d("", "End Call");

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, so any attempt to bind to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    @SuppressLint({"WrongConstant", "NewApi"})
    public void onCreate()
    {
        super.onCreate();

        Notification notification = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.content_foce_ground))
                .build();
        // Runs in the foreground under notification id 10, the same id SmartAnswer uses.
        startForeground(10, notification);

        // Starting at 1000 makes the phone count as far until the sensor sends its first reading.
        proximity = 1000;

        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Saved so that onDestroy can put the ringer mode back.
        originalRingerMode = audioManager.getRingerMode();

        preferences = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);

        autoAnswerEnabled = preferences.getBoolean("check", true);
        keepSpeakerOff = preferences.getBoolean("check2", true);
        check3Enabled = preferences.getBoolean("check3", true);
        keepMicOn = preferences.getBoolean("check4", true);
        endCallEnabled = preferences.getBoolean("check5", true);
        proximityThreshold = preferences.getInt("seekBarProSet", 1);
        // Higher seek-bar values give a smaller number: the default 2 gives 13, and 5 gives 10.
        shakeSensitivity = 15 - preferences.getInt("seekBarShakeSet", 2);

        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);
        shakeDetector.setSensitivity(shakeSensitivity);
        Log.d("AutoAnswer", "shake_set = " + shakeSensitivity);
    }

    @Override
    public void onDestroy()
    {
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(shakeDetector);
        audioManager.setRingerMode(originalRingerMode);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        Sensor sensor = event.sensor;

        if (sensor.getType() == Sensor.TYPE_PROXIMITY)
        proximity = (int)event.values[0];

        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
            acceleration = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
            // At rest face up the angle is about 0 degrees, and face down about 180; for example z
            // = -9.5 against a magnitude of 9.8 gives acos(-0.969), about 166. A zero magnitude
            // gives NaN, which fails every later angle comparison.
            angleX = Math.round(Math.toDegrees(Math.acos(accelX / acceleration)));
            angleZ = Math.round(Math.toDegrees(Math.acos(accelZ / acceleration)));
        }

        // Checked on every event while the phone reads far, but the isSpeakerphoneOn test means it
        // acts only once per switch. A wired headset blocks it.
        if (! keepSpeakerOff && proximity >= proximityThreshold && ! audioManager.isSpeakerphoneOn() && ! audioManager.isWiredHeadsetOn())
        {
            Log.d("AutoAnswer", "SPEAKER ON");
            Log.d("AutoAnswer", "MICRO ON");
            audioManager.setSpeakerphoneOn(true);
            if (audioManager.isMicrophoneMute())
            {
                audioManager.setMicrophoneMute(false);
            }
        }

        // When near, a face-down tilt between 160 and 180 degrees mutes the microphone and drops
        // the speaker unless keepMicOn is set. Otherwise the speaker is turned off when
        // keepSpeakerOff is false.
        if (proximity < proximityThreshold)
        {
            if (!keepMicOn && angleZ >= 160 && angleZ <= 180 && !audioManager.isMicrophoneMute())
            {
                Log.d("AutoAnswer", "MICRO OFF");
                audioManager.setMicrophoneMute(true);

                if (audioManager.isSpeakerphoneOn())
                {
                    audioManager.setSpeakerphoneOn(false);
                }
            }

            else if (! keepSpeakerOff && audioManager.isSpeakerphoneOn())
            {
                Log.d("AutoAnswer", "SPEAKER OFF");
                audioManager.setSpeakerphoneOn(false);
                if (! audioManager.isMicrophoneMute())
                {
                    audioManager.setMicrophoneMute(false);
                }
            }
        }
    }
}
