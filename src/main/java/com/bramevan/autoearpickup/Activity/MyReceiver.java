/*
 * Reacts to phone-state broadcasts. When the state is ringing it starts SmartAnswer, and from
 * Lollipop on it also starts the notification listener. When the state is idle it stops both call
 * services and turns speakerphone and microphone mute off.
 */
package com.bramevan.autoearpickup.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver
{
    AudioManager audioManager;
    TelephonyManager telephonyManager;
    String lastState = null;

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Both checks read EXTRA_STATE, so any other state, such as offhook, changes nothing here.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                context.startService(new Intent(context, NotificationReceiverService.class));
            }
            context.startService(new Intent(context, SmartAnswer.class));
            Log.d("Smart Answer", "START");
        }

        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE))
        {
            context.stopService(new Intent(context, SmartAnswer.class));
            context.stopService(new Intent(context, OutgoingService.class));
            // Turns off any speaker or mute change the stopped services may have left on.
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMicrophoneMute(false);
        }
    }
}
