/*
 * Keeps a list of callbacks and passes the task's lifecycle on to them. It reports the start in
 * onPreExecute, each published percentage in onProgressUpdate, and completion or failure in
 * onPostExecute or onCancelled. It also records whether the task has started and the last
 * percentage, for callers to poll.
 */
package com.talnebex.manmamanam.content.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a download and an upload share: their callbacks, told when the transfer starts, how far it
 * has got (0-100) and how it ended (a cancel counts as failed).
 */
public abstract class TransferTask extends CAsyncTask<String, Integer, Boolean>
{
    /**
     * Copy-on-write, so a callback added while one of the loops below runs neither gets lost nor
     * breaks the iteration.
     */
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    /**
     * Holds the last published value, which is 0 until the first update.
     */
    private volatile int progress;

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
            // A null result counts as failure, the same as false.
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
