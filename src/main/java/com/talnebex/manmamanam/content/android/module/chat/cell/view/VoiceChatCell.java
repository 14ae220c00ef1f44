/*
 * Shows a chat voice message as a row with an action button, a seek bar and a time label, and
 * manages its download, upload and playback state. init builds the views once. bind runs for each
 * message the row shows and picks the one visible control from the upload task, the download task,
 * the local file or the shared VoicePlayer. Play and pause taps go to the shared VoicePlayer, and
 * two runnables then poll it to move the seek bar and the time label until playback stops. A
 * CustomProgressiveCallback attached to the upload or download task swaps the controls as the
 * transfer starts, completes or fails.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.DownloadTask;
import com.talnebex.manmamanam.content.android.FileUploadTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.ProgressiveDownloadCallback;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.voice.VoicePlayer;
import com.talnebex.manmamanam.content.android.module.content.MediaPlayerController;
import com.talnebex.manmamanam.content.android.resource.ResourceLoader;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.Media;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VoiceChatCell extends LinearLayout implements BindingCell {
    /**
     * Guards init so the view tree is built only once, since every constructor calls it.
     */
    private boolean initiated = false;
    /**
     * Shared player used by every voice cell; isPlaying(media) tells this cell whether the clip
     * that is playing is its own.
     */
    private VoicePlayer mPlayer = VoicePlayer.getInstance();
    private ImageView voiceDownloadIcon, voicePlayIcon, voicePauseIcon, voiceDownloadCancelIcon, voiceUploadIcon;
    private ProgressBar downloadProgressBar;
    private SeekBar voiceSeekBar;
    private TextView voiceTimeText;
    private MediaController mediaController = MediaController.getInstance();
    /**
     * Duration of the bound clip in milliseconds, set from the media info in bind; the time label
     * shows it when nothing is playing.
     */
    private int voiceDuration = 0;
    /**
     * voiceMedia and voiceUri are set only when the file is on disk, in bind or on download
     * completion, and are what playVoice passes to the player.
     */
    private Media voiceMedia;
    private String voiceUri;

    /**
     * The polling runnables repost themselves through this handler, and bind removes them through
     * it.
     */
    private Handler mHandler = new Handler();
    private MediaPlayerController mediaPlayerController = MediaPlayerController.getInstance();
    /**
     * Kept across binds and rebuilt only when the bound MediaId changes, so rebinding the same
     * message reuses the same callback object.
     */
    private CustomProgressiveCallback downloadCallback;

    /**
     * Milliseconds per seek bar step, recomputed in bind from the duration; mRunnable also uses it
     * as its polling delay.
     */
    private int seekBarDivisor = 10;
    /**
     * Set when the player reports prepared and never cleared, so later plays from this cell also
     * start the polling runnables directly.
     */
    private boolean isPrepared = false;

    /**
     * Row width at which the seek bar keeps its base 100dp; onMeasure gives any extra measured
     * width to the seek bar.
     */
    private int minWidth = AndroidUtilities.dp(210);

    public VoiceChatCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VoiceChatCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceChatCell(Context context) {
        super(context);
        init();
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds, e.g. 75000 gives 01:15; minutes do
     * not wrap at the hour, so 3900000 gives 65:00.
     */
    public static String getFormattedTime(int ms) {
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) ms),
                TimeUnit.MILLISECONDS.toSeconds((long) ms) % 60);
    }

    /**
     * Builds the children: a frame holding six overlapping 50dp controls, then the seek bar and
     * the time label. Every control starts hidden, and bind decides which one shows.
     */
    private void init() {
        if (!initiated) {
            initiated = true;
            // All controls are centred in this one RelativeLayout, so whichever is visible takes
            // the same button slot.
            RelativeLayout actionLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams actionLayoutLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            actionLayoutLP.gravity = Gravity.CENTER_VERTICAL;

            //Download Icon
            int dp = AndroidUtilities.dp(4);
            voiceDownloadIcon = new ImageView(getContext());
            voiceDownloadIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_download_voice_blue_42dp));
            voiceDownloadIcon.setPadding(dp, dp, dp, dp);
            RelativeLayout.LayoutParams downloadLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(50), AndroidUtilities.dp(50));
            downloadLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            voiceDownloadIcon.setVisibility(View.GONE);

            //Upload Icon
            voiceUploadIcon = new ImageView(getContext());
            voiceUploadIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_upload_voice_blue_42dp));
            voiceUploadIcon.setPadding(dp, dp, dp, dp);
            RelativeLayout.LayoutParams upLoadLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(50), AndroidUtilities.dp(50));
            upLoadLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            voiceUploadIcon.setVisibility(View.GONE);

            //Progress Bar
            downloadProgressBar = new ProgressBar(getContext(), null, android.R.style.Widget_ProgressBar_Horizontal);
            RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(50), AndroidUtilities.dp(50));
            progressBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            downloadProgressBar.setBackgroundResource(R.drawable.circle_shape);
            downloadProgressBar.setPadding(dp, dp, dp, dp);
            downloadProgressBar.setVisibility(GONE);
            Drawable drawable;
            // The getDrawable overload that takes a theme exists from Lollipop on; older releases
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(R.drawable.circular_progress_bar_white, null);
            } else {
                drawable = getResources().getDrawable(R.drawable.circular_progress_bar_white);
            }
            downloadProgressBar.setProgressDrawable(drawable);

            //Cancel Download Icon
            voiceDownloadCancelIcon = new ImageView(getContext());
            RelativeLayout.LayoutParams cancelLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(50), AndroidUtilities.dp(50));
            cancelLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            voiceDownloadCancelIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_cancel_download_voice_blue_42dp));
            voiceDownloadCancelIcon.setPadding(dp, dp, dp, dp);
            voiceDownloadCancelIcon.setVisibility(GONE);

            //Play Icon
            voicePlayIcon = new ImageView(getContext());
            RelativeLayout.LayoutParams playLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(50), AndroidUtilities.dp(50));
            playLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            voicePlayIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_play_voice_blue_42dp));
            voicePlayIcon.setPadding(dp, dp, dp, dp);
            voicePlayIcon.setVisibility(GONE);
            // Play starts the local file from the position the seek bar currently shows.
            voicePlayIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice();
                }
            });

            //Pause Icon
            voicePauseIcon = new ImageView(getContext());
            RelativeLayout.LayoutParams pauseLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(50), AndroidUtilities.dp(50));
            pauseLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            voicePauseIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_pause_voice_blue_42dp));
            voicePauseIcon.setPadding(dp, dp, dp, dp);
            voicePauseIcon.setVisibility(GONE);
            // Pause only pauses the player; the play icon returns when mRunnable next sees that
            // the clip is no longer playing.
            voicePauseIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseVoice();
                }
            });


            // Children added later are drawn over earlier ones in the shared slot.
            actionLayout.addView(voiceDownloadIcon, downloadLP);
            actionLayout.addView(voiceUploadIcon, downloadLP);
            actionLayout.addView(voiceDownloadCancelIcon, cancelLP);
            actionLayout.addView(downloadProgressBar, progressBarLP);
            actionLayout.addView(voicePlayIcon, playLP);
            actionLayout.addView(voicePauseIcon, pauseLP);


            //SeekBar
            voiceSeekBar = new SeekBar(getContext());
            Drawable thumDrawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thumDrawable = getResources().getDrawable(R.drawable.thumb_voice_seekbar, null);
            } else
                thumDrawable = getResources().getDrawable(R.drawable.thumb_voice_seekbar);

            voiceSeekBar.setPadding(AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7), 0);
            voiceSeekBar.setThumb(thumDrawable);
            // Clearing the background leaves only the tinted track and the thumb; setBackground
            // needs Jelly Bean, hence the deprecated fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                voiceSeekBar.setBackground(null);
            } else
                //noinspection deprecation
                voiceSeekBar.setBackgroundDrawable(null);

            voiceSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.appMainColor), PorterDuff.Mode.SRC_IN);
            // Base width of 100dp; onMeasure may widen it and bind resets it.
            LinearLayout.LayoutParams seekBarLayoutLP = new LayoutParams(AndroidUtilities.dp(100), AndroidUtilities.dp(24));
            seekBarLayoutLP.gravity = Gravity.CENTER_VERTICAL;
            seekBarLayoutLP.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));

            voiceTimeText = new TextView(getContext());
            voiceTimeText.setMaxLines(1);
            // A fixed 40dp width on one line keeps the row from resizing as the time text changes.
            LayoutParams timeTextLP = new LayoutParams(AndroidUtilities.dp(40), LayoutParams.WRAP_CONTENT);
            timeTextLP.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
            timeTextLP.gravity = Gravity.CENTER_VERTICAL;


            addView(actionLayout, actionLayoutLP);
            addView(voiceSeekBar, seekBarLayoutLP);
            addView(voiceTimeText, timeTextLP);
        }
    }

    /**
     * After the normal measure, any width beyond minWidth is added to the seek bar's 100dp, e.g. a
     * measured 250dp row gives a 140dp seek bar. The new width applies from the next layout pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dif = getMeasuredWidth() - minWidth;
        if (dif > 0) {
            voiceSeekBar.getLayoutParams().width = AndroidUtilities.dp(100) + dif;
        }
    }

    /**
     * Clears playback state left by the previous message, then checks in order for an upload task
     * for this message, a download task for its media, the file on disk, or none of these, and
     * shows the matching control.
     */
    @Override
    public void bind(ChatMessage message) {
        final Media media = message.media;
        // downloadCompleted compares this tag with its own media to tell whether the cell still
        // shows that media.
        voiceDownloadIcon.setTag(message.media.MediaId);
        voiceDuration = media.Info.duration;
        voiceSeekBar.setProgress(0);
        // Drops polling runnables queued through mHandler for the previous binding.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(updateVoiceTime);
        voiceTimeText.setText(getFormattedTime(voiceDuration));
        // A recycled cell may keep a width that onMeasure widened; restoring 100dp lets onMeasure
        // size it again for this row.
        voiceSeekBar.getLayoutParams().width = AndroidUtilities.dp(100);
        voiceSeekBar.requestLayout();
        int maxProgress = 100;
        // One step per hundredth of the clip, clamped to 25..1000 ms. For example, 30000 ms gives
        // 300 ms per step and 100 steps. 1000 ms gives 10, which is raised to 25, so 40 steps.
        // 200000 ms gives 2000, which is capped at 1000, so 200 steps.
        seekBarDivisor = Math.max(Math.min(voiceDuration / maxProgress, 1000), 25);
        // Upload tasks are found by the message's hashCode, so only a message that hashes the same
        // finds its task.
        final FileUploadTask uploadTask = (FileUploadTask) mediaController.getUploadTaskForChat(message.hashCode());
        if (uploadTask != null) {
            // A message that was not sent and has no MediaId and no mGUID shows only the upload
            // icon; a tap posts ChatMessage_toResend with the message to the observers.
            if (message.messageStatus == ChatMessage.Status.NOT_SENT && media.MediaId == 0 && media.mGUID == null) {
                downloadProgressBar.setVisibility(GONE);
                voiceDownloadCancelIcon.setVisibility(GONE);
                voiceDownloadIcon.setVisibility(GONE);
                voiceUploadIcon.setVisibility(VISIBLE);
                voiceUploadIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toResend, message);
                    }
                });
            } else {
                // Otherwise the upload is queued or running: cancel stops the task, and a tap on
                // the download icon does nothing.
                voiceDownloadCancelIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadTask.cancel(false);
                    }
                });
                voiceDownloadIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing to do
                    }
                });
                // As in the download branch below, the callback is rebuilt when the MediaId differs.
                if (downloadCallback == null || downloadCallback.media.MediaId != media.MediaId)
                    downloadCallback = new CustomProgressiveCallback(downloadProgressBar, media);
                // The callback updates the progress bar and swaps the controls as the task reports
                // its progress.
                uploadTask.addDownloadCallback(downloadCallback);
                if (!uploadTask.isStarted()) {
                    // A task not yet started shows the download icon in mode 1; any other mode
                    // shows an indeterminate bar with cancel until the task starts.
                    if (uploadTask.getMode() == 1) {
                        voiceDownloadIcon.setVisibility(VISIBLE);
                        downloadProgressBar.setVisibility(GONE);
                        voiceDownloadCancelIcon.setVisibility(GONE);
                        voicePauseIcon.setVisibility(GONE);
                        voicePlayIcon.setVisibility(GONE);
                        voiceUploadIcon.setVisibility(GONE);
                    } else {
                        voiceDownloadIcon.setVisibility(GONE);
                        downloadProgressBar.setVisibility(VISIBLE);
                        voiceDownloadCancelIcon.setVisibility(VISIBLE);
                        voicePauseIcon.setVisibility(GONE);
                        voicePlayIcon.setVisibility(GONE);
                        voiceUploadIcon.setVisibility(GONE);
                        downloadProgressBar.setIndeterminate(true);
                    }
                } else {
                    // A started task shows its current percentage on a 0..100 scale, with cancel.
                    voiceDownloadIcon.setVisibility(GONE);
                    downloadProgressBar.setVisibility(VISIBLE);
                    voiceDownloadCancelIcon.setVisibility(VISIBLE);
                    voicePauseIcon.setVisibility(GONE);
                    voicePlayIcon.setVisibility(GONE);
                    voiceUploadIcon.setVisibility(GONE);
                    downloadProgressBar.setIndeterminate(false);
                    downloadProgressBar.setMax(100);
                    downloadProgressBar.setProgress(uploadTask.getProgress());
                }
            }
        } else {
            // With no upload task, look for a running download of this media, then the local file,
            // and otherwise offer the download button.
            final DownloadTask downloadTask = mediaController.getDownloadTask(media);
            if (downloadTask != null) {
                if (downloadCallback == null || downloadCallback.media.MediaId != media.MediaId) {
                    downloadCallback = new CustomProgressiveCallback(downloadProgressBar, media);
                }
                downloadTask.addDownloadCallback(downloadCallback);
                voiceDownloadCancelIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadTask.cancel(false);
                    }
                });
                voiceDownloadIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing to do
                    }
                });
                // A queued download shows the download icon; once it has started, the determinate
                // bar with cancel takes its place.
                if (!downloadTask.isStarted()) {
                    voiceDownloadIcon.setVisibility(VISIBLE);
                    downloadProgressBar.setVisibility(GONE);
                    voiceDownloadCancelIcon.setVisibility(GONE);
                    downloadProgressBar.setIndeterminate(true);
                } else {
                    voiceDownloadIcon.setVisibility(GONE);
                    downloadProgressBar.setVisibility(VISIBLE);
                    voiceDownloadCancelIcon.setVisibility(VISIBLE);
                    downloadProgressBar.setIndeterminate(false);
                    downloadProgressBar.setMax(100);
                    downloadProgressBar.setProgress(downloadTask.getProgress());
                }
                voicePauseIcon.setVisibility(GONE);
                voicePlayIcon.setVisibility(GONE);
                voiceUploadIcon.setVisibility(GONE);
            } else if (mediaController.existsInFiles(media)) {
                // File on disk: keep its path for playVoice and show play, or pause if the shared
                // player is already playing this media.
                voiceUri = ApplicationContext.getInstance().getLocalPath(media);
                voiceMedia = media;
                voiceDownloadIcon.setVisibility(GONE);
                downloadProgressBar.setVisibility(GONE);
                voiceDownloadCancelIcon.setVisibility(GONE);
                voicePauseIcon.setVisibility(GONE);
                voiceUploadIcon.setVisibility(GONE);
                voicePlayIcon.setVisibility(VISIBLE);
                // When the cell is rebound while this clip plays, both runnables start again so
                // the thumb and label keep moving.
                if (mPlayer.isPlaying(media)) {
                    voicePlayIcon.setVisibility(GONE);
                    voicePauseIcon.setVisibility(VISIBLE);
                    voiceSeekBar.post(mRunnable);
                    voiceSeekBar.post(updateVoiceTime);
                } else {
                    // A paused clip gets its saved position back; e.g. 12000 ms with a 300 ms
                    // divisor puts the thumb at step 40 and the label at 00:12.
                    Integer pauseTime = mPlayer.pausedMediaProgressMap.get(media.MediaId);
                    if (pauseTime != null) {
                        voiceSeekBar.setProgress(pauseTime / seekBarDivisor);
                        voiceTimeText.setText(getFormattedTime(pauseTime));
                    }
                }
            } else {
                // No task and no file: tapping the download icon starts a server load that reports
                // into this cell's progress bar, then rebinds so bind reads the controller state
                // again.
                voiceDownloadIcon.setVisibility(VISIBLE);
                voiceDownloadIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaController.loadMediaFileFromServer(v.getContext(), media, downloadProgressBar);
                        bind(message);
                    }
                });
                downloadProgressBar.setVisibility(GONE);
                voiceDownloadCancelIcon.setVisibility(GONE);
                voicePauseIcon.setVisibility(GONE);
                voicePlayIcon.setVisibility(GONE);
                voiceUploadIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Tells the observers that the media controller's current media was paused, starts the shared
     * player at the seek bar position in milliseconds and shows pause. For example, step 40 with a
     * 300 ms divisor starts playback at 12000 ms.
     */
    private void playVoice() {
        if (mediaPlayerController.currentPlayingMedia != null)
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.mediaDidPaused, mediaPlayerController.currentPlayingMedia.media);
        mPlayer.playVoice(voiceMedia, voiceUri, voiceSeekBar.getProgress() * seekBarDivisor);
        // When preparation finishes, the polling runnables start so the thumb and label follow
        // playback.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                voiceSeekBar.post(mRunnable);
                voiceSeekBar.post(updateVoiceTime);
            }
        });
        voicePlayIcon.setVisibility(GONE);
        voicePauseIcon.setVisibility(VISIBLE);
        // Only user drags seek the player; progress set by mRunnable arrives with fromUser false
        // and is ignored here.
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPlayer != null) {
                    if (fromUser) {
                        mPlayer.seekTo(progress * seekBarDivisor);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The seek bar range is the player's duration in steps, e.g. 30000 ms / 300 gives 100.
        voiceSeekBar.setMax(mPlayer.getDuration() / seekBarDivisor);
        // If an earlier prepare already fired, the runnables also start here, without waiting for
        // the listener.
        if (isPrepared) {
            voiceSeekBar.post(mRunnable);
            voiceSeekBar.post(updateVoiceTime);
        }
    }

    /**
     * Icons are left to mRunnable, which swaps them on its next tick once the player stops.
     */
    private void pauseVoice() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }


    /**
     * Every 500 ms while this cell's media plays, shows the elapsed time. Once playback stops, it
     * shows the saved pause position if there is one, otherwise the full duration, and stops
     * reposting.
     */
    private Runnable updateVoiceTime = new Runnable() {
        @Override
        public void run() {
            if (mPlayer.isPlaying(voiceMedia)) {
                int timeAlreadyPassed = mPlayer.getCurrentPosition();
                voiceTimeText.setText(getFormattedTime(timeAlreadyPassed));
                mHandler.postDelayed(this, 500);
            } else {
                voiceTimeText.setText(getFormattedTime(voiceDuration));
                mHandler.removeCallbacks(updateVoiceTime);
                Integer pauseTime = mPlayer.pausedMediaProgressMap.get(voiceMedia.MediaId);
                if (pauseTime != null) {
                    voiceTimeText.setText(getFormattedTime(pauseTime));
                } else {
                    voiceTimeText.setText(getFormattedTime(voiceDuration));
                }
            }
        }
    };

    /**
     * Every seekBarDivisor ms while this media plays, moves the thumb to the player position in
     * steps. Once playback stops, it shows play again, puts the thumb at the saved pause position
     * or at 0, and stops reposting.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            int progress = mPlayer.getCurrentPosition();
            if (mPlayer.isPlaying(voiceMedia)) {
                int len = progress / seekBarDivisor;
                // The thumb only moves forward here; a reported position behind it leaves it where
                // it is.
                if (len > voiceSeekBar.getProgress()) {
                    voiceSeekBar.setProgress(len);
                }

                //Recall this method after one seek bar step
                mHandler.postDelayed(this, seekBarDivisor);
            } else {
                voicePlayIcon.setVisibility(VISIBLE);
                voicePauseIcon.setVisibility(GONE);
                Integer pauseTime = mPlayer.pausedMediaProgressMap.get(voiceMedia.MediaId);
                if (pauseTime != null) {
                    voiceSeekBar.setProgress(pauseTime / seekBarDivisor);
                } else {
                    voiceSeekBar.setProgress(0);
                }
                mHandler.removeCallbacks(mRunnable);
            }
        }
    };

    /**
     * Transfer callback tied to one Media; the base class drives the progress bar, and these
     * overrides swap the cell's controls.
     */
    private class CustomProgressiveCallback extends ProgressiveDownloadCallback {
        public Media media;

        CustomProgressiveCallback(ProgressBar progressBar, Media media) {
            super(progressBar);
            this.media = media;
        }

        @Override
        public void downloadProgress(int progress) {
            super.downloadProgress(progress);
        }

        /**
         * Transfer started: shows determinate progress with cancel and hides the other controls.
         */
        @Override
        public void downloadStarted() {
            super.downloadStarted();
            voiceDownloadIcon.setVisibility(GONE);
            downloadProgressBar.setVisibility(VISIBLE);
            voiceDownloadCancelIcon.setVisibility(VISIBLE);
            voicePauseIcon.setVisibility(GONE);
            voicePlayIcon.setVisibility(GONE);
            voiceUploadIcon.setVisibility(GONE);
            downloadProgressBar.setIndeterminate(false);
        }

        @Override
        public void downloadCompleted() {
            super.downloadCompleted();
            // The tag holds the MediaId set in bind. If the cell has since been rebound to another
            // message, its views are left alone. If the file is not on disk, the download-failed
            // state is shown instead of switching this cell to play.
            if ((long) voiceDownloadIcon.getTag() != media.MediaId) {
                return;
            }
            if (!mediaController.existsInFiles(media)) {
                downloadFailed();
                return;
            }
            voiceUri = ApplicationContext.getInstance().getLocalPath(media);
            voiceMedia = media;
            voiceDownloadIcon.setVisibility(GONE);
            downloadProgressBar.setVisibility(GONE);
            voiceDownloadCancelIcon.setVisibility(GONE);
            voicePauseIcon.setVisibility(GONE);
            voiceUploadIcon.setVisibility(GONE);
            voicePlayIcon.setVisibility(VISIBLE);
        }

        @Override
        public void downloadFailed() {
            super.downloadFailed();
            voiceDownloadIcon.setVisibility(VISIBLE);
            downloadProgressBar.setVisibility(GONE);
            voiceDownloadCancelIcon.setVisibility(GONE);
            voicePauseIcon.setVisibility(GONE);
            voicePlayIcon.setVisibility(GONE);
            voiceUploadIcon.setVisibility(GONE);
        }
    }
}
