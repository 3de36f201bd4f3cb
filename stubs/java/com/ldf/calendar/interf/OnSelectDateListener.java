/*
 * Stand-in for SuperCalendar's OnSelectDateListener: a day was tapped; for a spill-over day the
 * month offset (-1 previous, 1 next) comes first.
 */
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {
    void onSelectDate(CalendarDate date);

    void onSelectOtherMonth(int offset);
}
