/*
 * Foreground service, started while an incoming call rings, that answers the call when the phone
 * comes near the ear or a voice command is recognised. It also switches speakerphone and
 * microphone mute from proximity and tilt, and ends the call from invoke. onCreate loads the
 * shared settings and registers proximity, the accelerometer and a ShakeDetector. When both the
 * voice and donate settings are set, it also starts a VoiceDetector, which reports back through
 * onPartialResult, onResult and onError. Every sensor event goes through onSensorChanged, which
 * smooths proximity, updates the tilt angles and drives answering and audio routing.
 */
package com.bramevan.autoearpickup.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.speech.SpeechRecognizer;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.bramevan.autoearpickup.Interface.Callback;
import com.bramevan.autoearpickup.Interface.ITelephony;
import com.bramevan.autoearpickup.Interface.VoiceResultListener;
import com.bramevan.autoearpickup.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SmartAnswer  extends Service implements SensorEventListener, Callback, VoiceResultListener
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
    Boolean voiceEnabled;
    Boolean donated;
    Sensor proximitySensor;
    Sensor accelerometer;
    ShakeDetector shakeDetector;
    VoiceDetector voiceDetector;

    int proximityThreshold;
    int shakeSensitivity;
    /**
     * proximityReading is the newest raw reading, and proximityCache to proximityCache3 hold the
     * three before it. proximityValue is their average, and it is the value every near or far test
     * in this class uses.
     */
    int proximityReading;
    int proximityValue;
    int proximityCache;
    int proximityCache2;
    int proximityCache3;
    int originalRingerMode;
    /**
     * Set to 1 by the first real answer attempt and never reset, so answerCall acts at most once
     * per service instance.
     */
    int answerAttempts;
    int pressCount;
    int sensorEventCount;
    int headsetPlugged;
    int callStateTicks;
    int speakerTicks;
    int micTicks;
    int touchCount;
    int lightCount;
    int maxRange;
    int stepCount;
    int lowCount;
    int highCount;

    double accelX;
    double accelY;
    double accelZ;
    double accelMagnitude;
    double angleX;
    double angleY;
    double angleZ;

    String voiceLanguage;
    String voiceCommand1;
    String voiceCommand2;
    String voiceCommand3;
    /**
     * The three lowercased command words, passed to the VoiceDetector on every start and restart.
     */
    ArrayList voiceCommands;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @SuppressLint("WrongConstant")
    private void broadcastHeadsetPlug(boolean plugged)
    {
        Intent headsetIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
        headsetIntent.putExtra("state", plugged);
    }

    @Override
    public void invoke(){
        // Ends the call only while the smoothed proximity reads far and check5 is on. Because the
        // value is averaged, a phone just moved away can still read near for a few events.
        // getITelephony is hidden, so it is reached by reflection, and any failure is printed and
        // ignored.
        if (proximityValue >= proximityThreshold && endCallEnabled)
        {
            try
            {
                Method m= telephonyManager.getClass().getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                telephony = (ITelephony)m.invoke(telephonyManager);
                telephony.endCall();
                Log.i("", "End Call");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResult(int result)
    {
        // For a result of -1 the detector is torn down and started again with the same commands
        // and language; any other result is ignored.
        if (result == -1)
        {
            voiceDetector.destroy();
            Log.d("Error No mach: ", "start again!");

            voiceDetector.start(getApplicationContext(), voiceCommands, voiceLanguage);
        }
    }

    public void answerCall()
    {
        // The counter goes up before answering, and only while the call state is still ringing.
        // Later near events or a voice match therefore neither answer twice nor act on a call that
        // is already offhook.
        if (answerAttempts == 0)
        {
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)
            {
                answerAttempts++;
                // From Lollipop on the media-session route is tried; it falls back to the legacy
                // broadcasts itself when it gets a SecurityException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    answerCallModern();
                }
                else
                {
                    answerCallLegacy();
                }
            }
        }
    }

    @Override
    public void onPartialResult(int result)
    {
        if (voiceEnabled)
        {
            // Only VOICE_ACTION_ANSWER answers and stops listening; other values are ignored.
            if (result == voiceDetector.VOICE_ACTION_ANSWER)
            {
                answerCall();
                voiceDetector.stop();
            }
        }
    }

    // Presses the headset hook on the telecom media session; falls back to the broadcast method without access.
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void answerCallModern()
    {
        try
        {
            MediaSessionManager mediaSessionManager = (MediaSessionManager)getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            // getActiveSessions needs notification-listener access for the named component;
            // without that access it throws SecurityException, which leads to the fallback.
            List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                    new ComponentName(getApplicationContext(), NotificationReceiverService.class));
            for (MediaController controller : controllers)
            {
                // Only the telecom service's session gets the key, and the loop stops at the first
                // match. If no such session is active, nothing is sent and there is no fallback.
                if ("com.android.server.telecom".equals(controller.getPackageName()))
                {
                    controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    break;
                }
            }
        }
        catch (SecurityException e)
        {
            answerCallLegacy();
        }
    }

    @Override
    public void onError(int error)
    {
        // A speech timeout or no match rebuilds the detector, but listening resumes only while
        // voice is enabled. A server error is only logged.
        if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH)
        {
            Log.d("Error: ", "" + error);
            voiceDetector.destroy();
            Log.d("Error: ", "Start again");
            if (voiceEnabled)
            {
                voiceDetector.start(getApplicationContext(), voiceCommands, voiceLanguage);
            }
        }
        if (error == SpeechRecognizer.ERROR_SERVER)
        {
            Log.d("Error: ", "This language do not support offline mode!");
        }
    }

    public void answerCallLegacy()
    {
        if ("HTC".equalsIgnoreCase(Build.MANUFACTURER))
        {
            audioManager.isWiredHeadsetOn();
        }

        if (headsetPlugged != 0)
        {
            broadcastHeadsetPlug(false);
        }

        // A press and a release of the headset hook go out as two ordered media-button broadcasts,
        // press first, which only holders of CALL_PRIVILEGED can receive.
        String receiverPermission = "android.permission.CALL_PRIVILEGED";
        Intent add = new Intent(Intent.ACTION_MEDIA_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        Intent release = new Intent(Intent.ACTION_MEDIA_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        sendOrderedBroadcast(add, receiverPermission);
        sendOrderedBroadcast(release, receiverPermission);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, so any attempt to bind to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    @SuppressLint("WrongConstant") @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate()
    {
        super.onCreate();
        Notification notification = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.content_foce_ground))
                .build();
        // Runs in the foreground under notification id 10, the same id OutgoingService uses.
        startForeground(10, notification);

        // Seeding all four slots with 1000 makes the smoothed value start far, so nothing is
        // answered until real near readings fill the window.
        proximityReading = 1000;
        proximityValue = 1000;
        proximityCache = 1000;
        proximityCache2 = 1000;
        proximityCache3 = 1000;

        originalRingerMode = 0;

        answerAttempts = 0;

        pressCount = 0;
        sensorEventCount = 0;
        headsetPlugged = 0;
        callStateTicks = 0;
        speakerTicks = 0;
        micTicks = 0;
        touchCount = 0;
        lightCount = 0;
        lowCount = 0;
        highCount = 0;
        stepCount = 0;

        accelX = 0;
        accelY = 0;
        accelZ = 0;
        accelMagnitude = 0;
        angleX = 0;
        angleY = 0;
        angleZ = 0;

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor != null) maxRange = (int)proximitySensor.getMaximumRange();
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Saved so that onDestroy can restore it.
        originalRingerMode = audioManager.getRingerMode();

        preferences = getApplicationContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);

        autoAnswerEnabled = preferences.getBoolean("check", true);
        keepSpeakerOff = preferences.getBoolean("check2", true);
        check3Enabled = preferences.getBoolean("check3", true);
        keepMicOn = preferences.getBoolean("check4", true);
        endCallEnabled = preferences.getBoolean("check5", true);
        voiceEnabled = preferences.getBoolean("check6", true);
        donated = preferences.getBoolean("donate", false);
        proximityThreshold = preferences.getInt("seekBarProSet", 1);
        // Higher seek-bar values give a smaller number: the default 2 gives 13, and 5 gives 10.
        shakeSensitivity = 15 - preferences.getInt("seekBarShakeSet", 2);
        voiceLanguage = preferences.getString("languagePreference2", "en-US");
        // Each command is lowercased once here, before being added to the list the detector
        // receives.
        voiceCommand1 = preferences.getString("editTextVoiceAction", "hello").toLowerCase();
        voiceCommand2 = preferences.getString("editTextVoiceAction2", "okay").toLowerCase();
        voiceCommand3 = preferences.getString("editTextVoiceAction3", "answer").toLowerCase();

        Log.d("voiLang: ", voiceLanguage);
        Log.d("voiCommand1: ", voiceCommand1);
        Log.d("voiCommand2: ", voiceCommand2);
        Log.d("voiCommand3: ", voiceCommand3);

        voiceCommands = new ArrayList();
        voiceCommands.add(voiceCommand1);
        voiceCommands.add(voiceCommand2);
        voiceCommands.add(voiceCommand3);

        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);
        shakeDetector.setSensitivity(shakeSensitivity);

        voiceDetector = new VoiceDetector(this);
        // Voice answering needs both check6 and donate; otherwise the detector is created but
        // never started.
        if (voiceEnabled && donated)
        {
            voiceDetector.start(getApplicationContext(), voiceCommands, voiceLanguage);
        }
    }

    @Override
    public void onDestroy()
    {
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(shakeDetector);
        // The detector was started only when voice and donate are both set.
        if (voiceEnabled && donated) voiceDetector.destroy();
        // Puts back the ringer mode captured in onCreate.
        audioManager.setRingerMode(originalRingerMode);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        Sensor sensor = event.sensor;

        if (sensor.getType() == Sensor.TYPE_PROXIMITY || sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            // Average of the last four proximity readings, one taken on every event of either
            // sensor, as the proximity sensor reports only when its reading changes.
            proximityCache3 = proximityCache2;
            proximityCache2 = proximityCache;
            proximityCache = proximityReading;
            // The cast truncates, so 4.9 becomes 4. On an accelerometer event the previous reading
            // stays in place and enters the window again.
            if (sensor.getType() == Sensor.TYPE_PROXIMITY)
            proximityReading = (int)event.values[0];
            // Integer division truncates. With threshold 1 and all slots at 1000, a first reading
            // of 0 gives 750, still far. Only after it has held for four events does it reach 0
            // and count as near.
            proximityValue = (proximityReading + proximityCache + proximityCache2 + proximityCache3) / 4;
        }

        // Uses the same tilt math as OutgoingService: angleZ near 180 means face down, for example
        // z = -9.5 against a magnitude of 9.8 gives about 166. A zero magnitude gives NaN, which
        // fails every angle comparison.
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
            accelMagnitude = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
            angleX = Math.round(Math.toDegrees(Math.acos(accelX / accelMagnitude)));
            angleZ = Math.round(Math.toDegrees(Math.acos(accelZ / accelMagnitude)));
        }

        // Fires on every event while the phone reads near, accelerometer events included;
        // answerCall's own guard keeps it to one attempt.
        if (autoAnswerEnabled && proximityValue < proximityThreshold)
        {
            answerCall();
        }

        // While far with no wired headset, the speaker goes on and the microphone is unmuted. The
        // isSpeakerphoneOn test stops this from repeating on each event.
        if (! keepSpeakerOff)
        {
            if (proximityValue >= proximityThreshold &&
            !audioManager.isSpeakerphoneOn() && ! audioManager.isWiredHeadsetOn())
            {
                Log.d("AutoAnswer", "SPEAKER ON");
                Log.d("AutoAnswer", "MICRO ON");
                audioManager.setSpeakerphoneOn(true);
                if (audioManager.isMicrophoneMute())
                {
                    audioManager.setMicrophoneMute(false);
                }
            }
        }
        // When near, a face-down tilt mutes the microphone and drops the speaker unless keepMicOn
        // is set; otherwise the speaker goes off when keepSpeakerOff is false. Near also triggers
        // answering above, so both can happen on the same event.
        if (proximityValue < proximityThreshold)
        {
            if (! keepMicOn && angleZ >= 160 && angleZ <= 180 && ! audioManager.isMicrophoneMute())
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
                if (!audioManager.isMicrophoneMute())
                {
                    audioManager.setMicrophoneMute(false);
                }
            }
        }
    }
}
