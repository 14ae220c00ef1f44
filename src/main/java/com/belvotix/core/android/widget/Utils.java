/*
 * Static helpers for the widget library. Input filters accept or reject whole insertions, digits
 * are converted to Persian, colours are parsed and darkened, and dates are formatted. Date text is
 * built with ASCII digits under Locale.US and then passed through persianNumbers, so every
 * displayed number ends up in Persian digits. The Persian date comes from PersianCalendar. Clock
 * times and elapsed-time text use the device's default time zone.
 */
package com.belvotix.core.android.widget;

import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;

import com.belvotix.core.android.widget.calendar.dateutil.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text, colour, date and time helpers of the widget library. Dates are shown in the Persian
 * calendar and digits in Persian.
 */
public class Utils
{
    /**
     * Indexed by the value of an ASCII digit.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /** Letters (Persian or Latin), spaces and the half-space only. */
    public static final InputFilter nameAndFamilyFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                char c = source.charAt(i);
                // One bad character rejects the whole insertion, because returning an empty string
                // replaces all of the source. Returning null keeps the text as typed.
                if (!Character.isLetter(c) && c != ' ' && c != '\u200c')
                    return "";
            }
            return null;
        }
    };

    /** The characters an e-mail address may hold. */
    public static final InputFilter emailFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            for (int i = start; i < end; i++)
            {
                char c = source.charAt(i);
                // The c > 127 check keeps out non-ASCII letters and digits that isLetterOrDigit
                // would otherwise accept.
                if (c > 127 || !(Character.isLetterOrDigit(c) || "@._-+".indexOf(c) >= 0))
                    return "";
            }
            return null;
        }
    };

    /** ASCII digits become Persian digits; null stays null. */
    public static String persianNumbers(String text)
    {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = PERSIAN_DIGITS[chars[i] - '0'];
        }
        return new String(chars);
    }

    /**
     * A colour from "#RRGGBB", "RRGGBB" or "#AARRGGBB" text; a six-digit colour takes alphaHex as
     * its alpha. The default is returned for null or malformed text.
     */
    public static int parseHexColor(String color, int defaultColor, String alphaHex)
    {
        if (color == null)
            return defaultColor;
        String hex = color.trim().startsWith("#") ? color.trim().substring(1) : color.trim();
        // alphaHex is prepended only for six digits, so "336699" with "80" becomes "80336699". A
        // null alphaHex leaves six digits, which parse as opaque.
        if (hex.length() == 6 && alphaHex != null)
            hex = alphaHex + hex;
        try
        {
            // Other lengths are refused here; for example, a colour name such as "red" returns the
            // default.
            if (hex.length() != 8 && hex.length() != 6)
                return defaultColor;
            return Color.parseColor("#" + hex);
        }
        catch (IllegalArgumentException e)
        {
            // Text of the right length that contains non-hex characters ends here.
            return defaultColor;
        }
    }

    /** A darker shade of the colour, for pressed states and shadows. */
    public static int shadowColor(int color, float factor)
    {
        // Each colour channel is scaled and truncated while alpha is kept. For example, red 200 at
        // 0.8 gives 160.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    public static int shadowColor(int color)
    {
        return shadowColor(color, 0.8f);
    }

    public static double sin(double angle)
    {
        return Math.sin(angle);
    }

    public static double cos(double angle)
    {
        return Math.cos(angle);
    }

    /** A Persian date, year/month/day. */
    public static String getSimpleDate(Date date)
    {
        if (date == null)
            return "";
        PersianCalendar calendar = new PersianCalendar(date.getTime());
        // Locale.US keeps ASCII digits so that persianNumbers can convert them. Month 5 and day 9
        // are padded to 05 and 09 first.
        return persianNumbers(String.format(Locale.US, "%d/%02d/%02d", calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay()));
    }

    public static String getDate(long time)
    {
        return getSimpleDate(new Date(time));
    }

    /** The clock time of an instant, hours and minutes. */
    public static String getTime(long time)
    {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
    }

    public static String getFullTime(long time)
    {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static boolean isEqualsDateOnly(Date first, Date second)
    {
        // Two nulls count as equal; one null counts as unequal.
        if (first == null || second == null)
            return first == second;
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTime(first);
        b.setTime(second);
        // Compares year and day of year in the default zone, so the clock time is ignored.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** How long ago time was, in Persian: "لحظاتی پیش", "۵ دقیقه پیش", ... or the date. */
    public static String timeElapsedFromDate(long time, long now)
    {
        // Times in the future clamp to 0 and read as just now.
        long seconds = Math.max(0, (now - time) / 1000);
        if (seconds < 60)
            return "لحظاتی پیش";
        // Counts are floored. For example, 7500 seconds is under a day and gives 7500 / 3600 = 2
        // in the hours text. From 30 days on, the date is shown instead.
        if (seconds < 3600)
            return persianNumbers(seconds / 60 + " دقیقه پیش");
        if (seconds < 86400)
            return persianNumbers(seconds / 3600 + " ساعت پیش");
        if (seconds < 30 * 86400L)
            return persianNumbers(seconds / 86400 + " روز پیش");
        return getSimpleDate(new Date(time));
    }

    public static boolean isValidEmail(CharSequence email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A tel: URI for a USSD code, with its '#' encoded so the dialer keeps it. */
    public static Uri ussdToCallableUri(String ussd)
    {
        StringBuilder uri = new StringBuilder("tel:");
        // ussd must not be null. Each '#' becomes its percent encoding, and every other character,
        // '*' included, stays as it is.
        for (char c : ussd.toCharArray())
            uri.append(c == '#' ? Uri.encode("#") : String.valueOf(c));
        return Uri.parse(uri.toString());
    }
}
