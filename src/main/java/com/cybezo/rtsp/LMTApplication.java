/*
 * Application subclass that installs multidex before startup, then in onCreate clears the
 * debuggable flag, keeps a static context, starts the LMTSession shared session and, on API 26+,
 * builds a high-importance notification channel object that other code gets through getChannel;
 * onTerminate deletes that channel id. It also holds in-memory state shared between screens: the
 * camera list and alarm count parsed from one JSON object, an alert message and a store id. Its
 * helpers open the login or home screen in a new task and finish the calling activity, with
 * callLogin throttled to once per 3 seconds; examTime keeps a timestamp in shared preferences.
 */
package com.cybezo.rtsp;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.cybezo.rtsp.api.LMTSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTApplication extends Application{

    public static String Admin_func = "0";
    public static String TabTag;
    public static String StoreFlag = "1";


    private static boolean activityVisible;

    /**
     * Set in onCreate, so getAppContext returns null before the application has been created.
     */
    private static Context mContext;

    private int alarm = 0;
    private String alertMsg;
    private JSONArray camList;
    public String storeId = null;

    String channelId = "LMT_Store_chanelID_001";
    NotificationChannel channel;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes from secondary dex files
        // can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Turns FLAG_DEBUGGABLE off in this ApplicationInfo object, keeping the other flags.
        getApplicationInfo().flags&= ~ApplicationInfo.FLAG_DEBUGGABLE;
        mContext = this;
        LMTSession.sharedSession(this);


        // NotificationChannel exists only from API 26; on older devices channel stays null and
        // getChannel returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            channel = new NotificationChannel(channelId, "店家防護",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("下載影片");
        }
    }


    public String getChannelId() {
        return channelId;
    }

    public NotificationChannel getChannel(){
        return channel;
    }

    public static Context getAppContext() {

        return mContext;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {


            NotificationManager manager = (NotificationManager) getSystemService(Context.

                    NOTIFICATION_SERVICE);

            manager.deleteNotificationChannel(channelId);

        }

    }

    /**
     * Starting at -1 makes the first callLogin pass its 3000 ms check, since the current time
     * minus -1 is far above 3000.
     */
    long lastTimeCallLogin = -1;
    /**
     * A null argument clears only the list and leaves the alarm unchanged; otherwise "List" is
     * read before "alarm", so if either key is missing the JSONException is thrown before camList
     * is replaced.
     */
    public void setCamList(JSONObject jsCamList) throws JSONException {
        if(jsCamList == null)
        {this.camList = null;return;}
        JSONArray list = jsCamList.getJSONArray("List");
        setAlarm(jsCamList.getInt("alarm"));
        this.camList = list;
    }

    public JSONArray getCamList()
    {return this.camList;}


    public void setAlertMsg(String alertMsg)
    {this.alertMsg = alertMsg;}
    public String getAlertMsg()
    {return this.alertMsg;}

    public void setAlarm(int alarm)
    {
        Log.d("HsuApplication","setAlarm "+alarm);
        this.alarm = alarm;
    }
    public int alarm()
    {
        Log.d("HsuApplication","readAlarm " + alarm);
        return alarm;
    }



    /**
     * Calls within 3000 ms of the last accepted one are dropped; e.g. accepted at 10000 ms, a call
     * at 12500 ms gives 2500 < 3000 and returns. Each data row is a key/value pair; rows shorter
     * than two entries are skipped and extra entries are ignored.
     */
    public void callLogin(Activity activity,String[][] data){
        if(System.currentTimeMillis()-lastTimeCallLogin<3000){
            //It has been called
            Log.d("HsuApplication","callLogin abort");
            return;
        }
        Log.d("HsuApplication","callLogin X");
        lastTimeCallLogin =  System.currentTimeMillis();
        Intent i = new Intent(this,LMTLoginActivity1.class);
        Bundle b =new Bundle();

        if(data != null)for(String p[]:data){if(p.length>1)b.putString(p[0],p[1]);}
        i.putExtras(b);
        // NEW_TASK is required because the activity is started from the Application context, not
        // from an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        activity.finish();
    }
    public void callHome (Activity activity){
        Intent i = new Intent(this,LMTHomeActivity.class);
        Bundle b =new Bundle();
        i.putExtras(b);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        activity.finish();
    }
    /**
     * Returns true when the previously stored time is within 300000 ms (5 minutes) before time,
     * then always stores time; e.g. stored 1000000 and time 1200000 gives 1000000 > 900000, so
     * true. The first call finds no key and returns false.
     */
    public boolean examTime (long time)
    {
        boolean rtn = false;


        SharedPreferences timeSP = getSharedPreferences("time",MODE_PRIVATE);
        if(timeSP.contains("time"))rtn = timeSP.getLong("time",-1)>(time-300000);
        timeSP.edit().putLong("time",time).apply();

        Log.d("HsuApplication","examTime "+rtn);
        return rtn;
    }

    public void setStoreId(String storeId){
        this.storeId = storeId;
    }
    public String getStoreId(){
        return this.storeId;
    }

}
