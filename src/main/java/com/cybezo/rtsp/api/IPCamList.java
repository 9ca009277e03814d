/*
 * Builds POST requests to the store API for a store's camera list, the AI camera list, the AI
 * camera selection and the AI trial. Each request sends a func name along with the session token
 * and user ID, and results arrive through the caller's handler. readCamListResponse stores a
 * camera list response in the application object. The static ReadAlarm copies a response's
 * counters and alarm state into the session and refreshes the home badge.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;
import android.util.Log;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.LMTHomeActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler2;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class IPCamList {

	LMTSession mLMTsession;

	Activity mActivity;

	public IPCamList(LMTSession lmtSession, Activity mActivity) {
		this.mLMTsession = lmtSession;
		this.mActivity = mActivity;
	}

	/**
	 * Logs first, then sends nothing when the user token is null or empty.
	 */
	public void getIPCAMList(String storeID, JsonHttpResponseHandler2 mJsonHttpResponseHandler) {

		Log.d("DbgAPI_CamList","storeid "+ storeID + " / UserID" +mLMTsession.getUid());
		if (mLMTsession.getUserToken() == null || mLMTsession.getUserToken().isEmpty()) {
			return;
		}

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "IPCAMList");
		requestParams.put("sid", mLMTsession.getUserToken());
		requestParams.put("Userid", mLMTsession.getUid());
		requestParams.put("storeid", storeID);
		Log.d("DbgAPI_CamList","data : func=IPCAMList storeid=" + storeID);
		
		mLMTsession.httpClient().post(mActivity, "https://store-api.example/store/api/app.php", requestParams, mJsonHttpResponseHandler);
		
	}

	/**
	 * The application context must be an LMTApplication, or the cast throws ClassCastException.
	 */
	public void readCamListResponse(JSONObject response) throws JSONException {
		((LMTApplication) (mActivity.getApplicationContext())).setCamList(response);
	}
	public void getAiIPCAMList(JsonHttpResponseHandler2 mJsonHttpResponseHandler) {

	
		if (mLMTsession.getUserToken() == null || mLMTsession.getUserToken().isEmpty()) {
			return;
		}

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "AI_IPCamList");
		requestParams.put("sid", mLMTsession.getUserToken());
		requestParams.put("Userid", mLMTsession.getUid());

		Logger.e("requestParams:func=AI_IPCamList");
		mLMTsession.httpClient().post(mActivity, "https://store-api.example/store/api/app.php", requestParams, mJsonHttpResponseHandler);
	}
	/**
	 * ipcamid_str is sent unchanged, and the same empty-token guard as the other requests applies.
	 */
	public void setAiIPCAM(String ipcamid_str, JsonHttpResponseHandler2 mJsonHttpResponseHandler) {

	
		if (mLMTsession.getUserToken() == null || mLMTsession.getUserToken().isEmpty()) {
			return;
		}

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "AI_setIPCam");
		requestParams.put("sid", mLMTsession.getUserToken());
		requestParams.put("Userid", mLMTsession.getUid());
		requestParams.put("ipcamid_str", ipcamid_str);

		Logger.e("requestParams:func=AI_setIPCam ipcamid_str=" + ipcamid_str);
		mLMTsession.httpClient().post(mActivity, "https://store-api.example/store/api/app.php", requestParams, mJsonHttpResponseHandler);
	}
	/**
	 * Unlike the other requests here, this one has no token check and sends whatever token the
	 * session holds.
	 */
	public void setAiIPCAMTrial( JsonHttpResponseHandler mJsonHttpResponseHandler) {

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "AI_setTrial");
		requestParams.put("sid", mLMTsession.getUserToken());
		requestParams.put("Userid", mLMTsession.getUid());

		
		mLMTsession.httpClient().post(mActivity, "https://store-api.example/store/api/app.php", requestParams, mJsonHttpResponseHandler);
	}

	/**
	 * Reads recday, alarmqty, faultqty and alarm in that order, so a missing key throws
	 * JSONException after the earlier values are already stored. For example, without faultqty the
	 * record day and unread alarms are updated but faults are not.
	 */
	public static void ReadAlarm(LMTSession mLMTSession, JSONObject response) throws JSONException {
		mLMTSession.setRecordDay(response.getInt("recday"));
		Log.d("DbgSession","ReadAlarm : " + response);
		
		mLMTSession.setNotReadAlarm(response.getInt("alarmqty"));
		mLMTSession.setNotReadFault(response.getInt("faultqty"));
		Log.d("DbgHome","ReadAlarm : "+response.getInt("alarmqty")+"/"+response.getInt("faultqty"));
		// An alarm of 0 stores the server's msg and marks no alarm; any other value clears the
		// string and marks an alarm.
		if (response.getInt("alarm") == 0) {
			mLMTSession.setAlarmString(response.getString("msg"));
			mLMTSession.setHaveAlarm(false,"Login");

		} else {
			mLMTSession.setAlarmString("");
			mLMTSession.setHaveAlarm(true,"Login");

		}

		// The home activity may not exist yet, so the badge is refreshed only when an instance is
		// available.
		if (LMTHomeActivity.getInstance() != null) {
			LMTHomeActivity.getInstance().updateAlarmBadge();
		}
	}

}
