package com.bramevan.autoearpickup.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts OutgoingService, which switches speaker and mute and ends on a shake, for each new
 * outgoing call.
 */
public class OutgoingDetect extends BroadcastReceiver {
    public OutgoingDetect() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, OutgoingService.class));
    }
}
