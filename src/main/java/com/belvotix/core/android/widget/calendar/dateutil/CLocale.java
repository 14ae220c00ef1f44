/*
 * Splits a locale name at "@calendar=" into two parts. The first becomes a Locale built from the
 * language and an optional country. The second is the calendar name, which falls back to
 * "gregorian" when none is given.
 */
package com.belvotix.core.android.widget.calendar.dateutil;

import java.util.Locale;

/**
 * A locale named in ICU form, "language_COUNTRY@calendar=name": the locale and its calendar.
 */
public class CLocale
{
    private final Locale locale;
    private final String calendar;

    public CLocale(String name)
    {
        String[] parts = name.split("@calendar=");
        String[] tags = parts[0].split("_");
        // For example, "fa_IR@calendar=persian" gives language fa, country IR and calendar
        // persian. Any third underscore-separated tag is dropped.
        locale = tags.length > 1 ? new Locale(tags[0], tags[1]) : new Locale(tags[0]);
        calendar = parts.length > 1 ? parts[1] : "gregorian";
    }

    public Locale getLocale()
    {
        return locale;
    }

    public String getCalendar()
    {
        return calendar;
    }
}
