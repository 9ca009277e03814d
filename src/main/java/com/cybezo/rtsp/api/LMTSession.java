/*
 * Keeps one shared client-side session for the app: login identifiers, the selected store, a
 * cached store list, stored credentials, server error texts and UI flags, kept in a private
 * SharedPreferences file. A single static instance is created lazily by sharedSession, which reads
 * saved values through loadSessionData and binds the current Activity on each call. Most setters
 * write back at once through saveSessionData. Request methods build RequestParams from a func name
 * plus the saved sid, Userid and storeid, and post them through one static HTTP client. Dialog and
 * toast helpers show messages on the bound Activity, and one dialog path logs the user out by
 * resetting data and dropping the instance.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.gcmtest.util.AESUtils;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.LMT;
import com.loopj.android.http.JsonHttpResponseHandler2;
import com.loopj.android.http.LMThttpClient;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTSession implements LMT{
    /**
     * Key passed to AESUtils by setAccount, getAccount, setPassword and getPassword; stored
     * credentials can only be read back with the same key.
     */
    String key = "AES_KEY_16_CHARS";

    /**
     * The one instance handed out by both sharedSession overloads; cleanInstance sets it to null,
     * so the next sharedSession call builds a fresh object and reloads everything from
     * preferences.
     */
    private static LMTSession SHARED_SESSION_INSTANCE;

    /**
     * Static, so it outlives cleanInstance and is shared by every instance; each constructor run
     * sets its thread pool and timeout again.
     */
    public static LMThttpClient mAsyncHttpClient = new LMThttpClient();

    /**
     * A pool with a single worker thread, given to the HTTP client in the constructor.
     */
    private static final ExecutorService HTTP_THREAD_POOL = Executors.newSingleThreadScheduledExecutor();

    /**
     * Reused by showToast so that a new message replaces the text of the visible toast instead of
     * stacking another one.
     */
    private Toast mToast;

    private String mUid = "";

    public static  String mStringIPCAMID = "";
    public static  String CamTitle = "";
    private String mSessionKey = "";
    private String mUserName = "";

    private SharedPreferences mPreference = null;

    private static LMTSession mInstance = null;

    /**
     * Starts as CREATED; loadSessionData raises it to OPENED and resetSessionData puts it back to
     * CREATED.
     */
    private LMTSessionState mSessionState = LMTSessionState.CREATED;
    private Context mContext = null;
    private Activity mActivity = null;

    /**
     * The three isFirst flags default to true when nothing is stored, and resetSessionData sets
     * them back to true.
     */
    private boolean isFirstGetBack = true;

    private boolean isFirstStorage = true;

    private boolean isFirstEdit = true;

    private String mStringStoreIDNow;

    private String mStringStoreNameNow;

    /**
     * Parsed form of the store list; mStringJSONArrayStore below holds the same list as text,
     * which is the form written to preferences.
     */
    private JSONArray mJSONArrayStore = null;

    private String mStringJSONArrayStore;

    private boolean isFirstOpen = false;

    private String mStringAPPVersion;

    private String mStringAPPVersionInfo;

    /**
     * Holds the encoded value (AES text from setAccount, Base64 from setAccount2), so reading the
     * field directly does not give the plain account; use the matching getter.
     */
    public String mStringAccount;

    public String mStringPassword;

    public String AI_func;

    public String AI_func2;

    private boolean isRemember = false;

    private boolean showFavorite = false;

    private boolean backFromEvent =false;

    private Dialog mDialogNotice = null;

    private Dialog mDialogNoticeNoAction = null;

    /**
     * The unread counters are written by saveSessionData, but their setters do not call it, so a
     * new value reaches preferences only when some other setter saves.
     */
    private int mNotReadFault;

    private int mNotReadAlarm;

    public String mServiceTel = null;

    private Boolean mHaveAlarm = false;

    public static String CMToken = null;

    private String mStringPushToken = null;

    private Boolean mIsRecordOpen = false;

    private String mAlarmString = null;

    private int mRecordDay = 0;

    /**
     * Server error texts filled by setErrorMesg, looked up by code in getErrorMesg and kept across
     * restarts by saveSessionData.
     */
    public String errH201;
    public String errH202;
    public String errH205;
    public String errH206;
    public String errH208;
    public String errH995;
    public String errH996;

    private String mStringVerifyType = "";

    private String mStringVerifyValue = "";

    private boolean isSignupVerifyDone = false;

    private boolean isSignupInVerify = false;

    /**
     * Sent as ListQty by getVideoList, so each video list request asks the server for up to 50
     * entries starting at the given ListIdx.
     */
    public static final int QUERY_SIZE = 50;

    private String mpwdtime =null;

    private int ispwdtime =1;

    /**
     * Preferences must be opened before loadSessionData runs, since that method reads every field
     * from them.
     */
    private LMTSession(Context context){
        mContext = context;

        mPreference = context.getSharedPreferences(
                "2131165259lomrtapipreference", Activity.MODE_PRIVATE);

        loadSessionData();

        mAsyncHttpClient.setThreadPool(HTTP_THREAD_POOL);
        // Timeout in milliseconds: 60000 ms is 60 seconds.
        mAsyncHttpClient.setTimeout(60000);//1mins
    }

    /**
     * Lazily builds the instance, then binds the given Activity on every call, so later dialogs,
     * toasts and most posts use the Activity that asked last. The lock is the Activity object
     * passed in.
     */
    public static LMTSession sharedSession(Activity activity) {
        synchronized (activity) {
            if (SHARED_SESSION_INSTANCE == null) {
                SHARED_SESSION_INSTANCE = new LMTSession(activity);
            }

            SHARED_SESSION_INSTANCE.setActivity(activity);
        }

        return SHARED_SESSION_INSTANCE;
    }

    /**
     * Same as the Activity overload, but binds the context only when it is an Activity. Each call
     * also sets the JVM-wide http.keepAlive property to false, which turns off persistent
     * connections for HttpURLConnection in the whole process.
     */
    public static LMTSession sharedSession(Context context) {
        synchronized (context) {
            if (SHARED_SESSION_INSTANCE == null) {
                SHARED_SESSION_INSTANCE = new LMTSession(context);
            }

            if (context instanceof Activity) {
                SHARED_SESSION_INSTANCE.setActivity((Activity) context);
            }
        }
        System.setProperty("http.keepAlive", "false");
        return SHARED_SESSION_INSTANCE;
    }
    /**
     * Only drops the static reference; preferences are left as they are, so the next instance
     * reads back whatever was last saved. Static fields such as the HTTP client, mStringIPCAMID
     * and CMToken keep their values.
     */
    public void cleanInstance (){
        Log.d("HsuSession", "clear Session");
        SHARED_SESSION_INSTANCE = null;
    }
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public LMThttpClient httpClient() {
        return mAsyncHttpClient;
    }

    /**
     * Sends the Logout command with the current user id and session key; local data is not cleared
     * here, which resetSessionData does.
     */
    public void userLogout(LMTCustomJsonHttpResponseHandler2 responseHandler) {
        Log.d("Hsu","SessionLogout");
        RequestParams params = new RequestParams();
        params.put("func", "Logout");
        params.put("Userid", mUid);
        params.put("sid", mSessionKey);

        mAsyncHttpClient.post(mActivity, "https://api.example/store/api/app.php", params, responseHandler);
    }



    /**
     * The phone list is asked for the store saved by setStoreIDNow; an empty store id is sent as
     * is.
     */
    public void getPhoneList(JsonHttpResponseHandler2 responseHandler) {
        RequestParams params = new RequestParams();
        params.put("func","PhoneList");
        params.put("sid", mSessionKey);
        params.put("Userid", mUid);
        params.put("storeid", mStringStoreIDNow);

        mAsyncHttpClient.post(mActivity, "https://api.example/store/api/app.php", params, responseHandler);
    }

    /**
     * 取得影片列表（查詢）
     * @param responseHandler
     */
    public void getVideoList(int idx, String strStartTime, String strEndTime, String ipcamid, JsonHttpResponseHandler2 responseHandler) {
        // idx goes to the server as ListIdx and the page size as ListQty, so a caller asks for the
        // next range by changing idx.
        RequestParams params = new RequestParams();
        params.put("func", "VideoList");
        params.put("sid", mSessionKey);
        params.put("Userid", mUid);

        params.put("storeid", mStringStoreIDNow);
        // 摄像機id
        params.put("ipcamid", ipcamid);
        params.put("starttime", strStartTime);
        params.put("endtime", strEndTime);
        params.put("ListIdx", idx);
        params.put("ListQty", QUERY_SIZE);
        Logger.e("getVideoList:"+params.toString());
        mAsyncHttpClient.post(mActivity, "https://api.example/store/api/app.php", params, responseHandler);
    }

    /**
     * 取得影片PlayBack URL（查詢）
     * @param responseHandler
     */
    public void getPlayBackUrl(String strStartTime, String strEndTime, String ipcamid, JsonHttpResponseHandler2 responseHandler) {
        // Same parameters as getVideoList without the paging fields; the URL comes back through
        // responseHandler.
        RequestParams params = new RequestParams();
        params.put("func", "PlayBackUrl");
        params.put("sid", mSessionKey);
        params.put("Userid", mUid);
        params.put("storeid", mStringStoreIDNow);
        // 摄像機id
        params.put("ipcamid", ipcamid);
        params.put("starttime", strStartTime);
        params.put("endtime", strEndTime);
        Logger.e("getPlayBackUrl:"+params.toString());
        mAsyncHttpClient.post(mActivity, "https://api.example/store/api/app.php", params, responseHandler);
    }


    /**
     * The alert value is sent as the trigger parameter for the current store.
     */
    public void setAlarm(String alert, JsonHttpResponseHandler2 responseHandler) {
        RequestParams params = new RequestParams();
        params.put("func", "Alarm");
        params.put("sid", mSessionKey);
        params.put("Userid", mUid);

        params.put("storeid", mStringStoreIDNow);
        params.put("trigger", alert);
        Logger.e("setAlarm:"+params.toString());
        mAsyncHttpClient.post(mActivity, "https://api.example/store/api/app.php", params, responseHandler);
    }


    /**
     * Converts the number to text and defers to the String overload; for example 5 is sent as "5".
     */
    public void setIpcamSetting(String func, int val, String ipcamid, boolean first, JsonHttpResponseHandler2 responseHandler) {
        setIpcamSetting(func, Integer.toString(val), ipcamid, first, responseHandler);
    }

    /**
     * func is sent as the command name; a null func throws NullPointerException at the equals
     * check. When first is true, apply=all is added to the request.
     */
    public void setIpcamSetting(String func, String val, String ipcamid, boolean first, JsonHttpResponseHandler2 responseHandler) {
        RequestParams params = new RequestParams();
        params.put("func", func);
        params.put("sid", mSessionKey);
        params.put("Userid", mUid);

        params.put("storeid", mStringStoreIDNow);

        // 摄像機id
        params.put("ipcamid", ipcamid);

        // For setMDScheduleByCH the value is sent under val2; every other command gets it under
        // val.
        if (func.equals("setMDScheduleByCH")) {
            params.put("val2", val);
        } else {
        params.put("val", val);
        }

        if (first) {
              params.put("apply", "all");
         }
        Log.d("HsuApi", "setIpcamSetting:https://api.example/store/api/app.php");
        Log.d("HsuApi", "setIpcamSetting:" +params.toString());
        // Posts with mContext, the context the instance was built with, not the Activity bound
        // later.
        mAsyncHttpClient.post(mContext, "https://api.example/store/api/app.php", params, responseHandler);
    }



    /**
     * 讀取Preference儲存
     */
    private void loadSessionData() {
        // Each read falls back to a default when the key is missing, so a first launch gives empty
        // strings, zero counters and the flag defaults shown.
        mUid = mPreference.getString("mUid", "");

        mSessionKey = mPreference.getString("mSessionKey", "");
        Log.d("Hsu", "LoadData mSessionKey");
        mUserName = mPreference.getString("mUserName", "");

        mStringVerifyType = mPreference.getString("mStringVerifyType", "");
        mStringVerifyValue = mPreference.getString("mStringVerifyValue", "");

        isFirstGetBack = mPreference.getBoolean("isFirstGetBack", true);

        isFirstStorage = mPreference.getBoolean("isFirstStorage", true);

        isFirstEdit = mPreference.getBoolean("isFirstEdit", true);

        isSignupInVerify = mPreference.getBoolean("isSignupInVerify", false);

        isSignupVerifyDone = mPreference.getBoolean("isSignupVerifyDone", false);

        mRecordDay = mPreference.getInt("mRecordDay", 0);

        mNotReadAlarm = mPreference.getInt("mNotReadAlarm", 0);
        mNotReadFault = mPreference.getInt("mNotReadFault", 0);

        mStringStoreIDNow = mPreference.getString("mStringStoreIDNow", "");

        mStringStoreNameNow = mPreference.getString("mStringStoreNameNow", "");

        mStringJSONArrayStore = mPreference.getString("mStringJSONArrayStore", "");

        mStringAPPVersion = mPreference.getString("mStringAPPVersion", "");

        mStringAPPVersionInfo = mPreference.getString("mStringAPPVersionInfo", "");

        isFirstOpen = mPreference.getBoolean("isFirstOpen", true);

        isRemember = mPreference.getBoolean("isRemember", false);

        mHaveAlarm = mPreference.getBoolean("mHaveAlarm", false);

        mStringAccount = mPreference.getString("mStringAccount", "");

        mStringPassword = mPreference.getString("mStringPassword", "");

        errH201 = mPreference.getString("errH201", "");

        errH202 = mPreference.getString("errH202", "");

        errH205 = mPreference.getString("errH205", "");

        errH206 = mPreference.getString("errH206", "");

        errH208 = mPreference.getString("errH208", "");

        errH995 = mPreference.getString("errH995", "");

        errH996 = mPreference.getString("errH996", "");

        AI_func = mPreference.getString("mStringAI_func", "");

        AI_func2 = mPreference.getString("mStringAI_func2", "");

        mServiceTel = mPreference.getString("servicetel", "");

        // A stored list that is not valid JSON only prints the stack trace: mJSONArrayStore stays
        // null and the state check below still runs.
        try {
            // without stored stores the session state is left unchanged
            if (mStringJSONArrayStore.equals("")) {
                return;
            }
            mJSONArrayStore = new JSONArray(mStringJSONArrayStore);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The session counts as opened only when both a user id and a session key are stored; for
        // example a saved uid with an empty key keeps the state CREATED.
        if(mUid != null && mUid.length() > 0){
            if(mSessionKey != null && mSessionKey.length() > 0){
                mSessionState = LMTSessionState.OPENED;
            }
        }
    }

    /**
     * 儲存到preference
     */
    private void saveSessionData() {
        Log.d("HsuSession", "save SessionData");
        // Writes every persisted field in one editor, so each setter that calls this rewrites the
        // whole set, not just the field it changed.
        SharedPreferences.Editor editor = mPreference.edit();

        editor.putString("mUid", mUid);
        editor.putString("mSessionKey", mSessionKey);
        editor.putString("mUserName", mUserName);
        editor.putString("mStringVerifyType", mStringVerifyType);
        editor.putString("mStringVerifyValue", mStringVerifyValue);
        editor.putInt("mNotReadAlarm", mNotReadAlarm);
        editor.putInt("mNotReadFault", mNotReadFault);

        editor.putBoolean("isFirstGetBack",isFirstGetBack);
        editor.putBoolean("isFirstStorage",isFirstStorage);
        editor.putBoolean("isFirstEdit",isFirstEdit);
        editor.putBoolean("isSignupInVerify",isSignupInVerify);
        editor.putBoolean("isSignupVerifyDone",isSignupVerifyDone);

        editor.putInt("mRecordDay",mRecordDay);
        editor.putString("mStringStoreIDNow", mStringStoreIDNow);
        editor.putString("mStringStoreNameNow", mStringStoreNameNow);

        // The store list is written in its string form, which setStores keeps.
        editor.putString("mStringJSONArrayStore", mStringJSONArrayStore);

        editor.putBoolean("isFirstOpen", isFirstOpen);

        editor.putString("mStringAPPVersion", mStringAPPVersion);

        editor.putString("mStringAPPVersionInfo", mStringAPPVersionInfo);

        editor.putString("mStringAccount", mStringAccount);

        editor.putString("mStringPassword", mStringPassword);

        editor.putString("mStringAI_func", AI_func);

        editor.putString("mStringAI_func2", AI_func2);

        editor.putBoolean("isRemember", isRemember);

        editor.putBoolean("mHaveAlarm", mHaveAlarm);

        editor.putString("errH201", errH201);

        editor.putString("errH202", errH202);

        editor.putString("errH205", errH205);

        editor.putString("errH206", errH206);

        editor.putString("errH208", errH208);

        editor.putString("errH995", errH995);

        editor.putString("errH996", errH996);

        editor.putString("servicetel", mServiceTel);


        Log.d("HsuSession", "Data : "+mNotReadAlarm +"/" +mNotReadFault);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the call does not block the caller thread.
        editor.apply();
    }

    /**
     * Clears the login, verification, store and version fields and sets the state back to CREATED,
     * then saves. The account, password, remember flag, error texts, unread counters and service
     * number are not touched here.
     */
    public void resetSessionData() {
        Log.d("Hsu","resetSessionData");
        mUid = "";
        mSessionKey = "";
        mUserName = "";
        isFirstGetBack = true;
        isFirstStorage = true;
        isFirstEdit = true;
        isSignupInVerify = false;
        isSignupVerifyDone = false;
        mStringVerifyType = "";
        mStringVerifyValue = "";
        mStringStoreIDNow = "";
        mStringStoreNameNow = "";
        mStringJSONArrayStore = "";
        mStringAPPVersion = "";
        mStringAPPVersionInfo = "";
        mSessionState = LMTSessionState.CREATED;
        saveSessionData();
    }

    /**
     * The token becomes the sid sent with every request and is saved at once.
     */
    public void setUserToken(String userToken) {
        Logger.e("setUserToken");
        mSessionKey = userToken;
        saveSessionData();
    }

    /**
     * Never returns null: a null key gives an empty string.
     */
    public String getUserToken(){
        return (mSessionKey == null) ? "" : mSessionKey;
    }

    /**
     * The toast is built once with the Activity bound at that moment; later calls only swap its
     * text and reset the duration to short.
     */
    public void showToast(String text){
        if (mToast == null) {
            mToast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    public String getStoreNameNow(){
        return mStringStoreNameNow;
    }

    public void setStoreNameNow(String val){
        mStringStoreNameNow = val;
        saveSessionData();
    }

    public void setStoreIDNow(String val){
        mStringStoreIDNow = val;
        saveSessionData();
    }

    public String getStoreIDNow(){
        return mStringStoreIDNow;
    }

    public void setUid(String val){
        mUid = val;
        saveSessionData();
    }

    public String getUid(){
        return mUid;
    }

    /**
     * Reads the seven codes in order; if one is missing, getString throws JSONException and the
     * codes read before it keep their new values while the rest keep the old ones. For example,
     * without H205 only errH201 and errH202 change. Nothing is saved here, so the texts reach
     * preferences on the next save.
     */
    public void setErrorMesg(JSONObject object) throws JSONException {
        errH201 = object.getString("H201");
        errH202 = object.getString("H202");
        errH205 = object.getString("H205");
        errH206 = object.getString("H206");
        errH208 = object.getString("H208");
        errH995 = object.getString("H995");
        errH996 = object.getString("H996");
    }

    /**
     * Any code other than the seven listed gives an empty string; a null key throws
     * NullPointerException from the string switch.
     */
    public String getErrorMesg(String errorKey) {
        switch (errorKey) {
            case "H201":
                return errH201;
            case "H202":
                return errH202;
            case "H205":
                return errH205;
            case "H206":
                return errH206;
            case "H208":
                return errH208;
            case "H995":
                return errH995;
            case "H996":
                return errH996;
        }

        return "";
    }

    /**
     * A null array throws NullPointerException at toString after the in-memory field has already
     * been set.
     */
    public void setStores(JSONArray jsonArray){
        // The array is held in memory and saved in its string form, so a new session reads it back.
        mJSONArrayStore = jsonArray;
        mStringJSONArrayStore = jsonArray.toString();
        saveSessionData();
    }

    public JSONArray getStores(){
        return mJSONArrayStore;
    }

    public void setFirstOpen(boolean val){
        isFirstOpen = val;
        saveSessionData();
    }

    public boolean getFirstOpen(){
        return isFirstOpen;
    }

    public void setAPPVersion(String val){
        mStringAPPVersion = val;
        saveSessionData();
    }

    public String getAPPVersion() {
        return mStringAPPVersion;
    }

    public void setAccount(String val){
        // If encryption throws, mStringAccount keeps its previous value and that value is still
        // saved.
        try {
            mStringAccount = AESUtils.encrypt(key, val);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AesEncryptionUtil", "加密ERROR："+e.getMessage());
        }

        saveSessionData();
    }

    /**
     * If decryption throws, the stored text is returned unchanged instead of the plain account.
     */
    public String getAccount(){
        try {
            return AESUtils.decrypt(key,mStringAccount);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AesEncryptionUtil", "解密ERROR："+e.getMessage());
        }
        return mStringAccount;
    }

    /**
     * Works like setAccount: on failure the old password text stays and is saved.
     */
    public void setPassword(String val){
        try {
            mStringPassword = AESUtils.encrypt(key, val);
            Log.d("AesEncryptionUtil", "加密：");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AesEncryptionUtil", "ERROR："+e.getMessage());
        }

        saveSessionData();
    }

    /**
     * Falls back to the stored text when decryption throws, as getAccount does.
     */
    public String getPassword(){

        try {
            Log.d("AesEncryptionUtil", "解密：");
            return AESUtils.decrypt(key,mStringPassword);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AesEncryptionUtil", "ERROR："+e.getMessage());
        }
        return mStringPassword;
    }

    /**
     * Base64.DEFAULT ends the encoded text with a line break; the string uses the platform default
     * charset both ways.
     */
    public void setAccount2(String val){
        mStringAccount = new String(Base64.encodeToString(val.getBytes(), Base64.DEFAULT));
        saveSessionData();
    }

    /**
     * Base64.decode throws IllegalArgumentException when the stored text is not valid Base64.
     */
    public String getAccount2(){
        return new String(Base64.decode(mStringAccount.getBytes(), Base64.DEFAULT));
    }

    /**
     * Same encoding as setAccount2, read back by getPassword2.
     */
    public void setPassword2(String val){
        mStringPassword = new String(Base64.encodeToString(val.getBytes(), Base64.DEFAULT));
        saveSessionData();
    }

    public String getPassword2(){
        return new String(Base64.decode(mStringPassword.getBytes(), Base64.DEFAULT));
    }

    public void setRemember(boolean val){
        isRemember = val;
        saveSessionData();
    }

    public boolean getRemember(){
        return isRemember;
    }
    public void setShowFavorite(boolean val){
        showFavorite = val;
    }
    public void setpwdtime(String val){
        mpwdtime = val;
        saveSessionData();
    }
    public String getpwdtime(){
        return mpwdtime;
    }
    public int get_ispwdtime(){
        return ispwdtime;
    }
    public boolean getShowFavorite(){
        return showFavorite;
    }

    public void setAPPVersionInfo(String val){
        mStringAPPVersionInfo = val;
        saveSessionData();
    }

    public void setBackFromEvent(boolean val){
        backFromEvent = val;
    }

    public boolean getBackFromEvent(){
        return backFromEvent;
    }

    /**
     * Builds a dialog only when none is showing; while one is visible the call is ignored and the
     * new text is lost. Both listeners given selects the dialog_logout layout, otherwise
     * dialog_notice is used.
     */
    public void showDialogNotice (String text,final View.OnClickListener ok,final View.OnClickListener cancel){
        if(mDialogNotice == null || !mDialogNotice.isShowing() ){
            mDialogNotice = new Dialog(mActivity,R.style.TANCStyle);

            if(ok != null && cancel != null){
                mDialogNotice.setContentView(R.layout.dialog_logout);
            }else {
                mDialogNotice.setContentView(R.layout.dialog_notice);
            }

            mDialogNotice.getWindow().setGravity(Gravity.CENTER);

            mDialogNotice.setCancelable(true);

            View v_cancel = mDialogNotice.findViewById(R.id.button_cancel);

            View v_ok = mDialogNotice.findViewById(R.id.button_ok);

            // Layouts differ in their text view id, so textView_notice is tried first and
            // textView_title after it.
            TextView textView = (TextView) mDialogNotice.findViewById(R.id.textView_notice);

            if(textView == null) {
                textView = (TextView) mDialogNotice.findViewById(R.id.textView_title);
            }

            if(textView != null){
                textView.setText(text);
            }

            // The cancel button always closes the dialog, running the cancel listener first when
            // one is given.
            if(v_cancel != null) {
                v_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancel != null) {
                            cancel.onClick(v);
                        }
                        mDialogNotice.dismiss();
                    }
                });
            }

            // The OK button gets a handler only when an ok listener is given.
            if(v_ok != null && ok != null) {
                v_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ok != null) {
                            ok.onClick(v);
                        }
                        mDialogNotice.dismiss();
                    }
                });
            }

            mDialogNotice.show();
        }
    }

    /**
     * Supplies a cancel listener that resets session data, opens the login screen through
     * LMTApplication and drops the instance. With myok null, as from the one-argument overload,
     * the layout is dialog_notice and its button_cancel runs this logout path.
     */
    public void showDialogNotice (String text,final View.OnClickListener myok){
        showDialogNotice(text, myok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogNotice.dismiss();
                resetSessionData();
                ((LMTApplication)mActivity.getApplication()).callLogin(mActivity, null); // 登出
                cleanInstance();

            }
        });
    }

    /**
     * Because the two-argument overload always passes a cancel listener, closing this notice with
     * its button logs the user out.
     */
    public void showDialogNotice (String text){
        showDialogNotice(text, null);
    }

    /**
     * Sets only the in-memory counter; it is written to preferences on the next saveSessionData.
     */
    public void setNotReadFault(int val) {
        Log.d("HsuSession", "Set.NotReadFault " +val);
        mNotReadFault = val;

    }

    public void setNotReadAlarm(int val) {
        Log.d("HsuSession", "Set.NotReadAlarm " +val);
       mNotReadAlarm = val;
    }

    public int getNotReadFault() {

        return mNotReadFault;
    }

    public int getNotReadAlarm() {
        Log.d("HsuSession", "Read.NotReadAlarm " +mNotReadAlarm);
        return  mNotReadAlarm;
    }

    /**
     * The flag is saved at once; msg is not stored by this method.
     */
    public void setHaveAlarm (boolean flag, String msg){
        mHaveAlarm =flag;
        saveSessionData();
    }

    public boolean getHaveAlarm(){
        return mHaveAlarm;
    }

    public void setAlarmString(String alarmString)
    {
          mAlarmString = alarmString;
    }

    public void setPushToken(String token){
        mStringPushToken = token;
    }

    /**
     * Falls back to the static CMToken while no token has been set on this instance.
     */
    public String getPushToken(){
        return (mStringPushToken != null) ? mStringPushToken : CMToken;
    }

    public void setIsRecordOpen (boolean open) {
        mIsRecordOpen =open;
    }

    public boolean getIsRecordOpen(){
        return mIsRecordOpen;
    }

    /**
     * Not saved here; the value reaches preferences on the next saveSessionData.
     */
    public void setRecordDay(int day){
        Log.d("HsuSession", "setRecordDay : "+day);
        mRecordDay = day;
    }

    public int getRecordDay(){
        Log.d("HsuSession", "getRecordDay : "+mRecordDay);
        return mRecordDay;
    }

    /**
     * Always builds a new dialog, even when one is already showing. Its only wired button is
     * button_cancel, which just closes the dialog.
     */
    public void showDialogNoticeNoAction (String text){
        Log.d("mDialogNoticeNoAction", "show Dialog with "+mContext.getClass().getName());
            mDialogNoticeNoAction = new Dialog(mActivity, R.style.TANCStyle);

            mDialogNoticeNoAction.setContentView(R.layout.dialog_notice);

            mDialogNoticeNoAction.getWindow().setGravity(Gravity.CENTER);

            mDialogNoticeNoAction.setCancelable(true);

            View v_ok = mDialogNoticeNoAction.findViewById(R.id.button_cancel);

            TextView textView = (TextView) mDialogNoticeNoAction.findViewById(R.id.textView_notice);

            textView.setText(text);

        v_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.e("mDialogNoticeNoAction:onClick");
                    mDialogNoticeNoAction.dismiss();

                }
            });


            mDialogNoticeNoAction.show();
    }

    public boolean isSignupInVerify() {
        Log.d("HsuSession", "SignupIn Verify :" +isSignupInVerify);
        return isSignupInVerify;
    }

    /**
     * Saved at once, so the verification step is still known after a restart.
     */
    public void setIsSignupInVerify(boolean val) {
        isSignupInVerify = val;
        saveSessionData();
    }
}
