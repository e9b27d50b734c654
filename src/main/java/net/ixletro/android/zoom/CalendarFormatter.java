/*
 * Formats Calendar values as zero-padded 24-hour time strings, and looks up localized weekday and
 * month names. The four name tables hold string resource IDs, which Resources resolves. Each time
 * formatter builds its text in formatTimeParts, which uses the calendar's HOUR_OF_DAY, MINUTE and
 * optionally SECOND fields.
 */
package net.ixletro.android.zoom;

import android.content.res.Resources;

import java.util.Calendar;

public class CalendarFormatter
{
    /**
     * The weekday tables start at Sunday, to match the order of Calendar.DAY_OF_WEEK.
     */
    private static int [] shortWeekdayNames = new int[] { R.string.cal_sunday_short, R.string.cal_monday_short, R.string.cal_tuesday_short, R.string.cal_wednesday_short, R.string.cal_thursday_short, R.string.cal_friday_short, R.string.cal_saturday_short };

    private static int [] weekdayNames = new int[] { R.string.cal_sunday, R.string.cal_monday, R.string.cal_tuesday, R.string.cal_wednesday, R.string.cal_thursday, R.string.cal_friday, R.string.cal_saturday };

    private static int [] monthNames = new int [] { R.string.cal_january, R.string.cal_february, R.string.cal_march, R.string.cal_april, R.string.cal_may, R.string.cal_june, R.string.cal_july, R.string.cal_august, R.string.cal_september, R.string.cal_october, R.string.cal_november, R.string.cal_december };

    private static int [] shortMonthNames = new int [] { R.string.cal_january_short, R.string.cal_february_short, R.string.cal_march_short, R.string.cal_april_short, R.string.cal_may_short, R.string.cal_june_short, R.string.cal_july_short, R.string.cal_august_short, R.string.cal_september_short, R.string.cal_october_short, R.string.cal_november_short, R.string.cal_december_short };

    public static String formatTimeMillis(final long timeMillis, final boolean incSeconds)
    {
        // Calendar.getInstance uses the default time zone and locale, so the same millisecond
        // value can format differently on different devices.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return formatTimeOptionalSeconds(c, incSeconds);
    }

    public static String getDayName(final Resources res, final Calendar cal, final boolean longForm)
    {
        final int [] names = longForm ? weekdayNames : shortWeekdayNames;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
        // from 0 to 6. For example, Wednesday is 4, which gives index 3.
        return res.getString(names[cal.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    public static String formatTimeWithSeconds(final Calendar cal)
    {
        final int s = cal.get(Calendar.SECOND);
        String ss = Integer.toString(s);
        if (s < 10) ss = "0" + ss;

        // Gives the same result as formatTimeParts with "." and seconds included. For example,
        // 9:05:07 becomes "09.05.07".
        return formatTimeWithSeparator(cal, ".") + "." + ss;
    }

    public static String formatTimeWithSeparator(final Calendar calendar, final String sep)
    {
        return formatTimeParts(calendar, sep, false);
    }

    private static String formatTimeParts(final Calendar calendar, final String sep, final boolean incSeconds)
    {
        String s = "";

        // HOUR_OF_DAY is 0 to 23, so the output is 24-hour time. Each field below 10 gets a
        // leading zero, so every field is two digits. For example, 7:03 with ":" gives "07:03".
        final int h = calendar.get(Calendar.HOUR_OF_DAY);
        String hs = Integer.toString(h);
        if (h < 10) hs = "0" + hs;
        s += hs + sep;

        final int m = calendar.get(Calendar.MINUTE);
        if (m < 10) s += "0";
        s += m;

        if (incSeconds)
        {
            s += sep;
            final int sec = calendar.get(Calendar.SECOND);
            if (sec < 10) s += "0";
            s += sec;
        }

        return s;
    }

    public static String formatTimeOptionalSeconds(final Calendar cal, final boolean showSeconds)
    {
        return formatTimeParts(cal, ".", showSeconds);
    }

    public static Calendar now()
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        return cal;
    }

    public static String getMonthName(final Resources res, final Calendar cal, final boolean longForm)
    {
        final int [] names = longForm ? monthNames : shortMonthNames;
        // Calendar.MONTH is zero-based, with January as 0, so it indexes the array directly.
        return res.getString(names[cal.get(Calendar.MONTH)]);
    }

}
