/*
 * Builds the settings screen from the private preferences file mySharedPreferences and writes it
 * back when the screen is left. onCreate finds every control, attaches the two bar listeners that
 * show their values as text, loads each control with its saved value or default, and hooks the
 * language, permissions and sensor-test buttons. onPause writes all controls in one edit, so
 * changes live only in the views until the screen pauses. The language choice takes a separate
 * path, through Sender and BroadCast, into the same file.
 */
package com.bramevan.autoearpickup.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramevan.autoearpickup.R;

/**
 * The settings screen and the app's start. It shows the settings that SmartAnswer and
 * OutgoingService read, with their defaults, and saves them when the screen is left.
 */
public class Custom extends AppCompatActivity
{
    /**
     * Opened in onCreate and used by BroadCast to write languagePreference2, a key that onPause
     * never writes, so a saved language is not overwritten when the screen pauses.
     */
    SharedPreferences preferences;
    SeekBar seekBar_pro;
    SeekBar seekBar_shake;
    TextView textView_pro;
    TextView textView_shake;
    CheckBox check;
    CheckBox check2;
    CheckBox check4;
    CheckBox check5;
    CheckBox check6;
    EditText editTextVoiceAction;
    EditText editTextVoiceAction2;
    EditText editTextVoiceAction3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        // The tests open this file with the same name and mode 0, the value of MODE_PRIVATE.
        preferences = getSharedPreferences("mySharedPreferences", MODE_PRIVATE);

        seekBar_pro = (SeekBar)findViewById(R.id.seekBar_pro);
        seekBar_shake = (SeekBar)findViewById(R.id.seekBar_shake);
        textView_pro = (TextView)findViewById(R.id.textView_pro);
        textView_shake = (TextView)findViewById(R.id.textView_shake);
        check = (CheckBox)findViewById(R.id.check);
        check2 = (CheckBox)findViewById(R.id.check2);
        check4 = (CheckBox)findViewById(R.id.check4);
        check5 = (CheckBox)findViewById(R.id.check5);
        check6 = (CheckBox)findViewById(R.id.check6);
        editTextVoiceAction = (EditText)findViewById(R.id.editTextVoiceAction);
        editTextVoiceAction2 = (EditText)findViewById(R.id.editTextVoiceAction2);
        editTextVoiceAction3 = (EditText)findViewById(R.id.editTextVoiceAction3);

        // The listeners are attached before the saved progress is restored, so a restored value
        // that differs from the bar's start already updates the label.
        ProximityBarListener proximityListener = new ProximityBarListener(this);
        ShakeBarListener shakeListener = new ShakeBarListener(this);
        seekBar_pro.setOnSeekBarChangeListener(proximityListener);
        seekBar_shake.setOnSeekBarChangeListener(shakeListener);
        // Defaults with nothing saved: the proximity bar is at 1, shown as "1 cm", and the shake
        // bar is at 2, shown as level "3".
        seekBar_pro.setProgress(preferences.getInt("seekBarProSet", 1));
        seekBar_shake.setProgress(preferences.getInt("seekBarShakeSet", 2));
        // setProgress reports no change when the saved value is the bar's start.
        proximityListener.onProgressChanged(seekBar_pro, seekBar_pro.getProgress(), false);
        shakeListener.onProgressChanged(seekBar_shake, seekBar_shake.getProgress(), false);

        // Every box defaults to checked, and the three voice commands default to "hello", "okay"
        // and "answer".
        check.setChecked(preferences.getBoolean("check", true));
        check2.setChecked(preferences.getBoolean("check2", true));
        check4.setChecked(preferences.getBoolean("check4", true));
        check5.setChecked(preferences.getBoolean("check5", true));
        check6.setChecked(preferences.getBoolean("check6", true));
        editTextVoiceAction.setText(preferences.getString("editTextVoiceAction", "hello"));
        editTextVoiceAction2.setText(preferences.getString("editTextVoiceAction2", "okay"));
        editTextVoiceAction3.setText(preferences.getString("editTextVoiceAction3", "answer"));

        // Sender is handed this activity; BroadCast later reaches the activity back through
        // sender.owner to build its dialog and save the language.
        findViewById(R.id.buttonLanguage).setOnClickListener(new Sender(this));
        findViewById(R.id.buttonPermissions).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(Custom.this, PermissionActivity.class));
            }
        });
        findViewById(R.id.buttonTestSensors).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(Custom.this, TestSensors.class));
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Every key here must match the one read in onCreate, or a saved value would never load.
        // Values are written even when unchanged, so after the first pause the file holds every
        // key and the defaults above no longer apply.
        preferences.edit()
                .putInt("seekBarProSet", seekBar_pro.getProgress())
                .putInt("seekBarShakeSet", seekBar_shake.getProgress())
                .putBoolean("check", check.isChecked())
                .putBoolean("check2", check2.isChecked())
                .putBoolean("check4", check4.isChecked())
                .putBoolean("check5", check5.isChecked())
                .putBoolean("check6", check6.isChecked())
                .putString("editTextVoiceAction", editTextVoiceAction.getText().toString())
                .putString("editTextVoiceAction2", editTextVoiceAction2.getText().toString())
                .putString("editTextVoiceAction3", editTextVoiceAction3.getText().toString())
                .apply();
    }
}
