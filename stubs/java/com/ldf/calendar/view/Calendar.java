/*
 * Stand-in for SuperCalendar's Calendar: one month page, a 6 x 7 grid of day cells (copies of the
 * app's day renderer) starting on Sunday or Monday; tapping a cell reports its Day.
 */
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;

/**
 * The 42 cells are child views, and each one handles its own tap; the library's month page instead
 * draws each renderer copy onto its own canvas and finds the tapped cell from the touch position.
 */
public class Calendar extends ViewGroup {
    public interface OnDayClickListener {
        void onDayClick(Day day);
    }

    private static final int ROWS = 6, COLUMNS = 7;
    private final DayView[] cells = new DayView[ROWS * COLUMNS];
    private CalendarDate seedDate = new CalendarDate();

    public Calendar(Context context, IDayRenderer renderer, final OnDayClickListener listener) {
        super(context);
        for (int i = 0; i < cells.length; i++) {
            final DayView cell = (DayView) renderer.copy();
            cells[i] = cell;
            addView(cell);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.day != null && listener != null) listener.onDayClick(cell.day);
                }
            });
        }
    }

    /** The month this page shows (its first day). */
    public CalendarDate getSeedDate() {
        return seedDate;
    }

    /** Fills the grid for seed's month; selected gets State.SELECT if it falls in that month. */
    public void showMonth(CalendarDate seed, CalendarDate selected, boolean sundayFirst) {
        seedDate = new CalendarDate(seed.year, seed.month, 1);
        int dow = seedDate.getDayOfWeek();
        int lead = sundayFirst ? dow - 1 : (dow + 5) % 7;
        CalendarDate first = seedDate.modifyDay(-lead);
        for (int i = 0; i < cells.length; i++) {
            CalendarDate date = first.modifyDay(i);
            State state;
            if (date.year * 12 + date.month < seedDate.year * 12 + seedDate.month) {
                state = State.PAST_MONTH;
            } else if (date.year * 12 + date.month > seedDate.year * 12 + seedDate.month) {
                state = State.NEXT_MONTH;
            } else {
                state = date.equals(selected) ? State.SELECT : State.CURRENT_MONTH;
            }
            cells[i].setDay(new Day(state, date));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width * ROWS / COLUMNS : MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < cells.length; i++) {
            int col = i % COLUMNS, row = i / COLUMNS;
            int w = (col + 1) * width / COLUMNS - col * width / COLUMNS;
            int h = (row + 1) * height / ROWS - row * height / ROWS;
            cells[i].measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        for (int i = 0; i < cells.length; i++) {
            int col = i % COLUMNS, row = i / COLUMNS;
            cells[i].layout(col * width / COLUMNS, row * height / ROWS,
                    (col + 1) * width / COLUMNS, (row + 1) * height / ROWS);
        }
    }
}
