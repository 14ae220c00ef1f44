/*
 * Times a named piece of work with the monotonic clock: begin records the start and end logs the
 * elapsed whole milliseconds through Log at debug level.
 */
package com.talnebex.manmamanam.content.common.profiler;

import com.talnebex.manmamanam.content.common.logger.Log;

/**
 * Measures how long a named piece of work takes and logs it when it ends.
 */
public class TimeTracker
{
    private static final String TAG = "TimeTracker";

    private final String name;
    private final long start;

    private TimeTracker(String name)
    {
        this.name = name;
        // nanoTime is used because it is not moved by wall-clock changes, so only differences
        // between its readings mean anything.
        this.start = System.nanoTime();
    }

    public static TimeTracker begin(String name)
    {
        return new TimeTracker(name);
    }

    /**
     * A null tracker (one never begun) is ignored.
     */
    public static void end(TimeTracker tracker, String detail)
    {
        if (tracker == null)
            return;
        // Integer division truncates; e.g. 2,999,999 ns logs as 2 ms, and a line reads like "load
        // (page 2): 2 ms", or "load: 2 ms" with no detail.
        long ms = (System.nanoTime() - tracker.start) / 1000000;
        Log.d(TAG, tracker.name + (detail != null ? " (" + detail + ")" : "") + ": " + ms + " ms");
    }
}
