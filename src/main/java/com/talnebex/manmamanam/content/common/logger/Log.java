/*
 * Static facade over android.util.Log that every level method checks against one global switch, so
 * all logging can be turned off at once.
 */
package com.talnebex.manmamanam.content.common.logger;

/**
 * The application's log: forwards to android.util.Log while enabled.
 */
public class Log
{
    /**
     * Volatile, so a change made by setEnable on one thread is seen by loggers on every other
     * thread.
     */
    private static volatile boolean enable = true;

    public static void setEnable(boolean enable)
    {
        Log.enable = enable;
    }

    public static void d(String tag, String message)
    {
        if (enable)
            android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message)
    {
        if (enable)
            android.util.Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message)
    {
        if (enable)
            android.util.Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message)
    {
        if (enable)
            android.util.Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable)
    {
        if (enable)
            android.util.Log.e(tag, String.valueOf(message), throwable);
    }
}
