/*
 * Keeps Custom's textView_pro showing the proximity bar's value in centimetres, for example
 * progress 3 shows "3 cm". Besides the bar's own callbacks, Custom calls onProgressChanged once by
 * hand after restoring the saved value.
 */
package com.bramevan.autoearpickup.Activity;

import android.widget.SeekBar;

/**
 * Shows Custom's proximity bar value in centimetres. The value is read from owner's bar, not from
 * the callback argument.
 */
public class ProximityBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Custom owner;

    ProximityBarListener(Custom custom)
    {
        owner = custom;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int pro = owner.seekBar_pro.getProgress();
        owner.textView_pro.setText( "" + pro + " cm" );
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
