/*
 * Sets ApplicationContext.isScreenOn from screen-on and screen-off broadcasts; any other action
 * leaves the flag as it was.
 */
package com.talnebex.manmamanam.content.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps ApplicationContext.isScreenOn up to date.
 */
public class ScreenReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
            ApplicationContext.isScreenOn = false;
        else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
            ApplicationContext.isScreenOn = true;
    }
}
