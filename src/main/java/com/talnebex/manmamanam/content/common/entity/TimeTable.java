/*
 * Decides whether a schedule of recurring sessions, less recurring exception spans, is open at a
 * moment, and how long until that changes. Session.contains and Session.nextEdge do the arithmetic
 * for one span. isOpen combines both lists. nextChange walks forward from edge to edge, each found
 * by the private nextEdge across both lists, until the open state flips.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

/**
 * When a chat or a consultation is open. Each session opens at Start for Duration ms and comes
 * again every Cycle ms (once when Cycle is 0 or less); an exception closes it for its own spans.
 * Times are epoch milliseconds.
 */
public class TimeTable extends StandardEntity
{
    public List<Session> Sessions;
    public List<Session> Exceptions;
    public String HumanReadable;

    public static class Session extends StandardEntity
    {
        public long Start;
        public long Duration;
        public long Cycle;

        boolean contains(long time)
        {
            if (time < Start)
                return false;
            // The offset is taken into the current cycle, or from Start alone when nothing
            // repeats; e.g. Start 1000, Duration 100, Cycle 500: time 1620 gives offset 120, which
            // is not below 100, so it is closed.
            long offset = Cycle > 0 ? (time - Start) % Cycle : time - Start;
            return offset < Duration;
        }

        /**
         * The first time after time at which this span opens or closes, or -1 when none.
         */
        long nextEdge(long time)
        {
            if (time < Start)
                return Start;
            long offset = Cycle > 0 ? (time - Start) % Cycle : time - Start;
            // Inside the span the next edge is its close, e.g. time 1550 with offset 50 gives 1550
            // - 50 + 100 = 1600. Past it, the next edge is the next cycle's start, e.g. 1620 gives
            // 1620 - 120 + 500 = 2000, or none once a single span is over.
            if (offset < Duration)
                return time - offset + Duration;
            return Cycle > 0 ? time - offset + Cycle : -1;
        }
    }

    /**
     * A chat with no timetable is always open.
     */
    public static boolean isOpen(TimeTable timeTable, long time)
    {
        return timeTable == null || timeTable.isOpen(time);
    }

    public boolean isOpen(long time)
    {
        // An exception closes even a time that a session covers, so a moment is open only when at
        // least one session holds it and no exception does.
        return in(Sessions, time) && !in(Exceptions, time);
    }

    /**
     * Milliseconds from time until isOpen changes, or -1 when it never does.
     */
    public long nextChange(long time)
    {
        // The state at the start is kept so that only a real flip counts; an edge where one
        // session closes just as another opens leaves isOpen unchanged and is stepped past.
        boolean open = isOpen(time);
        long t = time;
        // Edges where isOpen stays the same are stepped over; the step count is bounded.
        for (int i = 0; i < 1000; i++)
        {
            long next = nextEdge(t);
            // There are no future edges in either list, so the current state lasts for good.
            if (next < 0)
                return -1;
            t = next;
            if (isOpen(t) != open)
                return t - time;
        }
        // After 1000 edges with no flip the method gives up and reports no change, the same as a
        // schedule that never changes.
        return -1;
    }

    private long nextEdge(long time)
    {
        long next = -1;
        // Sessions and exceptions both move the state, so edges are gathered from both lists, and
        // a null list is skipped.
        for (List<Session> list : new List[]{Sessions, Exceptions})
        {
            if (list == null)
                continue;
            for (Session session : list)
            {
                long edge = session.nextEdge(time);
                // Keeps the earliest edge strictly after time. Session.nextEdge gives -1 for a
                // span that is over, and that value is filtered out here, so the loop in
                // nextChange always moves forward.
                if (edge > time && (next < 0 || edge < next))
                    next = edge;
            }
        }
        return next;
    }

    private static boolean in(List<Session> sessions, long time)
    {
        // A null list holds nothing, so null Sessions means never open. This differs from a null
        // TimeTable, which the static isOpen treats as always open.
        if (sessions == null)
            return false;
        for (Session session : sessions)
        {
            if (session.contains(time))
                return true;
        }
        return false;
    }
}
