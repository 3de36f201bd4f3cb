/*
 * Stand-in for SuperCalendar's State: what a day cell shows - a day of the page's month, the
 * selected day, or a spill-over day of the previous / next month.
 */
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
