/*
 * Keeps a Persian year, month and day alongside the Gregorian fields, recomputed whenever the time
 * is set in milliseconds. setTimeInMillis first lets the superclass fill its fields. It then
 * converts the Gregorian date to a day count and splits that count into cycles, years and months.
 */
package com.belvotix.core.android.widget.calendar.dateutil;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also tells its day in the Persian (solar Hijri) calendar, by the
 * arithmetic of the 2820-year cycle.
 */
public class PersianCalendar extends GregorianCalendar
{
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private int persianYear, persianMonth, persianDay;

    public PersianCalendar()
    {
        this(System.currentTimeMillis());
    }

    public PersianCalendar(long millis)
    {
        setTimeInMillis(millis);
    }

    @Override
    public void setTimeInMillis(long millis)
    {
        super.setTimeInMillis(millis);
        // MONTH is zero-based, hence the + 1. Only this setter refreshes the Persian fields; other
        // Calendar setters leave them as they were.
        toPersian(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    public int getPersianYear()
    {
        return persianYear;
    }

    /** 1 to 12. */
    public int getPersianMonth()
    {
        return persianMonth;
    }

    public int getPersianDay()
    {
        return persianDay;
    }

    public String getPersianMonthName()
    {
        // persianMonth is 1-based, so month 1 reads index 0.
        return MONTHS[persianMonth - 1];
    }

    private void toPersian(int gy, int gm, int gd)
    {
        // Days of the year before each Gregorian month, with February taken as 28; leap days come
        // from the year terms.
        int[] daysBefore = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // A day count from a fixed epoch. gy2 counts the current year's leap day only once the
        // date is past February.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBefore[gm - 1];
        // Each 12053-day block adds 33 Persian years, and each 1461-day block below adds 4 years.
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The first 366 days of a 4-year block form its first year, and the remaining years have
        // 365 days each.
        if (days > 365)
        {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        persianYear = (int) jy;
        // The first six months have 31 days each, 186 in all, and the rest have 30. For example,
        // day 200 is 14 days past 186, which gives month 7, day 15.
        if (days < 186)
        {
            persianMonth = 1 + (int) (days / 31);
            persianDay = 1 + (int) (days % 31);
        }
        else
        {
            persianMonth = 7 + (int) ((days - 186) / 30);
            persianDay = 1 + (int) ((days - 186) % 30);
        }
    }
}
