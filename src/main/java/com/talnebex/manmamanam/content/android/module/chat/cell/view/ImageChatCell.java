/*
 * Shows a chat message's image and, when actions are on, lays upload and download controls over
 * it: an action icon, a cancel icon and a circular progress bar. bind picks a state from the
 * MediaController (an upload task for the message, a download task for its media, a file already
 * stored locally, or only a thumbnail) and sets visibility and click handlers to match. Task
 * progress reaches the views through a CustomProgressiveCallback attached to the task, which drops
 * events once the cell is bound to other media. In action mode, setActions(true) must run before
 * bind, since it creates the progress bar and cancel icon that bind uses.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvotix.core.android.widget.CAspectRatioImageView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.BitmapUploadTask;
import com.talnebex.manmamanam.content.android.DownloadTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.ProgressiveDownloadCallback;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.photo.view.ImageViewDialog;
import com.talnebex.manmamanam.content.android.photo.view.MediaWrapper;
import com.talnebex.manmamanam.content.android.resource.ResourceLoader;
import com.talnebex.manmamanam.content.android.widget.CircleProgressView;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.model.UserConfig;

public class ImageChatCell extends RelativeLayout implements BindingCell
{
    CAspectRatioImageView image;
    CircleProgressView progressBar;
    MediaController mediaController;
    ImageView mediaActionIcon;
    ImageView mediaActionCancelIcon;
    /**
     * Kept across binds so that binding the same media object again reuses one callback instead of
     * making a new one for the task.
     */
    CustomProgressiveCallback downloadCallback;
    /**
     * Media from the latest bind; callbacks compare their own media against it by reference to
     * ignore events meant for an earlier binding.
     */
    private Media boundMedia;
    /**
     * Defaults to true, yet the progress bar and cancel icon this mode needs exist only after
     * setActions(true).
     */
    private boolean actions = true;
    boolean initiated = false;
    private ScaleMode scaleMode = ScaleMode.ASPECT_RATIO;

    public enum ScaleMode
    {
        CENTER_CROP,
        ASPECT_RATIO
    }

    /**
     * Refreshed from the chat settings on every bind, and read again by the callbacks when
     * download events arrive later.
     */
    private boolean AUTOMATIC_DOWNLOAD_IMAGES = false;

    public ImageChatCell(Context context)
    {
        super(context);
        init();
    }

    public ImageChatCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ImageChatCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the image view and the centered action icon; the initiated guard keeps a second call
     * from adding the views twice.
     */
    private void init()
    {
        if (initiated)
            return;
        initiated = true;
        mediaController = MediaController.getInstance();
        image = new CAspectRatioImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The image fills the cell but is capped at 300dp tall and 220dp wide, and 220dp is also
        // its minimum width.
        image.setMaxHeight(AndroidUtilities.dp(300));
        image.setMaxWidth(AndroidUtilities.dp(220));
        image.setMinimumWidth(AndroidUtilities.dp(220));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaActionIcon = new ImageView(getContext());
        mediaActionIcon.setAlpha(0.8f);
        // The action icon is a 60dp square centered over the image and is added after it, so it
        // draws on top.
        LayoutParams mediaActionLP = new LayoutParams(AndroidUtilities.dp(60), AndroidUtilities.dp(60));
        mediaActionLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(image, lp);
        addView(mediaActionIcon, mediaActionLP);
        // A light grey background shows while no bitmap is loaded.
        image.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        downloadCallback = null;
    }

    /**
     * With actions on, adds the progress ring and a cancel icon, all hidden until bind chooses a
     * state; returns the cell so calls can be chained.
     */
    public ImageChatCell setActions(boolean actions)
    {
        this.actions = actions;
        if (actions)
        {
            progressBar = new CircleProgressView(getContext());
            LayoutParams progressBarLP = new LayoutParams(AndroidUtilities.dp(46), AndroidUtilities.dp(46));
            progressBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            // A maximum of 100 makes progress a percentage; bind sets the maximum to 100 again
            // before it passes a task's progress.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            int progressBarPadding = AndroidUtilities.dp(5);
            progressBar.setVisibility(View.GONE);
            mediaActionIcon.setVisibility(View.GONE);
            mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_download));
            mediaActionIcon.setPadding(progressBarPadding, progressBarPadding, progressBarPadding, progressBarPadding);

            mediaActionCancelIcon = new ImageView(getContext());
            mediaActionCancelIcon.setAlpha(0.8f);
            // The cancel icon reuses the action icon's layout params object, so both sit centered
            // in the same 60dp square.
            LayoutParams cancelIconLP = (LayoutParams) mediaActionIcon.getLayoutParams();
            mediaActionCancelIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_download_cancel));
            mediaActionCancelIcon.setPadding(progressBarPadding, progressBarPadding, progressBarPadding, progressBarPadding);
            addView(mediaActionCancelIcon, cancelIconLP);

            // Added after the cancel icon, so the 46dp ring draws above both icons.
            addView(progressBar, progressBarLP);
            mediaActionCancelIcon.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Only for cells without actions: turns the action icon into a small 26x21dp photo badge. With
     * actions on, or hasIcon false, nothing changes.
     */
    public ImageChatCell setHasIcon(boolean hasIcon)
    {
        if (!actions && hasIcon)
        {
            mediaActionIcon.setVisibility(View.VISIBLE);
            mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_photo_grey_24dp));
            LayoutParams mediaActionLP = new LayoutParams(AndroidUtilities.dp(26), AndroidUtilities.dp(21));
            mediaActionIcon.setLayoutParams(mediaActionLP);
            mediaActionLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        return this;
    }

    @Override
    public void bind(final ChatMessage message)
    {
        AUTOMATIC_DOWNLOAD_IMAGES = UserConfig.chatSettings.isAutoDownloadEnabled;
        boundMedia = message.media;

        // The image's enabled flag is true only for ASPECT_RATIO; CENTER_CROP also resets the
        // scale type to center crop.
        if(scaleMode.equals(ScaleMode.ASPECT_RATIO)){
            image.setEnabled(true);
        } else {
            image.setEnabled(false);
            if(scaleMode == ScaleMode.CENTER_CROP)
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (actions)
        {
            // Clears any click handler left from a previous binding of this reused cell; later
            // branches set a real one where the image can be opened.
            image.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
            // Upload tasks are looked up by the message's hash code, while download tasks below
            // are looked up by its media.
            final BitmapUploadTask uploadTask = (BitmapUploadTask) mediaController.getUploadTaskForChat(message.hashCode());

            if (uploadTask != null)
            {
                // The bitmap being uploaded is shown directly, so no download or thumbnail is
                // needed.
                image.setImageBitmap(uploadTask.getResource());
                // A failed send whose media has neither an id nor a GUID offers only a retry:
                // tapping the upload icon posts the message to observers of ChatMessage_toResend.
                if (message.messageStatus == ChatMessage.Status.NOT_SENT
                        && message.media.MediaId == 0
                        && message.media.mGUID == null)
                {
                    progressBar.setVisibility(View.GONE);
                    mediaActionCancelIcon.setVisibility(View.GONE);
                    mediaActionIcon.setVisibility(View.VISIBLE);
                    mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_upload));
                    mediaActionIcon.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toResend, message);
                        }
                    });
                }
                else
                {
                    mediaActionCancelIcon.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            uploadTask.cancel(false);
                        }
                    });
                    // Replaces any earlier handler so that tapping the action icon does nothing
                    // while an upload task exists.
                    mediaActionIcon.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                        }
                    });
                    if (downloadCallback == null || downloadCallback.media != message.media)
                        downloadCallback = new CustomProgressiveCallback(progressBar, message.media);
                    // Attached on every bind, so the task can update this cell's ring and icons as
                    // it runs.
                    uploadTask.addDownloadCallback(downloadCallback);
                    if (!uploadTask.isStarted())
                    {
                        // A task that is not started yet shows the upload icon in mode 1; any
                        // other mode shows an indeterminate ring with a cancel icon.
                        if (uploadTask.getMode() == 1)
                        {
                            mediaActionIcon.setVisibility(View.VISIBLE);
                            mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_upload));
                            progressBar.setVisibility(View.GONE);
                            mediaActionCancelIcon.setVisibility(View.GONE);
                        }
                        else
                        {
                            mediaActionIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            mediaActionCancelIcon.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(true);
                        }
                    }
                    else
                    {
                        // A running upload shows determinate progress, e.g. a task reporting 40
                        // fills 40 of the 100 steps.
                        mediaActionIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        mediaActionCancelIcon.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(false);
                        progressBar.setMax(100);
                        progressBar.setProgress(uploadTask.getProgress());
                    }

                }

            }
            else
            {
                final DownloadTask downloadTask = mediaController.getDownloadTask(message.media);
                if (downloadTask != null)
                {
                    // A callback is reused only for the same media object.
                    if (downloadCallback == null || downloadCallback.media != message.media)
                    {
                        downloadCallback = new CustomProgressiveCallback(progressBar, message.media);
                    }
                    downloadTask.addDownloadCallback(downloadCallback);
                    // With automatic download off the cell shows manual controls; with it on,
                    // every control is hidden and the callback alone drives the cell.
                    if (!AUTOMATIC_DOWNLOAD_IMAGES)
                    {
                        mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_download));
                        mediaActionCancelIcon.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                downloadTask.cancel(false);
                            }
                        });
                        mediaActionIcon.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Starts loading the full image into the view with the ring, then
                                // binds again so the controls are recomputed from the controller's
                                // new state.
                                mediaController.loadImage(image, message.media, progressBar);
                                bind(message);
                            }
                        });
                        // A task that is not started shows the download icon only when the media
                        // has a URL to fetch; the cancel icon is hidden either way.
                        if (!downloadTask.isStarted())
                        {
                            if (message.media.mediaUrl != null)
                            {
                                mediaActionIcon.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mediaActionIcon.setVisibility(View.GONE);
                                mediaActionCancelIcon.setVisibility(View.GONE);
                            }
                            mediaActionCancelIcon.setVisibility(View.GONE);
                            progressBar.setIndeterminate(true);
                        }
                        else
                        {
                            // A running download shows the cancel icon and the task's current
                            // percentage.
                            mediaActionIcon.setVisibility(View.GONE);
                            mediaActionCancelIcon.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(false);
                            progressBar.setMax(100);
                            progressBar.setProgress(downloadTask.getProgress());
                        }
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                        mediaActionIcon.setVisibility(View.GONE);
                        mediaActionCancelIcon.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // No task exists: with automatic download on, the full image loads at once and
                    // tapping it opens the viewer.
                    if (AUTOMATIC_DOWNLOAD_IMAGES)
                    {
                        mediaActionIcon.setVisibility(View.GONE);
                        mediaActionCancelIcon.setVisibility(View.GONE);
                        mediaController.loadImage(image, message.media);
                        image.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                loadPhoto(image, message.media);
                            }
                        });
                    }
                    else
                    {
                        // With automatic download off, a locally stored file is still shown in
                        // full without asking.
                        if (mediaController.existsInLocal(message.media))
                        {
                            mediaActionIcon.setVisibility(View.GONE);
                            mediaActionCancelIcon.setVisibility(View.GONE);
                            mediaController.loadImage(image, message.media);
                            image.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    loadPhoto(image, message.media);
                                }
                            });
                        }
                        else
                        {
                            // Otherwise only the thumbnail is loaded, and the download icon, shown
                            // only when a URL exists, starts the full load on tap.
                            mediaController.loadThumbnail(image, message.media);
                            if (message.media.mediaUrl != null)
                            {
                                mediaActionIcon.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mediaActionIcon.setVisibility(View.GONE);
                                mediaActionCancelIcon.setVisibility(View.GONE);
                            }
                            mediaActionIcon.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    mediaController.loadImage(image, message.media, progressBar);
                                    bind(message);
                                }
                            });
                            progressBar.setVisibility(View.GONE);
                            mediaActionCancelIcon.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }
        else
        {
            // Without actions there are no controls or click handlers: the full image loads when
            // it is stored locally or automatic download is on, and the thumbnail loads otherwise.
            if (mediaController.existsInLocal(message.media) || AUTOMATIC_DOWNLOAD_IMAGES)
            {
                mediaController.loadImage(image, message.media, null, null, false);
            }
            else
            {
                mediaController.loadThumbnail(image, message.media);
            }
        }
    }

    /**
     * Opens the full-screen viewer only when the view already has a drawable and media is given;
     * in any other case the tap does nothing.
     */
    private void loadPhoto(ImageView imageView, Media media)
    {
        if (imageView.getDrawable() != null && media != null)
        {
            MediaWrapper wrapper = new MediaWrapper();
            wrapper.media = media;
            // The viewer gets an empty title.
            wrapper.title = "";

            ImageViewDialog dialog = new ImageViewDialog(getContext(), imageView, wrapper);
            dialog.show();
        }
    }

    /**
     * Forwards task events to the base progress handling and also updates this cell's icons, but
     * only while the cell is still bound to the same media object.
     */
    private class CustomProgressiveCallback extends ProgressiveDownloadCallback
    {
        public Media media;

        public CustomProgressiveCallback(ProgressBar progressBar, Media media)
        {
            super(progressBar);
            this.media = media;
        }

        @Override
        public void downloadProgress(int progress)
        {
            // A reused cell may now show other media while the old task still runs, so its events
            // must not touch these views.
            if (media != boundMedia)
                return;
            super.downloadProgress(progress);
        }

        @Override
        public void downloadStarted()
        {
            if (media != boundMedia)
                return;
            super.downloadStarted();
            // When automatic download is on the cell keeps no controls visible; when it is off a
            // started download shows a determinate ring and the cancel icon.
            if (AUTOMATIC_DOWNLOAD_IMAGES)
            {
                ImageChatCell.this.progressBar.setVisibility(GONE);
                mediaActionIcon.setVisibility(GONE);
                mediaActionCancelIcon.setVisibility(GONE);
            }
            else
            {
                mediaActionIcon.setVisibility(GONE);
                ImageChatCell.this.progressBar.setVisibility(VISIBLE);
                mediaActionCancelIcon.setVisibility(VISIBLE);
                ImageChatCell.this.progressBar.setIndeterminate(false);
            }
        }

        @Override
        public void downloadCompleted()
        {
            if (media != boundMedia)
                return;
            super.downloadCompleted();
            mediaActionIcon.setVisibility(View.GONE);
            mediaActionCancelIcon.setVisibility(View.GONE);
            // Once the download finishes, the controls go away and tapping the image opens the
            // viewer for this callback's media.
            image.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    loadPhoto(image, media);
                }
            });
        }

        @Override
        public void downloadFailed()
        {
            if (media != boundMedia)
                return;
            super.downloadFailed();
            // On failure with automatic download off, the download icon comes back so the user can
            // try again; with it on, all controls stay hidden.
            if (AUTOMATIC_DOWNLOAD_IMAGES)
            {
                ImageChatCell.this.progressBar.setVisibility(View.GONE);
                mediaActionIcon.setVisibility(View.GONE);
                mediaActionCancelIcon.setVisibility(View.GONE);
            }
            else
            {
                mediaActionIcon.setVisibility(View.VISIBLE);
                ImageChatCell.this.progressBar.setVisibility(View.GONE);
                mediaActionCancelIcon.setVisibility(View.GONE);
            }
            // The image stops opening the viewer after a failed download.
            image.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
    }

    /**
     * Read by the next bind, which applies it; it does not change an image that is already bound.
     */
    public void setScaleMode(ScaleMode scaleMode){
        this.scaleMode = scaleMode;
    }
}
