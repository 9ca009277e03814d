/*
 * A timer task that decides whether the current moment falls inside a camera's active schedule and
 * shows the result on screen. check reads the schedule JSON, motion mode and human-detect flag
 * from a ScheduleData. It then posts a ScheduleSwitch to the UI thread, which shows or hides a
 * view and sets an AlertStatusText's state. Each constructor stores itself in the static Timer and
 * runs check once; run waits until a target view exists, then checks again. check looks up
 * R.id.textView_memo again on every call, so the activity must still hold that view.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.kt.view.T;
import com.cybezo.rtsp.R;

import java.util.Calendar;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleTimer extends TimerTask{
    public static ScheduleTimer Timer = null;
    Activity act;
    TextView scheduleRangeText;
    ScheduleData data;
    JSONArray schedules;
    View isScheduleRange;
    String id;
    public ScheduleTimer(Activity act, TextView scheduleRangeText, ScheduleData data){
        this.act = act;
        this.scheduleRangeText = scheduleRangeText;
        this.data = data;
        try {
            schedules = new JSONArray(this.data.schedule());
        } catch (JSONException e) {
            schedules = new JSONArray();
        }

        // Timer holds only the newest instance; each construction replaces it.
        this.Timer = this;
        check();
    }
    public ScheduleTimer(Activity act, View isScheduleRange, ScheduleData data){
        this.act = act;
        this.isScheduleRange = isScheduleRange;
        this.data = data;
        try {
            schedules = new JSONArray(this.data.schedule());
        } catch (JSONException e) {
            e.printStackTrace();
            schedules = new JSONArray();
        }
        this.Timer = this;
        check();
    }
    public void setData(ScheduleData data){
        this.data = data;
    }
    public void check(){
        Log.d("HsuTimer", "Schedule Check");

        this.scheduleRangeText = (TextView) act.findViewById(R.id.textView_memo);

        Calendar cal = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // Calendar gives 1 (Sunday) to 7 (Saturday). Each drops by one, so Sunday is 0 and
        // Saturday 6, as in the schedule's Day.
        int dw = cal.get(Calendar.DAY_OF_WEEK);

        dw = dw - 1;

        try {
            // The schedule string is parsed again on every check, so changes in data are picked
            // up. Unparsable text gives an empty array, so mode 2 then yields false.
            schedules = new JSONArray(this.data.schedule());
        } catch (JSONException e) {
            e.printStackTrace();
            schedules = new JSONArray();
        }

        boolean ok = false;
        try {
            // ok is true when human_detect is 1 and either chMotion is 1, or chMotion is 2 and
            // some schedule entry covers today's dw and the current time. Any other combination
            // gives false.
            if(this.data.human_detect() == 1){
                if(this.data.chMotion() == 1) {
                    ok = true;
                } else if(this.data.chMotion() == 2){
                    T ts = new T();
                    // One T is reused for every entry, and the loop stops at the first entry that
                    // matches.
                    for (int i = 0 ; i < schedules.length() ; i++) {
                        ts.setData(schedules.getJSONObject(i));
                        ok = ts.isScheduled(dw, cal, start, end);
                        if (ok) break;
                    }
                }
            }

            ScheduleSwitch  sss = new ScheduleSwitch(ok);

            // When the range view is absent or already in the wanted state, the switch is posted
            // only if there is a text view to update. Otherwise it is always posted to flip the
            // range view.
            if ( ok ) {
                Log.d("HsuTimer", "Schedule Check ok");
                if (isScheduleRange == null || isScheduleRange.getVisibility() == View.VISIBLE) {
                    if (scheduleRangeText != null)
                        act.runOnUiThread(sss);
                } else {
                    act.runOnUiThread(sss);
                }
            } else {
                Log.d("HsuTimer", "Schedule Check O");
                if (isScheduleRange == null || isScheduleRange.getVisibility() == View.GONE) {
                    if (scheduleRangeText != null)
                        act.runOnUiThread(sss);
                } else {
                    act.runOnUiThread(sss);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    class ScheduleSwitch implements Runnable{
        boolean ok;
        public ScheduleSwitch(boolean ok){
            this.ok = ok;
        }
        @Override
        public void run() {
            if(ok){
                if(isScheduleRange != null) isScheduleRange.setVisibility(View.VISIBLE);
                // scheduleRangeText must be an AlertStatusText, or this cast throws
                // ClassCastException on the UI thread.
                if(scheduleRangeText != null) ((AlertStatusText) scheduleRangeText).setStatusText(true);
            } else {
                if(isScheduleRange != null) isScheduleRange.setVisibility(View.GONE);
                if(scheduleRangeText != null) ((AlertStatusText) scheduleRangeText).setStatusText(false);
            }
        }
    }
    @Override
    public void run() {
        // Polls every millisecond, looking up textView_memo each time. The loop exits only once
        // one of the two views is non-null.
        while( isScheduleRange == null && scheduleRangeText == null){
            try {
                Thread.sleep(1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                if(act != null)
                    this.scheduleRangeText = (TextView) act.findViewById(R.id.textView_memo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Exceptions from check are logged here instead of being thrown out of run.
        try{
            Log.d("HsuTimer", "Schedule Check run [" + schedules.toString() + "]");
            check();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
