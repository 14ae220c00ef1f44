/*
 * Hosts the main screen. On a fresh start it overlays a splash fragment on root_container, places
 * a HomeFragment in root_layout, handles deep-link extras from the launching intent and logs the
 * network state. The splash is removed by splashTimeoutRunnable, posted on
 * ApplicationContext.applicationHandler 2000 ms after creation. onPause cancels that post and
 * onResume restarts the full wait; splashIsRunning and splashPaused record which of these states
 * applies. When the timeout fires and the intro preference is not set, an IntroFragment is loaded
 * too. Intents that arrive later through onNewIntent go through the same processIntent path.
 */
package com.talnebex.dootak.content;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.dootak.content.intro.IntroFragment;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.module.login.SplashScreen;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.soroushmehr.GhadamBeGhadam.R;

import java.util.List;

public class GhadamBeGhadamActivity extends StandardActivity {

    private HomeFragment homeFragment;
    private SplashScreen splash;
    private boolean splashIsRunning;
    /**
     * Runs once per splash on the application handler. It reads PREF_PASSED_INTRO as a string
     * defaulting to "false" and parses it with Boolean.parseBoolean, so any stored value other
     * than a case-insensitive "true" shows the intro.
     */
    private Runnable splashTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            String prefPassedIntro = "PREF_PASSED_INTRO";
            boolean passedIntro = Boolean.parseBoolean(ApplicationContext.getInstance().getFromPreferences(prefPassedIntro, String.valueOf(false), false));
            if (!passedIntro) {
                final IntroFragment intro = new IntroFragment();
                // Fragment changes are posted rather than done inline, so they run as later
                // handler messages, with the intro load queued before the splash removal.
                ApplicationContext.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationContext.getInstance().loadFragment(GhadamBeGhadamActivity.this, intro, R.id.root_container, false, R.anim.fade_out, 0);
                    }
                });
            }
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any Throwable from removing the splash is swallowed, so the rest of the
                    // timeout work still completes.
                    try {
                        ApplicationContext.getInstance().removeFragment(GhadamBeGhadamActivity.this, splash, R.anim.splash_out, 0);
                    } catch (Throwable t) {

                    }
                }
            });
            // The flag is cleared as soon as the work is queued, before the posted removal has
            // run. From then on, pause, resume, destroy and back no longer touch the timeout.
            splashIsRunning = false;
        }
    };
    private boolean splashPaused = false;

    /**
     * Reads deep-link extras and acts on at most one branch. A NavigateType of invoice (in any
     * case) shows a payment result dialog; otherwise a NOTIFICATION_TYPE of doAction dispatches a
     * serialized ClickAction. A null intent or one without extras is ignored.
     */
    private static void processIntent(final Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;

        Log.i("GhadamBeGhadamActivity", "process intent");

        if ("invoice".equalsIgnoreCase(intent.getExtras().getString("NavigateType"))) {
            Log.i("GhadamBeGhadamActivity", "DeepLink Path Invoice");

            // Bundle.getLong returns 0 when the key is absent, so an invoice intent without
            // resCode takes the success path.
            final long resCode = intent.getExtras().getLong("resCode");
            final String invoiceKey = intent.getExtras().getString("invoiceKey");
            String s;
            Drawable d;
            // Only resCode 0 counts as success. It builds a message containing invoiceKey, with
            // digits converted by Utils.persianNumbers (String.valueOf turns a null key into the
            // text "null"), and notifies observers of refreshAcademyTab. Any other code, such as 1
            // or -1, shows the fixed failure text with a danger icon.
            if (resCode == 0) {
                Log.i("GhadamBeGhadamActivity", "DeepLink Path Invoice success");
                s = "پرداخت فاکتور " + Utils.persianNumbers(String.valueOf(invoiceKey)) + " با موفقیت انجام شد.";
                d = ContextCompat.getDrawable(context, R.drawable.ic_subscribed_blue_36dp);
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.refreshAcademyTab);
            } else {
                Log.i("GhadamBeGhadamActivity", "DeepLink Path Invoice failed");
                s = "پرداخت فاکتور موفق نبود.";
                d = ContextCompat.getDrawable(context, R.drawable.ic_danger_red_24dp);
            }

            final String finalS = s;
            final Drawable finalD = d;
            // The dialog is shown from a posted runnable. The message and icon are copied into
            // final locals so the anonymous class can capture them.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(com.lid.lib.R.string.app_name))
                            .setMessage(finalS)
                            .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(finalD)
                            .show();
                }
            });
        } else if ("doAction".equalsIgnoreCase(intent.getExtras().getString("NOTIFICATION_TYPE"))) {
            Log.i("GhadamBeGhadamActivity", "DeepLink DoAction");

            // A missing KEY_ACTION_TYPE extra yields null, and then nothing is dispatched.
            ClickAction clickAction = (ClickAction) intent.getExtras().getSerializable("KEY_ACTION_TYPE");
            if (clickAction != null) {
                ActionPerformer.dispatchAction(context, clickAction, new Bundle());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A new SplashScreen is created every time, but it is attached only when
        // savedInstanceState is null, that is, on a first launch rather than a recreation.
        splash = new SplashScreen();
        if (savedInstanceState == null) {
            splashIsRunning = true;
            ApplicationContext.getInstance().loadFragment(this, splash, R.id.root_container, false, R.anim.fade_out, 0);
        } else {
            splashIsRunning = false;
        }

        // After a recreation the fragment manager returns the restored fragments. Reusing them
        // keeps a second HomeFragment from being added, and a restored splash marks the splash as
        // still running so its timeout is scheduled again.
        List<Fragment> savedFragments = getSupportFragmentManager().getFragments();
        if (savedFragments != null) {
            for (Fragment fragment : savedFragments) {
                if (fragment instanceof HomeFragment) {
                    homeFragment = ((HomeFragment) fragment);
                } else if (fragment instanceof SplashScreen) {
                    splash = (SplashScreen) fragment;
                    splashIsRunning = true;
                }
            }
        }
        // HomeFragment goes into root_layout while the splash and intro go into root_container, so
        // the home screen is built underneath while the splash shows.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            loadFragment(this, homeFragment, R.id.root_layout, false, 0, 0);
        }

        Intent intent = getIntent();
        processIntent(this, intent);

        // The timeout is scheduled only while a splash is attached. On a recreation without a
        // restored splash, nothing is posted.
        if (splashIsRunning) {
            ApplicationContext.applicationHandler.postDelayed(splashTimeoutRunnable, 2000);
        }

        logNetworkState();
    }

    /**
     * The network lookup and its log line run in doInBackground of a CAsyncTask; the task returns
     * no result.
     */
    protected void logNetworkState() {
        new CAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                NetworkInfo networkInfo = ApplicationContext.getNetworkInfo();

                if (networkInfo != null) {
                    Log.i("NetworkState", networkInfo.toString());
                } else {
                    Log.i("NetworkState", "No network.");
                }

                return null;
            }
        }.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A later intent goes through the same processIntent handling as the launch intent, before
        // the superclass sees it.
        processIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing cancels the pending timeout and records the pause so onResume knows to restart
        // it. The elapsed time is not kept, so resuming waits the full 2000 ms again.
        if (splashIsRunning) {
            splashPaused = true;
            ApplicationContext.applicationHandler.removeCallbacks(splashTimeoutRunnable);
        }
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();

        if (splashIsRunning && splashPaused) {
            splashPaused = false;
            ApplicationContext.applicationHandler.postDelayed(splashTimeoutRunnable, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's observers from CallbackCenter and cancels a pending splash
        // timeout so it does not run after destruction.
        CallbackCenter.getInstance().unregisterAll(this);

        if (splashIsRunning) {
            splashIsRunning = false;
            ApplicationContext.applicationHandler.removeCallbacks(splashTimeoutRunnable);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back during the splash cancels the pending timeout. The back press then goes to
        // homeFragment, and the activity's default back handling runs only when homeFragment
        // returns false.
        if (splashIsRunning) {
            ApplicationContext.applicationHandler.removeCallbacks(splashTimeoutRunnable);
        }

        if (!homeFragment.onBackPressed()) {
            super.onBackPressed();
        }


    }
}
