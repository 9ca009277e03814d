/*
 * Shows one weekday row with up to two schedule slots and an add button, where a slot's visibility
 * stands for whether it holds a time range. Each row registers itself in a shared static list,
 * which the schedule dialog walks to fill rows through readTData and to collect JSON through
 * getJsData. Slots fill first to second, and clearing the first pulls the second's data forward.
 */
package com.kt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DayOptionalView extends RelativeLayout implements View.OnClickListener {
    ScheduleDataText firstSlot, secondSlot;
    TextView addData;
    Schedule schedule;


    @Override
    public void onClick(View v) {
        if (v.getVisibility()!=View.VISIBLE) return;
        switch (v.getId()) {
            case R.id.button_edit:
                // Edits go to the first empty slot: the first if hidden, otherwise the second;
                // with both shown nothing opens, and the button is then hidden anyway.
                if (firstSlot.getVisibility()!=View.VISIBLE){
                    new ScheduleEditDialog().openDialog(getContext(),null,firstSlot,"edit1");
                }else if (secondSlot.getVisibility() != View.VISIBLE)
                    new ScheduleEditDialog(v,false).openDialog(getContext(),null,secondSlot,"edit2");
                break;
        }
    }
    public static ArrayList<DayOptionalView> Views = new ArrayList<>();
    public DayOptionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_dayoption, this);
        firstSlot = (ScheduleDataText) findViewById(R.id.textView4);
        secondSlot = (ScheduleDataText) findViewById(R.id.textView5);
        addData = (TextView) findViewById(R.id.button_edit);
        addData.setOnClickListener(this);
        Views.add(this);
        schedule = new Schedule(this);
        // getId() already holds the layout id here because the superclass constructor reads it
        // from attrs, so the day label and indices resolve during inflation.
        schedule.setSingleDay(getId(),"cons");
        firstSlot.setSchedule(schedule);
        secondSlot.setSchedule(schedule);
        secondSlot.setEditText(addData);
        firstSlot.setVisibleChange(new ScheduleDataText.VisibleChange() {
            @Override
            public void change(ScheduleDataText origin) {
                // Only acts when the second slot holds data: its T moves into origin, origin is
                // shown again with that text, and the second slot is hidden with the add button
                // restored.
                if (secondSlot.getVisibility()!=View.VISIBLE) return;
                // swap the slots and hide the second one
                T swap = origin.t0;
                origin.t0 = secondSlot.t0;
                secondSlot.t0 = swap;
                secondSlot.setVisibility(View.GONE);
                addData.setVisibility(View.VISIBLE);
                origin.setVisibility(View.VISIBLE);
                origin.setText(origin.t0.toString());
            }
        });
    }

    /**
     * Returns false without reading when the first slot is already filled or cannot take data from
     * td. The second slot is tried only after the first succeeds, and the add button is hidden
     * once both hold data.
     */
    public boolean readTData(ArrayList<T> td){
        firstSlot.setDovID(getId());
        secondSlot.setDovID(getId());
        if (firstSlot.getVisibility() != View.VISIBLE) {
            boolean res = firstSlot.readTData(td);
            if (res){
                if (secondSlot.getVisibility() != View.VISIBLE){
                    boolean res2 = secondSlot.readTData(td);
                    if (res2) addData.setVisibility(View.GONE);
                }
            }else return false;
        }else return false;
        return true;
    }
    public boolean isChecked(){
        return (firstSlot.getVisibility()==View.VISIBLE);
    }
    /**
     * Appends one entry per visible slot, first before second, so an empty row adds nothing.
     */
    public void getJsData(JSONArray jsArray) throws JSONException {
        if (firstSlot.getVisibility()==View.VISIBLE)
            firstSlot.getJsData(jsArray);
        if (secondSlot.getVisibility()==View.VISIBLE)
            secondSlot.getJsData(jsArray);
        // * **未設定項目は無視するようにしています。
    }
}
