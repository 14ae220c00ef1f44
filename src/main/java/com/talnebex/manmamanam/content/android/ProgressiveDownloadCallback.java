/*
 * Mirrors a transfer on a progress bar: reset and shown on start, set to the scaled percent on
 * progress, and hidden on completion or failure. Every call does nothing when the bar is null.
 */
package com.talnebex.manmamanam.content.android;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows a transfer's progress on a progress bar (none when the bar is null), hiding it at the end.
 */
public class ProgressiveDownloadCallback implements DownloadCallback
{
    private final ProgressBar progressBar;

    public ProgressiveDownloadCallback(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    @Override
    public void downloadStarted()
    {
        if (progressBar != null)
        {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void downloadProgress(int percent)
    {
        if (progressBar != null)
            progressBar.setProgress(percent * progressBar.getMax() / 100);
    }

    @Override
    public void downloadCompleted()
    {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void downloadFailed()
    {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
