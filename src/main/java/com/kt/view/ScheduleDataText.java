/*
 * Shows one time slot for a single weekday as a button and opens an edit dialog when tapped.
 * setDovID picks the day by matching a view id against the seven day ids. readTData then takes the
 * first slot for that day out of a shared list, so several instances working over the same list
 * each claim a different slot. The held slot t0 is edited in place by ScheduleEditDialog, which
 * also reads the VisibleChange callback, and getJsData writes it into the request array.
 */
package com.kt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.LMTButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDataText extends LMTButton {
    public interface VisibleChange {
        void change(ScheduleDataText schedule);
    }

    Schedule schedule;
    VisibleChange visibleChange;
    public T t0 = null;
    View edit;
    int dovID;
    /**
     * Weekday ids in order; the position of dovID in this array is the day index, 0 to 6, that is
     * compared with each slot's day.
     */
    int[] dayId = new int[]{R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};
    OnClickListener clickListener;

    public ScheduleDataText(Context context, AttributeSet attrs) {
        super(context, attrs);

        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an edit view, the dialog hides that view when a time is confirmed and shows
                // it again when the slot is removed; crossDay is passed as false.
                if (edit != null) {
                    ScheduleEditDialog builder = new ScheduleEditDialog(edit, false);
                    builder.openDialog(getContext(), t0, ScheduleDataText.this, "scheduleText");
                } else {
                    ScheduleEditDialog builder = new ScheduleEditDialog();
                    builder.openDialog(getContext(), t0, ScheduleDataText.this, "scheduleText");
                }
            }
        };
        setOnClickListener(clickListener);
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setEditText(View edit) {
        this.edit = edit;
    }

    public void setDovID(int ViewID) {
        this.dovID = ViewID;
    }

    /**
     * Returns true only when a slot for this day was found, and removes that slot from slotsArray
     * so the next reader of the same list does not take it again. If dovID matches no day id,
     * index stays 0. setSchedule must be called first, since schedule.setData is used.
     */
    public boolean readTData(ArrayList<T> slotsArray) {
        int index = 0;
        for (int i = 0; i < dayId.length; i++) {
            if (dayId[i] == dovID) {
                index = i;
            }
        }

        for (int i = 0; i < slotsArray.size(); i++) {
            T slot = slotsArray.get(i);
            // The t0 == null test keeps only the first matching slot; if t0 was already set, no
            // slot from the list is taken.
            if (slot.isToday(index) && t0 == null)
                t0 = slot;
        }

        if (t0 != null) {
            slotsArray.remove(t0);
            if (t0 != null) {
                setVisibility(VISIBLE);
                setText(t0.toString());
                schedule.setData(t0);
            }

            if (t0 == null) {
                t0 = new T();
                if (T.Main != null)
                    t0.copy(T.Main);
                schedule.setData(t0);
                setText(t0.toString());
                return false;
            }
            return true;
        }
        return false;
    }

    String timeText(int value) {
        // Zero-pads to two digits: 7 gives "07", 15 gives "15".
        return value >= 10 ? "" + value : "0" + value;
    }

    /**
     * Appends one object holding the schedule's day and the four padded times. For example, 08:05
     * to 24:00 gives StartH "08", StartM "05", EndH "24", EndM "00". Requires t0 to be set.
     */
    public void getJsData(JSONArray array) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("Day", schedule.singleDayIndex);
        js.put("StartH", timeText(t0.startHour));
        js.put("StartM", timeText(t0.startMin));
        js.put("EndH", timeText(t0.endHour));
        js.put("EndM", timeText(t0.endMin));
        array.put(js);
    }

    /**
     * -1 leaves a field unchanged. A fresh T runs 00:00 to 24:00, so setBasicTime(9, -1, -1, -1)
     * on an empty view shows 09:00~24:00.
     */
    public void setBasicTime(int startH, int startM, int endH, int endM) {
        if (t0 == null) {
            t0 = new T();
        }
        if (startH != -1) {
            t0.startHour = startH;
        }
        if (startM != -1) {
            t0.startMin = startM;
        }
        if (endH != -1) {
            t0.endHour = endH;
        }
        if (endM != -1) {
            t0.endMin = endM;
        }
        setText(t0.toString());
        setVisibility(VISIBLE);
    }

    public void setVisibleChange(VisibleChange visibleChange) {
        this.visibleChange = visibleChange;
    }

    public VisibleChange callVisibleChange() {
        return visibleChange;
    }
}
