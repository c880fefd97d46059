/*
 * Runs Custom under Robolectric against the real preferences file. The launch test seeds saved
 * values, opens the activity through the package's launch intent, prints the screen and checks
 * labels, boxes and both navigation buttons. The save test changes controls and pauses the
 * activity to check what onPause wrote. The language test plays the recognizer's part with its own
 * receiver and picks a language from BroadCast's dialog.
 */
package com.bramevan.autoearpickup.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bramevan.autoearpickup.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start and the settings screen. Run alone, the launch test prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class CustomTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("mySharedPreferences", 0);

    @Test
    public void launcherOpensTheSavedSettings()
    {
        // seekBarProSet 3 shows "3 cm". The shake bar has no saved value, so it falls back to 2
        // and shows level "3".
        settings.edit().putInt("seekBarProSet", 3).putBoolean("check5", false).putString("editTextVoiceAction", "hi").commit();
        // Going through the launch intent also checks that Custom is the activity the package
        // launches.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Custom custom = (Custom) Robolectric.buildActivity(Custom.class, launch).setup().get();
        print(custom.getWindow().getDecorView());

        assertEquals("3 cm", custom.textView_pro.getText().toString());
        assertEquals("3", custom.textView_shake.getText().toString());
        assertTrue(custom.check.isChecked());
        assertFalse(custom.check5.isChecked());
        assertEquals("hi", custom.editTextVoiceAction.getText().toString());
        custom.findViewById(R.id.buttonPermissions).performClick();
        assertEquals(PermissionActivity.class.getName(), shadowOf(custom).getNextStartedActivity().getComponent().getClassName());
        custom.findViewById(R.id.buttonTestSensors).performClick();
        assertEquals(TestSensors.class.getName(), shadowOf(custom).getNextStartedActivity().getComponent().getClassName());
    }

    private static void print(View view)
    {
        // Depth-first walk in layout order. CompoundButton is a TextView, so checkboxes get a
        // marker in front of their text; views that are neither groups nor text views print
        // nothing.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
        else if (view instanceof TextView)
        {
            String box = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(box + ((TextView) view).getText());
        }
    }

    @Test
    public void settingsShowAndAreSavedWhenLeft()
    {
        ActivityController<Custom> screen = Robolectric.buildActivity(Custom.class).setup();
        Custom custom = screen.get();
        // 4 and 0 differ from the restored 1 and 2, so the listeners fire and the labels update;
        // progress 0 shows level "1".
        custom.seekBar_pro.setProgress(4);
        custom.seekBar_shake.setProgress(0);
        assertEquals("4 cm", custom.textView_pro.getText().toString());
        assertEquals("1", custom.textView_shake.getText().toString());
        for (CompoundButton box : Arrays.asList(custom.check, custom.check2, custom.check4, custom.check5, custom.check6))
        {
            box.setChecked(false);
        }
        custom.editTextVoiceAction3.setText("pick up");
        // Pausing runs Custom.onPause, which writes everything below.
        screen.pause();

        assertEquals(4, settings.getInt("seekBarProSet", -1));
        assertEquals(0, settings.getInt("seekBarShakeSet", -1));
        for (String key : new String[] {"check", "check2", "check4", "check5", "check6"})
        {
            assertFalse(key, settings.getBoolean(key, true));
        }
        // An untouched field is still saved, holding the default text it was loaded with.
        assertEquals("hello", settings.getString("editTextVoiceAction", null));
        assertEquals("pick up", settings.getString("editTextVoiceAction3", null));
    }

    @Test
    public void pickedLanguageIsSaved()
    {
        Custom custom = Robolectric.buildActivity(Custom.class).setup().get();
        final ArrayList<String> languages = new ArrayList<>();
        // Answers the language-details request with result extras, as BroadCast expects. It holds
        // the list itself, so filling the list later changes the second answer without registering
        // again.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle details = new Bundle();
                details.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, languages);
                setResultExtras(details);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));

        custom.findViewById(R.id.buttonLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list makes BroadCast return before building a dialog.
        assertNull("no languages, nothing to pick", ShadowAlertDialog.getLatestAlertDialog());

        languages.addAll(Arrays.asList("en-US", "de-DE"));
        custom.findViewById(R.id.buttonLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second entry, "de-DE".
        shadowOf(dialog).clickOnItem(1);
        assertEquals("de-DE", settings.getString("languagePreference2", null));
    }
}
