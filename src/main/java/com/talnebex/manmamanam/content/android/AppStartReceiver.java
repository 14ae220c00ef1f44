/*
 * On any broadcast it receives, posts a task to the UI thread that starts the application's push
 * service.
 */
package com.talnebex.manmamanam.content.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppStartReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ApplicationContext.startPushService();
            }
        });

    }


}
