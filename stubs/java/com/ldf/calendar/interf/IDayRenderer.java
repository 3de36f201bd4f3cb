/*
 * Stand-in for SuperCalendar's IDayRenderer: a day cell that redraws itself for its day and can
 * make fresh copies of itself (one per cell of every month page).
 */
package com.ldf.calendar.interf;

public interface IDayRenderer {
    void refreshContent();

    IDayRenderer copy();
}
