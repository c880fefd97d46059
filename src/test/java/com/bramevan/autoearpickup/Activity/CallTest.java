/*
 * Drives the call services under Robolectric. Phone-state and outgoing-call broadcasts go through
 * the manifest's receivers, while SmartAnswer and OutgoingService are also created directly and
 * fed fake proximity and accelerometer events. Answers are seen as media keys that TelecomSession
 * records in the static hookPresses list, or as broadcasts when RefusingSessions makes
 * getActiveSessions throw. Before each test, phone() adds both sensors and registers a controller
 * reporting the telecom package. Tests that loop over both services call sensorsOff so that
 * listeners from one round do not react to the next round's events.
 */
package com.bramevan.autoearpickup.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.bramevan.autoearpickup.stubs.ShadowTelephonyStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The call jobs, through the manifest's receivers and the services they start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallTest.TelecomSession.class)
public class CallTest
{
    /** The telecom media session: it takes the keys that the controllers send it. */
    @Implements(MediaController.class)
    public static class TelecomSession extends ShadowMediaController
    {
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent key)
        {
            // ArrayList.add always returns true, so every key dispatched to a controller reports
            // success and is kept in the order it was sent.
            return hookPresses.add(key);
        }
    }

    /** A media session manager that refuses the app its sessions. */
    @Implements(MediaSessionManager.class)
    public static class RefusingSessions extends ShadowMediaSessionManager
    {
        @Implementation
        protected List<MediaController> getActiveSessions(ComponentName listener)
        {
            // Used only by the test that names it in its own Config, which expects the service to
            // answer with media-button broadcasts instead.
            throw new SecurityException("not an enabled notification listener");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * The same file Custom writes; mode 0 is MODE_PRIVATE. Tests use commit so a value is stored
     * before the next service is created.
     */
    private final SharedPreferences settings = app.getSharedPreferences("mySharedPreferences", 0);
    /**
     * Static because Robolectric instantiates the shadow itself, so TelecomSession cannot reach a
     * test instance. phone() clears it before every test.
     */
    private static final List<KeyEvent> hookPresses = new ArrayList<>();
    private Sensor proximity;
    private Sensor accelerometer;

    @Before
    public void phone()
    {
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // near() sends 5, this maximum range, for far and 0 for near.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(sensors).addSensor(accelerometer);
        hookPresses.clear();
        MediaController telecom = new MediaController(app, new MediaSession(app, "telecom").getSessionToken());
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        // Keys that services dispatch to this controller end up in hookPresses through
        // TelecomSession.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(telecom);
    }

    private void sense(Sensor sensor, float... values)
    {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        // Idling the main looper runs whatever the listeners posted, so results can be checked
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the listening of the services that a test leaves running. */
    private void sensorsOff()
    {
        // Unregisters every listener still held by the shadow sensor manager, whichever service
        // registered it.
        shadowOf(sensors).getListeners().forEach(sensors::unregisterListener);
    }

    private void near(boolean near)
    {
        // Four identical readings, so any averaging over recent readings lands fully on the new
        // side. The ring test's messages show that one near reading is acted on only once it has
        // been held through later events.
        for (int i = 0; i < 4; i++)
        {
            sense(proximity, near ? 0 : 5);
        }
    }

    private void phoneState(String state)
    {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Robolectric delivers to manifest-declared receivers only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ring()
    {
        // Sets the call state without a broadcast, so services created afterwards see a ringing
        // phone while no receiver starts anything.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void ringingStartsTheServicesAndTheEarAnswersOnce()
    {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(NotificationReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // getNextStartedService returns starts in order: the notification service first, then
        // SmartAnswer.
        assertEquals(SmartAnswer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ring();
        Robolectric.setupService(SmartAnswer.class);
        sense(proximity, 0);
        for (int i = 0; i < 2; i++)
        {
            // Events at rest, about 9.8 in length, stay under the shake threshold; two of them
            // after the near reading are not yet enough to answer.
            sense(accelerometer, 0, 0, 9.8f);
        }
        assertTrue("the average is still far", hookPresses.isEmpty());
        sense(accelerometer, 0, 0, 9.8f);
        // The third event after the near reading answers with a single headset-hook key.
        assertEquals("one near reading, held", 1, hookPresses.size());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, hookPresses.get(0).getKeyCode());

        settings.edit().putBoolean("check", false).commit();
        Robolectric.setupService(SmartAnswer.class);
        near(false);
        near(true);
        // The new service has check off and does not answer. The first service, still listening,
        // has already made its one attempt, so the count stays at 1.
        assertEquals("one attempt per service, none with check off", 1, hookPresses.size());
    }

    @Test
    @Config(shadows = RefusingSessions.class)
    public void refusedSessionsAnswerByMediaButtonBroadcasts()
    {
        ring();
        Robolectric.setupService(SmartAnswer.class);
        near(true);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Two broadcasts, checked below as the key going down and then up.
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++)
        {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
        }
    }

    @Test
    public void voiceAnswersOnlyWhenPaid()
    {
        ring();
        Robolectric.setupService(SmartAnswer.class);
        // Without the donate flag no speech recognizer is ever created.
        assertNull("unpaid: nothing listens", ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // An empty first command, with de-DE as the language that should reach the recognizer
        // intent.
        settings.edit().putBoolean("donate", true).putString("editTextVoiceAction", "")
                .putString("languagePreference2", "de-DE").commit();
        // Built through a controller so the test can destroy this service at the end.
        ServiceController<SmartAnswer> paid = Robolectric.buildService(SmartAnswer.class).create();
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("de-DE", shadowOf(listening).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));

        // "goodbye" matches neither the empty command nor the default "okay" and "answer", so an
        // empty command matches nothing rather than everything.
        shadowOf(listening).triggerOnPartialResults(heard("goodbye", "goodbye"));
        assertTrue("an empty command or other words match nothing", hookPresses.isEmpty());
        shadowOf(listening).triggerOnResults(heard("goodbye", null));
        SpeechRecognizer again = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A final result with no match makes the service create a new recognizer.
        assertNotSame("a final result with no match listens again", listening, again);

        for (int error : new int[] {SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH})
        {
            shadowOf(again).triggerOnError(error);
            assertTrue(shadowOf(again).isDestroyed());
            // Java evaluates the arguments left to right, so the old recognizer is passed before
            // the assignment fetches the new one.
            assertNotSame(again, again = ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        }

        // "Okay then" matches the default "okay" despite the capital and the extra word.
        shadowOf(again).triggerOnPartialResults(heard("Okay then", null));
        assertEquals(1, hookPresses.size());
        paid.destroy();
        // Destroying the service also destroys its current recognizer.
        assertTrue(shadowOf(again).isDestroyed());
    }

    private static Bundle heard(String words, String unstable)
    {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        if (unstable != null)
        {
            // Added only when unstable text is given; the recognized words always go under
            // RESULTS_RECOGNITION.
            results.putStringArrayList("android.speech.extra.UNSTABLE_TEXT", new ArrayList<>(Arrays.asList(unstable)));
        }
        return results;
    }

    @Test
    public void speakerAwayAndMuteFaceDownInBothServices()
    {
        // Both services must behave the same. Settings are cleared each round so the first half
        // runs on defaults.
        for (Class<? extends Service> type : Arrays.asList(SmartAnswer.class, OutgoingService.class))
        {
            settings.edit().clear().commit();
            ServiceController<? extends Service> defaults = Robolectric.buildService(type).create();
            near(false);
            sense(accelerometer, 0, 0, -9.8f);
            near(true);
            // With every box at its default true, going far, face down and then near changes
            // neither the speaker nor the mute.
            assertFalse(audio.isSpeakerphoneOn() || audio.isMicrophoneMute());
            defaults.destroy();

            // With check2 and check4 off, the speaker and mute features act in this service.
            settings.edit().putBoolean("check2", false).putBoolean("check4", false).commit();
            Robolectric.setupService(type);
            audio.setWiredHeadsetOn(true);
            near(false);
            assertFalse("a wired headset keeps the speaker off", audio.isSpeakerphoneOn());
            audio.setWiredHeadsetOn(false);
            near(false);
            assertTrue(type + " speaker", audio.isSpeakerphoneOn());
            // z at -9.8 puts gravity on the screen side, which reads as face down; near while face
            // down mutes. Face up at 9.8 and far turns the speaker on and unmutes.
            sense(accelerometer, 0, 0, -9.8f);
            near(true);
            assertTrue(type + " mute", audio.isMicrophoneMute());
            sense(accelerometer, 0, 0, 9.8f);
            near(false);
            assertTrue(type + " speaker on, unmuted", audio.isSpeakerphoneOn() && !audio.isMicrophoneMute());
            near(true);
            assertFalse(type + " speaker off at the ear", audio.isSpeakerphoneOn());
            // setupService leaves this round's service listening, so it is stopped before the
            // other service's round.
            sensorsOff();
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
            // {20, 0, 9.8} has length about 22.3, well above the default threshold of 13, so only
            // check5 and the ear decide.
            sense(accelerometer, 20, 0, 9.8f);
            settings.edit().putBoolean("check5", true).commit();
            Robolectric.setupService(type);
            near(true);
            sense(accelerometer, 20, 0, 9.8f);
            // Both this round's services are still listening: the one with check5 off ignored the
            // far shake, and the new one ignores a shake at the ear.
            assertEquals("check5 off or at the ear: the call stays", 0, ShadowTelephonyStandIn.endedCalls);
            near(false);
            sense(accelerometer, 20, 0, 9.8f);
            assertEquals(type + " ends the call", 1, ShadowTelephonyStandIn.endedCalls);
            // The counter is static and outlives the round, so it is reset before the other
            // service is checked.
            ShadowTelephonyStandIn.endedCalls = 0;
            sensorsOff();
        }
    }

    @Test
    public void outgoingCallStartsItsService()
    {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        shadowOf(Looper.getMainLooper()).idle();
        // The outgoing-call broadcast starts only OutgoingService through its receiver.
        assertEquals(OutgoingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void callOverStopsServicesAndRestoresAudio()
    {
        for (Class<? extends Service> type : Arrays.asList(SmartAnswer.class, OutgoingService.class))
        {
            audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            service.destroy();
            // The ringer mode seen at creation, vibrate here, comes back on destroy even after it
            // was changed during the call.
            assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
            assertTrue(type + " stops listening", shadowOf(sensors).getListeners().isEmpty());
        }
        audio.setSpeakerphoneOn(true);
        audio.setMicrophoneMute(true);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(SmartAnswer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OutgoingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The idle broadcast stops both services in that order and turns the speaker and the mute
        // off.
        assertFalse(audio.isSpeakerphoneOn() || audio.isMicrophoneMute());
    }
}
