package com.bramevan.autoearpickup.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver has no behaviour; every broadcast it gets is ignored.
 */
public class OutgoingDetect extends BroadcastReceiver {
    public OutgoingDetect() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
