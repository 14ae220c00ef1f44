/*
 * Holds one mutable content-caching flag, set to enabled on construction.
 */
package com.talnebex.manmamanam.content.model;

public class CacheSettings
{
    public boolean contentCacheEnabled;

    public CacheSettings()
    {
        contentCacheEnabled = true;
    }
}
