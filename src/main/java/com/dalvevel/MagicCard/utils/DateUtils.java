package com.dalvevel.MagicCard.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. StringToDate is called before any null check, so it answers "" for a null, empty
 * or unparseable date instead of throwing. Months are 1-based.
 */
public class DateUtils {

    /**
     * Rewrites a date from one pattern to another, e.g. "2018-05-01 10:00:00" from
     * "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd" gives "2018-05-01".
     */
    public static String StringToDate(String date, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            // A new formatter is made per call because SimpleDateFormat must not be shared between
            // threads.
            Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Yesterday as "yyyy-MM-dd".
     */
    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        // Rolls over months and years: 2018-03-01 gives "2018-02-28".
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * The first day of the month at 00:00:00.
     */
    public static Date getSupportBeginDayofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clears the current time's fields, milliseconds included, so the result is exactly
        // 00:00:00.000.
        calendar.clear();
        // Calendar months are 0-based, so month 1 means January.
        calendar.set(year, month - 1, 1, 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * The last day of the month at 23:59:59.
     */
    public static Date getSupportEndDayofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 23, 59, 59);
        // Read after the year and month are set: year 2020, month 2 gives day 29.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }
}
