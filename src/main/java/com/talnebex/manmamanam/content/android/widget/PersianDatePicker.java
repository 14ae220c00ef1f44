/*
 * Three NumberPicker wheels for a Persian date, added as day, month, year so they read right to
 * left. Any wheel change recomputes the day wheel's maximum for the chosen month and year, then
 * reports the values to the listener. setDisplayDate goes from a Date through PersianCalendar to
 * the wheels. getDisplayDate goes back through toGregorian, giving noon of that day in the default
 * time zone. Years span a hundred before and ten after the current Persian year unless setMinYear
 * or setMaxYear change them.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.belvotix.core.android.widget.calendar.dateutil.PersianCalendar;
import com.talnebex.manmamanam.content.common.Constants;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Picks a day of the Persian calendar: day, month and year wheels, right to left.
 */
public class PersianDatePicker extends LinearLayout
{
    public interface OnDateChangedListener
    {
        /**
         * monthOfYear runs from 1 to 12, as on the month wheel.
         */
        void onDateChanged(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Shown in place of the month wheel's values 1 to 12, in order.
     */
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final NumberPicker year, month, day;
    private OnDateChangedListener listener;

    public PersianDatePicker(Context context)
    {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        year = new NumberPicker(context);
        month = new NumberPicker(context);
        day = new NumberPicker(context);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(MONTHS);
        day.setMinValue(1);
        PersianCalendar today = new PersianCalendar();
        year.setMinValue(today.getPersianYear() - 100);
        year.setMaxValue(today.getPersianYear() + 10);
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // When the maximum drops below the current day, NumberPicker lowers the day to it:
                // day 31 of month 6 becomes 30 after moving to month 7.
                day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
                if (listener != null)
                    listener.onDateChanged(year.getValue(), month.getValue(), day.getValue());
            }
        };
        year.setOnValueChangedListener(changed);
        month.setOnValueChangedListener(changed);
        day.setOnValueChangedListener(changed);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(day, params);
        // Each view needs its own LayoutParams, so the shared one is copied. Weight 1 with width 0
        // splits the row into equal thirds.
        addView(month, new LayoutParams(params));
        addView(year, new LayoutParams(params));
        setDisplayDate(new Date());
    }

    public void setOnDateChangedListener(OnDateChangedListener listener)
    {
        this.listener = listener;
    }

    public void setMinYear(int minYear)
    {
        year.setMinValue(minYear);
    }

    public void setMaxYear(int maxYear)
    {
        year.setMaxValue(maxYear);
    }

    public void setDisplayDate(Date date)
    {
        PersianCalendar calendar = new PersianCalendar(date.getTime());
        year.setValue(calendar.getPersianYear());
        month.setValue(calendar.getPersianMonth());
        // The maximum is set before the day because NumberPicker moves an out-of-range value into
        // its range, and day 31 would not survive a smaller earlier maximum.
        day.setMaxValue(daysInMonth(calendar.getPersianYear(), calendar.getPersianMonth()));
        day.setValue(calendar.getPersianDay());
    }

    public Date getDisplayDate()
    {
        return toGregorian(year.getValue(), month.getValue(), day.getValue());
    }

    private static int daysInMonth(int year, int month)
    {
        // Months 1 to 6 have 31 days and months 7 to 11 have 30, so month 3 gives 31 and month 8
        // gives 30. Only month 12 needs the calendar.
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        // Esfand has 30 days in a leap year: when 1 Farvardin of the next year is 30 days on.
        long lastDay = toGregorian(year, 12, 29).getTime();
        // If the day after Esfand 29 is still month 12, then that day is Esfand 30.
        return new PersianCalendar(lastDay + Constants.DAY_MILLIS).getPersianMonth() == 12 ? 30 : 29;
    }

    /** Noon of the Gregorian day of a Persian date, by the same cycle arithmetic as PersianCalendar. */
    private static Date toGregorian(int jy, int jm, int jd)
    {
        jy += 1595;
        // Counts days from the Persian parts. Month 7 adds (7 - 7) * 30 + 186 = 186, the six
        // 31-day months before it, and month 3 adds 62. The term (jy / 33) * 8 adds eight leap
        // days per full 33-year cycle.
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        // 146097 days make 400 Gregorian years, 36524 make a century without its leap day, and
        // 1461 make four years, so the years are taken off cycle by cycle.
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524)
        {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365)
                days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365)
        {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {0, 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 1;
        // Walks through the month lengths. Day 60 of a common year takes off 31 and 28, leaving 1,
        // which is March 1.
        while (gm <= 12 && gd > monthDays[gm])
        {
            gd -= monthDays[gm];
            gm++;
        }
        // GregorianCalendar months count from 0, hence gm - 1; the time is 12:00 in the default
        // time zone.
        return new GregorianCalendar((int) gy, gm - 1, (int) gd, 12, 0).getTime();
    }
}
