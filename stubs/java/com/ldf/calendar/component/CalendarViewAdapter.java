/*
 * Stand-in for SuperCalendar's CalendarViewAdapter: pages months for a MonthPager with three
 * recycled Calendar pages (page p shows the seed month + (p - seed page)), keeps the selected
 * day, stores the day marks and reports taps to the OnSelectDateListener.
 */
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.Utils;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.Day;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    /** 1 = weeks start on Sunday, 0 = on Monday. */
    public static int weekArrayType = 0;

    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private final OnSelectDateListener listener;
    private CalendarDate seedDate = new CalendarDate();
    private int seedPosition = MonthPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthPager.CURRENT_DAY_INDEX;
    private CalendarDate selectedDate = new CalendarDate();

    /**
     * calendarType is ignored and every page is a month page, whereas the library's adapter can
     * also fold its pages to a single week.
     */
    public CalendarViewAdapter(Context context, OnSelectDateListener listener,
                               CalendarAttr.CalendayType calendarType, IDayRenderer dayView) {
        this.listener = listener;
        Calendar.OnDayClickListener click = new Calendar.OnDayClickListener() {
            @Override
            public void onDayClick(Day day) {
                selectDay(day);
            }
        };
        for (int i = 0; i < 3; i++) {
            calendars.add(new Calendar(context, dayView, click));
        }
    }

    private void selectDay(Day day) {
        selectedDate = day.getDate();
        refreshPages();
        if (this.listener == null) return;
        if (day.getState() == State.PAST_MONTH) listener.onSelectOtherMonth(-1);
        else if (day.getState() == State.NEXT_MONTH) listener.onSelectOtherMonth(1);
        listener.onSelectDate(day.getDate());
    }

    private void fill(Calendar calendar, int position) {
        calendar.setTag(position);
        calendar.showMonth(seedDate.modifyMonth(position - seedPosition), selectedDate,
                weekArrayType == 1);
    }

    private void refreshPages() {
        for (Calendar calendar : calendars) {
            if (calendar.getTag() != null) fill(calendar, (Integer) calendar.getTag());
        }
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    public void setMarkData(HashMap<String, String> markData) {
        Utils.saveMarkData(markData);
    }

    public void invalidateCurrentCalendar() {
        refreshPages();
    }

    /** Shows date's month on the current page (neighbours follow) and selects date. */
    public void notifyDataChanged(CalendarDate date) {
        seedDate = date;
        seedPosition = currentPosition;
        selectedDate = date;
        refreshPages();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = calendars.get(position % calendars.size());
        if (calendar.getParent() != null) ((ViewGroup) calendar.getParent()).removeView(calendar);
        fill(calendar, position);
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page may already have been reused for another position.
        Calendar calendar = (Calendar) object;
        if (Integer.valueOf(position).equals(calendar.getTag())) {
            container.removeView(calendar);
            calendar.setTag(null);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
