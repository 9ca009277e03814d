/*
 * A button that opens schedule settings for a camera from the application's camera list. The
 * constructor picks the first camera with human_detect "1". It enables clicks only if such a
 * camera exists, and shows the button only if that camera's schedule_func is not "0". setPosition2
 * later retargets the button to any index and shows it only for schedule_func "1" or "2". Both
 * routes build the click handler through setClick from the current position2 and camid, and both
 * set static flags on ScheduleClick.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.kt.view.ScheduleClick;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.api.LMTSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSetting extends LMTButton {
    Context mContext, mContext2;
    private LMTSession mLMTSession = null;
    public JSONArray mJSONArrayIPCAM = null;
    String camid;
    int position2 = -1;

    public ScheduleSetting(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mContext2 = context;
        // Unwraps context wrappers until an Activity is reached or no wrapper is left, so setClick
        // can cast mContext to Activity. mContext2 keeps the original context for the
        // ContextThemeWrapper cast.
        while (!(mContext instanceof Activity) && (mContext instanceof ContextWrapper)) {
            mContext = ((ContextWrapper) mContext).getBaseContext();
        }

        this.mLMTSession = LMTSession.sharedSession(mContext);
        this.mJSONArrayIPCAM = ((LMTApplication) getContext().getApplicationContext()).getCamList();

        setText("時段設定");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        boolean bHide = true;
        boolean bHide2 = true;

        if (this.mJSONArrayIPCAM != null) {

            for (int i = 0; i < mJSONArrayIPCAM.length(); i++) {

                try {
                    JSONObject jo = mJSONArrayIPCAM.getJSONObject(i);
                    // bHide turns false on the first match, so later cameras with human_detect "1"
                    // are skipped. A camera missing one of the read keys throws; the error is
                    // logged and the loop goes on.
                    if (bHide && jo.getString("human_detect").equals("1")) {

                        bHide2 = jo.getString("schedule_func").equals("0");
                        bHide = false;
                        camid = jo.getString("chid");
                        position2 = i;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ScheduleClick.allowSetAll = false;
        ScheduleClick.isAI = true;

        // With no matching camera, position2 stays -1, camid stays null and no click listener is
        // set.
        if (bHide){
            setOnClickListener(null);
        }else{
            setClick();
        }

        if (bHide2){
            setVisibility(View.GONE);
        }else{
            setVisibility(View.VISIBLE);
        }
    }
    void setClick(){
        ScheduleClick sc = new ScheduleClick((Activity) mContext, (ContextThemeWrapper) mContext2, mJSONArrayIPCAM, position2, camid);
        setOnClickListener(sc);
        setOnLongClickListener(sc);
    }

    /**
     * position must be a valid index into mJSONArrayIPCAM. An out-of-range index or a missing key
     * throws JSONException, which is only logged and leaves the earlier listener and visibility
     * unchanged. isAI is cleared either way.
     */
    public void setPosition2(int position){
        position2 = position;

        try {
            JSONObject jo = mJSONArrayIPCAM.getJSONObject(position2);
            if(jo.getString("schedule_func").equals("1") || jo.getString("schedule_func").equals("2")){
                camid = jo.getString("chid");
                setClick();
                setVisibility(View.VISIBLE);
            }else{
                setOnClickListener(null);
                setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScheduleClick.isAI = false;
    }
}
