/*
 * Shows one video from a MediaWrapper in a dialog and hands playback to the MediaPlayerController
 * singleton. onCreate finds the views, wires a single-tap gesture that toggles the
 * CVideoController, and then calls prepareVideoContent. That method picks a local file if the
 * media has already been downloaded and the remote mediaUrl otherwise, wires the download, cancel
 * and play buttons, and starts playback at once. The SurfaceHolder callbacks attach the player's
 * display and pause playback when the surface goes away. Vertical drags on the container move it,
 * fade the background and can dismiss the dialog, except in full screen, which forces landscape
 * orientation.
 */
package com.talnebex.manmamanam.content.android.photo.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvotix.core.android.widget.CAspectRatioVideoView;
import com.belvotix.core.android.widget.CVideoController;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.ProgressiveDownloadCallback;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.MediaPlayerController;
import com.talnebex.manmamanam.content.android.photoview.PhotoViewer;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.logger.Log;

public class VideoViewDialog extends AbstractMediaDialog implements SurfaceHolder.Callback, View.OnTouchListener {
    private ViewGroup layout_root;
    private MediaPlayer player;
    private CVideoController controller;
    private ImageView featuredMedia;
    private ProgressBar progressBar;
    private ViewGroup videoContainer;
    private View mediaActionsLayout;
    private View mediaPlayBtn, mediaDownloadBtn, mediaDownloadLayout, mediaCancelDownloadBtn;
    private CAspectRatioVideoView vidView;
    private int postMediaType;
    private MediaWrapper wrapper;
    private DefaultPhotoActionListener actionListener;
    private ViewGroup containerLayout;
    /**
     * Set once a vertical move passes the dp(25) slop and cleared on ACTION_UP or ACTION_CANCEL;
     * while it is set, a single tap only hides the controller.
     */
    private boolean dragging = false;
    /**
     * Becomes true after the first successful surfaceCreated; the controller is shown or hidden
     * only after this, and it tells a first surface apart from a recreated one.
     */
    private boolean isCreated = false;
    /**
     * Always the opposite of isFullScreen, set in setFullScreen; when false, onTouch skips the
     * drag logic but still feeds the gesture detector.
     */
    private boolean isDragToDismissEnabled = true;
    /**
     * Raw screen Y of the ACTION_DOWN; both the drag slop and the dismiss distance are measured
     * from it.
     */
    private float y0;
    /**
     * Offset subtracted from the raw Y to get the container's top margin; see the trace in
     * onTouch.
     */
    private int yDelta;
    private GestureDetector mGestureDetector;
    private boolean isFullScreen;

    public VideoViewDialog(Context context, MediaWrapper wrapper) {
        super(context, R.style.DialogTheme);
        this.wrapper = wrapper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each player object is created here, so prepareVideoContent below must run after these
        // lookups.
        vidView = (CAspectRatioVideoView) findViewById(R.id.myVideo);
        player = new MediaPlayer();
        controller = new CVideoController(context);

        videoContainer = (ViewGroup) findViewById(R.id.videoHolder);
        containerLayout = (ViewGroup) findViewById(R.id.containerLayout);
        layout_root = (ViewGroup) findViewById(R.id.layout_root);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mediaActionsLayout = findViewById(R.id.mediaActionsLayout);
        mediaPlayBtn = findViewById(R.id.mediaPlayBtn);
        mediaDownloadBtn = findViewById(R.id.mediaDownloadBtn);
        mediaDownloadLayout = findViewById(R.id.mediaDownloadLayout);
        mediaCancelDownloadBtn = findViewById(R.id.mediaCancelDownloadBtn);
        featuredMedia = (ImageView) findViewById(R.id.image);
        actionListener = new DefaultPhotoActionListener() {
            @Override
            public void onSingleTap() {
                super.onSingleTap();
                if (isCreated) {
                    // A tap during a drag, or while the controller is visible, hides it; any other
                    // tap shows it.
                    if (dragging == true || controller.isShowing()) {
                        controller.hide();
                    } else {
                        controller.show();
                    }
                }
            }
        };
        // Only the double-tap listener does work: a confirmed single tap goes to actionListener,
        // and the two double-tap callbacks return false and do nothing.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (actionListener != null)
                    actionListener.onSingleTap();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        // Starts playback straight away, so every view and listener above has to be in place
        // first.
        prepareVideoContent(wrapper);
        videoContainer.requestDisallowInterceptTouchEvent(true);
        // Touches on containerLayout go to onTouch, which handles the drag and also passes each
        // event to mGestureDetector.
        containerLayout.setOnTouchListener(this);
    }

    /**
     * Assumes the dialog's context is an Activity; any other context makes this cast throw
     * ClassCastException.
     */
    public Activity getActivity() {
        return (Activity) context;
    }

    private void setFullScreen(boolean isFullScreen) {
        // Full screen requests sensor landscape and leaving it requests portrait, so leaving never
        // restores the orientation the activity had before.
        if (isFullScreen) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        isDragToDismissEnabled = !isFullScreen;
        this.isFullScreen = isFullScreen;
        controller.updateFullScreen();
    }

    @Override
    protected void saveInGallery(MediaWrapper mediaW) {
        Toast.makeText(context, "به زودی...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the visibility of the download controls, loads a thumbnail, wires the buttons and then
     * plays, all through one shared one-element Uri array.
     */
    private void prepareVideoContent(MediaWrapper wrapper) {
        final Media postMedia = wrapper.media;
        postMediaType = postMedia.Type;
        progressBar.setVisibility(View.INVISIBLE);
        String vidUriStr;
        // A media item that is already stored locally plays from its local path; otherwise it
        // streams from mediaUrl.
        if (MediaController.getInstance().existsInFiles(postMedia)) {
            vidUriStr = ApplicationContext.getInstance().getLocalPath(postMedia);
            mediaDownloadLayout.setVisibility(View.GONE);
        } else {
            mediaDownloadLayout.setVisibility(View.GONE);
            mediaDownloadBtn.setVisibility(View.GONE);
            vidUriStr = postMedia.mediaUrl;
        }

        // The one-element array lets the download callback replace the Uri from inside an
        // anonymous class; later calls to playMedia read vidUri[0] and so pick up the local path.
        final Uri[] vidUri = {Uri.parse(vidUriStr)};
        featuredMedia.setVisibility(View.VISIBLE);
        MediaController.getInstance().loadVideoThumbnail(featuredMedia, wrapper.media, vidUri[0].getPath());

        mediaDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationContext.getInstance().prepareDirectories();
                // Runtime permission checks only exist from API 23, so older devices download
                // without checking.
                if (Build.VERSION.SDK_INT < 23) {
                    downloadToGallery();
                } else if (ApplicationContext.checkGroupPermissions(ApplicationContext.STORAGE_PERMISSIONS)) {
                    downloadToGallery();
                } else {
                    Toast.makeText(context, "Permission not granted.", Toast.LENGTH_SHORT).show();
                }
            }

            private void downloadToGallery() {
                MediaController.getInstance().downloadToGallery(context, postMedia, new ProgressiveDownloadCallback(progressBar) {
                    // Only ever raised when progress moves into a later 5-point bucket, for
                    // example 12 to 15, because 15/5=3 is greater than 12/5=2.
                    int lastProgress = -1;

                    @Override
                    public void downloadStarted() {
                        super.downloadStarted();
                        mediaDownloadBtn.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        mediaCancelDownloadBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void downloadCompleted() {
                        super.downloadCompleted();
                        // The Uri is switched only if the finished file can be found locally;
                        // otherwise the stream URL stays in place.
                        if (MediaController.getInstance().existsInFiles(postMedia)) {
                            String vidUriStr = ApplicationContext.getInstance().getLocalPath(postMedia);
                            vidUri[0] = Uri.parse(vidUriStr);
                            mediaDownloadLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void downloadProgress(int progress) {
                        super.downloadProgress(progress);
                        if (progress / 5 > lastProgress / 5) {
                            lastProgress = progress;
                        }
                    }

                    @Override
                    public void downloadFailed() {
                        super.downloadFailed();
                        mediaDownloadBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        mediaCancelDownloadBtn.setVisibility(View.GONE);
                        // Guards the failure toast in case the dialog's context is gone by the
                        // time the callback runs.
                        if (VideoViewDialog.this.context != null) {
                            Toast.makeText(VideoViewDialog.this.context, "خطا در دریافت فایل", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        mediaCancelDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the idle download UI straight after asking for cancellation, without
                // waiting for any callback.
                MediaController.getInstance().cancelDownload(postMedia);
                mediaDownloadBtn.setVisibility(View.VISIBLE);
                mediaCancelDownloadBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);

            }
        });

        mediaPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMedia(postMedia, vidUri);
            }
        });

        // Plays as soon as the content is prepared; the play button is wired above so playback can
        // be started again later with the current vidUri[0].
        playMedia(postMedia, vidUri);
    }

    /**
     * Shows the video views, configures the controller and aspect ratio, then registers a
     * PlayableMedia with the shared controller before calling play.
     */
    private void playMedia(Media postMedia, Uri[] vidUri) {
        mediaActionsLayout.setVisibility(View.GONE);
        vidView.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.VISIBLE);

        final SurfaceHolder videoHolder = vidView.getHolder();
        postMediaType = postMedia.Type;

        controller.setAnchorView(videoContainer);
        controller.setDefaultTimeout(0);
        controller.setFullScreenEnabled(true);
        // A width of 1920 and a height of 1080 give 1920/1080≈1.78; if either is 0 the ratio falls
        // back to 16/9, which also avoids dividing by zero.
        if (postMedia.Info.width != 0 && postMedia.Info.height != 0) {
            vidView.setVideoAspectRatio((float) postMedia.Info.width / postMedia.Info.height);
        } else {
            vidView.setVideoAspectRatio((float) 16 / 9);
        }

        // The anonymous subclass sends every full-screen request from the player back to this
        // dialog, so orientation and drag-to-dismiss stay in step with the controller's button.
        MediaPlayerController.PlayableMedia playableMedia = new MediaPlayerController.PlayableMedia(context, postMedia, player, controller, vidUri[0], featuredMedia, null, videoHolder) {
            @Override
            public void toggleFullScreen() {
                VideoViewDialog.this.setFullScreen(!VideoViewDialog.this.isFullScreen);
            }

            @Override
            public boolean isFullScreen() {
                return VideoViewDialog.this.isFullScreen;
            }

            @Override
            public void setFullScreen(boolean fullScreen) {
                VideoViewDialog.this.setFullScreen(fullScreen);
            }
        };
        MediaPlayerController.getInstance().init(context, playableMedia);
        // This dialog is registered as the surface callback here, so surfaceCreated can attach the
        // display once the surface exists.
        videoHolder.addCallback(this);

        MediaPlayerController.getInstance().play(postMedia, player);
    }

    private void setBackgroundAlpha(int alpha) {
        layout_root.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.custom_videoview_dialog);
    }

    @Override
    protected MediaWrapper getCurrentMedia() {
        return this.wrapper;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("VideoViewDialog", "surfaceCreated");
        try {
            // The first surface only gets the display; a recreated surface also refreshes the
            // pause/play state and shows the controller again.
            if (!isCreated) {
                player.setDisplay(holder);
            } else {
                player.setDisplay(holder);
                controller.updatePausePlay();

                // show control after bring show video view again (from paused state)
                if ((postMediaType & 4) != 0)
                    controller.show(0);
                else if ((postMediaType & 2) != 0)
                    controller.show();
            }
            // Not reached if setDisplay throws IllegalStateException, so the next surfaceCreated
            // is again treated as the first.
            isCreated = true;
        } catch (IllegalStateException ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("VideoViewDialog", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("VideoViewDialog", "surfaceDestroyed");
        // Playback pauses whenever the surface goes away, because the player has nothing to draw
        // on.
        MediaPlayerController.getInstance().pause(getCurrentMedia().media);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Always leaves full screen on dismiss, which requests portrait, then stops the media
        // through the shared controller.
        setFullScreen(false);
        MediaPlayerController.getInstance().stop(getCurrentMedia().media);
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (!isDragToDismissEnabled) {
        } else {
            final RelativeLayout.LayoutParams layoutParamImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final View container = containerLayout;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setBackgroundAlpha(255);
                    ev.getPointerCount();
                    ViewGroup.MarginLayoutParams lParams;
                    lParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    // On ACTION_DOWN at raw Y 500 with top margin 0, yDelta and y0 both become
                    // 500.
                    yDelta = (int) (ev.getRawY() - lParams.topMargin);
                    y0 = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    float gapY = ev.getRawY() - y0;
                    // The dismiss distance is the raw travel from y0, not the container's margin,
                    // and it counts in both directions; at or under the threshold the container
                    // snaps back to margin 0.
                    if (gapY < -PhotoViewer.DISMISS_THRESHOLD || gapY > PhotoViewer.DISMISS_THRESHOLD) {
                        if (actionListener != null)
                            actionListener.onOverDrag();
                        else
                            setBackgroundAlpha(255);
                    } else {
                        setBackgroundAlpha(255);
                        layoutParamImage.topMargin = 0;
                        container.setLayoutParams(layoutParamImage);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    gapY = ev.getRawY() - y0;
                    // With dp(25)=25px, a move to 540 gives gapY 40, so dragging starts and yDelta
                    // becomes 540; y is then 0, so the container starts from where it is and does
                    // not jump by the slop.
                    if (Math.abs(gapY) > AndroidUtilities.dp(25) && !dragging) {
                        dragging = true;
                        yDelta += gapY;
                        if (isCreated) {
                            controller.hide();
                        }
                    }
                    int y = 0;
                    if (dragging) {
                        // A later move to 600 with yDelta 540 gives y=60; the matching negative
                        // bottom margin moves the whole container instead of stretching it.
                        y = (int) (ev.getRawY() - yDelta);
                        layoutParamImage.topMargin = y;
                        layoutParamImage.bottomMargin = -y;
                        container.setLayoutParams(layoutParamImage);
                        if (actionListener != null)
                            actionListener.onDrag();
                    }
                    // Alpha falls from 255 at y=0 to 153 at half the container height; for a
                    // height of 1000 and y=60, ratio=(500-60)/500=0.88 and alpha=153+0.88*102≈242.
                    int staticNumber = container.getHeight() / 2;
                    double ratio = ((double) (staticNumber - Math.abs(y)) / staticNumber);
                    if (ratio > 1) ratio = 1;
                    else if (ratio < 0) ratio = 0;

                    int alpha = (int) (153 + ratio * 102);
                    setBackgroundAlpha(alpha);
                    break;
            }
        }
        // Runs even when drag-to-dismiss is off, so single taps still toggle the controller in
        // full screen.
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(ev);
        return true;
    }
}
