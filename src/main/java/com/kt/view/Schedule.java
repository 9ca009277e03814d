/*
 * Maps a weekday row's view id to its day label and index, and holds the time range used to seed
 * the schedule pickers. setScheduleData groups parsed entries that isSameSchedule treats as equal
 * and publishes one representative entry through the static T.Main.
 */
package com.kt.view;

import android.view.View;
import android.widget.TextView;

import com.cybezo.rtsp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule {
    /**
     * The three arrays are parallel: position i in each describes the same weekday, from day0 to
     * day6.
     */
    int[] dayOptionalViewIds = new int[]{R.id.day0,R.id.day1,R.id.day2,R.id.day3,R.id.day4,R.id.day5,R.id.day6};
    String[] dayText = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
    String[] dayIndex = {"0","1","2","3","4","5","6"};
    View main;
    public String singleDayText = "", singleDayIndex = "", crossDayIndex = "";
    ArrayList<ArrayList<T>> scList;
    T data;
    public Schedule(){
        scList = new ArrayList<>();
    }
    public Schedule(View sopv){
        main = sopv;
    }
    public T getData(){
        return data;
    }
    public void setData(T ts){
        data = ts;
    }
    /**
     * True only when dovID sits at position curI of the id table; an unknown id gives false.
     */
    public boolean isThisDay(int dovID, int curI){
        for (int i = 0; i<7; i++){
            if (dayOptionalViewIds[i]==dovID){
                if (i==curI) return true;
            }
        }
        return false;
    }
    /**
     * Sets the matching day's label and index plus the next day's index, wrapping after the last:
     * day6 yields index "6" and cross-day index "0". An unknown id leaves all fields unchanged.
     */
    public void setSingleDay(int dovID, String tag){
        for (int i = 0; i<dayOptionalViewIds.length; i++){
            if (dovID==dayOptionalViewIds[i]){
                singleDayText = dayText[i];
                singleDayIndex = dayIndex[i];
                if (i<dayOptionalViewIds.length-1){
                    crossDayIndex = dayIndex[i+1];
                }else crossDayIndex = dayIndex[0];
                if (main!=null){
                    ((TextView) main.findViewById(R.id.textView2)).setText(singleDayText);
                }
            }
        }
    }
    /**
     * Returns start hour, start minute, end hour, end minute; without data the range is 0:00 to
     * 24:00, the whole day.
     */
    public int [] getTimes(){
        int [] ret = {0,0,24,0};
        if (data!=null){
            ret[0] = data.startHour;
            ret[1] = data.startMin;
            ret[2] = data.endHour;
            ret[3] = data.endMin;
        }
        return ret;
    }
    /**
     * Each entry joins the first group whose first element isSameSchedule matches it, otherwise it
     * starts a new group. A group replaces the current pick when it is larger or when its first
     * entry's compare returns true, and T.Main becomes the pick's first entry or a fresh T.
     */
    public void setScheduleData(JSONArray jsData) throws JSONException {
        int s = jsData.length();
        for (int i = 0; i < s; i++){
            JSONObject dat = jsData.getJSONObject(i);
            T t = new T();
            t.setData(dat);
            for (ArrayList<T> starArray: scList){
                if (t==null) break;
                if (starArray.get(0).isSameSchedule(t)){
                    starArray.add(t); t = null;
                }
            }
            if (t!=null){
                ArrayList starArray = new ArrayList<T>();
                starArray.add(t);
                scList.add(starArray);
            }
        }
        ArrayList<T> max = new ArrayList<>();
        for (ArrayList<T> starArray: scList){
            if (starArray.size()>max.size()||starArray.get(0).compare(max.get(0))){
                max = starArray;
            }
        }
        if (max.size()>0){
            T.Main = max.get(0);
        }else T.Main = new T();
    }
    public void setScheduleText(TextView stv){
        String [] days = {"週日","週\u3127","週二","週三","週四","週五","週六"};
        StringBuffer b = new StringBuffer("");
        stv.setText(b.toString());
    }
}
