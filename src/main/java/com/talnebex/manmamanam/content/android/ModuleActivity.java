/*
 * Provides a base activity that inflates a shared module layout and wires up three pieces of it: a
 * mini audio player bar, a toolbar with bookmark and search actions, and a banner shown when the
 * server cannot be reached. The activity keeps them in step with events from CallbackCenter. While
 * resumed it observes network and media keys, and onPause drops every registration. Network checks
 * run through HostAvailabilityTask, which broadcasts connectedToServer or unableToConnect;
 * callback turns these into setNetworkState calls posted on the application handler. Version
 * checking is static: VersionCheckerTask fetches server metadata in the background and caches it
 * in preferences, or falls back to the cached values when the fetch yields nothing.
 * processServerMetaData then picks a mandatory update dialog, an optional one, or an up-to-date
 * notice.
 */
package com.talnebex.manmamanam.content.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.animation.RotateAnimationSet;
import com.talnebex.manmamanam.content.android.module.content.ContentBookmarkedFragment;
import com.talnebex.manmamanam.content.android.module.content.ContentItemViewPagerActivity;
import com.talnebex.manmamanam.content.android.module.content.MediaPlayerController;
import com.talnebex.manmamanam.content.android.module.content.SearchActivity;
import com.talnebex.manmamanam.content.common.ServerMetaData;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.service.LoginService;

/**
 * onCreate inflates rootView without a parent and never calls setContentView itself, so placing
 * rootView on screen is left to whatever extends this class.
 */
public abstract class ModuleActivity extends StandardActivity implements CallbackObserver {
    protected View rootView;
    protected ApplicationContext app;
    private View networkStateLayout;
    /**
     * Starts as CONNECTED so the first HostAvailabilityTask does not switch the banner to
     * CONNECTING before any failure has been reported.
     */
    private NetworkStateType networkState = NetworkStateType.CONNECTED;
    protected View mainContent;
    private ImageView unableToConnectBtn;

    /**
     * Holds the rotation started by the retry button so stopAnimation can cancel it; it stays null
     * until the button is first tapped.
     */
    private AnimationSet animSet;

    protected ViewGroup audioBar;
    protected ImageView playPauseAudioBtn, stopAudioBtn;
    protected TextView audioNameTxt;

    protected View toolbar;
    protected ImageView bookmarkActionBtn;
    protected ImageView searchActionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext; any other
        // application class fails here with ClassCastException.
        app = (ApplicationContext) getApplicationContext();
        rootView = getLayoutInflater().inflate(R.layout.activity_module, null);
        // mainContent is the same view as rootView, so every findViewById below searches the one
        // inflated tree.
        mainContent = rootView;
        networkStateLayout = rootView.findViewById(R.id.unableToConnectLayout);

        audioBar = (ViewGroup) mainContent.findViewById(R.id.audioBar);
        playPauseAudioBtn = (ImageView) mainContent.findViewById(R.id.playPauseAudioBtn);
        stopAudioBtn = (ImageView) mainContent.findViewById(R.id.stopAudioBtn);
        audioNameTxt = (TextView) mainContent.findViewById(R.id.audioNameTxt);
        // Tapping the track name opens the detail pager for the playing item; it does nothing when
        // nothing is loaded or the loaded media has no Content attached.
        audioNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerController.PlayableMedia currentPlayingMedia = MediaPlayerController.getInstance().currentPlayingMedia;
                if (currentPlayingMedia != null && currentPlayingMedia.content != null) {
                    Intent intent = new Intent(ModuleActivity.this, ContentItemViewPagerActivity.class);
                    // Both the post id and the whole Content object are passed, so the pager
                    // receives the item to open as well as its data.
                    intent.putExtra("CONTENT_TO_SHOW", currentPlayingMedia.content.PostId);
                    intent.putExtra("BASE_CONTENT_TO_SHOW", currentPlayingMedia.content);
                    startActivityForResult(intent, 50);
                }
            }
        });
        playPauseAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerController.PlayableMedia currentPlayingMedia = MediaPlayerController.getInstance().currentPlayingMedia;
                // Toggles playback and then broadcasts the matching key; this activity receives it
                // through callback and redraws the bar 300 ms later.
                if (currentPlayingMedia != null) {
                    if (currentPlayingMedia.isPlaying()) {
                        MediaPlayerController.getInstance().pause(currentPlayingMedia.media);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.mediaDidPaused, currentPlayingMedia.media);
                    } else {
                        MediaPlayerController.getInstance().play(currentPlayingMedia.media);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.mediaDidPlayed, currentPlayingMedia.media);
                    }
                }
            }
        });
        stopAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerController.PlayableMedia currentPlayingMedia = MediaPlayerController.getInstance().currentPlayingMedia;
                if (currentPlayingMedia != null) {
                    MediaPlayerController.getInstance().stop(currentPlayingMedia.media);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.mediaDidStop, currentPlayingMedia.media);
                }
                // The bar is hidden even when nothing was playing, so a tap always clears it.
                audioBar.setVisibility(View.GONE);
            }
        });

        toolbar = mainContent.findViewById(R.id.toolbar);
        bookmarkActionBtn = (ImageView)toolbar.findViewById(R.id.bookmarkActionBtn);
        bookmarkActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentBookmarkedFragment fragment = new ContentBookmarkedFragment();
                // Shows the bookmarks fragment in R.id.root_layout through the inherited
                // loadFragment, passing four transition animations for entering and popping.
                loadFragment(ModuleActivity.this, fragment, R.id.root_layout, true,
                        R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            }
        });
        searchActionBtn = (ImageView)toolbar.findViewById(R.id.searchActionBtn);
        searchActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ModuleActivity.this, SearchActivity.class);
                startActivity(myIntent);
                // overridePendingTransition is called right after startActivity so the fade
                // applies to this launch.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });


        unableToConnectBtn = (ImageView) mainContent.findViewById(R.id.unableToConnectBtn);
        unableToConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button spins its icon and starts a fresh host check;
                // HostAvailabilityTask stops the spin when it finishes or is cancelled.
                startAnimation();
                updateNetworkState();
            }
        });
    }

    /**
     * Each call builds and runs a new task. With forceCheck true, a blocking progress dialog
     * appears, the ignored-version preference is bypassed, and an up-to-date notice is shown when
     * no update exists.
     */
    public static void checkAppVersion(boolean forceCheck,Activity activity) {
        VersionCheckerTask versionCheckerTask = new VersionCheckerTask(forceCheck , activity);
        versionCheckerTask.execute();
    }

    public static class VersionCheckerTask extends CAsyncTask<Void, Void, ServerMetaData> {


        private boolean forceCheck;
        private Activity activity;
        ProgressDialog progressDialog;

        public VersionCheckerTask(boolean forceCheck, Activity activity) {
            this.forceCheck = forceCheck;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (forceCheck) {
                if(progressDialog==null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("لطفا شکیبا باشید ...");
                    progressDialog.show();
                    // The dialog cannot be dismissed by the user, so it stays until onPostExecute
                    // dismisses it.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                }
            }
        }

        @Override
        protected ServerMetaData doInBackground(Void... params) {
            // Runs on the worker thread; a null result from getServerMetaData sends onPostExecute
            // to the cached-values branch.
            LoginService loginService = ApplicationContext.getInstance().getService(LoginService.class);
            ServerMetaData serverMetaData = loginService.getServerMetaData();
            return serverMetaData;
        }

        @Override
        protected void onPostExecute(ServerMetaData serverMetaData) {
            try {
                // Dismissing first means the dialog goes away even when the processing below
                // throws.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (serverMetaData != null && serverMetaData.VersionControl != null) {
                    // The current version, least supported version and update URL are cached under
                    // fixed keys so a later offline check can rebuild the same metadata.
                    ApplicationContext.getInstance().saveInPreferences("PREF_VERSION_LAST_UPDATE_REQUESTED", String.valueOf(serverMetaData.VersionControl.CurrentAndroidVersion), false);
                    ApplicationContext.getInstance().saveInPreferences("PREF_VERSION_LEAST_SUPPORTED", String.valueOf(serverMetaData.VersionControl.LeastSupportedAndroidVersion), false);
                    ApplicationContext.getInstance().saveInPreferences("PREF_VERSION_UPDATE_URL", String.valueOf(serverMetaData.VersionControl.Update.Android), false);
                    ModuleActivity.processServerMetaData(activity, serverMetaData, forceCheck);
                } else {
                    // Offline fallback: metadata is rebuilt from the three cached preferences, and
                    // only when all three exist; if any is missing, no dialog is shown at all.
                    String curVersionStr = ApplicationContext.getInstance().getFromPreferences("PREF_VERSION_LAST_UPDATE_REQUESTED", null, false);
                    String leastVersionStr = ApplicationContext.getInstance().getFromPreferences("PREF_VERSION_LEAST_SUPPORTED", null, false);
                    String updateUrl = ApplicationContext.getInstance().getFromPreferences("PREF_VERSION_UPDATE_URL", null, false);
                    if (curVersionStr != null && leastVersionStr != null && updateUrl != null) {
                        // A malformed cached number makes Long.valueOf throw
                        // NumberFormatException, which the catch below swallows, so no dialog
                        // appears.
                        long curVer = Long.valueOf(curVersionStr);
                        long leastVer = Long.valueOf(leastVersionStr);
                        ServerMetaData local = new ServerMetaData();
                        local.VersionControl = new ServerMetaData.VersionControl();
                        local.VersionControl.CurrentAndroidVersion = curVer;
                        local.VersionControl.LeastSupportedAndroidVersion = leastVer;
                        local.VersionControl.Update = new ServerMetaData.Update();
                        local.VersionControl.Update.Android = updateUrl;
                        ModuleActivity.processServerMetaData(activity,local, forceCheck);
                    }

                }
            } catch (Exception ex) {
                // Any exception thrown while caching or deciding, including from
                // processServerMetaData, is only printed, and the check ends without any dialog.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Compares the server's version codes with the installed one in order. Example, installed 10:
     * least supported 12 gives the mandatory dialog; least 8 with current 11 gives the optional
     * dialog; current 10 gives a notice only when forceCheck is true.
     */
    private static void processServerMetaData(final Activity activity, final ServerMetaData serverMetaData, boolean forceCheck) {
        if (serverMetaData.VersionControl.LeastSupportedAndroidVersion > ApplicationContext.getInstance().getVersionCode()) {
            // The mandatory dialog cannot be cancelled, and both of its buttons end the app, so an
            // unsupported version cannot keep running.
            new AlertDialog.Builder(activity)
                    .setTitle("نیاز به بروز رسانی")
                    .setCancelable(false)
                    .setMessage("نسخه برنامه شما قدیمی است و دیگر پشتیبانی نمی گردد. لطفا نسخه جدید را نصب نمائید.")
                    .setPositiveButton("بروز رسانی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The server's URL is tried first, then the app_download_url string
                            // resource if no activity resolves it; finishAffinity runs either way,
                            // even when neither intent could be opened.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverMetaData.VersionControl.Update.Android));
                            if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(browserIntent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_download_url)));
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivity(intent);
                                }
                            }
                            ActivityCompat.finishAffinity(activity);
                        }
                    })
                    .setNegativeButton("خروج از برنامه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finishAffinity is used from API 16; on older versions the activity
                            // is finished and the process is exited with System.exit.
                            if (Build.VERSION.SDK_INT >= 16)
                                activity.finishAffinity();
                            else {
                                activity.finish();
                                System.exit(0);
                            }
                        }
                    })
                    .setIcon(R.drawable.ic_danger_sign_48dp)
                    .show();
        } else if (serverMetaData.VersionControl.CurrentAndroidVersion > ApplicationContext.getInstance().getVersionCode()) {
            // On automatic checks, a version the user already answered is skipped. Example: ignore
            // value 11 and server current 11 returns at once, while server current 12 shows the
            // dialog. forceCheck skips this test.
            String ignoreVerStr = ApplicationContext.getInstance().getFromPreferences("PREF_VERSION_CURRENT_IGNORE", null, false);
            if (!forceCheck && ignoreVerStr != null) {
                long ignoreVer = Long.valueOf(ignoreVerStr);
                if (serverMetaData.VersionControl.CurrentAndroidVersion <= ignoreVer)
                    return;
            }

            // Records the version being offered before the dialog is shown.
            ApplicationContext.getInstance().saveInPreferences("PREF_VERSION_LAST_UPDATE_REQUESTED", String.valueOf(serverMetaData.VersionControl.CurrentAndroidVersion), false);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.app_name))
                    .setMessage("نسخه جدید برنامه آماده و قابل دریافت می باشد. لطفا بروز رسانی نمایید.")
                    .setPositiveButton("بروز رسانی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing update, choosing the negative button or cancelling the
                            // dialog all store the offered version as ignored, so automatic checks
                            // do not prompt again for it.
                            ApplicationContext.getInstance().saveInPreferences("PREF_VERSION_CURRENT_IGNORE", String.valueOf(serverMetaData.VersionControl.CurrentAndroidVersion), false);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverMetaData.VersionControl.Update.Android));
                            if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(browserIntent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_download_url)));
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    })
                    .setNegativeButton("بی خیال", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ApplicationContext.getInstance().saveInPreferences("PREF_VERSION_CURRENT_IGNORE", String.valueOf(serverMetaData.VersionControl.CurrentAndroidVersion), false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ApplicationContext.getInstance().saveInPreferences("PREF_VERSION_CURRENT_IGNORE", String.valueOf(serverMetaData.VersionControl.CurrentAndroidVersion), false);
                        }
                    })
                    .setIcon(R.drawable.ic_warning_sign_48dp)
                    .show();
        } else if (forceCheck) {
            // Reached only when the installed version is at least the current one; the notice is
            // shown only on a forced check.
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.app_name))
                    .setMessage("خوشبختانه نسخه برنامه شما بروز است.")
                    .setPositiveButton("خب", null)
                    .setIcon(R.drawable.ic_info_24dp)
                    .show();
        }
    }

    @Override
    public void callback(int key, Object... params) {
        // super.callback runs first, so any handling in StandardActivity still happens for every
        // key.
        super.callback(key, params);
        if (key == CallbackCenter.unableToConnect) {
            // The banner changes are posted to applicationHandler instead of being made inside the
            // notifier's call.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    setNetworkState(NetworkStateType.DISCONNECTED);
                }
            });
        } else if (key == CallbackCenter.connectedToServer) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    setNetworkState(NetworkStateType.CONNECTED);
                }
            });
        } else if(key==CallbackCenter.networkConnected||key==CallbackCenter.networkDisconnected) {
            // Device connectivity changes do not set the banner directly; they start a host check,
            // whose result comes back as connectedToServer or unableToConnect.
            updateNetworkState();
        } else if(key==CallbackCenter.mediaDidStop || key==CallbackCenter.mediaDidPaused || key==CallbackCenter.mediaDidPlayed) {
            // Player state is read 300 ms after the media event rather than at once.
            ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAudioBar();
                }
            }, 300);
        }
    }

    /**
     * A new task is created on every call, so overlapping checks can run at the same time.
     */
    public void updateNetworkState() {
        HostAvailabilityTask hostAvailabilityTask = new HostAvailabilityTask();
        hostAvailabilityTask.execute();
    }

    /**
     * CONNECTING and DISCONNECTED both show the banner; only CONNECTED hides it.
     */
    protected void setNetworkState(NetworkStateType state) {
        networkState = state;
        if (state.equals(NetworkStateType.CONNECTED)) {
            networkStateLayout.setVisibility(View.GONE);
        } else {
            networkStateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        CallbackCenter.getInstance().registerObserver(CallbackCenter.networkConnected, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.networkDisconnected, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.unableToConnect, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.connectedToServer, this);
        updateNetworkState();

        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidStop, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidPaused, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidPlayed, this);
        // The audio bar is redrawn 300 ms after resuming, to match any playback change made while
        // another screen was showing.
        ApplicationContext.applicationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAudioBar();
            }
        }, 300);
    }

    /**
     * The bar is shown only for loaded, non-stopped media of the audio type; the label reads the
     * page name, then " - ", then the title.
     */
    protected void updateAudioBar() {
        MediaPlayerController.PlayableMedia currentPlayingMedia = MediaPlayerController.getInstance().currentPlayingMedia;
        // media type 4 is audio
        if(currentPlayingMedia != null && !currentPlayingMedia.isStopped() && currentPlayingMedia.media.Type == 4)
        {
            audioBar.setVisibility(View.VISIBLE);
            Content content = currentPlayingMedia.content;
            if(content != null) {
                String songName = content.Title;
                // When content is present, content.Page must also be non-null, or this line
                // throws.
                String authorName = content.Page.Name;
                audioNameTxt.setText(authorName + " - " + songName);
            } else {
                // Fallback label used when the playing media has no Content attached.
                audioNameTxt.setText("موسیقی");
            }
            // The icon shows the action a tap will perform: the pause icon while playing, the play
            // icon while paused.
            if(currentPlayingMedia.isPlaying()) {
                playPauseAudioBtn.setImageResource(R.drawable.ic_media_pause);
            } else {
                playPauseAudioBtn.setImageResource(R.drawable.ic_media_play);
            }
        } else {
            audioBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterAll removes this activity from every key registered in onResume at once.
        CallbackCenter.getInstance().unregisterAll(this);
    }

    /**
     * This is an inner class, so it reads and changes the enclosing activity's networkState and
     * banner directly.
     */
    public class HostAvailabilityTask extends CAsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The state moves to CONNECTING only when it is not already CONNECTED, so routine
            // checks while online never flash the banner.
            if (networkState != null && !networkState.equals(NetworkStateType.CONNECTED)) {
                setNetworkState(NetworkStateType.CONNECTING);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the UI thread; the returned flag decides which event onPostExecute
            // broadcasts.
            return ApplicationContext.isNetworkOnline();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spin is stopped even if it never started, because stopAnimation checks for a
            // null animSet.
            stopAnimation();
            if (result) {
                // Broadcasting instead of calling setNetworkState lets every registered observer,
                // this activity included, react to the result.
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.connectedToServer);
            } else {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.unableToConnect);
            }
        }

        @Override
        protected void onCancelled() {
            stopAnimation();
        }
    }

    private void startAnimation() {
        // Each tap creates a new RotateAnimationSet and replaces the one stopAnimation would
        // cancel.
        animSet = new RotateAnimationSet();
        unableToConnectBtn.startAnimation(animSet);
    }

    private void stopAnimation() {
        // Cancellation is delayed by 1500 ms, so the icon keeps spinning for that long after the
        // check ends.
        ApplicationContext.applicationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animSet != null) {
                    animSet.cancel();
                    unableToConnectBtn.clearAnimation();
                }
            }
        }, 1500);
    }
}
