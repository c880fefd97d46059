/*
 * Receives the supported-language list that comes back from the language-details request, shows it
 * as a dialog on Sender's owner activity and stores the tapped entry under languagePreference2 in
 * that activity's preferences. The list is read with getResultExtras, not from the intent's own
 * extras, so it has to have been set as a result by an earlier receiver of the request.
 */
package com.bramevan.autoearpickup.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.bramevan.autoearpickup.R;

import java.util.ArrayList;

/**
 * Receives the recognizers' language details that Sender asked for, lets the user pick one on
 * Custom and saves it as languagePreference2, the language that SmartAnswer listens in.
 */
public class BroadCast extends BroadcastReceiver
{
    /**
     * Used only to reach owner, the activity that the dialog is built on and whose preferences the
     * choice goes into.
     */
    final Sender sender;

    BroadCast(Sender sender)
    {
        this.sender = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // getResultExtras(true) gives an empty Bundle rather than null when no result was set, so
        // a missing list shows up here as a null list.
        final ArrayList<String> languages = getResultExtras(true)
                .getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
        // With nothing to choose from, no dialog opens at all.
        if (languages == null || languages.isEmpty())
        {
            return;
        }
        final Custom owner = sender.owner;
        new AlertDialog.Builder(owner)
                .setTitle(R.string.voice_language)
                .setItems(languages.toArray(new String[0]), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which is the tapped row's index, and the rows were built from this same
                        // list in its order, so tapping the second of ["en-US", "de-DE"] stores
                        // "de-DE"; apply saves without blocking the click.
                        owner.preferences.edit().putString("languagePreference2", languages.get(which)).apply();
                    }
                })
                .show();
    }
}
