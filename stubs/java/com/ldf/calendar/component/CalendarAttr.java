/*
 * Stand-in for SuperCalendar's CalendarAttr: the calendar type (only the month view is used).
 */
package com.ldf.calendar.component;

public class CalendarAttr {
    public enum CalendayType {
        MONTH
    }
}
