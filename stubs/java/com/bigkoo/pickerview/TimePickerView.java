/*
 * Stand-in for Android-PickerView's TimePickerView (3.x API): show() opens a DatePickerDialog when
 * the type includes year, month or day, then a TimePickerDialog when it includes hour or minute,
 * starting from now; on confirm the listener gets the chosen Date (fields not shown keep the
 * current time). Cancel reports nothing.
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second are picked. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Unit labels of the six wheels: ignored, the platform dialogs show no unit labels. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private final Calendar chosen = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        chosen.setTimeInMillis(System.currentTimeMillis());
        boolean[] t = builder.type;
        if (t[0] || t[1] || t[2]) {
            Dialog dialog = new DatePickerDialog(builder.context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    chosen.set(year, month, day);
                    if (builder.type[3] || builder.type[4]) showTime();
                    else deliver();
                }
            }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else if (t[3] || t[4]) {
            showTime();
        }
    }

    private void showTime() {
        Dialog dialog = new TimePickerDialog(builder.context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Seconds are never picked even when type[5] is set, unlike the library's seconds
                // wheel; they keep the current time.
                chosen.set(Calendar.HOUR_OF_DAY, hour);
                chosen.set(Calendar.MINUTE, minute);
                deliver();
            }
        }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true);
        dialog.show();
    }

    private void deliver() {
        if (builder.listener != null) builder.listener.onTimeSelect(chosen.getTime(), null);
    }
}
