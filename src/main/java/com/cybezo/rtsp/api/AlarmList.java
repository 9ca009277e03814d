/*
 * Sends alarm and fault list requests and mark-all-read requests to the store API through the
 * shared static HTTP client. All four request methods share one RequestHandle, alarmListHr; while
 * it is set, any new call returns at once without sending anything or notifying its handler. After
 * posting, each method starts a thread that polls the handle every 10 ms until it is finished or
 * cancelled, then clears it to allow the next call. The read-all variants also zero the session's
 * unread count and refresh the home badge on the UI thread once their request ends.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;
import android.util.Log;

import com.cybezo.rtsp.LMTHomeActivity;
import com.loopj.android.http.JsonHttpResponseHandler2;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

public class AlarmList {

	Activity mActivity;
	LMTSession lmtSession;
	public AlarmList(Activity mActivity,LMTSession lmtSession) {
		this.mActivity = mActivity;
		this.lmtSession = lmtSession;
	}
	
	/**
	 * Handle of the one request in flight for this instance; null means a new request may be sent.
	 */
	RequestHandle alarmListHr;

	/**
	 * Requires a non-empty user token, otherwise nothing is sent. The store is the session's
	 * current one, and ListQty 0 means 50 rows.
	 */
	public void getAlarmList(int ListIdx, int ListQty, int human, String starttime, String endtime, JsonHttpResponseHandler2 handler) {

		if (alarmListHr != null) {
			return;
		}

		if (lmtSession.getUserToken() == null || lmtSession.getUserToken().isEmpty()) {
			return;
		}

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "AlarmList");
		requestParams.put("sid", lmtSession.getUserToken());
		requestParams.put("Userid", lmtSession.getUid());
		requestParams.put("storeid", lmtSession.getStoreIDNow());
		requestParams.put("starttime", starttime);
		requestParams.put("endtime", endtime);
		requestParams.put("human", human);
		requestParams.put("ListIdx", ListIdx);
		requestParams.put("ListQty", ListQty == 0 ? 50 : ListQty);
		// The 30-second timeout is set on the shared static client, so it also applies to later
		// requests through that client.
		LMTSession.mAsyncHttpClient.setTimeout(30000);
		alarmListHr = LMTSession.mAsyncHttpClient.post(mActivity, "https://store-api.example/store/api/app.php", requestParams, handler);
		// Wait for the request to end, then allow the next one
		new Thread(new Runnable() {

			public void run() {
				while (!(alarmListHr.isFinished() || alarmListHr.isCancelled()))
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				Log.d("DbgAlarmApi", "Api finished");
				alarmListHr = null;
			}
		}).start();
	}

	/**
	 * Posted through runOnUiThread by the read-all threads, because the badge is a view and must
	 * be updated on the UI thread.
	 */
	Runnable updaeBadge = new Runnable() {

		@Override
		public void run() {
			LMTHomeActivity.getInstance().updateAlarmBadge();
		}
	};
	/**
	 * Paging arguments of the latest sent getFaultList call; they are recorded only after both
	 * guards pass.
	 */
	int lastIndex;
	int lastQty;
	String lastStartTime;
	String lastEndTime;

	/**
	 * Same guards and paging as getAlarmList, without the human flag or the timeout change; source
	 * only labels the log line.
	 */
	public void getFaultList(int ListIdx, int ListQty, String starttime, String endtime, JsonHttpResponseHandler2 handler, String source) {

		if (alarmListHr != null) {
			return;
		}

		if (lmtSession.getUserToken() == null || lmtSession.getUserToken().isEmpty()) {
			return;
		}

		lastIndex = ListIdx;
		lastQty = ListQty;
		lastStartTime = starttime;
		lastEndTime = endtime;

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "FaultList");
		requestParams.put("sid", lmtSession.getUserToken());
		requestParams.put("Userid", lmtSession.getUid());
		requestParams.put("storeid", lmtSession.getStoreIDNow());
		requestParams.put("starttime", starttime);
		requestParams.put("endtime", endtime);
		requestParams.put("ListIdx", ListIdx);
		requestParams.put("ListQty", ListQty == 0 ? 50 : ListQty);
		Logger.e("getFaultList["+source+"]");
		alarmListHr = LMTSession.mAsyncHttpClient.post(mActivity, "https://store-api.example/store/api/app.php", requestParams, handler);

		new Thread(new Runnable() {

			public void run() {
				while (!(alarmListHr.isFinished() || alarmListHr.isCancelled()))
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				Log.d("DbgFaultApi", "Api finished");
				alarmListHr = null;
			}
		}).start();
	}

	/**
	 * Unlike the list requests, this one does not check the user token before sending.
	 */
	public void ReadAllFault(JsonHttpResponseHandler2 handler,String source) {

		if (alarmListHr != null) {
			return;
		}

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "FaultList_ReadAll");
		requestParams.put("sid", lmtSession.getUserToken());
		requestParams.put("Userid", lmtSession.getUid());
		requestParams.put("storeid", lmtSession.getStoreIDNow());
		Logger.e("ReadAllFault["+source+"]");
	  
		alarmListHr = LMTSession.mAsyncHttpClient.post(mActivity, "https://store-api.example/store/api/app.php", requestParams,handler);

		new Thread(new Runnable() {

			public void run() {
				while (!(alarmListHr.isFinished() || alarmListHr.isCancelled()))
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				// The unread fault count is zeroed once the handle ends, whether it finished or
				// was cancelled, and before alarmListHr is cleared.
				LMTSession.sharedSession(mActivity).setNotReadFault(0);
				mActivity.runOnUiThread(updaeBadge);
				Log.d("DbgFaultApi", "Api finished");
				alarmListHr = null;
			}
		}).start();
	}


	/**
	 * Mirrors ReadAllFault for alarms, zeroing the unread alarm count instead.
	 */
	public void ReadAllAlarm(JsonHttpResponseHandler2 handler, String source) {

		if (alarmListHr != null) {
			return;
		}

		RequestParams requestParams = new RequestParams();

		requestParams.put("func", "AlarmList_ReadAll");
		requestParams.put("sid", lmtSession.getUserToken());
		requestParams.put("Userid", lmtSession.getUid());
		requestParams.put("storeid", lmtSession.getStoreIDNow());
		Logger.e("ReadAllAlarm["+source+"]");
		
		alarmListHr = LMTSession.mAsyncHttpClient.post(mActivity, "https://store-api.example/store/api/app.php", requestParams, handler
				);

		new Thread(new Runnable() {

			public void run() {
				while (!(alarmListHr.isFinished() || alarmListHr.isCancelled()))
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				LMTSession.sharedSession(mActivity).setNotReadAlarm(0);
				mActivity.runOnUiThread(updaeBadge);
				Log.d("DbgFaultApi", "Api finished");
				alarmListHr = null;
			}
		}).start();
	}
}
