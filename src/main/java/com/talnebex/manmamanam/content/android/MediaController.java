/*
 * Loads media bitmaps into ImageViews by trying a RAM cache, then a file in the app's cache
 * directory, then a server download, and also manages chat uploads, downloads to the device
 * gallery and thumbnails taken from video frames. A load tags the view with the wanted media under
 * MEDIA_TAG_KEY and registers it in imageViewMediaMap. When a decode or download finishes,
 * bindInAllImageViews hands the bitmap to every view waiting on that MediaId, and bindBitmap skips
 * views whose tag has since changed. Task maps keyed by MediaId stop a second download for an id
 * from starting, with thumbnails and full media tracked apart. Decoded bitmaps go into two RAM
 * maps that share one byte budget and are cleared together when it is exceeded. Chat uploads must
 * be registered with an initiate method before beginUploadForChat starts them under the same key.
 */
package com.talnebex.manmamanam.content.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaUploadSlot;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.profiler.TimeTracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaController {

    private static final boolean BYPASS_CACHE = false;
    /**
     * Key under which each view carries a MediaTag naming the media it last asked for and whether
     * that media has been bound; every load and bind path reads or writes it.
     */
    private static final int MEDIA_TAG_KEY = 518778788;
    /**
     * Tag key that callers set to Boolean.TRUE on a view to stop loadImage and loadVideoThumbnail
     * from installing an aspect-ratio placeholder bitmap in it.
     */
    public static final int FIXED_SIZE = 745878426;
    /**
     * Tag key holding the media last requested through loadImageWithFakeMedia or the public
     * loadThumbnailFromVideoFile; their background results are applied only while the view still
     * carries an equal media under it.
     */
    public static final int LOAD_FROM_GALLERY_TAG = -278456;
    /**
     * RAM cache of decoded full images keyed by MediaId. mediaThumbnailMap is the same for
     * thumbnail media, so one id can hold both a full bitmap and a thumbnail.
     */
    private LongSparseArray<Bitmap> mediaBitmapMap;
    private LongSparseArray<Bitmap> mediaThumbnailMap;
    /**
     * In-flight download tasks keyed by MediaId. The full-media map is shared by loadFromServer
     * for non-thumbnails, downloadToGallery and loadMediaFileFromServer, so a running task of one
     * kind blocks starting another kind for the same id. Thumbnails use their own map.
     */
    private LongSparseArray<DownloadTask> mediaDownloadTaskMap;
    private LongSparseArray<DownloadTask> mediaThumbnailDownloadTaskMap;
    /**
     * Chat uploads created by the initiate methods, kept until the callback wrapped in
     * beginUploadForChat reports completion or failure.
     */
    private LongSparseArray<UploadTask> uploadTaskForChatMap;
    /**
     * Byte budget for both RAM maps together, compared against totalSize in store and
     * decodeSampledBitmap.
     */
    private int maxCacheSize;
    /**
     * Eagerly built singleton. Its constructor calls ApplicationContext.getInstance(), which must
     * already be usable when this class is first initialized.
     */
    private static final MediaController instance = new MediaController();

    /**
     * Views waiting for a bitmap, each mapped to the media it awaits. A view is added when a load
     * misses RAM and removed once the bitmap is bound or the download fails, so one finished load
     * serves every view waiting on the same MediaId.
     */
    private Map<ImageView, Media> imageViewMediaMap;
    /**
     * failedLoadThumbnails holds ids whose video-frame extraction failed, so later loads show a
     * black placeholder instead of trying again. videoDownloadThumbnailsTask is checked before an
     * extraction starts and cleared of the id when it ends.
     */
    private List<Long> failedLoadThumbnails,
            videoDownloadThumbnailsTask;
    /**
     * Sum of bytes added through store since the last releaseAll.
     */
    private int totalSize;
    /**
     * Time of the last System.gc() call from releaseAll, used to space such calls at least five
     * seconds apart.
     */
    private long lastGcCalledTime;

    public static MediaController getInstance() {
        return instance;
    }

    private MediaController() {
        mediaBitmapMap = new LongSparseArray<>();
        mediaThumbnailMap = new LongSparseArray<>();
        mediaDownloadTaskMap = new LongSparseArray<>();
        mediaThumbnailDownloadTaskMap = new LongSparseArray<>();
        uploadTaskForChatMap = new LongSparseArray<>();
        maxCacheSize = 0;
        imageViewMediaMap = new HashMap<>();

        failedLoadThumbnails = new ArrayList<>();
        videoDownloadThumbnailsTask = new ArrayList<>();

        totalSize = 0;
        lastGcCalledTime = 0;

        maxCacheSize = ApplicationContext.getInstance().calculateMemoryCacheSize();

    }

    /**
     * Forces the passed media into full-image mode by clearing isThumbnail on the caller's own
     * object. The full-image RAM map, cache path and download map are then used, with no
     * placeholder and with efficient decoding.
     */
    public void loadImage(ImageView imageView, Media media) {
        if (media != null)
            media.isThumbnail = false;
        loadImage(imageView, media, null, 0, true);
    }

    /**
     * Works on a thumbnail clone rather than on the caller's media, so the original keeps its
     * flags and the thumbnail gets its own RAM and cache entries.
     */
    public void loadThumbnail(ImageView imageView, Media media) {
        Media clone = cloneThumbnailMedia(media);

        loadImage(imageView, clone, null, 0, true);
    }

    /**
     * Clones media for a thumbnail image
     * @param media media to clone
     * @return new media for thumbnail. returns null if media is null
     */
    @Nullable
    private static Media cloneThumbnailMedia(Media media) {
        Media clone = null;
        if (media != null) {
            clone = new Media();
            // The thumbnail URL is preferred, and Type 1 media without one fall back to the main
            // URL. A t=1 query parameter is appended with & when the URL already has a query and
            // with ? otherwise, e.g. a.jpg becomes a.jpg?t=1 and a.jpg?s=2 becomes a.jpg?s=2&t=1.
            // With neither source, mediaUrl stays unset and loadImage takes its no-URL branches.
            if (media.tUrl != null && !media.tUrl.isEmpty()) {
                if (media.tUrl.contains("?"))
                    clone.mediaUrl = media.tUrl + "&t=1";
                else
                    clone.mediaUrl = media.tUrl + "?t=1";
            }
            else if (media.Type == 1 && media.mediaUrl != null && !media.mediaUrl.isEmpty()) {
                if (media.mediaUrl.contains("?"))
                    clone.mediaUrl = media.mediaUrl + "&t=1";
                else
                    clone.mediaUrl = media.mediaUrl + "?t=1";
            }
            // The clone always gets Type 1, the original's size and id fields, and isThumbnail
            // true. This sends it to the thumbnail map and the .tmb cache file while it still
            // matches the original by MediaId in bindInAllImageViews.
            clone.Type = 1;
            clone.Info.width = media.Info.width;
            clone.Info.height = media.Info.height;
            clone.MediaId = media.MediaId;
            clone.mGUID = media.mGUID;
            clone.isThumbnail = true;
        }
        return clone;
    }

    public void loadImage(ImageView imageView, Media media, @DrawableRes int placeHolderRes) {
        loadImage(imageView, media, null, placeHolderRes, true);
    }

    public void loadImage(ImageView imageView, Media media, Bitmap placeHolder) {
        loadImage(imageView, media, null, placeHolder, true);
    }

    /**
     * The progress bar reaches a download callback only when the media has to come from the
     * server.
     */
    public void loadImage(ImageView imageView, Media media, ProgressBar progressBar) {
        loadImage(imageView, media, progressBar, 0, true);
    }

    /**
     * Shows a local image file whose path is in fakeMedia.mediaUrl. If the view already carries an
     * equal media under the gallery tag, the call returns without decoding again. Otherwise the
     * view is cleared first, so an old picture does not remain while the new one decodes.
     */
    public void loadImageWithFakeMedia(ImageView imageView, Media fakeMedia) {
        Object tag = imageView.getTag(LOAD_FROM_GALLERY_TAG);

        if (fakeMedia.equals(tag)) return;
        imageView.setImageBitmap(null);
        imageView.setTag(LOAD_FROM_GALLERY_TAG, fakeMedia);
        loadFromGallery(imageView, fakeMedia);
    }

    /**
     * Main loading path. It tries RAM only in efficient mode, then shows a placeholder, registers
     * the view and loads from the cache file or the server, with the later bind done
     * asynchronously through bindInAllImageViews. With efficient false, RAM is skipped and the
     * cache file is decoded at full size and not stored.
     */
    public void loadImage(ImageView imageView, Media media, ProgressBar progressBar, Bitmap placeHolder, boolean efficient) {
        TimeTracker timeTracker = null;

        // Collects two-digit codes for the branches taken; the string goes to TimeTracker.end
        // together with the media at the end.
        String state = "";

        Object tag = imageView.getTag(MEDIA_TAG_KEY);
        if (media != null && tag != null && tag instanceof MediaTag) {
            MediaTag mTag = (MediaTag) tag;
            // An equal media already bound to this view ends the call, so repeated calls with the
            // same media neither reload nor flash a placeholder.
            if (deepEquals(media, mTag.media) && mTag.isLoaded) {
                return;
            }
        }

        Bitmap bmp = null;
        if (efficient) {
            state += "01";
            // search the bitmap in ram
            bmp = loadFromRam(media);
        } else
            state += "02";

        // Tagging the view with the new media, marked not loaded, before any async work lets
        // bindBitmap later reject results for media the view no longer wants.
        if (bmp == null) {
            state += "03";
            // this file has not been loaded before
            MediaTag mediaTag = new MediaTag(media, false);
            imageView.setTag(MEDIA_TAG_KEY, mediaTag);
        }

        if (bmp != null)// the bitmap is already in ram and we can set it in the imageView directly
        {
            state += "04";
            imageView.setTag(MEDIA_TAG_KEY ,new MediaTag(media, true));
            imageView.setImageBitmap(bmp);
        } else if (media != null && media.mediaUrl != null && !media.mediaUrl.trim().isEmpty()) {
            state += "05";
            if (placeHolder != null) {
                state += "06";
                imageView.setImageBitmap(placeHolder);
            } else {
                state += "07";
                // A thumbnail already in RAM for the same id stands in while the full image loads.
                if (mediaThumbnailMap.get(media.MediaId) != null) {
                    state += "08";
                    imageView.setImageBitmap(mediaThumbnailMap.get(media.MediaId));
                }
                else if(!(imageView instanceof CircleImageView) && !Boolean.TRUE.equals(imageView.getTag (FIXED_SIZE)) && media.Info != null && media.Info.height > 0 && media.Info.width > 0)
                {
                    Bitmap.Config conf = Bitmap.Config.ALPHA_8;
                    state += "09";

                    int gcd = gcdThing(media.Info.width, media.Info.height);
                    if(gcd <= 3)
                    {
                        state += "10";
                        gcd = 4;
                    }
                    int w = media.Info.width / gcd;
                    int h = media.Info.height / gcd;

                    Bitmap emptyBmp = Bitmap.createBitmap(w , h , conf);

                    imageView.setImageBitmap(emptyBmp);
                }
                else {
                    state += "11";
                    imageView.setImageDrawable(null);
                }
            }

            // Registered before the async load starts, so loadFromCache or the download callback
            // finds this view in bindInAllImageViews.
            imageViewMediaMap.put(imageView, media);
            // A readable, non-empty cache file is decoded locally. Otherwise loadFromServer starts
            // a download or relies on one already running for this id.
            if (existsInCache(media)) {
                state += "12";
                loadFromCache(imageView, media, efficient);
            } else {
                state += "13";
                loadFromServer(imageView, media, progressBar);
            }
        } else if(media != null && media.Info != null && media.Info.height > 0 && media.Info.width > 0)
        {
            state += "14";

            Bitmap.Config conf = Bitmap.Config.ALPHA_8;

            Bitmap emptyBmp = Bitmap.createBitmap(media.Info.width, media.Info.height, conf);

            imageView.setImageBitmap(emptyBmp);
        }
        else if(placeHolder != null) {
            state += "15";
            imageView.setImageBitmap(placeHolder);
        }
        else {
            state += "16";
            imageView.setImageBitmap(null);
        }

        TimeTracker.end(timeTracker, String.valueOf(media) + " state="+state);
    }

    /**
     * Returns the greatest common divisor through BigInteger. Callers raise any result of 3 or
     * less, including 0, to 4 before dividing.
     */
    private static int gcdThing(int a, int b)
    {
        BigInteger b1 = BigInteger.valueOf(a);
        BigInteger b2 = BigInteger.valueOf(b);
        BigInteger gcd = b1.gcd(b2);
        return gcd.intValue();
    }

    /**
     * Decodes the drawable resource at full size on each call, before any check for an
     * already-loaded view; 0 means no placeholder.
     */
    public void loadImage(ImageView imageView, Media media, ProgressBar progressBar, @DrawableRes int placeHolderRes, boolean efficient) {

        Bitmap bmp;
        if (placeHolderRes != 0) {
            bmp = BitmapFactory.decodeResource(imageView.getResources(), placeHolderRes);
        } else
            bmp = null;

        loadImage(imageView, media, progressBar, bmp, efficient);
    }

    /**
     * Null-safe equality that treats two nulls as unequal, so a view tagged with a null media
     * never counts as already loaded.
     */
    private boolean deepEquals(Media media, Media mediaTag) {
        return mediaTag != null && media != null && mediaTag.equals(media);
    }

    /**
     * Appends .tmb for thumbnails, so for the same file name a thumbnail never shares the full
     * image's cache path.
     */
    public String getMediaCachePath(Media media) {
        return ApplicationContext.getInstance().getCacheDir() + "/" + ApplicationContext.getInstance().getMediaFileName(media) + (media.isThumbnail ? ".tmb" : "");
    }

    /**
     * Decodes the file at mediaUrl for a square target a quarter of the screen width wide, with
     * quality 1 and the sample size capped at 64; the result is not cached. onPostExecute drops
     * the bitmap if the view's gallery tag no longer equals this media. Otherwise it cross-fades
     * over 150 ms from the current drawable, or from transparent when there is none.
     */
    private void loadFromGallery(final ImageView imageView, final Media media) {

        new CAsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decodeSampledBitmap(media.mediaUrl, AndroidUtilities.getScreenWidth() / 4, AndroidUtilities.getScreenWidth() / 4, 1, 64);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (media.equals(imageView.getTag(LOAD_FROM_GALLERY_TAG))) {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable == null)
                        drawable = new ColorDrawable(Color.TRANSPARENT);

                    TransitionDrawable td =
                            new TransitionDrawable(new Drawable[]{
                                    drawable,
                                    new BitmapDrawable(imageView.getContext().getResources(), bitmap)
                            });
                    imageView.setImageDrawable(td);
                    td.startTransition(150);
                }
            }
        }.execute();
    }

    /**
     * Decodes the cache file and blurs it for thumbnails, then hands it to every view waiting on
     * this MediaId, even when the decode returned null. It goes into RAM only for efficient loads,
     * since non-efficient decodes are full-size.
     */
    private void loadFromCache(final ImageView imageView, final Media media, final boolean efficient) {
        new CAsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                String path = getMediaCachePath(media);
                Bitmap bmp = getBitmap(imageView, path, efficient);

                if (media.isThumbnail) {
                    bmp = AndroidUtilities.BlurBuilder.blur(imageView.getContext(), bmp);
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                bindInAllImageViews(bitmap, media);
                if (bitmap != null && efficient)
                    store(media, bitmap);
            }
        }.execute();
    }

    /**
     * Initiates file upload for chat purposes.
     *
     * @param context       context
     * @param mediaFile     file to be uploaded
     * @return true if the file is at the right size?
     */
    public boolean initiateUploadMediaFileForChat(Context context, File mediaFile, long key) {

        boolean result = true;

        // Files of 104,857,600 bytes (100 MiB) or more are refused with a long Toast and false.
        // Smaller files get a FileUploadTask registered under key but not started;
        // beginUploadForChat must start it later with the same key.
        if (mediaFile.length() < 100 * 1024 * 1024) {

            UploadTask<File> uploadTask = new FileUploadTask(context, null, mediaFile);
            uploadTask.setMode(2);
            uploadTaskForChatMap.put(key, uploadTask);
        } else {
            Toast.makeText(context , "حجم فایل بیش از حد مجاز!" , Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;

    }

    /**
     * Initiate bitmap upload for chat purposes.
     *
     * @param context context
     * @param bmp     bitmap to be uploaded
     */
    public void initiateUploadForChat(Context context, Bitmap bmp, long key) {

        // Registers the bitmap upload under key without a size check and without starting it;
        // beginUploadForChat starts it.
        UploadTask<Bitmap> uploadTask = new BitmapUploadTask(context, null , bmp);
        uploadTask.setMode(2);
        uploadTaskForChatMap.put(key, uploadTask);

    }


    /**
     * Starts the upload registered under key by an initiate method; the lookup has no fallback, so
     * that call must come first. A task that has already started is left alone, and the new
     * callback is not attached to it. The wrapper forwards every event and removes the map entry
     * on completion or failure, after which getUploadTaskForChat returns null for the key.
     */
    public void beginUploadForChat (MediaUploadSlot mediaUploadSlot , final DownloadCallback callback , final long key)
    {
        final UploadTask uploadTask = uploadTaskForChatMap.get(key);
        if (!uploadTask.isStarted())
        {

            DownloadCallback tempCallback = new DownloadCallback() {
                @Override
                public void downloadStarted() {
                    callback.downloadStarted();
                }

                @Override
                public void downloadProgress(int progress) {
                    callback.downloadProgress(progress);
                }

                @Override
                public void downloadCompleted() {
                    uploadTaskForChatMap.remove(key);
                    callback.downloadCompleted();
                }

                @Override
                public void downloadFailed() {
                    uploadTaskForChatMap.remove(key);
                    callback.downloadFailed();
                }
            };

            uploadTask.addDownloadCallback(tempCallback);

            // execute is called on the concrete subclass with the slot's upload URI; any other
            // UploadTask type is rejected with UnsupportedOperationException.
            if(uploadTask instanceof BitmapUploadTask)
            {
                ((BitmapUploadTask) uploadTask).execute(mediaUploadSlot.uploadUri);
            }
            else if(uploadTask instanceof FileUploadTask)
            {
                ((FileUploadTask) uploadTask).execute(mediaUploadSlot.uploadUri);
            }
            else
            {
                throw new UnsupportedOperationException("unsupported uploadTask");
            }
        }
    }

    public UploadTask getUploadTaskForChat(long key) {
        return uploadTaskForChatMap.get(key);
    }

    /**
     * Because the full-media task map is shared, this returns whichever download is running for
     * the id: a full-image load, a gallery download or a raw file download.
     */
    public DownloadTask getDownloadTask(Media media) {
        return mediaDownloadTaskMap.get(media.MediaId);
    }


    public void downloadToGallery(Context context , Media media)
    {
        downloadToGallery(context, media, null);
    }
    /**
     * Downloads into a temporary MED_<id>_ .tmp file in the temp path and moves it to the media's
     * local path only on completion, so a failed download does not touch an existing local file.
     * Nothing happens while any full-media task for the id is running. An IOException while
     * creating the temp file or its stream is printed, and no task starts.
     */
    public void downloadToGallery(final Context context , final Media media, final DownloadCallback callback)
    {
        if (mediaDownloadTaskMap.get(media.MediaId) == null) {
            try {
                final File outputDir = new File(ApplicationContext.getInstance().getTempPath());
                final File tempFile = File.createTempFile("MED_" + media.MediaId + "_", ".tmp", outputDir);
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                DownloadCallback tempCallback = new DownloadCallback() {
                    @Override
                    public void downloadStarted() {
                        if(callback != null)
                            callback.downloadStarted();
                    }

                    @Override
                    public void downloadProgress(int progress) {
                        if(callback != null)
                            callback.downloadProgress(progress);
                    }

                    @Override
                    public void downloadCompleted() {
                        // The existing local file is deleted and recreated before the rename, and
                        // the media scanner broadcast with the file URI lets gallery apps pick the
                        // file up. The caller's downloadCompleted runs only when these steps
                        // succeed, but the task entry is removed either way.
                        String localPath = ApplicationContext.getInstance().getLocalPath(media);
                        File file = new File(localPath);
                        if (file.exists())
                            file.delete();
                        try {
                            file.createNewFile();
                            tempFile.renameTo(file);
                            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                            if(callback != null)
                                callback.downloadCompleted();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaDownloadTaskMap.remove(media.MediaId);
                    }

                    @Override
                    public void downloadFailed() {
                        // Deletes the partial temp file and frees the id for a new download before
                        // reporting the failure.
                        tempFile.delete();
                        mediaDownloadTaskMap.remove(media.MediaId);
                        if(callback != null)
                            callback.downloadFailed();
                    }
                };
                DownloadTask downloadTask = new DownloadTask(context, outputStream , tempCallback);
                downloadTask.execute(media.getMediaUrl());
                mediaDownloadTaskMap.put(media.MediaId, downloadTask);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at most one download per MediaId and kind. Thumbnails and full images are tracked in
     * separate maps, so both can run for the same id. A later caller for a running id relies on
     * its view being registered in imageViewMediaMap, where the running task's callback finds it.
     * The response is written straight to the cache path that existsInCache checks.
     */
    private synchronized void loadFromServer(final ImageView imageView, final Media media, ProgressBar progressBar) {

        // if the media is already on downloading process, do not do it again!
        if (media.isThumbnail ? mediaThumbnailDownloadTaskMap.get(media.MediaId) == null :
                                mediaDownloadTaskMap.get(media.MediaId) == null)
        {
            try {
                final String localPath = getMediaCachePath(media);
                final FileOutputStream outputStream = new FileOutputStream(localPath);
                DownloadTask downloadTask = new DownloadTask(imageView.getContext(), outputStream,
                        new ProgressiveDownloadCallback(progressBar) {
                    @Override
                    public void downloadCompleted() {
                        super.downloadCompleted();
                        // Decodes at the requesting view's measured size, blurs thumbnails as
                        // loadFromCache does, and keeps non-null results in RAM. Binding runs even
                        // when the decode failed, so waiting views are unregistered; then the task
                        // entry is freed.
                        Bitmap bmp = getBitmap(imageView, localPath, true);
                        if (bmp != null)
                        {
                            if (media.isThumbnail)
                            {
                                bmp = AndroidUtilities.BlurBuilder.blur(imageView.getContext(), bmp);
                            }
                            store(media, bmp);
                        }
                        else
                        {
                            Log.w("MediaController", "Decoded bitmap is null. localPath: " + localPath + " and Media is " + String.valueOf(media));
                        }
                        bindInAllImageViews(bmp, media);
                        if (media.isThumbnail)
                            mediaThumbnailDownloadTaskMap.remove(media.MediaId);
                        else
                            mediaDownloadTaskMap.remove(media.MediaId);
                    }

                    @Override
                    public void downloadFailed() {
                        // Deletes the partial cache file so existsInCache will not accept it,
                        // unregisters waiting views with their placeholders left as they are, and
                        // frees the id for a retry.
                        super.downloadFailed();
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File file = new File(localPath);
                        if (file.exists())
                            file.delete();

                        clearImageViewsFor(media);
                        if (media.isThumbnail)
                            mediaThumbnailDownloadTaskMap.remove(media.MediaId);
                        else
                            mediaDownloadTaskMap.remove(media.MediaId);
                    }
                });

                // Registering the task before execute means a second call for the same id finds it
                // and does not start another download.
                if (media.isThumbnail)
                    mediaThumbnailDownloadTaskMap.put(media.MediaId, downloadTask);
                else
                    mediaDownloadTaskMap.put(media.MediaId, downloadTask);
                downloadTask.execute(media.getMediaUrl());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters every view waiting on this MediaId without changing what it shows. Views are
     * collected first and removed after the loop, since removing from a HashMap while iterating
     * its entry set would throw ConcurrentModificationException.
     */
    private void clearImageViewsFor(Media media) {
        Set<ImageView> toRemove = new HashSet<>();
        for (Map.Entry<ImageView, Media> entry : imageViewMediaMap.entrySet()) {
            if (entry.getValue().MediaId == media.MediaId)
                toRemove.add(entry.getKey());
        }
        for (ImageView view : toRemove) {
            imageViewMediaMap.remove(view);
        }
    }

    /**
     * Binds to each registered view whose awaited media has the same MediaId, thumbnail or full,
     * and unregisters those views; bindBitmap then skips any view whose tag names a different
     * media. Removal waits until after the loop for the same reason as in clearImageViewsFor.
     */
    private void bindInAllImageViews(Bitmap bmp, Media media)
    {
        Set<ImageView> toRemove = new HashSet<>();
        Set<Map.Entry<ImageView, Media>> entrySet = imageViewMediaMap.entrySet();
        for (Map.Entry<ImageView, Media> entry : entrySet)
        {
            if(entry.getValue().MediaId == media.MediaId)
            {
                bindBitmap(bmp, entry.getKey(), media);
                toRemove.add(entry.getKey());
            }
        }

        for (ImageView view : toRemove) {
            imageViewMediaMap.remove(view);
        }
    }

    /**
     * Downloads the media file straight to its local path, with no temp file and no RAM or view
     * handling, and skips ids that have a running full-media task. A failed download deletes the
     * partial file, and both outcomes free the id.
     */
    public synchronized void loadMediaFileFromServer(Context context, final Media media, ProgressBar progressBar)
    {
        if(mediaDownloadTaskMap.get(media.MediaId) == null)
        {
            try {
                final String localPath = ApplicationContext.getInstance().getLocalPath(media);
                FileOutputStream outputStream = new FileOutputStream(localPath);
                DownloadTask downloadTask = new DownloadTask(context, outputStream, new ProgressiveDownloadCallback(progressBar) {
                    @Override
                    public void downloadCompleted() {
                        super.downloadCompleted();
                        mediaDownloadTaskMap.remove(media.MediaId);
                    }

                    @Override
                    public void downloadFailed() {
                        super.downloadFailed();
                        mediaDownloadTaskMap.remove(media.MediaId);
                        File file = new File(localPath);
                        if (file.exists())
                            file.delete();
                    }
                });

                mediaDownloadTaskMap.put(media.MediaId, downloadTask);
                downloadTask.execute(media.getMediaUrl());
            } catch (FileNotFoundException e) {
                // the output stream's constructor could not open the required file, can not do anything!
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the bitmap only when the view's MediaTag is absent or holds an equal media, so a
     * view retagged for other media is left alone. Circle and rounded views receive the bitmap
     * directly. Other views cross-fade over 300 ms from their current drawable, or from
     * transparent, which replaces the placeholder gradually.
     */
    private void bindBitmap(Bitmap bmp, ImageView key, Media media) {
        Object tag = key.getTag(MEDIA_TAG_KEY); // get the previous media object tagged in this ImageView

        if (tag != null && tag instanceof MediaTag && !deepEquals(media ,((MediaTag) tag).media))
            return;
        key.setTag(MEDIA_TAG_KEY, new MediaTag(media, true));

        if(key instanceof CircleImageView || key instanceof RoundedImageView)
        {
            key.setImageBitmap(bmp);
        }
        else
        {
            Drawable drawable = key.getDrawable();
            if (drawable == null)
                drawable = new ColorDrawable(Color.TRANSPARENT);

            TransitionDrawable td =
                    new TransitionDrawable(new Drawable[]{
                            drawable,
                            new BitmapDrawable(key.getContext().getResources(), bmp)
                    });
            key.setImageDrawable(td);
            td.startTransition(300);
        }
    }


    /**
     * Non-efficient mode decodes the whole file. Efficient mode samples it down to the view's
     * measured size, which is 0 before layout and then also leads to a full decode in
     * getBitmapEfficiently.
     */
    private Bitmap getBitmap(ImageView imageView, String path, boolean efficient) {
        Bitmap bmp;
        if (!efficient) {
            // just decode the image using Google's decodeFile function
            bmp = BitmapFactory.decodeFile(path);
        } else {
            int w = imageView.getMeasuredWidth();
            int h = imageView.getMeasuredHeight();

            // calculate the proper sample size for the bitmap and decode it
            bmp = getBitmapEfficiently(path, w, h);
        }

        return bmp;
    }

    /**
     * Sampling is used only for positive sizes below half of Integer.MAX_VALUE. Unmeasured views
     * (size 0) decode at full size without a log entry, while positive but huge sizes are logged
     * first.
     */
    public static Bitmap getBitmapEfficiently(String path, int w, int h) {
        Bitmap bitmap;
        if (w > 0 && w < (Integer.MAX_VALUE / 2) && h > 0 && h < (Integer.MAX_VALUE / 2))
            bitmap = decodeSampledBitmap(path, w, h);
        else {
            if (w > 0 && h > 0) {
                Log.i("MediaController", String.format(Locale.US, "Abnormal image size. w=%d, h=%d", w, h));
            }
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    /**
     * Reads only the image bounds first, derives inSampleSize from them, then decodes for real.
     * Before that decode, if the RAM budget minus reqWidth x reqHeight x 32 bytes would go
     * negative, both RAM maps are cleared; for a 500x500 request that estimate is 8,000,000 bytes.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, int quality, int max) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, quality, max);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        if (getInstance().remaining() - reqWidth * reqHeight * 32 < 0)
            getInstance().releaseAll();

        return BitmapFactory.decodeFile(path, options);

    }

    /**
     * Default tuning: quality 2 halves the image once more before comparing, and the sample size
     * is capped at 8.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(path, reqWidth, reqHeight, 2, 8);
    }

    /**
     * Stays 1 unless the image exceeds the request in either dimension. Otherwise the halved sizes
     * are divided again by quality, and the power-of-two size doubles while both, divided by it,
     * still reach the request, so the result is the first size that fails, or max. Quality 2,
     * 3000x4000 image, 500x500 request: halves 750x1000, and size 2 gives 375 below 500, so 2.
     * Quality 1, 270 square: halves 1500x2000, sizes 2 and 4 pass, 8 gives 187x250, so 8.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int quality, int max) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2 / quality;
            final int halfWidth = width / 2 / quality;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            inSampleSize = 2;
            while (true) {
                if ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth)
                    inSampleSize *= 2;
                else
                    break;
                if (inSampleSize >= max) {
                    inSampleSize = max;
                    Log.i("MediaController", String.format(Locale.US, "Large inSampleSize=%d", inSampleSize));
                    break;
                }
            }
        }

        return inSampleSize;
    }


    /**
     * Decodes a file to about 250,000 pixels (500x500 in area), keeping its aspect ratio. scale
     * grows until width x height / scale² fits, then steps back one so the sampled decode stays
     * above target, and the result is resized exactly: y = sqrt(250000 / (w/h)) and x = y / h x w
     * give x·y = 250000 at ratio w/h. For 3000x2000, scale stops at 5 and becomes 4, the decode is
     * 750x500, and the result is 612x408.
     */
    private Bitmap getScaledBitmap(Context context, String path) {

        ContentResolver mContentResolver = context.getContentResolver();
        Uri uri = Uri.fromFile(new File(path));

        try {
            Bitmap b = null;
            InputStream in = mContentResolver.openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            if (in != null) {
                in.close();
            }

            int scale = 1;
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > 500 * 500) {
                scale++;
            }
            Log.d("MediaController", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            // The stream is reopened because the bounds-only pass has already consumed it.
            Bitmap scaledBitmap;
            in = mContentResolver.openInputStream(uri);

            // Images already within 250,000 pixels (scale 1) are decoded unscaled.
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d("MediaController", "1th scale operation dimenions - width: " + width + ", height: " + height);

                double y = Math.sqrt(500.0 * 500 / ((double) width / height));
                double x = (y / height) * width;

                scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
                // The intermediate bitmap is recycled once scaled, as only the resized copy is
                // returned.
                b.recycle();
                System.gc();
            } else {
                scaledBitmap = BitmapFactory.decodeStream(in);
            }

            if (in != null) {
                in.close();
            }

            Log.d("MediaController", "bitmap size - width: " + scaledBitmap.getWidth() + ", height: " +
                    scaledBitmap.getHeight());
            return scaledBitmap;
        } catch (IOException e) {
            Log.e("MediaController", e.getMessage(), e);

            return null;
        }
    }

    /**
     * Static and synchronized, so frame extraction runs one call at a time across all callers.
     * Server sources use the setDataSource overload that takes a header map, here empty, and local
     * paths use the plain one. Any exception becomes a Throwable carrying its message, and the
     * retriever is released in finally on both outcomes.
     */
    public static synchronized Bitmap retrieveVideoFrameFromVideo(String videoPath, boolean fromServer)
            throws Throwable {

        MediaMetadataRetriever mediaMetadataRetriever = null;

        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();

            if (fromServer)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);

            return mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            throw new Throwable("Exception in retrieveVideoFrameFromVideo(String videoPath)" + e.getMessage());
        }
        finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }


    }

    /**
     * Follows loadImage for a thumbnail clone of media, always in efficient mode and without a
     * placeholder argument. When the cache has no thumbnail, it prefers the local video over the
     * server, and existsInFiles is checked on the original media, not on the clone.
     */
    public void loadVideoThumbnail(final ImageView imageView , Media media, final String videoPath)
    {
        TimeTracker timeTracker = null;
        final Media clone = cloneThumbnailMedia(media);

        String state = "";

        Object tag = imageView.getTag(MEDIA_TAG_KEY);
        if (clone != null && tag != null && tag instanceof MediaTag) {
            MediaTag mTag = (MediaTag) tag;
            if (deepEquals(clone, mTag.media) && mTag.isLoaded) {
                return;
            }
        }

        Bitmap bmp = null;
        state += "01";
        // search the bitmap in ram
        bmp = loadFromRam(clone);

        if (bmp == null) {
            state += "03";
            // this file has not been loaded before
            MediaTag mediaTag = new MediaTag(clone, false);
            imageView.setTag(MEDIA_TAG_KEY, mediaTag);
        }

        if (bmp != null)// the bitmap is already in ram and we can set it in the imageView directly
        {
            state += "04";
            imageView.setTag(MEDIA_TAG_KEY ,new MediaTag(clone, true));
            imageView.setImageBitmap(bmp);
        } else if (clone != null && clone.mediaUrl != null && !clone.mediaUrl.trim().isEmpty()) {
            state += "05";
            state += "07";

            if (mediaThumbnailMap.get(clone.MediaId) != null) {
                state += "08";
                imageView.setImageBitmap(mediaThumbnailMap.get(clone.MediaId));
            } else if(!(imageView instanceof CircleImageView) && !Boolean.TRUE.equals(imageView.getTag (FIXED_SIZE)) && clone.Info != null && clone.Info.height > 0 && clone.Info.width > 0)
            {
                Bitmap.Config conf = Bitmap.Config.ALPHA_8;
                state += "09";

                int gcd = gcdThing(clone.Info.width, clone.Info.height);
                if(gcd <= 3)
                {
                    state += "10";
                    gcd = 4;
                }
                int w = clone.Info.width / gcd;
                int h = clone.Info.height / gcd;

                Bitmap emptyBmp = Bitmap.createBitmap(w , h , conf);

                imageView.setImageBitmap(emptyBmp);
            }
            else {
                state += "11";
                imageView.setImageDrawable(null);
            }

            // Registered so that the cache decode, the download or the frame extraction below can
            // bind to this view.
            imageViewMediaMap.put(imageView, clone);
            if (existsInCache(clone)) {
                state += "12";
                loadFromCache(imageView, clone, true);
            } else {
                state += "13";

                // Without the video on the device, the thumbnail URL is downloaded. With it, a
                // previously failed extraction gets an opaque black placeholder sized as above,
                // and otherwise a frame is extracted from videoPath.
                if (!existsInFiles(media))
                {
                    loadFromServer(imageView, clone, null);
                }
                else if (failedLoadThumbnails.contains(clone.MediaId) && clone.Info != null)
                {
                    state += "17";
                    Bitmap.Config conf = Bitmap.Config.ALPHA_8;
                    state += "09";

                    int gcd = gcdThing(clone.Info.width, clone.Info.height);
                    if(gcd <= 3)
                    {
                        state += "10";
                        gcd = 4;
                    }
                    int w = clone.Info.width / gcd;
                    int h = clone.Info.height / gcd;

                    Bitmap emptyBmp = Bitmap.createBitmap(w , h , conf);

                    emptyBmp.eraseColor(Color.BLACK);

                    imageView.setImageBitmap(emptyBmp);
                }
                else
                {
                    loadThumbnailFromVideoFile(clone, videoPath, false);
                }
            }
        }
        else if(clone != null && clone.Info != null && clone.Info.height > 0 && clone.Info.width > 0)
        {
            // With no thumbnail URL, a frame is read from the local video when one exists, and is
            // bound, kept and saved as the clone's thumbnail. Otherwise a black placeholder is
            // shown.
            if (existsInFiles(media))
            {
                imageViewMediaMap.put(imageView, clone);
                loadThumbnailFromVideoFile(clone, videoPath, false);
            }
            else
            {
                // The black placeholder is the gcd-reduced size of the video, e.g. 16x9 for
                // 1920x1080.
                state += "14";

                Bitmap.Config conf = Bitmap.Config.ALPHA_8;
                state += "09";

                int gcd = gcdThing(clone.Info.width, clone.Info.height);
                if(gcd <= 3)
                {
                    state += "10";
                    gcd = 4;
                }
                int w = clone.Info.width / gcd;
                int h = clone.Info.height / gcd;

                Bitmap emptyBmp = Bitmap.createBitmap(w , h , conf);

                emptyBmp.eraseColor(Color.BLACK);

                imageView.setImageBitmap(emptyBmp);
            }
        }
        else {
            state += "16";
            imageView.setImageBitmap(null);
        }

        TimeTracker.end(timeTracker, String.valueOf(clone) + " state="+state);
    }

    /**
     * this method loads a thumbnail of a video from a video uri or path into the image view.
     *
     * @param imageView imageView to load to
     * @param fakeMedia fakeMedia for tagging
     * @param videoPath video uri or path
     * @param fromServer where does the video come from? server or external
     */
    public void loadThumbnailFromVideoFile(final ImageView imageView, final Media fakeMedia, final String videoPath,
                                           final boolean fromServer) {
        // Uses the same gallery-tag guard as loadImageWithFakeMedia: an equal tag returns at once,
        // otherwise the view is cleared and retagged. The frame is not cached, and a failed
        // extraction leaves the view empty because a null bitmap is set.
        Object tag = imageView.getTag(LOAD_FROM_GALLERY_TAG);

        if (fakeMedia.equals(tag)) return;
        imageView.setImageBitmap(null);
        imageView.setTag(LOAD_FROM_GALLERY_TAG, fakeMedia);

        new CAsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    bmp = retrieveVideoFrameFromVideo(videoPath, fromServer);
                } catch (Throwable throwable) {
                    Log.w(MediaController.class.getSimpleName(), "Unable to retrieve thumbnail from media: " + fakeMedia.mediaUrl);
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                // Applied only while the view still carries this media, so a view reused for
                // another item is not overwritten.
                if (fakeMedia.equals(imageView.getTag(LOAD_FROM_GALLERY_TAG))) {
                    imageView.setImageBitmap(bmp);
                }
            }
        }.execute();

    }



    /**
     * Extracts a frame for the clone and binds it to all views waiting on its id. The cast in the
     * final remove selects List.remove(Object), so the id is removed by value rather than read as
     * an index.
     */
    private void loadThumbnailFromVideoFile(final Media media, final String videoPath, final boolean fromServer) {
        if(!videoDownloadThumbnailsTask.contains(media.MediaId))
        {
            mediaThumbnailDownloadTaskMap.put(media.MediaId, null);
            new CAsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {

                    Bitmap bitmap;
                    try {
                        bitmap = MediaController.retrieveVideoFrameFromVideo(videoPath , fromServer);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        bitmap = null;
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    // On failure the id joins failedLoadThumbnails, so loadVideoThumbnail shows a
                    // black placeholder next time instead of extracting again. The placeholder is
                    // built only when the size is known, otherwise null is bound. A good frame is
                    // written to the thumbnail cache file, where existsInCache finds it later, and
                    // kept in RAM.
                    if(bmp == null)
                    {
                        if (media.Info != null && media.Info.height > 0 && media.Info.width > 0)
                        {
                            Bitmap.Config conf = Bitmap.Config.ALPHA_8;

                            int gcd = gcdThing(media.Info.width, media.Info.height);
                            if(gcd <= 3)
                            {
                                gcd = 4;
                            }
                            int w = media.Info.width / gcd;
                            int h = media.Info.height / gcd;

                            Bitmap emptyBmp = Bitmap.createBitmap(w , h , conf);

                            emptyBmp.eraseColor(Color.BLACK);
                            bmp = emptyBmp;
                        }
                        failedLoadThumbnails.add(media.MediaId);
                    }
                    else
                    {
                        saveImageToFile(bmp, getMediaCachePath(media));
                        store(media, bmp);
                    }
                    bindInAllImageViews(bmp,media);
                    videoDownloadThumbnailsTask.remove((Long)media.MediaId);
                }
            }.execute();
        }
    }

    /**
     * Replaces any existing file with a JPEG at quality 90. Errors are printed, and the stream is
     * closed in finally whether or not writing succeeded.
     */
    private static void saveImageToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.exists())
            {
                file.delete();
            }

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * loads a media's bitmap from Ram cache
     *
     * @param media input media
     * @return media's loaded bitmap
     */
    public synchronized Bitmap loadFromRam(Media media) {
        // A null media yields null; otherwise isThumbnail selects the thumbnail map or the
        // full-image map. It is synchronized with store and releaseAll.
        return media != null ? media.isThumbnail ? mediaThumbnailMap.get(media.MediaId) : mediaBitmapMap.get(media.MediaId) : null;
    }

    /**
     * Does this media exist in the general files of this device?
     * @param media media to check
     * @return true if exists, false otherwise
     */
    public boolean existsInFiles(Media media) {
        File mediaFile = new File(ApplicationContext.getInstance().getLocalPath(media));
        // Only a readable regular file with content counts, so a zero-length file is treated as
        // absent.
        return mediaFile.exists() && mediaFile.isFile() && mediaFile.canRead() && mediaFile.length() > 0;
    }

    /**
     * Does this media exist in the API's cache directory?
     * @param media media to check
     * @return true if exists, false otherwise
     */
    public boolean existsInCache(Media media) {
        // Applies the same file test to the cache path; in loadImage this decides between
        // loadFromCache and loadFromServer.
        File mediaFile = new File(getMediaCachePath(media));
        return mediaFile.exists() && mediaFile.isFile() && mediaFile.canRead() && mediaFile.length() > 0;
    }

    public boolean existsInLocal(Media media) {
        File mediaFile = new File(getMediaCachePath(media));
        // True when the bitmap is in RAM or the cache file passes the same test; the device's
        // local file checked by existsInFiles is not considered.
        return loadFromRam(media) != null || (mediaFile.exists() && mediaFile.isFile() && mediaFile.canRead() && mediaFile.length() > 0);
    }

    /**
     * Only full-media downloads are looked up, so thumbnail downloads cannot be cancelled here. A
     * running task is asked to cancel with interruption and stays in the map. An entry already
     * marked cancelled is removed, so a later call frees the id.
     */
    public void cancelDownload(Media media) {
        DownloadTask task = mediaDownloadTaskMap.get(media.MediaId);
        if (task != null) {
            if (task.isCancelled()) {
                // task is canceled but the downloadTask has not been ended yet, just remove it
                mediaDownloadTaskMap.remove(media.MediaId);
            } else {
                task.cancel(true);
            }
        }
    }

    /**
     * The budget is checked before adding, so totalSize may exceed maxCacheSize by up to one
     * bitmap. With 32 MB allowed and 31 MB used, a 4 MB bitmap is accepted (35 MB). The next store
     * then sees -3 MB remaining and releases all maps first.
     */
    public synchronized void store(Media media, Bitmap bm) {
        int bytes = getBytes(bm);
        if (remaining() < 0)
        {
            releaseAll();
        }
        totalSize += bytes;
        if (media.isThumbnail)
            mediaThumbnailMap.put(media.MediaId, bm);
        else
            mediaBitmapMap.put(media.MediaId, bm);
    }

    private long remaining() {
        // Negative when the RAM maps are over budget.
        return maxCacheSize - totalSize;
    }


    public static int getBytes(Bitmap bm) {
        int bytes;
        // From KitKat on, the allocation size is used, which counts the whole buffer even when a
        // reused bitmap holds a smaller image; earlier versions report the pixel byte count.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            bytes = bm.getAllocationByteCount();
        } else {
            bytes = bm.getByteCount();
        }
        return bytes;
    }

    /**
     * Sums only the full-image map, not thumbnails, and then clears both maps; the returned figure
     * is what that one map held.
     */
    public synchronized long releaseAndReturn() {
        long totalReleased = 0;
        for (int i = 0; i < mediaBitmapMap.size(); i++) {
            Bitmap bitmapEntry = mediaBitmapMap.valueAt(i);

            if (bitmapEntry == null) {
                Log.w("MediaController", "Something went wrong. bitmapEntry = null");
            } else {
                totalReleased += getBytes(bitmapEntry);
            }
        }

        releaseAll();
        return totalReleased;
    }


    public void releaseAll() {
        Log.i("MediaController", "Releasing bitmap from memory!");
        // Clears both maps and resets the size counter, under the lock that store and loadFromRam
        // take, since this also runs on worker threads. Bitmaps are not recycled, so views still
        // showing them keep working.
        synchronized (this) {
            totalSize = 0;
            mediaBitmapMap.clear();
            mediaThumbnailMap.clear();
        }
        long current = System.currentTimeMillis();
        if (current - lastGcCalledTime > 5000) // call gc at most once every five seconds
        {
            lastGcCalledTime = current;
            Log.i("MediaController", "Calling garbage collector.");
            System.gc();
        }
    }

    /**
     * Stored under MEDIA_TAG_KEY. isLoaded is false while the view waits for the media and true
     * once it has been bound or taken from RAM. loadImage returns early only when the media
     * matches and isLoaded is true.
     */
    private static class MediaTag {
        public MediaTag(Media media, boolean isLoaded) {
            this.media = media;
            this.isLoaded = isLoaded;
        }

        public Media media;
        public boolean isLoaded;
    }
}
