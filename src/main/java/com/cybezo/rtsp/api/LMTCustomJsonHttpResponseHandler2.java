/*
 * Does the same result-based routing for the cz.msebera client, with three differences. A -99
 * result clears the stored user token and asks the application to open its login screen, passing
 * the message as a warning. Every other non-1 result reaches successError. The dialog for those
 * results can be turned off by overriding noActionWhenError. Logging of success bodies only
 * happens when printLog is set, and tag is added to each logged line. The cz.msebera error hooks
 * forward to the org.apache.http forms, with headers converted by apache.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cybezo.rtsp.LMTApplication;
import com.loopj.android.http.JsonHttpResponseHandler2;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LMTCustomJsonHttpResponseHandler2 extends JsonHttpResponseHandler2 {

    private LMTSession mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());
    private Context mContext;
    String tag = "";
    /**
     * Off by default; printLog(true) turns on the onSuccess body log and returns this, so it can
     * be chained after the constructor.
     */
    boolean printLog = false;

    public LMTCustomJsonHttpResponseHandler2(Context context) {
        super();
        mContext = context;
    }

    public LMTCustomJsonHttpResponseHandler2(Context context,String encoding) {
        super(encoding);
        mContext = context;
    }


    public LMTCustomJsonHttpResponseHandler2(String tag,Context context) {
        super();
        this.tag = tag;
        mContext = context;
    }

    public void freshTag(String tag) {
        this.tag = tag;
    }

    public LMTCustomJsonHttpResponseHandler2 printLog( boolean printLog ){
        this.printLog = printLog;
        return LMTCustomJsonHttpResponseHandler2.this;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            if (printLog)
                Logger.d(getRequestURI() + "\n" + tag + "\n" + "onSuccess:\n" + jsonObject.toString(4));
            int result = jsonObject.getInt("result");
            if(result == -99){
                // -99: the token was rejected, clear it and send the user back to login
                if(jsonObject.has("msg")){
                    if(jsonObject.getString("msg").length() > 0){
                        Logger.e("-99 :" + jsonObject.getString("msg"));
                        Log.d("HsuApplication", "-99 :" + jsonObject.getString("msg"));
                         // The token is cleared before callLogin. mContext must be an Activity
                         // here: otherwise the cast throws ClassCastException, the catch below
                         // swallows it, and the token stays null.
                         mLMTSession.setUserToken(null);
                        ((LMTApplication) ((Activity)mContext).getApplication()).callLogin(((Activity) mContext) , new String[][] {
                                { "Warning", jsonObject.getString("msg") }
                        });
                    }
                }
            }else if( result == 1 ){
                success(statusCode, headers, jsonObject);
            }else{
                // Fetches the shared session again if the field is null, before it is used for the
                // dialog.
                if( mLMTSession == null )
                    mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());
                if(jsonObject.has("msg")){
                    if(jsonObject.getString("msg").length() > 0){
                        if (noActionWhenError()) {
                            mLMTSession.showDialogNoticeNoAction(jsonObject.getString("msg"));
                        }
                    }
                }
                // Called whatever msg holds, unlike the dialog above, which needs a non-empty msg
                // and noActionWhenError returning true.
                successError(statusCode,headers,jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The superclass handling runs first, then the toast and the subclass hook.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        try {
            if(errorResponse != null){
                Logger.d(getRequestURI()  + "\n" + "onFailure:\n" + errorResponse.toString());
                mLMTSession.showToast(errorResponse.toString());
                failure(statusCode, headers, throwable, errorResponse);
            }else{
                Logger.d(getRequestURI() +"\n" + "onFailure:" + "off line!!!");
                mLMTSession.showToast("連線錯誤，請稍後再試！");
                offline(statusCode, headers, throwable, errorResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFinish() {
        super.onFinish();
    }

    /**
     * Both success forms are abstract, so a subclass must implement each, although onSuccess only
     * ever calls the cz.msebera one.
     */
    public abstract void success(int statusCode, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception;
    public abstract void success(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception;
    public boolean noActionWhenError() { return true; }
    /**
     * The cz.msebera error callbacks that a subclass does not override hand on to the
     * org.apache.http forms, so handlers written in either form are called.
     */
    public void successError(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception { successError(statusCode, apache(headers), jsonObject); }
    public abstract void successError(int statusCode, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception;
    public void failure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception { failure(statusCode, apache(headers), throwable, errorResponse); }
    /**
     * offline forwards to the cz.msebera failure, which in turn forwards to the org.apache.http
     * failure. A subclass that overrides only that last form therefore handles both error bodies
     * and lost connections.
     */
    public void offline(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception { failure(statusCode, headers, throwable, errorResponse); }
    public void failure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception { }

    /**
     * Returns null for null input. Otherwise it builds a new array of the same length and copies
     * each name and value into a BasicHeader, so two headers give a two-element array with the
     * same pairs in the same order.
     */
    private static org.apache.http.Header[] apache(Header[] headers) {
        if (headers == null) return null;
        org.apache.http.Header[] converted = new org.apache.http.Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            converted[i] = new org.apache.http.message.BasicHeader(headers[i].getName(), headers[i].getValue());
        }
        return converted;
    }


}
