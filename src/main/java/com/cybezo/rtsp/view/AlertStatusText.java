/*
 * Shows the current store name with the AI image alert state, and publishes the latest instance in
 * the static StatusText so AlertRadioGroup and AlertSwitch can update or lock it. On creation,
 * readStatus sets the text from the camera list and its result is passed to lockStatus, so a list
 * with no human_detect "1" camera ends with the red warning. While the text is locked,
 * setStatusText changes nothing.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.api.LMTSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertStatusText extends TextView {
  public static AlertStatusText StatusText;
  LMTSession mLMTSession;
  boolean statusLocked = false;

  public AlertStatusText(Context context, AttributeSet attrs) {
    super(context, attrs);
    StatusText = this;
    mLMTSession = LMTSession.sharedSession(this.getContext());
    JSONArray mJSONArrayIPCAM = ((LMTApplication)getContext().getApplicationContext()).getCamList();
    if(mJSONArrayIPCAM != null){
      lockStatus(readStatus(mJSONArrayIPCAM),"text");
    }
  }

  //是否為可用
  public void lockStatus(boolean allowUse,String acce){
    // lockStatus(true) only clears the lock and leaves the text as it is.
    statusLocked = !allowUse;

    LMTSession api = LMTSession.sharedSession(getContext());
    if(!allowUse){
      setText(Html.fromHtml(api.getStoreNameNow()+"<br><font color=\"#FF0000\">請先開啟鏡頭的影像告警功能</font>"));
    }
  }

  /**
   * The text says on if any camera has chMotion 1 or 2 (getInt also accepts the strings "1" and
   * "2") and off otherwise. The return value is whether any camera has human_detect "1"; for
   * example, a single camera with human_detect "0" and chMotion 1 shows on but returns false.
   */
  public boolean readStatus(JSONArray mJSONArray) {
    boolean enable = false;
    boolean setted = false;
    boolean schedule = false;
    for( int i = 0 ; i< mJSONArray.length() ; i++ ){
      try {
        JSONObject mJSONObjectx  = mJSONArray.getJSONObject(i);
        if(mJSONObjectx.getString("human_detect").equals("1"))//判斷ＡＩ白名單
          enable = true;
        if(mJSONObjectx.getInt("chMotion")==1//判斷AI開關
        ){
          setted = true;
        }
        else if(mJSONObjectx.getInt("chMotion")==2//判斷AI排程
        ){
          setted = true;
          schedule = true;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    if(setted){
      if(schedule)
        setText(mLMTSession.getStoreNameNow()+"\r\nAI影像告警開啟中");
      else
        setText(mLMTSession.getStoreNameNow()+"\r\nAI影像告警開啟中");
    }
    else{
      setText(mLMTSession.getStoreNameNow()+"\r\nAI影像告警關閉中");
    }

    return enable;
  }

  public void setStatusText(boolean schedule){
    if(statusLocked){
      return;
    }

    if(schedule){
      setText(mLMTSession.getStoreNameNow()+"\r\nAI影像告警開啟中");
    }
    else{
      setText(mLMTSession.getStoreNameNow()+"\r\nAI影像告警關閉中");
    }
  }
}
