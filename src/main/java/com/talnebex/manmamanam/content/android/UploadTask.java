/*
 * Sends one resource to a server as a multipart/form-data POST from a background task. A subclass
 * turns the resource into bytes, and doInBackground wraps them between a part header and a closing
 * boundary. It streams them in chunks while reporting percent progress, then turns the HTTP status
 * and response body into a true or false result. The callback given at construction joins the
 * inherited callback list, and mode is only stored and returned here.
 */
package com.talnebex.manmamanam.content.android;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a resource (its bytes from getBytes) to an upload URI as the multipart part "file" on
 * the upload pool, telling its callbacks how it goes. Mode 1 waits for the user to start it, mode
 * 2 starts by itself.
 */
public abstract class UploadTask<T> extends TransferTask
{
    /**
     * The same boundary goes into the Content-Type header and into head and tail, so the server
     * can split the body at it.
     */
    private static final String BOUNDARY = "*****", CRLF = "\r\n";

    protected String attachmentFileName = "file";
    private final T resource;
    private int mode = 1;

    public UploadTask(Context context, DownloadCallback callback, T resource)
    {
        this.resource = resource;
        addDownloadCallback(callback);
    }

    protected abstract byte[] getBytes(T resource);

    public T getResource()
    {
        return resource;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public int getMode()
    {
        return mode;
    }

    @Override
    protected Boolean doInBackground(String... uploadUri)
    {
        try
        {
            byte[] bytes = getBytes(resource);
            HttpURLConnection connection = (HttpURLConnection) new URL(uploadUri[0]).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            // Fixed-length streaming needs the exact body size before writing starts. partLength
            // gives it as head plus data plus tail, and the body is then sent without being
            // buffered whole.
            connection.setFixedLengthStreamingMode((int) partLength(bytes.length));
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream()))
            {
                out.writeBytes(head());
                int chunk = 16 * 1024;
                // Data goes out in chunks of 16 KiB, with cancellation checked before each one. A
                // 40,000-byte resource goes out as 16,384, 16,384 and 7,232 bytes, reporting 40,
                // 81 and 100 percent. An empty resource never enters the loop and reports no
                // progress.
                for (int off = 0; off < bytes.length; off += chunk)
                {
                    // Returning here skips the tail, but the try still closes the stream.
                    if (isCancelled())
                        return false;
                    out.write(bytes, off, Math.min(chunk, bytes.length - off));
                    publishProgress((int) ((off + Math.min(chunk, bytes.length - off)) * 100L / Math.max(1, bytes.length)));
                }
                out.writeBytes(tail());
            }
            int status = connection.getResponseCode();
            // Error statuses give the error stream, which may be null; the answer is then empty.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream())
            {
                // The \A delimiter makes next() read the whole body at once. An empty body makes
                // next() throw NoSuchElementException, which the catch turns into false.
                String answer = in == null ? "" : new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
                // Success needs both a status below 400 and the exact text "isSuccessful":true in
                // the body, with no space after the colon.
                return status < 400 && answer.contains("\"isSuccessful\":true");
            }
        }
        catch (IOException | RuntimeException e)
        {
            return false;
        }
    }

    private String head()
    {
        return "--" + BOUNDARY + CRLF + "Content-Disposition: form-data; name=\"file\";filename=\"" + attachmentFileName + "\"" + CRLF + CRLF;
    }

    private static String tail()
    {
        return CRLF + "--" + BOUNDARY + "--" + CRLF;
    }

    private long partLength(int bytes)
    {
        return head().getBytes().length + bytes + tail().length();
    }
}
