/*
 * Stand-in for Firebase's FirebaseMessagingService, of an outside push service that is not
 * rebuilt: a service that is handed each push message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage message)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Null here; Firebase's service returns its own binder.
        return null;
    }
}
