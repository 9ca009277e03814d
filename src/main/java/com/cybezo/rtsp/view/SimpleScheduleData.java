/*
 * A ScheduleData backed by one object in a camera JSON array, chosen by position. Every getter
 * calls reset first to fetch the object at that position again, so an entry replaced in the array
 * is seen. A missing key gives a fallback: an empty string for the schedule, 0 for numeric fields
 * and "[no name]" for the name.
 */
package com.cybezo.rtsp.view;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleScheduleData implements ScheduleData {
    JSONArray camArray;
    int position;
    JSONObject mJSONArrayIPCAM;
    public SimpleScheduleData(JSONArray camArray, int position){
        this.camArray = camArray;
        this.position = position;
        reset();
    }
    /**
     * If position is out of range, the error is logged and the previously fetched object is kept;
     * before the first successful fetch that object is null.
     */
    void reset(){
        try {
            mJSONArrayIPCAM = camArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public String schedule() {
        reset();

        try {
            return mJSONArrayIPCAM.getString("ui_schedule");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int chMotion() {
        reset();

        try {
            return mJSONArrayIPCAM.getInt("chMotion");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int schedule_func() {
        reset();

        try {
            return mJSONArrayIPCAM.getInt("schedule_func");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int motion_func() {
        reset();

        try {
            return mJSONArrayIPCAM.getInt("motion_func");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String name() {
        reset();

        try {
            return mJSONArrayIPCAM.getString("chname");
        } catch (JSONException e) {
            e.printStackTrace();
            return "[no name]";
        }
    }

    @Override
    public int human_detect() {
        reset();

        try {
            return mJSONArrayIPCAM.getInt("human_detect");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
