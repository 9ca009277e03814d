/*
 * Shows a horizontal three-button radio group that sets the motion alert mode of one camera from
 * the application's shared camera list. The buttons are tagged "1", "0" and "2", which map to the
 * chMotion values on, off and scheduled. The constructor picks the first camera whose human_detect
 * is "1" and checks the button matching its chMotion; setPosition2 can later switch the group to
 * another index. Picking a button sends setMotionByCH through the shared session: readJson writes
 * an accepted value back into the shared list and calls the listener, while an error response
 * re-checks lastButton. Status wording goes through the static AlertStatusText.StatusText.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.kt.view.ScheduleClick;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.data.test2.HsuData;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertRadioGroup extends RadioGroup {
  RadioButton button0;
  RadioButton button1;
  RadioButton button2;
  Context mContext;
  /**
   * The button whose check started the pending request; readJson and the error handlers read it
   * when the response arrives.
   */
  CompoundButton button;
  /**
   * The button matching the last value the server accepted; error responses re-check it.
   */
  CompoundButton lastButton;
  /**
   * Stays false until setPosition2 runs, so until then every change is sent with apply-to-all set
   * to true and no dialog is shown.
   */
  boolean askingUserToSetAll = false;
  private LMTSession mLMTSession = null;
  public JSONArray mJSONArrayIPCAM = null;
  Timer scheduleTimer = null;

  HsuData test;
  CheckChangedListener listener;

  /**
   * Index into mJSONArrayIPCAM of the camera being shown; readJson updates only this entry when
   * the change is not applied to all.
   */
  int position2;
  String camid;

  ScheduleData scheduleData;


  ScheduleTimer timer;
  public AlertRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext=context;

    // Unwraps wrapper contexts until an Activity is reached, because the response handler and
    // ScheduleTimer cast mContext to Activity.
    while (!(mContext instanceof Activity) && mContext instanceof ContextWrapper) {
      mContext = ((ContextWrapper)mContext).getBaseContext();
    }

    test= HsuData.Get(0);
    mLMTSession = LMTSession.sharedSession(mContext);
    mJSONArrayIPCAM = ((LMTApplication)getContext().getApplicationContext()).getCamList();

    this.setOrientation(LinearLayout.HORIZONTAL);

    //定義基本布局，這是全部鏡頭共用的 radio groups。所以這只是定義而已。
    button0 = setButton("開啟","1");
    button1 = setButton("關閉","0");
    button2 = setButton("依排程","2");

    if(mJSONArrayIPCAM != null){
      boolean canUse = false;
      for( int i = 0 ; i< mJSONArrayIPCAM.length() ; i++ ){
        try {
          JSONObject mJSONObjectx  = mJSONArrayIPCAM.getJSONObject(i);
          // Only the first camera with human_detect "1" is used; once canUse is set, later entries
          // are skipped. Example: with human_detect values "0", "1", "1", index 1 is chosen and
          // position2 becomes 1.
          if(canUse) continue;//找到可用的跳過
          if(mJSONObjectx.getString("human_detect").equals("1")== false)//判斷ＡＩ白名單
            continue;
          canUse = true;
          camid = mJSONObjectx.getString("chid");
          position2 = i;

          setButton(mJSONObjectx);
          if(button2!=null) {
            // Here only schedule_func "0" hides the schedule button, whereas setPosition2 shows it
            // only for "1" or "2"; a value such as "3" is shown here but hidden there.
            if(mJSONObjectx.getString("schedule_func").equals("0")){
              button2.setVisibility(GONE);
            }
            else{
              button2.setVisibility(VISIBLE);
            }
          }

          // The tag comes from the layout attributes; only a group tagged "timer" creates a
          // ScheduleTimer, and that timer is checked once right away.
          String tag = (String) getTag();
          if(tag!=null&& tag.equals("timer")) {
            scheduleData = new SimpleScheduleData(mJSONArrayIPCAM,i);
            timer = new ScheduleTimer((Activity) mContext, AlertStatusText.StatusText,scheduleData);
            timer.check();
          }

          // All three callbacks call the same timer.check(), so they differ only in name here;
          // with no timer they do nothing.
          setCheckChangedListener(new CheckChangedListener() {
            @Override
            public void on(View button) {
              if(timer!=null) {
                timer.check();
              }
            }

            @Override
            public void off(View button) {
              if(timer!=null) {
                timer.check();
              }
            }

            @Override
            public void schedule(View button) {
              if(timer!=null) {
                timer.check();

              }
            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // With no eligible camera the buttons stay unclickable and the status text is locked with
      // its warning; when a camera is found, the status is unlocked instead.
      if(canUse == false){
        button0.setClickable(false);
        button1.setClickable(false);
        if(button2!=null) {
          button2.setClickable(false);
        }
        if(AlertStatusText.StatusText!=null)
          AlertStatusText.StatusText.lockStatus(false,"radioGroup1");
      }
      else {
        if(AlertStatusText.StatusText!=null)
          AlertStatusText.StatusText.lockStatus(true,"radioGroup2");
      }

    }
    else {
      // Without a camera list the buttons are disabled too, but the status text is left as it is.
      button0.setClickable(false);
      button1.setClickable(false);
      if(button2!=null) {
        button2.setClickable(false);
      }
    }
  }
//---------------------------------------------------------------
  public void setScheduleTimer(boolean enable){

    // A new Timer runs the task at once and then every 10 s (10*1000 ms). A TimerTask can be
    // scheduled only once, so disabling replaces the task and enabling while running does nothing.
    if (enable){
      // timer is non-null only when the group was tagged "timer" and an eligible camera was found;
      // otherwise enabling does nothing.
      if(timer!=null && scheduleTimer==null){
        scheduleTimer = new Timer();

        scheduleTimer.schedule(timer,0,10*1000);
      }


    }
    else {
      if(scheduleTimer!=null) {
        scheduleTimer.cancel();
        scheduleTimer = null;
        timer = new ScheduleTimer((Activity) mContext, AlertStatusText.StatusText, scheduleData);
      }
    }

  }


  //建立單選按鈕並加入群組
  RadioButton setButton(String description,String tag){
    // Each button wraps its content. Its tag must be a numeric string, because the check listener
    // parses it with Integer.parseInt to get the chMotion value it sends.
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    RadioButton radioButton = new RadioButton(getContext());
    radioButton.setLayoutParams(layoutParams);
    radioButton.setTextColor(Color.WHITE);
    radioButton.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
    radioButton.setText(description);
    radioButton.setTag(tag);

    this.addView(radioButton);

    // The shared listener is attached here, so a programmatic check would also send a request
    // unless the listener is detached first, as setButton(JSONObject) does.
    radioButton.setOnCheckedChangeListener(checkedChangeListener);
    return radioButton;
  }


  /**
   * Callbacks that readJson runs after the server accepts a change: on for chMotion 1, schedule
   * for 2, off for any other value.
   */
  public interface CheckChangedListener{
    public void on(View button);
    public void off(View button);
    public void schedule(View button);
  }

  void setCheckChangedListener(CheckChangedListener listener){
    this.listener = listener;
  }

  //依 chMotion 勾選對應的按鈕
  void setButton(JSONObject mJSONObjectx) throws JSONException {

    // Checks the button for the camera's chMotion with the listener detached, so no request is
    // sent, and records it as lastButton. "2" picks the schedule button (or the on button if that
    // is null), "1" picks the on button, and any other value, such as "0" or "5", picks the off
    // button. getString also turns the int that readJson stores back into "2" or "1".
    if(mJSONObjectx.getString("chMotion").equals("2")){
      Log.d("AppSetPosition2","依排程 : "+mJSONObjectx.toString());
      if (button2 != null){
        button2.setOnCheckedChangeListener(null);
        button2.setChecked(true);
        lastButton  = button2;
        button2.setOnCheckedChangeListener(checkedChangeListener);
      }
      else if (button0 != null){
        button0.setOnCheckedChangeListener(null);
        button0.setChecked(true);
        lastButton  = button0;
        button0.setOnCheckedChangeListener(checkedChangeListener);
      }
    }
    else if(mJSONObjectx.getString("chMotion").equals("1")){
      Log.d("AppSetPosition2","開啟 : "+mJSONObjectx.toString());
      button0.setOnCheckedChangeListener(null);
      button0.setChecked(true);
      lastButton = button0;
      button0.setOnCheckedChangeListener(checkedChangeListener);
    }
    else{
      Log.d("AppSetPosition2","關閉 : "+mJSONObjectx.toString());
      button1.setOnCheckedChangeListener(null);
      button1.setChecked(true);
      lastButton  = button1;
      button1.setOnCheckedChangeListener(checkedChangeListener);
    }

    // The buttons are made clickable here because the constructor may have disabled them.
    button0.setClickable(true);
    button1.setClickable(true);
    if(button2!=null) {
      button2.setClickable(true);
    }
  }

  public void setPosition2(int position){
    // Switches the group to the camera at this index in mJSONArrayIPCAM and turns on the
    // apply-to-all question for later changes; the index must lie within the list.
    position2 = position;
    askingUserToSetAll = true;

    try {
      JSONObject mJSONObjectx  = mJSONArrayIPCAM.getJSONObject(position2);
      camid = mJSONObjectx.getString("chid");

      if(button2!=null) {
        if("1".equals(mJSONObjectx.getString("schedule_func")) || "2".equals(mJSONObjectx.getString("schedule_func"))){
          button2.setVisibility(VISIBLE);
        }
        else{
          button2.setVisibility(GONE);
        }
      }

      setButton(mJSONObjectx);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


//定義按鈕選取後的行為
  CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    // Keeps a reference to this listener, because inside the nested response handler this refers
    // to the handler; the error callbacks use it to reattach the listener.
    CompoundButton.OnCheckedChangeListener ll = this;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // Also fires for the button being unchecked; only the newly checked button sends a request.
      if(!isChecked) return;

      final int motion = Integer.parseInt((String) button.getTag());
      // A one-slot array, so the dialog callbacks can record the user's choice and the response
      // handler, created earlier, can read it when the reply comes.
      final boolean[] setToAll = new boolean[1];
      AlertRadioGroup.this.button = button;

      // Both success overloads (one for each Header type) pass to readJson the apply-to-all
      // choice, position2 and the motion value captured now.
      LMTCustomJsonHttpResponseHandler2 mLMTCustomJsonHttpResponseHandler2 = new LMTCustomJsonHttpResponseHandler2((Activity)mContext) {
        @Override
        public void success(int i, Header[] headers, JSONObject jsonObject) throws Exception {
          readJson(setToAll[0], position2,motion,jsonObject);
        }

        @Override
        public void success(int i, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
          readJson(setToAll[0], position2,motion,jsonObject);
        }

        @Override
        public void successError(int i, Header[] headers, JSONObject jsonObject) throws Exception {
          //還原到上一個選取的按鈕
          AlertRadioGroup.this.button.setOnCheckedChangeListener(null);
          lastButton.setOnCheckedChangeListener(null);
          // Re-checking lastButton with both listeners detached sends no request; the group's own
          // exclusivity unchecks the rejected button.
          lastButton.setChecked(true);

          AlertRadioGroup.this.button.setOnCheckedChangeListener(ll);
          lastButton.setOnCheckedChangeListener(ll);
        }

        @Override
        public void successError(int i, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
          AlertRadioGroup.this.button.setOnCheckedChangeListener(null);
          lastButton.setOnCheckedChangeListener(null);
          lastButton.setChecked(true);

          AlertRadioGroup.this.button.setOnCheckedChangeListener(ll);
          lastButton.setOnCheckedChangeListener(ll);
        }
      };

      // Before setPosition2 runs, a change always applies to all cameras. After it,
      // ScheduleClick.allowSetAll decides whether the user is asked, and only the dialog's second
      // choice sends false and limits readJson to position2.
      if(askingUserToSetAll == false){
        setToAll[0] = true;
        mLMTSession.setIpcamSetting("setMotionByCH", motion, camid,
                true, mLMTCustomJsonHttpResponseHandler2);
      }
      else {
        if (!ScheduleClick.allowSetAll) {
          setToAll[0] = true;
          mLMTSession.setIpcamSetting("setMotionByCH", motion, camid,
                  true, mLMTCustomJsonHttpResponseHandler2);
        } else {
          // The question text is chosen by comparing the pressed button with the three buttons.
          String showMsg = button == button0 ? "已開啟移動告警，請問此設定是否套用到所有可用鏡頭？" :
                  button == button1 ? "已關閉移動告警，請問此設定是否套用到所有可用鏡頭？" :
                          button == button2 ? "移動告警已開啟排程設定，請問是否套用到所有可用鏡頭？" : "是否套用到全部監視器？";
          mLMTSession.showDialogNotice(showMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      setToAll[0] = true;
                      mLMTSession.setIpcamSetting("setMotionByCH", motion, camid,
                              true, mLMTCustomJsonHttpResponseHandler2);
                    }
                  }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      setToAll[0] = false;
                      mLMTSession.setIpcamSetting("setMotionByCH", motion, camid,
                              false, mLMTCustomJsonHttpResponseHandler2);
                    }
                  }
          );
        }
      }
    }
  };

  /**
   * On result 1, writes chMotion into every camera entry when classAll is set, otherwise only into
   * the entry at position. It then makes the pressed button lastButton and calls the listener. Any
   * other result only shows the server's msg.
   */
  void readJson(boolean classAll,int position, int chMotion, JSONObject jsonObject) throws JSONException{
    if (jsonObject.getInt("result") == 1) {
      if (classAll) {
        // Every entry is updated, including cameras whose human_detect is not "1".
        for (int j = 0; j < mJSONArrayIPCAM.length(); j++) {
          mJSONArrayIPCAM.getJSONObject(j).put("chMotion", chMotion);
        }
      } else {
        mJSONArrayIPCAM.getJSONObject(position).put("chMotion", chMotion);
      }

      lastButton = button;

      if(listener!=null){
        if(chMotion == 1){
          listener.on(button);
        }
        else if(chMotion==2){
          listener.schedule(button);
        }
        else{
          listener.off(button);
        }
      }


      Toast.makeText(mContext, "已執行", Toast.LENGTH_SHORT).show();

    } else {
      Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
    }
  }
}
