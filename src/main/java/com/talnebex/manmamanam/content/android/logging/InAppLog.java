/*
 * Sends app log messages and crash-report keys to Crashlytics. One instance is created when the
 * class is initialized, and its constructor registers a CallbackCenter observer for the log code.
 * Messages posted through CallbackCenter therefore reach Crashlytics.log the same way direct calls
 * to log do. The setKey overloads pass each typed value straight to the matching Crashlytics
 * setter.
 */
package com.talnebex.manmamanam.content.android.logging;

import com.crashlytics.android.Crashlytics;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;

public final class InAppLog {
    /**
     * Created during class initialization, so the observer is registered as soon as any static
     * method here is first called.
     */
    private static final InAppLog instance = new InAppLog();

    private InAppLog(){
        CallbackCenter.getInstance().registerObserver(CallbackCenter.log, new CallbackObserver() {
            @Override
            public void callback(int code, Object... args) {
                if(code == CallbackCenter.log){
                    // args[0] must be a String, or this cast throws ClassCastException inside the
                    // observer.
                    InAppLog.log((String) args[0]);
                }
            }
        });
    }

    public static void log(String msg) {
        instance.internalLog(msg);
    }

    public static void setKey(String key, int value) {
        Crashlytics.setInt(key, value);
    }

    public static void setKey(String key, long value) {
        Crashlytics.setLong(key, value);
    }

    public static void setKey(String key, boolean value) {
        Crashlytics.setBool(key, value);
    }

    public static void setKey(String key, double value) {
        Crashlytics.setDouble(key, value);
    }

    public static void setKey(String key, float value) {
        Crashlytics.setFloat(key, value);
    }

    public static void setKey(String key, String value) {
        Crashlytics.setString(key, value);
    }

    private void internalLog(String msg) {
        Crashlytics.log(msg);
    }
}
