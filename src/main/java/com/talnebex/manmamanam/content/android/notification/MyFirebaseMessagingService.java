/*
 * Turns each incoming push data message into a system notification. NotificationUtils reads the
 * data under a fresh id, and tapping the notification opens IntentProcessingActivity with that
 * data and a from-notification flag.
 */
package com.talnebex.manmamanam.content.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.login.IntentProcessingActivity;
import com.talnebex.manmamanam.content.common.entity.NotificationData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows each push message as a notification whose tap hands its data to IntentProcessingActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String CHANNEL = "push";
    /**
     * Seeded with the current time in seconds so ids differ between process starts; each message
     * takes the next one.
     */
    private static final AtomicInteger ids = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        // Messages without a data payload are ignored.
        if (message.getData() == null || message.getData().isEmpty())
            return;
        NotificationUtils.NotificationDataPair pair = NotificationUtils.createNotificationData(message.getData(), ids.incrementAndGet());
        NotificationData data = pair.getNotificationData();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel; creating one that already exists changes
        // nothing, so this runs for every message.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(this, IntentProcessingActivity.class)
                .putExtra("FROM_NOTIFICATION", true)
                .putExtra("NOTIFICATION_DATA", data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code, so each notification gets its own
        // PendingIntent and FLAG_UPDATE_CURRENT cannot overwrite another notification's data.
        PendingIntent tap = PendingIntent.getActivity(this, pair.getId(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_media_play)
                .setContentTitle(data.title != null ? data.title : getString(R.string.app_name))
                .setContentText(data.alert)
                .setNumber(data.badge)
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(pair.getId(), builder.build());
    }
}
