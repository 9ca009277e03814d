/*
 * Builds and shows a dialog with two 24-hour pickers and an all-day switch, to create, change or
 * remove the slot held by a ScheduleDataText. The four-element times array (start hour, start
 * minute, end hour, end minute) is shared with a ScheduleTimeChangeListener, so picker moves and
 * the switch both write into it. The OK handler then copies the array into the text view's slot.
 * The two pickers are linked to each other with setFollow. Cancel hides the text view, shows the
 * optional edit view and fires the text view's VisibleChange callback.
 */
package com.kt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cybezo.rtsp.R;

class ScheduleEditDialog {
    Dialog timePickerDialog;
    /**
     * Start hour, start minute, end hour, end minute. It is replaced by the slot's values when a
     * slot is passed, and otherwise stays all zero.
     */
    int[] times = new int[4];
    boolean crossDay = true;
    View edit;

    ScheduleEditDialog() {

    }

    ScheduleEditDialog(View edit, boolean crossDay) {
        this.edit = edit;
        this.crossDay = crossDay;
    }

    /**
     * The context is cast to Activity for the pickers, so it must be an Activity. The slot
     * argument also sets the button labels: a null slot gets add and cancel, an existing one gets
     * modify and delete.
     */
    void openDialog(Context context, T slot, ScheduleDataText txt, String dialogTag) {
        timePickerDialog = new Dialog(context, ViewSetting.DialogStyle);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_timepicker, null);
        final Switch switch1 = dialogView.findViewById(R.id.setup_Sensitivity_Switch);
        final TimePicker timePicker0 = dialogView.findViewById(R.id.timePicker0);
        final TimePicker timePicker1 = dialogView.findViewById(R.id.timePicker1);
        timePicker0.setIs24HourView(true); // 設定24小時制
        timePicker1.setIs24HourView(true);
        timePicker0.setActivity((Activity) context);
        timePicker1.setActivity((Activity) context);

        if (slot != null) {
            times = new int[]{slot.startHour, slot.startMin, slot.endHour, slot.endMin};
            // A slot of 00:00 to 00:00 or 00:00 to 24:00 is shown as all day by turning the switch
            // on. This happens before the switch listener is attached, so it does not reset times.
            if (slot.startHour == 0 && slot.startMin == 0 && slot.endMin == 0 && (slot.endHour == 0 || slot.endHour == 24)) {
                switch1.setChecked(true);
            }
            timePicker0.setHour(slot.startHour);
            timePicker0.setMinute(slot.startMin);
            timePicker1.setHour(slot.endHour);
            timePicker1.setMinute(slot.endMin);
        }

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on zeroes both pickers and times; the OK handler later turns
                // the 00:00 end into 24:00. Turning it off leaves the values as they are.
                if (isChecked) {
                    timePicker0.setHour(0);
                    timePicker0.setMinute(0);
                    timePicker1.setHour(0);
                    timePicker1.setMinute(0);
                    times[0] = 0;
                    times[1] = 0;
                    times[2] = 0;
                    times[3] = 0;
                }
            }
        });

        ScheduleTimeChangeListener changeListener = new ScheduleTimeChangeListener(times, switch1);
        timePicker0.setOnTimeChangedListener(changeListener);
        timePicker1.setOnTimeChangedListener(changeListener);

        timePicker0.setFollow(timePicker1);
        timePicker1.setFollow(timePicker0);

        /* 顯示確定按鈕 */
        final View button_ok = dialogView.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end of 00:00 is stored as 24:00, so an all-day choice becomes 00:00 to 24:00,
                // which toString shows as a same-day range.
                if (times[2] == 0 && times[3] == 0) {
                    times[2] = 24;
                    times[3] = 0;
                }

                // A text view with no slot yet gets a new one; setData then overwrites its default
                // fields from times.
                if (txt.t0 == null) {
                    txt.t0 = new T();
                    txt.setVisibility(View.VISIBLE);
                }
                txt.t0.setData(times[0], times[1], times[2], times[3]);
                txt.setText(txt.t0.toString());
                txt.setVisibility(View.VISIBLE);
                if (edit != null)
                    edit.setVisibility(View.GONE);
                timePickerDialog.dismiss();
            }
        });

        /* 顯示取消按鈕 */
        final View button_no = dialogView.findViewById(R.id.button_cancel);
        if (slot == null) {
            ((TextView) button_no).setText("取消");
            ((TextView) button_ok).setText("新增");
        } else {
            ((TextView) button_no).setText("刪除");
            ((TextView) button_ok).setText("修改");
        }
        button_no.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel or delete only hides the slot text and leaves txt.t0 as it is; the
                // VisibleChange callback lets the owner react to the removal.
                txt.setVisibility(View.GONE);
                if (edit != null)
                    edit.setVisibility(View.VISIBLE);

                if (txt.callVisibleChange() != null) {
                    txt.callVisibleChange().change(txt);
                }

                timePickerDialog.dismiss();
            }
        });

        timePickerDialog.setContentView(dialogView);
        timePickerDialog.show();
    }
}
