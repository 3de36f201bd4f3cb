/*
 * Stand-in for SuperCalendar's CalendarDate: a plain year / month (1-12) / day; toString() is
 * "yyyy-M-d" without zero padding, the key format of the day marks.
 */
package com.ldf.calendar.model;

import java.io.Serializable;
import java.util.Calendar;

public class CalendarDate implements Serializable {
    public int year;
    public int month;
    public int day;

    /** Today. */
    public CalendarDate() {
        this(Calendar.getInstance());
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    CalendarDate(Calendar c) {
        this(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** This date moved by offset months (the day is clamped to the target month's length). */
    public CalendarDate modifyMonth(int offset) {
        Calendar c = toCalendar(1);
        c.add(Calendar.MONTH, offset);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return new CalendarDate(c);
    }

    /** This date moved by offset days. */
    public CalendarDate modifyDay(int offset) {
        Calendar c = toCalendar(day);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new CalendarDate(c);
    }

    Calendar toCalendar(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c;
    }

    /** Day of week of this date, java.util.Calendar style (1 = Sunday ... 7 = Saturday). */
    public int getDayOfWeek() {
        return toCalendar(day).get(Calendar.DAY_OF_WEEK);
    }

    public boolean equals(CalendarDate other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && equals((CalendarDate) o);
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
