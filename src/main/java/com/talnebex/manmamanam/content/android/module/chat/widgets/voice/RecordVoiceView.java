/*
 * Records a voice message with MediaRecorder while the view is held, writing AAC audio in an
 * MPEG-4 file under the app's voice path. A press starts recording only when the permission flag
 * is set; otherwise it just asks the listener for permission. On release the take is either kept,
 * telling the listener it is prepared and then to send, or deleted and reported as canceled. It is
 * canceled when the slide went too far, the recorder failed to stop, or the take was under a
 * second. isRecording links start and finish, so a release with no recording does nothing.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets.voice;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.ApplicationContext;

import java.io.File;
import java.io.IOException;

/**
 * The record button of a chat: hold to record a voice message, let go to send it, slide away to
 * cancel. Without the microphone permission a press asks for it instead.
 */
public class RecordVoiceView extends TextView
{
    /**
     * Shortest kept recording, in milliseconds; shorter takes are deleted and reported as
     * canceled.
     */
    private static final int MIN_DURATION = 1000;

    public interface VoiceRecordingListener
    {
        void onPermissionNeedListener();

        void onRecordStarted();

        void onRecordCanceled();

        void onVoicePrepared(File file, int duration);

        void onSendVoice();
    }

    public boolean isRecording;
    private VoiceRecordingListener listener;
    /**
     * Read once when the view is built; a permission granted later reaches it only through
     * setPermissionGranted.
     */
    private boolean permissionGranted = ApplicationContext.checkGroupPermissions(ApplicationContext.AUDIO_RECORD_PERMISSION);
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private float downX;

    public RecordVoiceView(Context context)
    {
        this(context, null);
    }

    public RecordVoiceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setText("ضبط");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#E53935"));
    }

    public void setVoiceRecordingListener(VoiceRecordingListener listener)
    {
        this.listener = listener;
    }

    public void setPermissionGranted()
    {
        permissionGranted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Stored even when no recording starts, as the base for the slide check on
                // release.
                downX = event.getX();
                if (!permissionGranted)
                {
                    if (listener != null)
                        listener.onPermissionNeedListener();
                    return true;
                }
                start();
                return true;
            case MotionEvent.ACTION_UP:
                // A sideways slide of more than twice the view's width cancels. At 100 px wide, a
                // release 250 px from the press cancels and one 150 px away sends.
                finish(Math.abs(event.getX() - downX) > getWidth() * 2);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by a parent always discards the take.
                finish(true);
                return true;
            default:
                // Every touch is consumed so the view keeps receiving the gesture through to its
                // release.
                return true;
        }
    }

    private void start()
    {
        // The millisecond timestamp in the name gives each take its own file.
        file = new File(ApplicationContext.getInstance().getVoicePath(), "voice_" + System.currentTimeMillis() + ".m4a");
        file.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try
        {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        }
        catch (IOException | RuntimeException e)
        {
            // On any setup failure the recorder is released and isRecording stays false, so the
            // following release does nothing and no listener call is made.
            recorder.release();
            recorder = null;
            return;
        }
        isRecording = true;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null)
            listener.onRecordStarted();
    }

    private void finish(boolean cancel)
    {
        if (!isRecording)
            return;
        isRecording = false;
        // Measured before stopping, with elapsedRealtime, which wall-clock changes do not affect.
        int duration = (int) (SystemClock.elapsedRealtime() - startTime);
        try
        {
            // stop throws when nothing valid was recorded; that take is then treated as canceled.
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            cancel = true;
        }
        recorder.release();
        recorder = null;
        if (cancel || duration < MIN_DURATION)
        {
            file.delete();
            if (listener != null)
                listener.onRecordCanceled();
            return;
        }
        if (listener != null)
        {
            // Prepared is always followed by send on the same release.
            listener.onVoicePrepared(file, duration);
            listener.onSendVoice();
        }
    }
}
