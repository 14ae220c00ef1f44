/*
 * Carries a file's size as a getter/setter pair; the field starts at 0 until setSize is called.
 */
package com.talnebex.manmamanam.content.model;

/**
 * What a server tells of a file before it is fetched: its size in bytes, -1 when unknown.
 */
public class FileInfo
{
    private long size;

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }
}
