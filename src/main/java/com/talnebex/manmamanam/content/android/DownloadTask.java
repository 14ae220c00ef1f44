package com.talnebex.manmamanam.content.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads a URL into an output stream on the download pool, telling its callbacks when it
 * starts, how far it has got (0-100) and how it ended. The stream is closed at the end.
 */
public class DownloadTask extends CAsyncTask<String, Integer, Boolean>
{
    private final OutputStream outputStream;
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    private volatile int progress;

    public DownloadTask(Context context, OutputStream outputStream, DownloadCallback callback)
    {
        this.outputStream = outputStream;
        addDownloadCallback(callback);
    }

    public void addDownloadCallback(DownloadCallback callback)
    {
        if (callback != null)
            callbacks.add(callback);
    }

    public boolean isStarted()
    {
        return started;
    }

    public int getProgress()
    {
        return progress;
    }

    @Override
    protected void onPreExecute()
    {
        started = true;
        for (DownloadCallback callback : callbacks)
            callback.downloadStarted();
    }

    @Override
    protected Boolean doInBackground(String... urls)
    {
        try
        {
            URLConnection connection = new URL(urls[0]).openConnection();
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream())
            {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    if (isCancelled())
                        return false;
                    outputStream.write(buffer, 0, n);
                    done += n;
                    if (length > 0)
                        publishProgress((int) (done * 100 / length));
                }
            }
            outputStream.close();
            return true;
        }
        catch (IOException e)
        {
            try
            {
                outputStream.close();
            }
            catch (IOException ignored)
            {
            }
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        progress = values[0];
        for (DownloadCallback callback : callbacks)
            callback.downloadProgress(progress);
    }

    @Override
    protected void onPostExecute(Boolean succeeded)
    {
        for (DownloadCallback callback : callbacks)
        {
            if (Boolean.TRUE.equals(succeeded))
                callback.downloadCompleted();
            else
                callback.downloadFailed();
        }
    }

    @Override
    protected void onCancelled()
    {
        for (DownloadCallback callback : callbacks)
            callback.downloadFailed();
    }
}
