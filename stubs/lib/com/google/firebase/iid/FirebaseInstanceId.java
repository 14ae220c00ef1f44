/*
 * Stand-in for Firebase Instance ID, an outside push service that is not rebuilt: one token for
 * the installation, kept in the app's preferences until deleteInstanceId.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId
{
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance()
    {
        return instance;
    }

    private static SharedPreferences preferences()
    {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
    }

    public synchronized String getToken()
    {
        String token = preferences().getString("token", null);
        if (token == null)
        {
            // This stub makes a random UUID at once. Firebase gets its token from its servers and
            // can return null until one is available.
            token = UUID.randomUUID().toString();
            preferences().edit().putString("token", token).commit();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException
    {
        preferences().edit().remove("token").commit();
    }
}
