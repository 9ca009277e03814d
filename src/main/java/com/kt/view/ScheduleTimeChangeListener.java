/*
 * Receives time changes from the schedule pickers and writes them into a shared four-element array
 * of start hour, start minute, end hour and end minute. One constructor form writes into times, as
 * used by the edit dialog. The other writes into times2 and pushes every change to the first slot
 * of each given DayOptionalView. Any change also turns off the all-day switch when one was given.
 */
package com.kt.view;

import android.widget.Switch;

import com.cybezo.rtsp.R;

import java.util.ArrayList;

public class ScheduleTimeChangeListener implements TimePicker.OnTimeChangedListener {
    ArrayList<DayOptionalView> views;
    int[] times;
    int[] times2;
    Switch switch0;

    public ScheduleTimeChangeListener(int[] times) {
        this.times = times;
    }

    public ScheduleTimeChangeListener(int[] times, Switch switch0) {
        this.times = times;
        this.switch0 = switch0;
    }

    public ScheduleTimeChangeListener(ArrayList<DayOptionalView> views, int[] times) {
        this.views = views;
        this.times2 = times;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (switch0 != null) {
            switch0.setChecked(false);
        }

        // timePicker0 sets the start; any other picker is taken as the end.
        if (view.getId() == R.id.timePicker0) {
            if (times != null) {
                times[0] = hourOfDay;
                times[1] = minute;
            } else {
                times2[0] = hourOfDay;
                times2[1] = minute;
                if (views != null) {
                    setTime(times2);
                }
            }
        } else {
            if (times != null) {
                // An end hour of 0 after a start later than midnight is stored as 24:00 and its
                // minute is dropped, so a start of 08:00 with an end of 00:30 stores 24:00.
                if (hourOfDay == 0 && times[0] > 0) {
                    times[2] = 24;
                    times[3] = 0;
                } else {
                    times[2] = hourOfDay;
                    times[3] = minute;
                }

            } else if (views != null) {
                // Here only exactly 00:00 becomes 24:00, whatever the start is.
                if (hourOfDay == 0 && minute == 0) {
                    times2[2] = 24;
                    times2[3] = 0;
                } else {
                    times2[2] = hourOfDay;
                    times2[3] = minute;
                }
                setTime(times2);
            }
        }
    }

    void setTime(int[] times) {
        for (DayOptionalView view : views) {
            if (times[2] < times[0] || times[2] == times[0] && times[3] < times[1]) {
                view.firstSlot.setBasicTime(times[0], times[1], times[2], times[3]);
            } else {
                view.firstSlot.setBasicTime(times[0], times[1], times[2], times[3]);
            }
        }
    }
}
