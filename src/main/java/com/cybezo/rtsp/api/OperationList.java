/*
 * Requests one page of the operation list from the store API. getOperaionList refuses to send when
 * noNeedToLoad is set, when the session has no user token, or when the shared IsLoadingApi flag is
 * set and this instance's last request has not finished; otherwise it posts and returns true, with
 * results going to the caller's handler.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;
import android.util.Log;

import com.cybezo.rtsp.listener.KbroList;
import com.loopj.android.http.JsonHttpResponseHandler2;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class OperationList {
	LMTSession mLMTsession;
	RequestHandle handle;
	KbroList list;
	Activity mActivity;
	public final int jsaonend = 50;
	public int jsaonstart = 0;
	public boolean noNeedToLoad = false;
	/**
	 * Static, so it is shared across all instances; getOperaionList sets it before each post.
	 */
	public static boolean IsLoadingApi = false;

	public OperationList(Activity activity, LMTSession session, KbroList li) {
		mLMTsession = session;
		mActivity = activity;
		list = li;
	}

	public KbroList getList() {
		return list;
	}

	public boolean getOperaionList(int startLocal, int endLocal, int limit,
			String sysid, String username,
			JsonHttpResponseHandler2 handler) {
		if (noNeedToLoad) {
			return false;
		}
		if (mLMTsession.getUserToken() == null
				|| mLMTsession.getUserToken().isEmpty()) {

			return false;
		}

		RequestParams lParam = new RequestParams();
		lParam.put("func", "OperationList");
		lParam.put("sid", mLMTsession.getUserToken());
		lParam.put("Userid", mLMTsession.getUid());

		// sysid goes out as starttime and username as endtime; an endLocal of 0 is replaced by
		// jsaonend.
		lParam.put("starttime", sysid);
		lParam.put("endtime", username);
		lParam.put("ListIdx", startLocal);
		lParam.put("ListQty", endLocal == 0 ? jsaonend : endLocal);
		//可選擇帶出的資料行數，若沒有給，預設為50
		
		// the session id is part of the parameters, so only the paging values are logged
		Log.d("TagStoreAPI", "OperationList : ListIdx=" + startLocal + " starttime=" + sysid + " endtime=" + username);
		
		// The log above is written even when this check then refuses the request.
		if (IsLoadingApi) {
			if (handle != null && !handle.isFinished()) {
				Log.d("TagStoreApi", "stop 1");

				return false;
			}
		}
		OperationList.IsLoadingApi = true;
		handle = mLMTsession.httpClient().post(mActivity,
				"https://store-api.example/store/api/app.php", lParam, handler);
		return true;
	}


}
