/*
 * Runs ApplicationContext.postInitApplication when the service is created and asks to be kept
 * running. The service cannot be bound.
 */
package com.talnebex.manmamanam.content.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service the application starts: it finishes the application's start-up
 * (postInitApplication) and stays running, so that push messages reach the app.
 */
public class NotificationsService extends Service
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        ApplicationContext.postInitApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after killing it. Recreation runs
        // onCreate, and so postInitApplication, again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
