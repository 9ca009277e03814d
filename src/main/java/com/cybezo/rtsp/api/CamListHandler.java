/*
 * Handles camera list responses by routing every success and success-with-error callback, for both
 * Header types, into cam. cam logs the response, resets CamlistReloadThread to -1 and runs the
 * extra hook. It then hands the response to IPCamList.ReadAlarm, which copies the recording days
 * and unread counts into the session.
 */
package com.cybezo.rtsp.api;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CamListHandler extends LMTCustomJsonHttpResponseHandler2 {

	public CamListHandler(String string, Context context, LMTSession session) {
		super(string, context);
		mLMTSession =session;
	}

	public CamListHandler(Context context, LMTSession session) {
		super(context);
		mLMTSession =session;
	}

	LMTSession mLMTSession = null;

	@Override
	public boolean noActionWhenError() {
		return false;
	}
	

	/**
	 * Shared across all instances; cam writes -1 to it on each response it handles.
	 */
	public static long CamlistReloadThread=-1;
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
	}
	
	void cam(JSONObject response) throws JSONException{

		Log.d("DbgCamList",""+response.toString());
		CamlistReloadThread =-1;
		extra(response);
		IPCamList.ReadAlarm(mLMTSession, response);
	}

	@Override
	public void success(int mStatusCode, Header[] headers, JSONObject response) throws Exception {
		cam( response);
	}

	@Override
	public void success(int mStatusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {			
		cam( response);

	}

	@Override
	public void successError(int i, org.apache.http.Header[] headers, JSONObject response) throws Exception {
		cam( response);	
	}
	@Override
	public void successError(int mStatusCode, Header[] headers, JSONObject response) throws Exception {
		cam( response);	
	}
	
	/**
	 * Empty hook for subclasses. It runs before ReadAlarm, so a JSONException thrown here skips
	 * the session update.
	 */
	public void extra(JSONObject response) throws JSONException{
	}
}
