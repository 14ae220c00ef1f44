/*
 * Streams the body of the first URL into the given output stream in 8 KB chunks. After each chunk
 * it publishes a percentage when the total length is known. It returns true once everything is
 * written and the stream is closed, and TransferTask turns that result into callbacks.
 */
package com.talnebex.manmamanam.content.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into an output stream on the download pool, telling its callbacks when it
 * starts, how far it has got (0-100) and how it ended. The stream is closed at the end.
 */
public class DownloadTask extends TransferTask
{
    private final OutputStream outputStream;

    public DownloadTask(Context context, OutputStream outputStream, DownloadCallback callback)
    {
        this.outputStream = outputStream;
        addDownloadCallback(callback);
    }

    @Override
    protected Boolean doInBackground(String... urls)
    {
        try
        {
            URLConnection connection = new URL(urls[0]).openConnection();
            // The length is -1 when the server gives none, and then no progress is published.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream())
            {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    // Cancellation is checked once per chunk, so a cancel takes effect within one
                    // read.
                    if (isCancelled())
                        return false;
                    outputStream.write(buffer, 0, n);
                    done += n;
                    // Computed in long so that large files cannot overflow: 4096 of 16384 bytes
                    // gives 25.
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
}
