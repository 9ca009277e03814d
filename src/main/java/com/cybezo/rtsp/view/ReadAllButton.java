/*
 * A text view that acts as a button. Each click sends a read-all request through AlarmList. The
 * request is for alarms when AlarmFunction.Alarm exists and is selected, and for faults otherwise.
 * Call setSession and setHandler before any click, because the click passes whatever those fields
 * hold at that moment.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cybezo.rtsp.api.AlarmList;
import com.cybezo.rtsp.api.LMTSession;
import com.loopj.android.http.JsonHttpResponseHandler2;

public class ReadAllButton extends TextView implements View.OnClickListener {

    LMTSession session;
    JsonHttpResponseHandler2 responseHandler;

    public ReadAllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSession(LMTSession session){
        this.session = session;
    }
    public void setHandler(JsonHttpResponseHandler2 responseHandler){
        this.responseHandler = responseHandler;
    }

    public void onClick(View v) {
        if(AlarmFunction.Alarm != null && AlarmFunction.Alarm.isSelected()) {
            new AlarmList((Activity) getContext(), session).ReadAllAlarm(responseHandler, "Button");
        }else{
            new AlarmList((Activity) getContext(), session).ReadAllFault(responseHandler, "Button");
        }
    }
}
