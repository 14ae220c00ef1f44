/*
 * Shows a media image in an ImageView. It loads the image from the cache directory when a
 * decodable file is there; otherwise it fetches it through MediaService, decodes it and writes it
 * back to the cache. With a progress bar, the fetched bytes are first buffered in memory and
 * decoded from a counting stream, so both the copy and the decode report progress; without one,
 * the stream is decoded directly. When done, the image is shown and observers are told the media
 * loaded.
 */
package com.talnebex.manmamanam.content.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.model.FileInfo;
import com.talnebex.manmamanam.content.service.MediaService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadImageTask extends AsyncTask<Media, Double, Bitmap> {
    ImageView bmImage;
    ProgressBar progressBar = null;
    MediaService mediaService = ApplicationContext.getInstance().getService(MediaService.class);
    Media media;
    long mediaSize = 0;
    private boolean showProgressBar;
    Context context;

    public DownloadImageTask(Context context, ImageView bmImage, ProgressBar progressBar) {
        this.bmImage = bmImage;
        this.progressBar = progressBar;
        this.context = context;
        // The bar is driven only when one was passed; the two-argument constructor passes none.
        showProgressBar = progressBar != null;
    }

    public DownloadImageTask(Context context, ImageView bmImage) {
        this(context, bmImage, null);
    }

    protected void onPreExecute() {
        if (showProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            bmImage.setImageBitmap(null);
        }
    }

    protected Bitmap doInBackground(Media... urls) {
        media = urls[0];

        if (media == null) {
            return null;
        }

        // The extension is everything after the last dot of the URL; with no dot, lastIndexOf
        // gives -1 and the whole URL is used. Media id 42 with a URL ending in a.png caches as
        // 42.png.
        String ext = media.mediaUrl.substring(media.mediaUrl.lastIndexOf('.') + 1);
        String cachedMediaUrl = ApplicationContext.getInstance().getCacheDir() + "/" + media.getMediaId() + "." + ext;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null when the file is missing or cannot be decoded, which leads to
        // the network path.
        Bitmap mIcon11 = BitmapFactory.decodeFile(cachedMediaUrl, options);

        if (mIcon11 == null) {
            try {

                // The size stays 0 when no file info is available; it is the divisor for copy
                // progress.
                FileInfo mediaInfo = mediaService.getFileInfo(media);
                if (mediaInfo == null) {
                    mediaSize = 0;
                } else {
                    mediaSize = mediaInfo.getSize();
                }

                InputStream is = mediaService.loadInputStream(media);
                if (is != null) {
                    if (showProgressBar) {
                        // Buffers the whole download so decoding can be measured against a known
                        // total, the array length.
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        copy(is, b);
                        byte[] data = b.toByteArray();

                        final CustomByteArrayInputStream bais = new CustomByteArrayInputStream(data);
                        bais.setCallback(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the worker after every read; publishProgress hands the
                                // fraction to onProgressUpdate on the main thread.
                                DownloadImageTask.this.publishProgress(bais.getReadProgress());
                            }
                        });
                        mIcon11 = BitmapFactory.decodeStream(bais);
                        bais.close();
                    } else {
                        mIcon11 = BitmapFactory.decodeStream(is);
                    }
                    is.close();

                    //write buffer to the file
                    File cachedfile = new File(ApplicationContext.getInstance().getCacheDir(), media.getMediaId() + "." + ext);
                    FileOutputStream fOut = null;
                    try {
                        // Any old cache file is removed, and the bitmap is re-encoded as JPEG at
                        // quality 90 whatever its extension. Failures here are printed and
                        // ignored, so the decoded bitmap is still returned.
                        if (cachedfile.exists()) {
                            cachedfile.delete();
                        }
                        fOut = new FileOutputStream(cachedfile);
                        mIcon11.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null when the media is null, no stream came back, decoding failed, or an IOException was
        // caught.
        return mIcon11;
    }

    /**
     * Returns -1 instead of a truncated int when more than Integer.MAX_VALUE bytes were copied.
     */
    public int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024 * 4];
        return copyLarge(input, output, buffer);
    }

    public long copyLarge(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            // Progress is published before count grows, so it trails by one read. With mediaSize
            // 8192 and 4096-byte reads, the values are 0 and then 4096/8192/2 = 0.25.
            publishProgress(((double) count) / mediaSize / 2);
            count += n;
        }
        return count;
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        if (progressBar != null) {
            double progress = values[0];
            // The value is clamped to 0..100 and then mapped into the bar's upper half. With max
            // 100, 0.25 gives (int)25.0/2 + 50 = 62, and 0.5 gives 75. Math.max keeps the bar from
            // moving back.
            if (progress > 100) {
                progress = 100;
            } else if (progress < 0) {
                progress = 0;
            }
            int intProgress = (int) (progressBar.getMax() * progress) / 2 + progressBar.getMax() / 2;
            progressBar.setProgress(Math.max(intProgress, progressBar.getProgress()));
        }
    }

    protected void onPostExecute(Bitmap result) {
        // Sets the result even when it is null, which clears the view; the mediaDidLoad notice
        // needs both a bitmap and a media.
        bmImage.setImageBitmap(result);
        if (result != null && media != null) {
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.mediaDidLoad, media, result);
        }
        if (showProgressBar && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        showProgressBar = false;
    }

    /**
     * A byte-array stream that runs a callback after every read, so decode progress can be
     * reported while BitmapFactory consumes it.
     */
    private class CustomByteArrayInputStream extends ByteArrayInputStream {
        Runnable callback;

        public CustomByteArrayInputStream(byte[] buf) {
            super(buf);
        }

        @Override
        public synchronized int read() {
            int res = super.read();
            // The callback must be set before any read; doInBackground sets it right after
            // construction.
            callback.run();
            return res;
        }

        @Override
        public synchronized int read(byte[] buffer, int byteOffset, int byteCount) {
            int res = super.read(buffer, byteOffset, byteCount);
            callback.run();
            return res;
        }

        public synchronized double getReadProgress() {
            // pos over count, rounded to two decimals: 1234 of 5000 bytes gives round(24.68)/100 =
            // 0.25.
            return Math.round(((double) pos) / count * 100) / (double) 100;
        }

        public void setCallback(Runnable callback) {
            this.callback = callback;
        }
    }
}
