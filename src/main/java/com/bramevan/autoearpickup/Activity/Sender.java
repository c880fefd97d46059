/*
 * Click listener that asks speech recognizers for their language details by sending an ordered
 * broadcast from its Custom owner; a BroadCast built around this Sender receives the final result.
 */
package com.bramevan.autoearpickup.Activity;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

public class Sender implements View.OnClickListener
{
    final Custom owner;

    Sender(Custom custom)
    {
        owner = custom;
    }

    @Override
    public void onClick(View view)
    {
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);

        owner.sendOrderedBroadcast(
                detailsIntent, null, new BroadCast(this), null, Activity.RESULT_OK, null, null);
    }
}
