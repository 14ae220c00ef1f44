/*
 * Counts how often from is called. Once there have been at least seven calls and three days have
 * passed since the first, it shows a rating dialog whose three choices write back to the app_rater
 * preferences. The counter and first-call time are saved before the check, so every call advances
 * them. They keep growing while the dialog is closed without a choice, so it shows again on the
 * next call. A stored never flag stops all of this.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Asks the user, with RateAppDialogBuilder, to rate the app in its store once it has been opened
 * often enough over a few days; "later" asks again after as many more, "no" never again.
 */
public class AppRater
{
    private static final int LAUNCHES = 7;
    /**
     * This is in milliseconds, not days: three days is 259,200,000 ms.
     */
    private static final long DAYS = 3 * 24 * 60 * 60 * 1000L;

    public static void from(final Activity activity, final String packageName)
    {
        final SharedPreferences preferences = activity.getSharedPreferences("app_rater", Activity.MODE_PRIVATE);
        if (preferences.getBoolean("never", false))
            return;
        long launches = preferences.getLong("launches", 0) + 1;
        // 0 means no call has been recorded yet, so the first call stamps the current time.
        long first = preferences.getLong("first", 0);
        if (first == 0)
            first = System.currentTimeMillis();
        preferences.edit().putLong("launches", launches).putLong("first", first).apply();
        // Both limits pass on the seventh or a later call made three days or more after the first.
        // A closing activity gets no dialog.
        if (launches < LAUNCHES || System.currentTimeMillis() - first < DAYS || activity.isFinishing())
            return;

        RateAppDialogBuilder builder = new RateAppDialogBuilder(activity);
        final AlertDialog dialog = builder.create();
        builder.txtRate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                preferences.edit().putBoolean("never", true).apply();
                try
                {
                    // The store app's own link is tried first. When no app handles it, the web
                    // page for the same package opens instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
                catch (ActivityNotFoundException e)
                {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                dialog.dismiss();
            }
        });
        builder.txtLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Restarts both counts, so the dialog needs another seven calls and another three
                // days before it appears.
                preferences.edit().putLong("launches", 0).putLong("first", System.currentTimeMillis()).apply();
                dialog.dismiss();
            }
        });
        builder.txtNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                preferences.edit().putBoolean("never", true).apply();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
