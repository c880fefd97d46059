/*
 * Keeps Custom's textView_shake showing the shake bar's level. It reads owner.seekBar_shake rather
 * than its arguments, and Custom calls it once by hand after restoring the saved progress, so the
 * default progress 2 shows "3".
 */
package com.bramevan.autoearpickup.Activity;

import android.widget.SeekBar;

/**
 * Shows Custom's shake bar level as a number.
 */
public class ShakeBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Custom owner;

    ShakeBarListener(Custom custom)
    {
        owner = custom;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The displayed level is one-based: progress 0 shows "1".
        int level = owner.seekBar_shake.getProgress() + 1;
        owner.textView_shake.setText("" + level);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
