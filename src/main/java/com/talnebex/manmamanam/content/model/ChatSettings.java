/*
 * Holds mutable chat flags: new instances auto-scroll but do not auto-download.
 */
package com.talnebex.manmamanam.content.model;

public class ChatSettings
{
    public boolean isAutoScrollEnable;
    public boolean isAutoDownloadEnabled;

    public ChatSettings()
    {
        isAutoScrollEnable = true;
        isAutoDownloadEnabled = false;
    }
}
