/*
 * Sends the login and forgotten-password requests as form posts to the same app.php endpoint
 * through the session's shared HTTP client, returning at once and leaving the response to the
 * caller's handler. Each request names its operation in the func parameter; the login also reports
 * device brand, model and OS release plus the session's push token.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler2;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class Login {
	LMTSession lmtSession;
	Activity mActivity;
	RequestHandle alarmListHr;

	public Login(Activity activity, LMTSession session) {
		mActivity = activity;
		lmtSession = session;
	}

	public void userLogin(String acc, String pwd, String app, String macadress,
			LMTCustomJsonHttpResponseHandler2 handler) {
		RequestParams lParam = new RequestParams();
		lParam.put("func", "Login");
		lParam.put("sys", "Android");
		lParam.put("brand", Build.BRAND);
		lParam.put("model", Build.MODEL);
		lParam.put("os", Build.VERSION.RELEASE);
		lParam.put("app", app);
		lParam.put("acc", acc);
		lParam.put("pwd", pwd);
		// Read from the session at call time, so a token set later is sent only with later logins.
		lParam.put("tokenid", lmtSession.getPushToken());
		lParam.put("mac", macadress);

		// the request parameters hold the password and push token, so they are not logged
		Log.d("TagLogin", "Data: login request for " + acc);

		lmtSession.httpClient().post(mActivity, "https://store-api.example/store/api/app.php", lParam, handler);

	}
	public void forgetPassword(String acc,JsonHttpResponseHandler2 handler){
		RequestParams lParam = new RequestParams();
		lParam.put("func", "ForgotPassword");
		lParam.put("acc", acc);
		lmtSession.httpClient().post(mActivity, "https://store-api.example/store/api/app.php", lParam, handler);
		
	}

}
