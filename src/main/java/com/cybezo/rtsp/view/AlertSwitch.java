/*
 * A switch that turns motion alerts on or off for the cameras with human_detect "1" in the
 * application's camera list, exposing the latest instance as the static One. Each toggle sends
 * setMotionByCH with apply-to-all for the first such camera and disables touch through a Locker
 * thread while waiting. On reply it either writes chMotion into the eligible entries and refreshes
 * StatusText and ListText, or flips the switch back. Locker threads and the UI thread share
 * touchable and currentLocker, and tmpLock relies on a toggle having already set currentLocker.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertSwitch extends Switch implements CompoundButton.OnCheckedChangeListener {
  public static AlertSwitch One;

  /**
   * The locker guarding the latest request; a new toggle or a reply opens it before replacing it.
   */
  static Locker currentLocker;
  public static AlertMsgText MsgText;
  public static AlertListText ListText;
  /**
   * Read by onTouchEvent on the UI thread and written by Locker threads, hence volatile.
   */
  volatile boolean touchable = true;
//--------------------------------------------------------------------------------------------------------
  public AlertSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    One = this;
    JSONArray mJSONArrayIPCAM = ((LMTApplication)getContext().getApplicationContext()).getCamList();
    if(mJSONArrayIPCAM != null){
      readStatus(mJSONArrayIPCAM);
    }

    setOnCheckedChangeListener(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (One == this) {
      One = null;
    }
  }

  /**
   * Checks the switch when any camera has chMotion 1 and any camera has human_detect 1, not
   * necessarily the same camera. With no human_detect camera, the switch is dimmed to half opacity
   * and touch is turned off. This method never unchecks the switch.
   */
  public void readStatus(JSONArray mJSONArray){
    boolean enable = false;
    boolean setted = false;
    for( int i = 0 ; i< mJSONArray.length() ; i++ ){
      try {
        JSONObject mJSONObjectx  = mJSONArray.getJSONObject(i);
        if(mJSONObjectx.getInt("chMotion")==1)
          setted = true;
        if(mJSONObjectx.getInt("human_detect")==1)
          enable = true;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if(enable) {
      if (setted) {
        setChecked(true);
      }
    }

    else{
      setAlpha(0.5f);
      touchable = false;
    }
  }


  /**
   * Only cameras with human_detect "1" get the new chMotion (1 or 0), unlike AlertRadioGroup's
   * apply-to-all, and the status views are then re-read from the updated list.
   */
  void readResponse(Context context , JSONArray mJSONArrayIPCAM, int checked, JSONObject res) throws JSONException {
      if (res.getInt("result")==1){
        setOnCheckedChangeListener(null);
        for( int j = 0 ; j< mJSONArrayIPCAM.length() ; j++ ){
          if(mJSONArrayIPCAM.getJSONObject(j).getString("human_detect").equals("1"))
            mJSONArrayIPCAM.getJSONObject(j).put("chMotion", checked);
        }


        Toast.makeText(context,"設定成功",Toast.LENGTH_SHORT).show();

        if(AlertStatusText.StatusText!=null)
          AlertStatusText.StatusText.readStatus(mJSONArrayIPCAM);
        if(ListText!=null)
          ListText.readStatus(mJSONArrayIPCAM);

        setOnCheckedChangeListener(this);
      }
      else{
        Toast.makeText(context,res.getString("msg"),Toast.LENGTH_SHORT).show();
      }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
    final LMTSession mLMTSession = LMTSession.sharedSession(getContext());
    final JSONArray mJSONArrayIPCAM = ((LMTApplication)getContext().getApplicationContext()).getCamList();
    if(mJSONArrayIPCAM== null)
      return;

    boolean canUse = false;
    String chid = "";

    // Only the first eligible camera's chid is sent; with no eligible camera, no request is made.
    for( int i = 0 ; i< mJSONArrayIPCAM.length() ; i++ ){
      try {
        JSONObject mJSONObjectx  = mJSONArrayIPCAM.getJSONObject(i);
        if(canUse) continue;//找到可用的跳過
        if(mJSONObjectx.getString("human_detect").equals("1") == false)//判斷ＡＩ白名單
          continue;
        canUse = true;
        chid = mJSONObjectx.getString("chid");

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    if(canUse == false){
      return;
    }


    //設定移動偵測的對接API的回應差別
    final Context mContext = getContext();
    LMTCustomJsonHttpResponseHandler2 mLMTCustomJsonHttpResponseHandler2 = new LMTCustomJsonHttpResponseHandler2(mContext) {
      @Override
      public void success(int i, Header[] headers, JSONObject jsonObject) throws Exception {
        readResponse(mContext,mJSONArrayIPCAM,checked?1:0,jsonObject);
        tmpLock();
      }

      @Override
      public void success(int i, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
        readResponse(mContext,mJSONArrayIPCAM,checked?1:0,jsonObject);
        tmpLock();
      }

      @Override
      public void successError(int i, Header[] headers, JSONObject jsonObject) throws Exception {
        // The switch had already flipped when the request went out, so flipping it back with the
        // listener detached restores the old state without a new request.
        setOnCheckedChangeListener(null);
        setChecked(!isChecked());
        setOnCheckedChangeListener(AlertSwitch.this);
        tmpLock();
      }

      @Override
      public void successError(int i, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
        setOnCheckedChangeListener(null);
        setChecked(!isChecked());
        setOnCheckedChangeListener(AlertSwitch.this);
        tmpLock();
      }
    };

    // Opening the previous locker sets its lock flag, so its thread ends without making the switch
    // touchable during this new request.
    synchronized (this) {
    touchable = false;

    if(currentLocker!=null){
      currentLocker.open();
    }
    }
    // This long locker restores touch after about 5 s (50 × 100 ms) if no reply arrives.
    currentLocker = new Locker();
    Thread locker = new Thread(currentLocker);
    locker.start();

    mLMTSession.setIpcamSetting("setMotionByCH", checked?1:0, chid,
            true, mLMTCustomJsonHttpResponseHandler2);
  }

  /**
   * After a reply, cancels the long locker and starts a short one, so touch returns about 1 s
   * later; for example, a reply after 2 s gives touch back at about 3 s.
   */
  void tmpLock(){
    currentLocker.open();

    currentLocker = new Locker(ShortLock);
    Thread locker = new Thread(currentLocker);
    locker.start();
  }


  /**
   * Lock lengths, counted in 100 ms steps.
   */
  final int LongLock = 50;
  final int ShortLock = 10;
  //暫時禁止觸控，等待 type*100 毫秒後解除，除非已被 open() 取消
  class Locker implements Runnable{
    int type = LongLock;
    volatile boolean lock = false;

    Locker(){

    }

    Locker(int type){
      this.type = type;
    }
      public void open(){
        synchronized (AlertSwitch.this) {
        if(lock==false&&touchable==false) {
          Log.d("AppAiSwitch","Locker open");
          lock = true;
        }
        }
      }
    @Override
    public void run() {
      try {
        // Each pass sleeps 100 ms. An opened locker or an already touchable switch sets i to type,
        // so the loop ends after one more sleep, and only a locker that was never opened
        // re-enables touch.
        for(int i = 0 ;i < type ; i++){
          if(lock||touchable){
            Log.d("AppAiSwitch","Locker break "+(float)(i*100)/1000);
            i = type;
          }
          Thread.sleep(100);
        }

        synchronized (AlertSwitch.this) {
        if(lock==false&&touchable==false) {
          touchable = true;
        }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if(touchable==true) {
      return super.onTouchEvent(event);
    }
    else{
      // Returning false drops the event, so the switch cannot be toggled while it is locked.
      return false;
    }
  }
}
