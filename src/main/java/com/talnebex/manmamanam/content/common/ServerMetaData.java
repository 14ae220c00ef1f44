/*
 * Server metadata: a timestamp and version control with current and least supported Android
 * versions plus update info.
 */
package com.talnebex.manmamanam.content.common;

public class ServerMetaData
{
    public VersionControl VersionControl;
    public long dateTime;

    public static class Update
    {
        public String Android;
    }

    public static class VersionControl
    {
        public long CurrentAndroidVersion;
        public long LeastSupportedAndroidVersion;
        public Update Update;
    }
}
