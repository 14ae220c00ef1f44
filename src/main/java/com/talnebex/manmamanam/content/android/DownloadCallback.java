package com.talnebex.manmamanam.content.android;

/**
 * Callbacks for a transfer's start, percent progress, completion and failure.
 */
public interface DownloadCallback {
    void downloadCompleted();

    void downloadFailed();

    void downloadStarted();

    void downloadProgress(int percent);
}
