/*
 * Stand-in for Crashlytics, an outside crash-report service that is not rebuilt: keys, the user
 * and log lines go to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics implements Fabric.Kit
{
    private static final String TAG = "Crashlytics";

    public static void setInt(String key, int value)
    {
        setString(key, String.valueOf(value));
    }

    public static void setLong(String key, long value)
    {
        setString(key, String.valueOf(value));
    }

    public static void setBool(String key, boolean value)
    {
        setString(key, String.valueOf(value));
    }

    public static void setDouble(String key, double value)
    {
        setString(key, String.valueOf(value));
    }

    public static void setFloat(String key, float value)
    {
        setString(key, String.valueOf(value));
    }

    public static void setString(String key, String value)
    {
        // This stub writes each key to the device log. Crashlytics instead keeps keys and sends
        // them with the next crash report.
        Log.d(TAG, key + "=" + value);
    }

    public static void setUserIdentifier(String identifier)
    {
        Log.d(TAG, "user=" + identifier);
    }

    public static void log(String message)
    {
        Log.d(TAG, message);
    }
}
