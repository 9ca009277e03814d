/*
 * Opens the weekly schedule panel for a camera when its view is clicked, filling each weekday row
 * from the stored schedule entries. Rows are reached through DayOptionalView's static registry,
 * cleared before the panel is inflated so only rows built afterwards are read. The last row that
 * accepted data supplies the times given to both pickers, OK hands everything to ScheduleSendApi,
 * and cancel refreshes the schedule timer for the matching camera. A long click also exposes a
 * custom button and runs a stored task after the dialog closes.
 */
package com.kt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.ScheduleTimer;
import com.cybezo.rtsp.view.SimpleScheduleData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleClick implements View.OnClickListener, View.OnLongClickListener {
    Activity act;
    ContextThemeWrapper ctwd;
    public JSONArray camArray;
    public int position2 = -1;
    public String camid;
    public JSONObject js;
    public JSONArray schedules;

    Dialog dialog;
    Switch setAll;

    public static boolean allowSetAll = true;
    public static boolean isAI = false;

    /**
     * Reads the camera object at position and parses its ui_schedule field, stored as a JSON
     * string, into an array; on a parse error schedules stays null and onClick then starts from an
     * empty array.
     */
    public ScheduleClick(Activity act, ContextThemeWrapper ctwd, JSONArray camArray, int position, String camid){
        this.act = act;
        this.ctwd = ctwd;
        this.camArray = camArray;
        position2 = position;
        this.camid = camid;
        try {
            js = camArray.getJSONObject(position);
            schedules = new JSONArray(js.get("ui_schedule").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * camArray stays null in this form, so cancel skips the timer refresh.
     */
    public ScheduleClick(Activity act, JSONArray scs, String camid){
        this.act = act;
        this.camid = camid;
        schedules = scs;
    }
    Runnable test;
    boolean sendTest = false;
    @Override
    public void onClick(View v) {
        DayOptionalView.Views.clear();
        if (schedules==null){
            schedules = new JSONArray();
        }
        dialog = new Dialog(act, R.style.TANCStyle);
        LayoutInflater integer = LayoutInflater.from(ctwd != null ? ctwd : act);
        View content = integer.inflate( R.layout.dialog_schedule_panel, null);
        if (test!=null){
            String s = test.toString();
        }
        ArrayList<T> td2 = new ArrayList<T>();
        // Entries that fail to parse are skipped, so one bad element does not block the rest.
        for (int n = 0; n < schedules.length(); n++){
            try {
                JSONObject dt = schedules.getJSONObject(n);
                T t2 = new T();
                t2.setData(dt);
                td2.add(t2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // origin is the first registered row's schedule; cons is the last row whose readTData
        // returned true, falling back to origin when no row took data.
        Schedule origin = null, cons = null;
        for (DayOptionalView vds: DayOptionalView.Views){
            if (origin==null) origin = vds.schedule;
            boolean inSch = vds.readTData(td2);
            if (inSch) {
                cons = vds.schedule;
            }
        }
        if (cons==null) cons = origin;
        setAll = (Switch)content.findViewById(R.id.setup_Sensitivity_Switch);
        // allowSetAll hides the whole switch layout, and isAI decides the switch's starting state.
        if (!allowSetAll) content.findViewById(R.id.layout_Sensitivity_Switch).setVisibility(View.GONE);
             if (isAI) setAll.setChecked(true); else setAll.setChecked(false);
        TimePicker s0 = (TimePicker) content.findViewById(R.id.timePicker0);
        s0.setIs24HourView(true);
        TimePicker s1 = (TimePicker) content.findViewById(R.id.timePicker1);
        s1.setIs24HourView(true);
        int st[] = cons.getTimes();
        // The listener gets all rows and the initial times from cons.getTimes(), which default to
        // the whole day when cons has no data.
        ScheduleTimeChangeListener ssclis = new ScheduleTimeChangeListener(DayOptionalView.Views,st);
        s0.setActivity(act);
        s1.setActivity(act);
        s0.setOnTimeChangedListener(ssclis);
        s1.setOnTimeChangedListener(ssclis);
        LMTApplication.StoreFlag.equals(2);

        dialog.setContentView(content);
        View cancel = content.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DayOptionalView.Views.clear();
                // With alarm() equal to 1 cancel only closes the dialog; otherwise each camera
                // whose chid matches camid is loaded into the shared ScheduleTimer and checked, if
                // a timer exists.
                if(((LMTApplication)content.getContext().getApplicationContext()).alarm() == 1) {
                    return;
                }
                try {
                    for (int t = 0; camArray != null && t < camArray.length(); t++) {
                        if (camArray.getJSONObject(t).getString("chid").equals(camid)) {
                            if (ScheduleTimer.Timer != null) {
                                ScheduleTimer.Timer.setData(new SimpleScheduleData(camArray, t));
                                ScheduleTimer.Timer.check();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        View okayBtn = content.findViewById(R.id.button_setup);
        okayBtn.setClickable(false);
        // position2 of -1 marks the constructor without a camera list, so the send handler gets no
        // set-all switch.
        if (position2==-1) okayBtn.setOnClickListener(new ScheduleSendApi(act, this,dialog));
        else okayBtn.setOnClickListener(new ScheduleSendApi(act, this, setAll,dialog));
        // sendTest is true only inside onLongClick, so the custom button and the dismiss task
        // exist only for dialogs opened by a long click.
        if (sendTest) {
            content.findViewById(R.id.button_custom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(content.getContext(),test.toString(),Toast.LENGTH_LONG).show();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (test!=null){
                        new Thread(test).start();
                    }
                }
            });
        }else {
            View custom = content.findViewById(R.id.button_custom);
            custom.setVisibility(View.GONE);
        }
        dialog.show();
    }
    @Override
    public boolean onLongClick(View v) {
        // The flag is raised only when a test task exists and is reset right after onClick, since
        // the listeners it enabled are already attached by then.
        if (test!=null) sendTest = true;
        onClick(v);
        sendTest = false;
        return true;
    }
}
