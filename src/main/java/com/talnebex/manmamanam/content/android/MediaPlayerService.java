/*
 * Keeps media playback running as a started Android service and turns playback events into calls
 * on the shared MediaPlayerController. onCreate subscribes to six CallbackCenter event ids, and
 * callback sends each event to the controller on ApplicationContext.applicationHandler.
 * onStartCommand fetches the controller and promotes the service to the foreground for media whose
 * Type has bit 4 set. It also installs a listener so the controller can refresh that foreground
 * notification later. Every foreground call reuses notification id 1, so each one replaces the
 * notification already shown.
 */
package com.talnebex.manmamanam.content.android;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talnebex.manmamanam.content.android.module.content.MediaPlayerController;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

public class MediaPlayerService extends Service implements CallbackObserver {
    /**
     * Assigned in onStartCommand, not in onCreate; the posted runnables in callback read it only
     * when they run.
     */
    MediaPlayerController mediaPlayerController;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each id registered here needs a matching branch in callback; onDestroy removes all six
        // through unregisterAll.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidStop, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidPaused, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidPlayed, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidBackward, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidForward, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.mediaDidChanged, this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getInstance returns the same controller the rest of the app uses, so the service and its
        // callers share one playback state.
        mediaPlayerController = MediaPlayerController.getInstance();
        // Because of START_STICKY, the system may restart the service with a null intent; then the
        // foreground step is skipped and only the notification listener is reinstalled.
        if (intent != null) {
            Media media = ((Media) intent.getExtras().getSerializable("media"));
            if (media == null)
                throw new IllegalStateException("Media should not be null.");
            // The map is keyed by MediaId, so the controller must already hold a PlayableMedia for
            // this media before the service is started.
            MediaPlayerController.PlayableMedia playableMedia = mediaPlayerController.mediaPlayableMediaMap.get(media.MediaId);
            Notification notification = playableMedia.createNotification(playableMedia.content);
            // only media types with flag 4 set run as a foreground service
            if ((media.Type & 4) != 0 && notification != null) {
                // For example, Type 6 gives 6 & 4 = 4 and goes foreground, while Type 3 gives 3 &
                // 4 = 0 and stays in the background.
                startForeground(1, notification);
            }
        }

        // The listener builds its notification from currentPlayingMedia, not from the media in the
        // intent, so it follows whatever the controller is playing at that moment.
        mediaPlayerController.setOnNotification(new MediaPlayerController.OnNotification() {
            @Override
            public void onNotificationService() {
                if ((mediaPlayerController.currentPlayingMedia.media.Type & 4) != 0) {
                    Notification notification = mediaPlayerController.currentPlayingMedia.createNotification(mediaPlayerController.currentPlayingMedia.content);
                    if (notification != null) {
                        startForeground(1, notification);
                    }
                }
            }
        });
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CallbackCenter.getInstance().unregisterAll(this);
        stopSelf();
    }

    @Override
    public void callback(int id, final Object... params) {
        if (id == CallbackCenter.mediaDidStop) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    Media media = (Media) params[0];
                    if (UserConfig.DEBUG_MODE || media != null) {
                        mediaPlayerController.stop((Media) params[0]);
                        // Passing true also removes the notification, so stopping playback drops
                        // the foreground state.
                        stopForeground(true);
                    } else {
                        Log.w("MediaPlayerService", "Media should not be null here.");
                        stopForeground(true);
                    }
                }
            });
        } else if (id == CallbackCenter.mediaDidPaused) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    Media media = (Media) params[0];
                    if (UserConfig.DEBUG_MODE || media != null) {
                        // Pausing is skipped when the current media is already stopped, so a late
                        // pause event cannot bring back a notification that stop removed.
                        if (!mediaPlayerController.currentPlayingMedia.isStopped()) {
                            mediaPlayerController.pause(media);
                            MediaPlayerController.PlayableMedia playableMedia = mediaPlayerController.mediaPlayableMediaMap.get(media.MediaId);
                            // The PlayableMedia comes from the paused media's id, but the content
                            // comes from currentPlayingMedia, so the rebuilt notification reflects
                            // the content currently held by the controller.
                            Notification notification = playableMedia.createNotification(mediaPlayerController.currentPlayingMedia.content);
                            if ((media.Type & 4) != 0 && notification != null) {
                                // Calling startForeground again swaps in the updated notification
                                // and keeps the service in the foreground while paused.
                                startForeground(1, notification);
                            }
                        }
                    } else {
                        Log.w("MediaPlayerService", "Media should not be null here.");
                        stopForeground(true);
                    }
                }
            });
        } else if (id == CallbackCenter.mediaDidPlayed) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    Media media = (Media) params[0];
                    if (UserConfig.DEBUG_MODE || media != null) {
                        // Playback starts before the notification is built, so the notification
                        // reflects the content after play.
                        mediaPlayerController.play(media);
                        MediaPlayerController.PlayableMedia playableMedia = mediaPlayerController.mediaPlayableMediaMap.get(media.MediaId);
                        Notification notification = playableMedia.createNotification(playableMedia.content);
                        if ((media.Type & 4) != 0 && notification != null) {
                            startForeground(1, notification);
                        }
                    } else {
                        Log.w("MediaPlayerService", "Media should not be null here.");
                        stopForeground(true);
                    }
                }
            });
        } else if (id == CallbackCenter.mediaDidForward) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    Media media = (Media) params[0];
                    if (UserConfig.DEBUG_MODE || media != null) {
                        // Seeking leaves the notification as it is; only play, pause, stop and
                        // mediaDidChanged change the foreground state.
                        mediaPlayerController.seekForward(media);
                    } else {
                        Log.w("MediaPlayerService", "Media should not be null here.");
                        stopForeground(true);
                    }
                }
            });
        } else if (id == CallbackCenter.mediaDidBackward) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    Media media = (Media) params[0];
                    if (UserConfig.DEBUG_MODE || media != null) {
                        mediaPlayerController.seekRewind(media);
                    } else {
                        Log.w("MediaPlayerService", "Media should not be null here.");
                        stopForeground(true);
                    }
                }
            });
        } else if (id == CallbackCenter.mediaDidChanged) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No Type check is made here; any non-null notification sent with this event
                    // is shown under the shared id 1.
                    Notification notification = (Notification) params[0];
                    if (notification != null) {
                        startForeground(1, notification);
                    }
                }
            });
        }
    }

}
