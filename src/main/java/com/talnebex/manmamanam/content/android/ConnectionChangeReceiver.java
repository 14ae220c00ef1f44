/*
 * Handles connectivity broadcasts. It resizes the application's download threads on every
 * broadcast, but notifies observers and updates the application's connected state only when the
 * online state flips. The current network is logged in every case.
 */
package com.talnebex.manmamanam.content.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.logger.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Starts false, so a first broadcast while offline sends nothing, while a first broadcast
     * while online sends networkConnected.
     */
    public static boolean lastOnlineState = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = ApplicationContext.getNetworkInfo();
        boolean online = ApplicationContext.isNetworkOnline(networkInfo);

        //Application Context handles adjusting download threads.
        ApplicationContext.getInstance().adjustThreadCount(networkInfo);

        if (lastOnlineState != online) {
            lastOnlineState = online;
            if (online) {
                // networkInfo is passed on as is and may be null.
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.networkConnected, networkInfo);
                ApplicationContext.getInstance().setStateConnected(true);
            } else {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.networkDisconnected, networkInfo);
                ApplicationContext.getInstance().setStateConnected(false);
            }
        }

        if (networkInfo != null) {
            Log.i("NetworkState", networkInfo.toString());
        } else {
            Log.i("NetworkState", "No network.");
        }
    }
}
