/*
 * Image button that, once init has wired it to a screen, opens a dialog for choosing a time range
 * and pushes that range into whichever list view the screen's tab buttons select. A click opens
 * the preset dialog. Its hour buttons go through buttonHourrsClick, while its custom row opens a
 * second dialog with date and time pickers whose OK handler parses the text fields back into
 * calendars. Both paths produce start and end strings in yyyy-MM-dd HH:mm form. The four mTarget
 * calendars carry the last custom choice from one opening of the custom dialog to the next.
 */
package com.cybezo.rtsp.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as its own click listener, but the listener is attached in init, not in the constructor, so
 * clicks do nothing until init runs.
 */
public class CallFilterButton extends ImageView implements View.OnClickListener{

    String TAG = "CallDialogButton";

    /**
     * Preset dialog, rebuilt on every click; buttonHourrsClick dismisses it through this field.
     */
    private Dialog mDialogFilter = null; // 類型框
    private Dialog mDialogCustomFilter = null; // 自訂義框

    private View mButtonAlarm = null;
    private View mButtonFault = null;
    private View mButtonAlarmAll = null;
    private View mButtonAlarmPart = null;
    private View mButtonStore = null;
    /**
     * Any of these may be null when the parent view passed to init lacks the id; a null
     * mButtonAlarm sends ranges to historyListView instead of the alarm and fault lists.
     */
    KbroListView alarmListView,alarmPartListView, faultListView, historyListView, storeListView;
    LMTSession mLMTSession;
    /**
     * Last range confirmed or left in the custom dialog, stored by its OK and cancel handlers. All
     * four are assigned together, so checking one for null, as showDialogCustomFilter does, covers
     * the rest. They stay null until the custom dialog has been closed through one of those
     * buttons once.
     */
    private Calendar mTargetCalendarFromDate = null;
    private Calendar mTargetCalendarToDate = null;
    private Calendar mTargetCalendarFromTime = null;
    private Calendar mTargetCalendarToTime = null;

    public CallFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shared session, used here only to show the notice when a custom range starts at or after
        // its end.
        mLMTSession = LMTSession.sharedSession(context);
    }

    /**
     * Must run before the button reacts to clicks, since it installs the listener; it only looks
     * views up by id, so it can run again with another parent view.
     */
    public void init(View parentView) {
        mButtonAlarm = parentView.findViewById(R.id.button_alarm);
        mButtonAlarmAll = parentView.findViewById(R.id.button_alarm_all);
        mButtonAlarmPart = parentView.findViewById(R.id.button_alarm_part);
        mButtonFault = parentView.findViewById(R.id.button_fault);
        storeListView = (KbroListView) parentView.findViewById(R.id.storeList);
        alarmListView = (KbroListView) parentView.findViewById(R.id.alarmList);
        alarmPartListView = (KbroListView) parentView.findViewById(R.id.alarmPartList);
        faultListView = (KbroListView) parentView.findViewById(R.id.faultList);
        historyListView = (KbroListView)parentView.findViewById(R.id.historyList);
        setOnClickListener(this);
    }

    // 顯示類型框
    private void showDialogFilter() {

        // No dialog opens while the store list is on screen.
        if(storeListView != null &&storeListView.getVisibility() == View.VISIBLE){
            return;
        }

        // Captured once per dialog as the end of any preset range, so "now" is the moment the
        // dialog opened, not the moment a preset button was pressed.
        final Calendar calendarStart = Calendar.getInstance();

        mDialogFilter = new Dialog(getContext(), R.style.TANCStyle);
        mDialogFilter.setContentView(R.layout.dialog_select_time);
        Window window = mDialogFilter.getWindow();
        window.setGravity(Gravity.CENTER);
        mDialogFilter.setCancelable(true);

        View relativeLayout_custom = mDialogFilter.findViewById(R.id.relativeLayout_custom);
        View button_h1 = mDialogFilter.findViewById(R.id.button_h1);
        View button_h12 = mDialogFilter.findViewById(R.id.button_h12);
        View button_h24 = mDialogFilter.findViewById(R.id.button_h24);
        View button_w1 = mDialogFilter.findViewById(R.id.button_w1);

        // The custom row swaps this dialog for the custom one rather than stacking both.
        relativeLayout_custom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFilter.dismiss();
                showDialogCustomFilter();
            }
        });
        button_h1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHourrsClick(calendarStart,-1);
            }
        });
        button_h12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHourrsClick(calendarStart,-12);
            }
        });
        button_h24.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHourrsClick(calendarStart,-24);
            }
        });
        button_w1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 168 hours is one week, 7 × 24.
                buttonHourrsClick(calendarStart,-168);
            }
        });

        mDialogFilter.show();
    }

    // 顯示自訂時間框
    private void showDialogCustomFilter() {

        // Display format of the date fields; the date picker handlers read this yyyy/MM/dd shape
        // back by splitting on '/'.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Format of the start and end strings handed to the list views.
        final SimpleDateFormat sdf_ServerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mDialogCustomFilter = new Dialog(getContext(), R.style.TANCStyle);
        mDialogCustomFilter.setContentView(R.layout.dialog_custom_time);
        Window window = mDialogCustomFilter.getWindow();

        window.setGravity(Gravity.CENTER);
        mDialogCustomFilter.setCancelable(true);

        // 取得找到小視窗內的物件
        View relativeLayout_from_date = mDialogCustomFilter.findViewById(R.id.relativeLayout_from_date);
        View relativeLayout_to_date = mDialogCustomFilter.findViewById(R.id.relativeLayout_to_date);
        View relativeLayout_from_time = mDialogCustomFilter.findViewById(R.id.relativeLayout_from_time);
        View relativeLayout_to_time = mDialogCustomFilter.findViewById(R.id.relativeLayout_to_time);
        View button_ok = mDialogCustomFilter.findViewById(R.id.button_ok);
        View button_cancel = mDialogCustomFilter.findViewById(R.id.button_cancel);
        final TextView textView_from_date = (TextView) mDialogCustomFilter.findViewById(R.id.textView_from_date);
        final TextView textView_from_time = (TextView) mDialogCustomFilter.findViewById(R.id.textView_from_time);
        final TextView textView_to_date = (TextView) mDialogCustomFilter.findViewById(R.id.textView_to_date);
        final TextView textView_to_time = (TextView) mDialogCustomFilter.findViewById(R.id.textView_to_time);

        // Backing calendars for the two date pickers; they start at now, not at the shown text,
        // which updateDate pushes into each picker before it opens.
        final Calendar mCalendarFromDate = Calendar.getInstance();
        final Calendar mCalendarToDate = Calendar.getInstance();


        // Default time fields run from the current whole hour to the next one, zero-padded: at
        // 09:40 they read 09:00 and 10:00.
        Calendar c = Calendar.getInstance();
        String hours = "";
        if(c.get(Calendar.HOUR_OF_DAY)< 10){
            hours = "0" +String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        } else {
            hours = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        }

        // Relies on Calendar's lenient default: at 23:xx, hour 24 rolls to 00 of the next day, so
        // the end time reads 00:00.
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) + 1);

        String hoursNext = "";
        if(c.get(Calendar.HOUR_OF_DAY)< 10){
            hoursNext = "0" +String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        } else {
            hoursNext = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        }

        // Steps back one hour so c is on the original day again before today and yesterday are
        // formatted; in the 23:xx case, hour -1 from 00 rolls back to 23 of the previous day,
        // which is the original day.
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY)- 1);

        textView_from_time.setText(hours+":00");
        textView_to_time.setText(hoursNext+":00");
        String today = sdf.format(c.getTime());
        // Yesterday is the default start date, giving a default range from yesterday to today.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 1);
        String yesterday = sdf.format(c.getTime());

        // A saved range overrides all four defaults, including the hour-based times set above.
        if(mTargetCalendarFromDate != null ){
            textView_from_date.setText(sdf.format(mTargetCalendarFromDate.getTime()));
            textView_to_date.setText(sdf.format(mTargetCalendarToDate.getTime()));
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            textView_from_time.setText(sdf2.format(mTargetCalendarFromTime.getTime()));
            textView_to_time.setText(sdf2.format(mTargetCalendarToTime.getTime()));
        } else {
            textView_from_date.setText(yesterday);
            textView_to_date.setText(today);
        }

        relativeLayout_from_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar selectDate = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), DatePickerDialog.THEME_HOLO_LIGHT,

                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                mCalendarFromDate.set(Calendar.YEAR, year);
                                mCalendarFromDate.set(Calendar.MONTH, month);
                                mCalendarFromDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                String date = sdf.format(mCalendarFromDate.getTime());
                                textView_from_date.setText(date);
                            }

                        }, mCalendarFromDate.get(Calendar.YEAR), mCalendarFromDate.get(Calendar.MONTH), mCalendarFromDate.get(Calendar.DAY_OF_MONTH));;

                // Seeds the picker from the shown text, not from mCalendarFromDate. Month is
                // 1-based in yyyy/MM/dd but 0-based in DatePicker, hence the minus one: "03"
                // becomes month index 2.
                String [] sx = (textView_from_date.getText().toString()).split("/");
                Log.d(TAG,""+Integer.parseInt(sx[0])+Integer.parseInt(sx[1])+Integer.parseInt(sx[2]));
                datePickerDialog.getDatePicker().updateDate(Integer.parseInt(sx[0]),Integer.parseInt(sx[1])-1,Integer.parseInt(sx[2]));
                datePickerDialog.show();
            }
        });

        relativeLayout_from_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hour given to the constructor is replaced by updateTime, which sets the
                // picker to the HH and mm read from the from-time text.
                TimePickerDialog dialog = new TimePickerDialog(getContext(), TimePickerDialog.THEME_HOLO_LIGHT,

                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int i, int i2) {

                                // Pads hour and minute to two digits so the text keeps the HH:mm
                                // shape that updateTime and the OK handler parse; 7 and 5 become
                                // 07:05.
                                String hour = "";
                                String min = "";
                                if(i< 10){
                                    hour = "0" +String.valueOf(i);
                                } else {
                                    hour = String.valueOf(i);
                                }
                                if(i2< 10){
                                    min = "0" +String.valueOf(i2);
                                } else {
                                    min = String.valueOf(i2);
                                }
                                textView_from_time.setText(hour+":"+min);
                            }
                        }, mCalendarFromDate.get(Calendar.HOUR_OF_DAY), 0, true);
                dialog.updateTime(Integer.parseInt(textView_from_time.getText().toString().split(":")[0]),Integer.parseInt(textView_from_time.getText().toString().split(":")[1]));
                dialog.show();
            }
        });

        relativeLayout_to_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar selectDate = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), DatePickerDialog.THEME_HOLO_LIGHT,

                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                mCalendarToDate.set(Calendar.YEAR, year);
                                mCalendarToDate.set(Calendar.MONTH, month);
                                mCalendarToDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);



                                String date = sdf.format(mCalendarToDate.getTime());

                                textView_to_date.setText(date);
                            }

                        }, mCalendarToDate.get(Calendar.YEAR), mCalendarToDate.get(Calendar.MONTH), mCalendarToDate.get(Calendar.DAY_OF_MONTH));;

                // Same seeding as the from-date picker, taken from the to-date text.
                String [] sx = (textView_to_date.getText().toString()).split("/");
                Log.d(TAG,""+Integer.parseInt(sx[0])+Integer.parseInt(sx[1])+Integer.parseInt(sx[2]));
                datePickerDialog.getDatePicker().updateDate(Integer.parseInt(sx[0]),Integer.parseInt(sx[1])-1,Integer.parseInt(sx[2]));
                datePickerDialog.show();
            }
        });

        relativeLayout_to_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor's starting hour comes from mCalendarFromDate, but updateTime
                // then sets the picker to the shown to-time.
                TimePickerDialog dialog = new TimePickerDialog(getContext(), TimePickerDialog.THEME_HOLO_LIGHT,

                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int i, int i2) {

                                String hour = "";
                                String min = "";
                                if(i< 10){
                                    hour = "0" +String.valueOf(i);
                                } else {
                                    hour = String.valueOf(i);
                                }
                                if(i2< 10){
                                    min = "0" +String.valueOf(i2);
                                } else {
                                    min = String.valueOf(i2);
                                }
                                textView_to_time.setText(hour+":"+min);
                            }
                        }, mCalendarFromDate.get(Calendar.HOUR_OF_DAY), 0, true);
                dialog.updateTime(Integer.parseInt(textView_to_time.getText().toString().split(":")[0]),Integer.parseInt(textView_to_time.getText().toString().split(":")[1]));
                dialog.show();
            }
        });

        button_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // These local formats and calendars shadow the outer sdf and the dialog's date
                // calendars; the result is built only from the four text fields.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
                Calendar mCalendarFromDate = Calendar.getInstance();
                Calendar mCalendarToDate = Calendar.getInstance();
                Calendar mCalendarFromTime = Calendar.getInstance();
                Calendar mCalendarToTime = Calendar.getInstance();

                try {
                    // The time-only calendars keep just the clock part; they are what the dialog
                    // shows as from and to times the next time it opens.
                    mCalendarFromTime.setTime(sdf_time.parse(textView_from_time.getText().toString()+":00"));
                    mCalendarToTime.setTime(sdf_time.parse(textView_to_time.getText().toString()+":00"));

                    // Date and time text are joined into one instant: a date text plus "14:30"
                    // parses as that day at 14:30:00, and the server strings below drop the
                    // seconds again.
                    mCalendarFromDate.setTime(sdf.parse(textView_from_date.getText().toString()+" "+textView_from_time.getText().toString()+":00"));
                    mCalendarToDate.setTime(sdf.parse(textView_to_date.getText().toString() + " "+textView_to_time.getText().toString()+":00"));

                    String startTime = sdf_ServerTime.format(mCalendarFromDate.getTime());
                    String endTime = sdf_ServerTime.format(mCalendarToDate.getTime());


                    // The range is saved before the order check, so a rejected range still
                    // reappears on the next opening.
                    mTargetCalendarFromDate = mCalendarFromDate;
                    mTargetCalendarFromTime = mCalendarFromTime;
                    mTargetCalendarToDate = mCalendarToDate;
                    mTargetCalendarToTime = mCalendarToTime;

                    // Start must be strictly earlier than end, so equal instants are rejected too;
                    // on rejection the dialog stays open behind the notice.
                    if(mCalendarFromDate.getTimeInMillis()< mCalendarToDate.getTimeInMillis()){

                        // With the alarm and fault buttons present, a selected alarm button picks
                        // the all or part alarm list by its sub-buttons, and otherwise the fault
                        // list; without them the history list gets the range. If neither alarm
                        // sub-button is selected, no list is updated but the dialog still closes.
                        if(mButtonAlarm != null ) {


                            if (mButtonAlarm.isSelected()){
                                Log.d("Dev","Demo 1");
                                if(mButtonAlarmAll.isSelected()){

                                    Log.d("Dev","Demo 2 "+startTime+"/"+endTime);
                                    // Start and end are assigned before cleanList is called on the
                                    // same view.
                                    alarmListView.startTime = startTime;
                                    alarmListView.endTime = endTime;
                                    alarmListView.cleanList();
                                } else if(mButtonAlarmPart.isSelected()){
                                    Log.d("Dev","Demo 3 "+startTime+"/"+endTime);
                                    alarmPartListView.startTime = startTime;
                                    alarmPartListView.endTime = endTime;
                                    alarmPartListView.cleanList();
                                }
                            }else{

                                faultListView.startTime = startTime;
                                faultListView.endTime = endTime;
                                faultListView.cleanList();

                            }
                        } else if(historyListView != null){

                            if (mButtonAlarm != null && mButtonAlarm.isSelected()){
                                Log.d("Dev","Demo 1");
                                if(mButtonAlarmAll.isSelected()){

                                    Log.d("Dev","Demo 2 "+startTime+"/"+endTime);
                                    alarmListView.startTime = startTime;
                                    alarmListView.endTime = endTime;
                                    alarmListView.cleanList();
                                } else if(mButtonAlarmPart.isSelected()){
                                    Log.d("Dev","Demo 3 "+startTime+"/"+endTime);
                                    alarmPartListView.startTime = startTime;
                                    alarmPartListView.endTime = endTime;
                                    alarmPartListView.cleanList();
                                }
                            }else{

                                historyListView.startTime = startTime;
                                historyListView.endTime = endTime;
                                historyListView.cleanList();

                            }
                        }

                        mDialogCustomFilter.dismiss();
                    } else {
                        mLMTSession.showDialogNoticeNoAction("開始時間不得大於結束時間");
                    }

                } catch (ParseException e) {
                    // A field that fails to parse leaves the dialog open and stores nothing.
                    e.printStackTrace();
                }
            }
        });
        button_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still stores what the fields show, without the order check, so edits made
                // before cancelling reappear next time; only the list views are left unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
                Calendar mCalendarFromDate = Calendar.getInstance();
                Calendar mCalendarToDate = Calendar.getInstance();
                Calendar mCalendarFromTime = Calendar.getInstance();
                Calendar mCalendarToTime = Calendar.getInstance();
                try {
                    // Unlike the OK handler's, these date calendars hold midnight of the shown
                    // dates; the dialog only formats their date part back.
                    mCalendarFromDate.setTime(sdf.parse(textView_from_date.getText().toString()));
                    mCalendarToDate.setTime(sdf.parse(textView_to_date.getText().toString()));

                    mCalendarFromTime.setTime(sdf_time.parse(textView_from_time.getText().toString()+":00"));
                    mCalendarToTime.setTime(sdf_time.parse(textView_to_time.getText().toString()+":00"));

                    mTargetCalendarFromDate = mCalendarFromDate;
                    mTargetCalendarFromTime = mCalendarFromTime;
                    mTargetCalendarToDate = mCalendarToDate;
                    mTargetCalendarToTime = mCalendarToTime;
                } catch (ParseException e) {
                    // On a parse failure the earlier saved range stays and the dialog still
                    // closes.
                    Log.e(TAG, e.getMessage());
                }

                mDialogCustomFilter.dismiss();
            }
        });

        mDialogCustomFilter.show();
    }

    // 按鈕按下後做的事情
    void buttonHourrsClick(Calendar calendarStart,int hours) {
        // Preset path: the range ends at the dialog's opening time and starts the given number of
        // hours earlier.
        mDialogFilter.dismiss();

        SimpleDateFormat sdf_ServerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The end is formatted before add because add moves calendarStart itself: at 14:30 with
        // -12, currentTime is 14:30 and hr1 is 02:30 on the same day.
        String currentTime = sdf_ServerTime.format(calendarStart.getTime());
        calendarStart.add(Calendar.HOUR, hours);
        String hr1 =sdf_ServerTime.format(calendarStart.getTime());

        if(mButtonAlarm != null ) {


            if (mButtonAlarm.isSelected()){
                if(mButtonAlarmAll.isSelected()){

                    // The alarm and fault lists take the range through setQuery with the start
                    // first, while the history list below gets its fields set and cleanList
                    // called.
                    alarmListView.setQuery(hr1,currentTime);
                } else if(mButtonAlarmPart.isSelected()){

                    alarmPartListView.setQuery(hr1,currentTime);
                }
            }else{

                faultListView.setQuery(hr1,currentTime);

            }
        } else {
            historyListView.startTime = hr1;
            historyListView.endTime = currentTime;
            historyListView.cleanList();
        }
    }

    @Override
    public void onClick(View v) {
        // Each click builds a new preset dialog.
        showDialogFilter();
    }
}
