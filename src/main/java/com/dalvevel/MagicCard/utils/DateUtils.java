package com.dalvevel.MagicCard.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: re-formatting a date string, and yesterday's date.
 */
public class DateUtils {

    /**
     * Re-formats a date text from one pattern to another. Adapters call it before any null
     * check, so null, empty or unparseable input gives "" instead of throwing.
     */
    public static String StringToDate(String date, String fromPattern, String toPattern) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.getDefault());
            SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.getDefault());
            return to.format(from.parse(date));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Yesterday as "yyyy-MM-dd"; callers append the time of day.
     */
    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The first day of the month (1-based) at 00:00:00.
     */
    public static Date getSupportBeginDayofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * The last day of the month (1-based) at 23:59:59.
     */
    public static Date getSupportEndDayofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 23, 59, 59);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }
}
