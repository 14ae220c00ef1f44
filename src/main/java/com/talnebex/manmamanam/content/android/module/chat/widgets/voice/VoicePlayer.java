/*
 * Keeps one shared MediaPlayer for voice messages behind a lazily created singleton. playVoice
 * always tears down the previous player, builds a new one and prepares it asynchronously. The
 * prepared flag gates every query and seek until the prepare callback fires; that callback seeks,
 * starts playback and forwards to an outside listener. pause stores the position by media id in
 * the public map so a caller can resume through playVoice, and finishing a message removes its
 * entry.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talnebex.manmamanam.content.common.entity.Media;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays one voice message at a time. A paused message's position is kept in
 * pausedMediaProgressMap, by media id.
 */
public class VoicePlayer
{
    /**
     * Cleared by releaseVoicePlayer, after which getInstance builds a new player with an empty
     * paused map.
     */
    private static VoicePlayer instance;

    public final Map<Long, Integer> pausedMediaProgressMap = new HashMap<>();
    private MediaPlayer player;
    private Media current;
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * False from playVoice until onPrepared and again after stop, because MediaPlayer queries
     * before preparation ends are invalid-state calls.
     */
    private boolean prepared;

    public static synchronized VoicePlayer getInstance()
    {
        if (instance == null)
            instance = new VoicePlayer();
        return instance;
    }

    public static synchronized void releaseVoicePlayer()
    {
        if (instance != null)
            instance.stop();
        instance = null;
    }

    /** Plays the voice file at path from startMs; what played before stops. */
    public void playVoice(Media media, String path, final int startMs)
    {
        // Releases whatever was playing or preparing, so only one message sounds at a time.
        stop();
        current = media;
        player = new MediaPlayer();
        prepared = false;
        try
        {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    prepared = true;
                    // A startMs of 0 or less plays from the start; a position taken from the
                    // paused map resumes where playback stopped.
                    if (startMs > 0)
                        mp.seekTo(startMs);
                    mp.start();
                    if (preparedListener != null)
                        preparedListener.onPrepared(mp);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // A message played to its end forgets its saved position, so the next play
                    // starts over.
                    pausedMediaProgressMap.remove(current.MediaId);
                    stop();
                }
            });
            player.prepareAsync();
        }
        catch (IOException | IllegalStateException e)
        {
            // A bad path or state leaves no player; queries then return 0 and false.
            stop();
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        preparedListener = listener;
    }

    public boolean isPlaying()
    {
        // False while preparing, so a caller polling it sees a new message as not playing until it
        // actually starts.
        return player != null && prepared && player.isPlaying();
    }

    public boolean isPlaying(Media media)
    {
        return isPlaying() && current != null && media != null && current.MediaId == media.MediaId;
    }

    public void pause()
    {
        if (isPlaying())
        {
            // Only a playing message is saved; pausing while preparing stores nothing.
            pausedMediaProgressMap.put(current.MediaId, player.getCurrentPosition());
            player.pause();
        }
    }

    public void stop()
    {
        if (player != null)
            player.release();
        player = null;
        prepared = false;
    }

    public void seekTo(int ms)
    {
        if (player != null && prepared)
            player.seekTo(ms);
    }

    public int getDuration()
    {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition()
    {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }
}
