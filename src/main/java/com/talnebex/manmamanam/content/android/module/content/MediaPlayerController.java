/*
 * Keeps a process-wide registry of PlayableMedia keyed by MediaId, reached through one shared
 * instance. Callers first call init, which replaces and releases any earlier entry for that id and
 * starts asynchronous preparation; play, pause, seek and stop then look the medium up by its
 * Media. Only one medium is current: playing another pauses the previous one, and stop both
 * releases it and forgets it. Each PlayableMedia tracks prepared, stopped and a pending start, so
 * a start asked for before preparation ends runs from the prepared callback.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.belvotix.core.android.widget.CVideoController;
import com.talnebex.manmamanam.content.android.MediaPlayerService;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.login.IntentProcessingActivity;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.NotificationData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app's audio and video, one medium at a time. A medium is registered with init as a
 * PlayableMedia (its player, controller, surface and post); play starts it, once prepared, and
 * for audio (type bit 4) starts MediaPlayerService, which keeps a notification up while it plays.
 */
public class MediaPlayerController
{
    /**
     * The seek jump in milliseconds, the unit MediaPlayer positions use: 15 seconds each way.
     */
    private static final int SEEK_STEP = 15000;
    private static final String CHANNEL = "media";
    private static final MediaPlayerController instance = new MediaPlayerController();

    public interface OnNotification
    {
        void onNotificationService();
    }

    public final Map<Long, PlayableMedia> mediaPlayableMediaMap = new HashMap<>();
    /**
     * Set by play and cleared only by stop of that same medium, so pausing leaves it in place.
     */
    public PlayableMedia currentPlayingMedia;
    private OnNotification onNotification;

    public static MediaPlayerController getInstance()
    {
        return instance;
    }

    public void setOnNotification(OnNotification onNotification)
    {
        this.onNotification = onNotification;
    }

    /** Registers the medium and starts preparing its player. */
    public void init(Context context, PlayableMedia playable)
    {
        // put returns the entry it displaced, and that player is released so two players never sit
        // under one id. Registering the very same object again skips the release.
        PlayableMedia old = mediaPlayableMediaMap.put(playable.media.MediaId, playable);
        if (old != null && old != playable)
            old.release();
        // Preparation is asynchronous, so play may be called at once; the actual start waits for
        // onPrepared.
        playable.prepare();
    }

    public void play(Media media)
    {
        PlayableMedia playable = mediaPlayableMediaMap.get(media.MediaId);
        // A medium never passed to init, or already stopped, is ignored.
        if (playable == null)
            return;
        // The previous medium is paused, not released, so it keeps its position for a later play.
        if (currentPlayingMedia != null && currentPlayingMedia != playable)
            currentPlayingMedia.pause();
        currentPlayingMedia = playable;
        playable.start();
        // For audio the service is started on every play call, not only the first, and the
        // listener is told each time.
        if ((media.Type & 4) != 0)
        {
            Intent service = new Intent(playable.context, MediaPlayerService.class);
            service.putExtra("media", media);
            playable.context.startService(service);
            if (onNotification != null)
                onNotification.onNotificationService();
        }
    }

    public void play(Media media, MediaPlayer player)
    {
        PlayableMedia playable = mediaPlayableMediaMap.get(media.MediaId);
        // Ignores a call from a player that is no longer the registered one for this id, as after
        // init replaced it. A missing entry falls through to play, which then returns.
        if (playable != null && playable.player != player)
            return;
        play(media);
    }

    public void pause(Media media)
    {
        PlayableMedia playable = mediaPlayableMediaMap.get(media.MediaId);
        if (playable != null)
            playable.pause();
    }

    public void stop(Media media)
    {
        PlayableMedia playable = mediaPlayableMediaMap.remove(media.MediaId);
        if (playable == null)
            return;
        playable.release();
        if (currentPlayingMedia == playable)
            currentPlayingMedia = null;
    }

    public void seekForward(Media media)
    {
        PlayableMedia playable = mediaPlayableMediaMap.get(media.MediaId);
        if (playable != null)
            playable.seekTo(Math.min(playable.getDuration(), playable.getCurrentPosition() + SEEK_STEP));
    }

    public void seekRewind(Media media)
    {
        PlayableMedia playable = mediaPlayableMediaMap.get(media.MediaId);
        if (playable != null)
            playable.seekTo(Math.max(0, playable.getCurrentPosition() - SEEK_STEP));
    }

    /**
     * One medium and the player that plays it; the controller, when given, drives it. Full-screen
     * handling is left to the screen that shows a video.
     */
    public static class PlayableMedia implements CVideoController.MediaPlayerControl
    {
        public final Media media;
        public final Content content;
        final Context context;
        final MediaPlayer player;
        private final CVideoController controller;
        private final Uri uri;
        private final ImageView cover;
        private final SurfaceHolder holder;
        /**
         * stopped starts true and turns false only in start; completion and release set it back.
         * startWhenPrepared records a start requested before preparation ended.
         */
        private boolean prepared, stopped = true, startWhenPrepared;

        public PlayableMedia(Context context, Media media, MediaPlayer player, CVideoController controller, Uri uri, ImageView cover, Content content, SurfaceHolder holder)
        {
            // The application context is kept when there is one, so the shared registry does not
            // hold the caller's screen through this field.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.media = media;
            this.player = player != null ? player : new MediaPlayer();
            this.controller = controller;
            this.uri = uri;
            this.cover = cover;
            this.content = content;
            this.holder = holder;
        }

        void prepare()
        {
            try
            {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(context, uri);
                // The display is attached only when the surface already exists and is valid;
                // otherwise the player prepares with no video output, as audio does.
                if (holder != null && holder.getSurface() != null && holder.getSurface().isValid())
                    player.setDisplay(holder);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        prepared = true;
                        if (controller != null)
                        {
                            controller.setMediaPlayer(PlayableMedia.this);
                            controller.setEnabled(true);
                        }
                        if (startWhenPrepared)
                            start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        stopped = true;
                        if (controller != null)
                            controller.updatePausePlay();
                    }
                });
                // Errors from setDataSource or an illegal state are printed and swallowed.
                // prepared then stays false, so start only records a pending start and the guarded
                // queries return 0.
                player.prepareAsync();
            }
            catch (IOException | IllegalStateException e)
            {
                e.printStackTrace();
            }
        }

        void release()
        {
            // Clearing prepared keeps the guarded methods from touching the released player.
            stopped = true;
            prepared = false;
            player.release();
        }

        public boolean isStopped()
        {
            return stopped;
        }

        /** The ongoing notification of a playing audio, whose tap opens its post. */
        public Notification createNotification(Content content)
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26, and creating the same channel id again is allowed,
            // so this runs on every call.
            if (Build.VERSION.SDK_INT >= 26 && manager != null)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            // The icon and the ongoing flag follow isPlaying at build time, so a paused
            // notification shows the play icon and can be dismissed.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play)
                    .setContentTitle(content != null ? content.Title : context.getString(R.string.app_name))
                    .setContentText(content != null && content.Page != null ? content.Page.Name : "")
                    .setOngoing(isPlaying());
            if (content != null)
            {
                NotificationData data = new NotificationData();
                data.typeName = "mediaPlayerNotification";
                NotificationData.MediaPlayerActionData action = new NotificationData.MediaPlayerActionData();
                action.content = content;
                data.actionData = action;
                Intent open = new Intent(context, IntentProcessingActivity.class)
                        .putExtra("FROM_NOTIFICATION", true)
                        .putExtra("NOTIFICATION_DATA", data)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The MediaId, cast to int, is the request code, so each medium keeps its own
                // PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is
                // added only from API 23, where it exists.
                builder.setContentIntent(PendingIntent.getActivity(context, (int) media.MediaId, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
            }
            return builder.build();
        }

        public void toggleFullScreen()
        {
            setFullScreen(!isFullScreen());
        }

        public boolean isFullScreen()
        {
            return false;
        }

        public void setFullScreen(boolean fullScreen)
        {
        }

        @Override
        public void start()
        {
            stopped = false;
            // Before preparation the start is deferred: stopped is already false, and onPrepared
            // calls start again.
            if (!prepared)
            {
                startWhenPrepared = true;
                return;
            }
            if (cover != null)
                cover.setVisibility(android.view.View.GONE);
            player.start();
            if (controller != null)
                controller.updatePausePlay();
        }

        @Override
        public void pause()
        {
            // Cancels a deferred start, so a pause before preparation keeps the medium from
            // starting once prepared; stopped is left unchanged.
            startWhenPrepared = false;
            if (prepared && player.isPlaying())
                player.pause();
            if (controller != null)
                controller.updatePausePlay();
        }

        @Override
        public int getDuration()
        {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition()
        {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int position)
        {
            if (prepared)
                player.seekTo(position);
        }

        @Override
        public boolean isPlaying()
        {
            // All three must hold: prepared, not stopped by completion or release, and the player
            // reporting playback.
            return prepared && !stopped && player.isPlaying();
        }

        @Override
        public int getBufferPercentage()
        {
            return 0;
        }

        @Override
        public boolean canPause()
        {
            return true;
        }

        @Override
        public boolean canSeekBackward()
        {
            return true;
        }

        @Override
        public boolean canSeekForward()
        {
            return true;
        }

        @Override
        public int getAudioSessionId()
        {
            return player.getAudioSessionId();
        }
    }
}
