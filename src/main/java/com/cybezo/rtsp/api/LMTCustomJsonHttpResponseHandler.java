/*
 * Routes JSON responses from the async HTTP client to subclass hooks based on the body's integer
 * "result" field. A result of 1 goes to success. A result of -99, or any other value, with a
 * non-empty "msg" shows that message in a dialog through the shared LMTSession and then goes to
 * successError. Failures with a JSON body show it as a toast and call failure; failures without
 * one show a fixed connection-error toast and call offline. Subclasses must implement success, and
 * the other hooks do nothing unless overridden.
 */
package com.cybezo.rtsp.api;

import android.content.Context;

import com.cybezo.rtsp.LMTApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orhanobut.logger.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LMTCustomJsonHttpResponseHandler extends JsonHttpResponseHandler{

    /**
     * Fetched from the application context when the handler is built, so every callback below
     * shows its dialogs and toasts through the one shared session.
     */
    private LMTSession mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());
    private Context mContext;


    public LMTCustomJsonHttpResponseHandler() {
        super();
    }

    public LMTCustomJsonHttpResponseHandler(Context context) {
        super();
        mContext = context;
    }

    public LMTCustomJsonHttpResponseHandler(String encoding) {
        super(encoding);
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            Logger.d(getRequestURI() + "\n" + "onSuccess:\n" + jsonObject.toString(4));
            // getInt throws JSONException when "result" is missing or not numeric; the catch below
            // only prints it, and no subclass hook runs.
            int result = jsonObject.getInt("result");
            if(result == -99){
                // With no "msg" key, or an empty one, a -99 result reaches no hook at all, and the
                // same holds for the other non-1 branch.
                if(jsonObject.has("msg")){
                    if(jsonObject.getString("msg").length() > 0){
                        mLMTSession.showDialogNotice(jsonObject.getString("msg"));
                        successError(statusCode,headers,jsonObject);
                    }
                }
            }else if( result == 1 ){
                success(statusCode, headers, jsonObject);
            }else{
                if(jsonObject.has("msg")){
                    if(jsonObject.getString("msg").length() > 0){
                        mLMTSession.showDialogNoticeNoAction(jsonObject.getString("msg"));
                        successError(statusCode,headers,jsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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

    /**
     * This string form of the failure callback is only logged and calls none of the subclass
     * hooks.
     */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.d(getRequestURI() + "\n" + "onFailure:" + "message:\n" + responseString);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    public abstract void success(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception;

    public void successError(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception { }

    public void failure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception { }

    public void offline(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception { }


}
