/*
 * Renders one day cell for the ldf calendar. Each refreshContent shows a fixed label on the date
 * equal to today or the day number otherwise. It then shows or hides the selected background with
 * a matching text color, and sets a colored marker from the map returned by Utils.loadMarkData,
 * keyed by date.toString(). Only after that does it call DayView's refreshContent. copy gives the
 * calendar a new cell with the same layout.
 */
package com.dalvevel.MagicCard.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.ldf.calendar.Utils;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;

public class CustomDayView extends DayView {
    /**
     * Built once at construction with CalendarDate's no-argument constructor and compared by
     * equals in renderToday.
     */
    private final CalendarDate today;
    private TextView dateTv;
    private View selectedBackground, todayBackground;
    private ImageView marker;


    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        today = new CalendarDate();
        dateTv = findViewById(R.id.date);
        marker = findViewById(R.id.maker);
        selectedBackground = findViewById(R.id.selected_background);
        todayBackground = findViewById(R.id.today_background);
    }

    @Override
    public void refreshContent() {
        renderToday(day.getDate());
        renderSelect(day.getState());
        renderMarker(day.getDate(), day.getState());
        super.refreshContent();
    }

    private void renderMarker(CalendarDate date, State state) {
        if (Utils.loadMarkData().containsKey(date.toString())) {
            marker.setVisibility(View.VISIBLE);

            // Mark values are strings: "0" gives a red circle, "1" yellow and any other value
            // gray. Dates missing from the map hide the marker.
            if (Utils.loadMarkData().get(date.toString()).equals("0")) {
                marker.setBackgroundResource(R.drawable.shape_red_circle);
            } else if (Utils.loadMarkData().get(date.toString()).equals("1")) {
                marker.setBackgroundResource(R.drawable.shape_yellow_circle);
            } else {
                marker.setBackgroundResource(R.drawable.shape_gray_circle);
            }

        } else {
            marker.setVisibility(View.GONE);
        }

    }

    private void renderSelect(State state) {
        if (state == State.SELECT) {
            selectedBackground.setVisibility(View.VISIBLE);
            dateTv.setTextColor(Color.WHITE);
        } else {
            // Days from the previous or next month get the lighter #999999 text, while unselected
            // days of the current month get #333333.
            if (state == State.NEXT_MONTH || state == State.PAST_MONTH) {
                selectedBackground.setVisibility(View.GONE);
                dateTv.setTextColor(Color.parseColor("#999999"));
            } else {
                selectedBackground.setVisibility(View.GONE);
                dateTv.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    private void renderToday(CalendarDate date) {
        // A null date returns early, leaving the text and today background as the last render set
        // them.
        if (date == null) return;
        if (date.equals(today)) {
            dateTv.setText("\u4eca");
            todayBackground.setVisibility(View.VISIBLE);

        } else {
            dateTv.setText(date.day + "");
            todayBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public IDayRenderer copy() {
        // context and layoutResource are inherited from DayView, so the copy inflates the same
        // layout.
        return new CustomDayView(context, layoutResource);
    }
}
