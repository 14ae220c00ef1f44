/*
 * Shows a video message in a chat list as a thumbnail, a label with duration and size, and a
 * centred action icon, and when actions are on it also drives the upload, download and play
 * states. bind picks one state: an upload task for the message, a download task, a local file, or
 * a remote-only file. Each state sets the icon drawable, the visibility of the icon, cancel icon
 * and progress bar, and the click handler. One CustomProgressiveCallback, kept in
 * downloadCallback, is attached to the transfer task and updates the same views as progress
 * arrives, switching to play when the file is complete. The progress bar and cancel icon are
 * created only by setActions(true), so that call has to come before bind on the action paths.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.CAspectRatioImageView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.DownloadTask;
import com.talnebex.manmamanam.content.android.FileUploadTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.ProgressiveDownloadCallback;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.ClearCacheFragment;
import com.talnebex.manmamanam.content.android.resource.ResourceLoader;
import com.talnebex.manmamanam.content.android.widget.CircleProgressView;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.Media;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoChatCell extends RelativeLayout implements BindingCell
{

	private CAspectRatioImageView image;
	private String videoUri;
	private Media videoMedia;
	/**
	 * Kept across binds so that rebinding the same media attaches the existing callback instead of
	 * making a new one; null until the first transfer is bound.
	 */
	private CustomProgressiveCallback downloadCallback;
	private CircleProgressView progressBar;
	/**
	 * Defaults to true even though the progress views it depends on exist only after
	 * setActions(true) has run.
	 */
	private boolean actions = true;
	private MediaController mediaController;
	private ImageView mediaActionIcon;
	private ImageView mediaActionCancelIcon;
	private TextView videoTimeText;
	/**
	 * Each constructor calls init, and this flag makes the view-building body run once per
	 * instance.
	 */
	private boolean initiated = false;

	public VideoChatCell(Context context)
	{
		super(context);
		init();
	}

	public VideoChatCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public VideoChatCell(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Splits the milliseconds into whole minutes and the remaining seconds, for example 125000 ms
	 * gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped at 60, so
	 * 3723000 ms gives "62:03".
	 */
	public static String getFormattedTime(int milliseconds)
	{
		return String.format(Locale.US, "%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(milliseconds),
				TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
		);
	}

	/**
	 * Builds the thumbnail, the time label and the action icon. RelativeLayout draws children in
	 * the order they are added, so the image goes first and the label and icon are drawn over it.
	 */
	private void init()
	{
		if (!initiated)
		{
			initiated = true;
			mediaController = MediaController.getInstance();
			setBackgroundColor(Color.BLACK);
			image = new CAspectRatioImageView(getContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(CENTER_IN_PARENT);
			image.setMaxHeight(AndroidUtilities.dp(300));
			image.setMaxWidth(AndroidUtilities.dp(220));
			image.setMinimumWidth(AndroidUtilities.dp(220));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			mediaActionIcon = new ImageView(getContext());
			mediaActionIcon.setAlpha(0.8f);
			RelativeLayout.LayoutParams mediaActionLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(60), AndroidUtilities.dp(60));
			mediaActionLP.addRule(CENTER_IN_PARENT);

			videoTimeText = new TextView(getContext());
			videoTimeText.setMaxLines(1);
			videoTimeText.setTextColor(0xfff5f5f5);
			videoTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			videoTimeText.setBackgroundResource(R.drawable.full_rounded_border_transparent_gray);
			videoTimeText.setGravity(Gravity.LEFT);
			RelativeLayout.LayoutParams timeLayoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			timeLayoutLP.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
			timeLayoutLP.addRule(ALIGN_PARENT_TOP);
			timeLayoutLP.addRule(ALIGN_PARENT_LEFT);

			addView(image, lp);
			addView(videoTimeText, timeLayoutLP);
			addView(mediaActionIcon, mediaActionLP);
			// A light grey placeholder shows until a thumbnail is loaded into the image.
			image.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
			downloadCallback = null;
		}
	}

	/**
	 * Returns this so that it can be chained with setHasIcon. With false it only records the flag,
	 * and the cell stays a plain thumbnail.
	 */
	public VideoChatCell setActions(boolean actions)
	{
		this.actions = actions;
		if (actions)
		{
			progressBar = new CircleProgressView(getContext());
			RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(46), AndroidUtilities.dp(46));
			progressBarLP.addRule(CENTER_IN_PARENT);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			int progressBarPadding = AndroidUtilities.dp(5);
			progressBar.setVisibility(GONE);
			mediaActionIcon.setVisibility(GONE);
			mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_download));
			mediaActionIcon.setPadding(progressBarPadding, progressBarPadding, progressBarPadding, progressBarPadding);
			mediaActionCancelIcon = new ImageView(getContext());
			mediaActionCancelIcon.setAlpha(0.8f);
			// Reuses the LayoutParams that init gave the action icon, so the cancel icon fills the
			// same centred 60dp box and replaces the icon visually when it is shown.
			RelativeLayout.LayoutParams cancelIconLP = (LayoutParams) mediaActionIcon.getLayoutParams();
			mediaActionCancelIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_download_cancel));
			mediaActionCancelIcon.setPadding(progressBarPadding, progressBarPadding, progressBarPadding, progressBarPadding);
			addView(mediaActionCancelIcon, cancelIconLP);
			// Added last, so the 46dp progress circle is drawn above the cancel icon that shares
			// its centre.
			addView(progressBar, progressBarLP);
			mediaActionCancelIcon.setVisibility(GONE);
		}

		return this;
	}

	/**
	 * Has an effect only on cells without actions. It swaps in a small 26x21dp play glyph as a
	 * hint that the thumbnail is a video.
	 */
	public VideoChatCell setHasIcon(boolean hasIcon)
	{
		if (!actions && hasIcon)
		{
			mediaActionIcon.setVisibility(VISIBLE);
			mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_video_player_white_24dp));
			RelativeLayout.LayoutParams mediaActionLP = new RelativeLayout.LayoutParams(AndroidUtilities.dp(26), AndroidUtilities.dp(21));
			mediaActionIcon.setLayoutParams(mediaActionLP);
			// The rule is added after setLayoutParams, but it goes into the same params object, so
			// the icon still ends up centred.
			mediaActionLP.addRule(CENTER_IN_PARENT);
		}
		return this;
	}

	@Override
	public void bind(final ChatMessage message)
	{
		videoMedia = message.media;

		// The MediaId tag marks which message the cell currently shows, and downloadCompleted
		// compares against it to ignore transfers from an earlier binding.
		mediaActionIcon.setTag(message.media.MediaId);
		if (actions)
		{
			// The idle label reads "mm:ss size", for example "01:05 2.3 MB"; the transfer states
			// later replace it with "done/total".
			videoTimeText.setText(getFormattedTime(videoMedia.Info.duration) + " " + ClearCacheFragment.humanReadableByteCount(videoMedia.Info.size, true));
			videoTimeText.setVisibility(VISIBLE);
			// Upload tasks are looked up by the message's hashCode, and the upload branch takes
			// priority over any download lookup.
			final FileUploadTask uploadTask = (FileUploadTask) mediaController.getUploadTaskForChat(message.hashCode());
			if (uploadTask != null)
			{
				try
				{
					// The thumbnail comes from a frame of the local file being uploaded. Any
					// failure is only printed, and the image keeps its previous content.
					image.setImageBitmap(MediaController.retrieveVideoFrameFromVideo(uploadTask.getResource().getPath(), false));
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				// Unsent media with no id and no GUID gets an upload icon whose tap asks observers
				// to resend the message, and no task callback is attached.
				if (message.messageStatus == ChatMessage.Status.NOT_SENT && message.media.MediaId == 0 && message.media.mGUID == null)// means it's a new message
				{
					progressBar.setVisibility(GONE);
					mediaActionCancelIcon.setVisibility(GONE);
					mediaActionIcon.setVisibility(VISIBLE);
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

					mediaActionIcon.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// do nothing wait for this to be uploaded...
						}
					});
					// On the upload path, a callback already held is reused only when its media id
					// matches.
					if (downloadCallback == null || downloadCallback.media.MediaId != message.media.MediaId)
					{
						downloadCallback = new CustomProgressiveCallback(progressBar, message);
					}
					uploadTask.addDownloadCallback(downloadCallback);
					// Before the upload starts, mode 1 waits for the user and shows the upload
					// icon. Any other mode shows an indeterminate spinner with a cancel button.
					if (!uploadTask.isStarted())//not started
					{
						if (uploadTask.getMode() == 1)//not started and should ask for upload
						{
							mediaActionIcon.setVisibility(VISIBLE);
							mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_upload));
							progressBar.setVisibility(GONE);
							mediaActionCancelIcon.setVisibility(GONE);
						}
						else
						{
							mediaActionIcon.setVisibility(GONE);
							progressBar.setVisibility(VISIBLE);
							mediaActionCancelIcon.setVisibility(VISIBLE);
							progressBar.setIndeterminate(true);
						}

					}
					else
					{
						mediaActionIcon.setVisibility(GONE);
						progressBar.setVisibility(VISIBLE);
						mediaActionCancelIcon.setVisibility(VISIBLE);
						progressBar.setIndeterminate(false);
						progressBar.setMax(100);
						// The progress is a percentage, so the label shows that share of the full
						// size. For example, a size of 10,000,000 bytes at 40 shows 4,000,000
						// bytes out of 10,000,000.
						int progress = uploadTask.getProgress();
						progressBar.setProgress(progress);
						videoTimeText.setText(ClearCacheFragment.humanReadableByteCount((videoMedia.Info.size * progress) / 100, true) + "/" + ClearCacheFragment.humanReadableByteCount(videoMedia.Info.size, true));
					}
				}

			}
			else
			{
				// With no upload task the cell asks for a download task for the media. A task here
				// means a transfer is known, whether or not it has started.
				DownloadTask downloadTask = mediaController.getDownloadTask(message.media);
				if (downloadTask != null)
				{
					//download is running currently show progress bar.
					if (downloadCallback == null || downloadCallback.media.MediaId != message.media.MediaId)
					{
						downloadCallback = new CustomProgressiveCallback(progressBar, message);
					}
					downloadTask.addDownloadCallback(downloadCallback);
					mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_download));
					mediaActionCancelIcon.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							downloadTask.cancel(false);
						}
					});
					// The tap requests the file and then rebinds, so the cell re-reads the task
					// state and can switch to the progress view.
					mediaActionIcon.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mediaController.loadMediaFileFromServer(v.getContext(), message.media, progressBar);
							bind(message);
						}
					});
					// For a task that has not started, the icon is shown only when a URL exists,
					// and the cancel icon is hidden either way, while the spinner is made
					// indeterminate.
					if (!downloadTask.isStarted())// task hasn't started yet
					{
						if (message.media.mediaUrl != null) mediaActionIcon.setVisibility(VISIBLE);
						else
						{
							mediaActionIcon.setVisibility(GONE);
							mediaActionCancelIcon.setVisibility(GONE);
						}

						mediaActionCancelIcon.setVisibility(GONE);
						progressBar.setIndeterminate(true);
					}
					else// task is started just show the progress bar not the icon.
					{
						mediaActionIcon.setVisibility(GONE);
						mediaActionCancelIcon.setVisibility(VISIBLE);
						progressBar.setIndeterminate(false);
						progressBar.setMax(100);
						int progress = downloadTask.getProgress();
						progressBar.setProgress(progress);
						videoTimeText.setText(ClearCacheFragment.humanReadableByteCount((videoMedia.Info.size * progress) / 100, true) + "/" + ClearCacheFragment.humanReadableByteCount(videoMedia.Info.size, true));
					}
				}
				else// download is not running.
				{
					// With no task, a file already on disk gets a play icon, and its thumbnail is
					// loaded from the local path.
					if (mediaController.existsInFiles(message.media))
					{
						videoUri = ApplicationContext.getInstance().getLocalPath(message.media);
						videoMedia = message.media;
						mediaController.loadVideoThumbnail(image, videoMedia, videoUri);

						mediaActionIcon.setVisibility(VISIBLE);
						mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_play));
						mediaActionIcon.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								showVideo(message);
							}
						});
						progressBar.setVisibility(GONE);
						mediaActionCancelIcon.setVisibility(GONE);
					}
					else
					{
						// A media not on disk loads its thumbnail from the remote URL. The
						// download icon appears only when that URL is non-null, because there is
						// nothing to fetch otherwise.
						videoMedia = message.media;
						videoUri = videoMedia.mediaUrl;
						mediaController.loadVideoThumbnail(image, videoMedia, videoUri);

						if (message.media.mediaUrl != null) mediaActionIcon.setVisibility(VISIBLE);
						else
						{
							mediaActionIcon.setVisibility(GONE);
							mediaActionCancelIcon.setVisibility(GONE);
						}

						mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_download));
						mediaActionIcon.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Same as the running-task handler: start the request, then rebind
								// so the new task is picked up.
								mediaController.loadMediaFileFromServer(v.getContext(), message.media, progressBar);
								bind(message);
							}
						});
						progressBar.setVisibility(GONE);
						mediaActionCancelIcon.setVisibility(GONE);
					}
				}

			}

		}
		else
		{
			// Cells without actions hide the label and only load the thumbnail from the media URL.
			videoTimeText.setVisibility(GONE);
			videoMedia = message.media;
			videoUri = videoMedia.mediaUrl;
			mediaController.loadVideoThumbnail(image, videoMedia, videoUri);
		}

	}

	/**
	 * Sends the message to observers synchronously so the media dialog can be opened for it.
	 */
	private void showVideo(ChatMessage message)
	{
		CallbackCenter.getInstance().notifySync(CallbackCenter.ChatMessage_openMediaDialog, message);
	}

	/**
	 * An inner class, so it updates this cell's views directly. It keeps the message and media
	 * from when it was created, and bind uses that media to decide whether it can be reused.
	 */
	private class CustomProgressiveCallback extends ProgressiveDownloadCallback
	{
		private Media media;
		private ChatMessage message;

		public CustomProgressiveCallback(ProgressBar progressBar, ChatMessage message)
		{
			super(progressBar);
			this.message = message;
			this.media = message.media;
		}

		@Override
		public void downloadProgress(int progress)
		{
			super.downloadProgress(progress);
			// Mirrors the label math in bind: bytes done = size × progress / 100, shown against
			// the total.
			videoTimeText.setText(ClearCacheFragment.humanReadableByteCount((media.Info.size * progress) / 100, true) + "/" + ClearCacheFragment.humanReadableByteCount(media.Info.size, true));
		}

		@Override
		public void downloadStarted()
		{
			// Once the transfer reports that it has started, the icon is hidden and the spinner
			// switches to determinate progress with a cancel button.
			super.downloadStarted();
			mediaActionIcon.setVisibility(GONE);
			progressBar.setVisibility(VISIBLE);
			mediaActionCancelIcon.setVisibility(VISIBLE);
			progressBar.setIndeterminate(false);
		}

		@Override
		public void downloadCompleted()
		{
			super.downloadCompleted();

			// The tag holds the MediaId of the message last bound to this cell. If the cell was
			// rebound to another message before this transfer finished, the ids differ and its
			// views are left alone.
			if ((Long) mediaActionIcon.getTag() != media.MediaId)
				return;
			// Completion is trusted only if the file is now present locally; then the icon becomes
			// play and the label returns to "duration size".
			if (mediaController.existsInFiles(media))
			{
				videoUri = ApplicationContext.getInstance().getLocalPath(media);
				videoMedia = media;

				mediaActionIcon.setVisibility(VISIBLE);
				mediaActionIcon.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_postmedia_play));
				mediaActionIcon.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showVideo(message);
					}
				});
				mediaActionCancelIcon.setVisibility(GONE);
				videoTimeText.setText(getFormattedTime(videoMedia.Info.duration) + " " + ClearCacheFragment.humanReadableByteCount(videoMedia.Info.size, true));
			}
			else
			{
				// A completion whose file is missing is treated as a failure.
				downloadFailed();
			}
		}

		@Override
		public void downloadFailed()
		{
			// Restores the idle layout: the icon is shown again with whichever drawable and click
			// handler it already has, and the label goes back to duration and size.
			super.downloadFailed();
			mediaActionIcon.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			mediaActionCancelIcon.setVisibility(GONE);
			videoTimeText.setText(getFormattedTime(media.Info.duration) + " " + ClearCacheFragment.humanReadableByteCount(media.Info.size, true));
		}
	}
}
