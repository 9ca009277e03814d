/*
 * Requests a page of user details for the store the session currently has selected. A ListIdx or
 * ListQty of -1 is left out of the request and a ListQty of 0 is sent as 50, so (0, 0) asks for 50
 * users starting at index 0.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

public class UserDetailList {
    Activity mActivity;
    LMTSession mLMTsession;

    public UserDetailList(LMTSession sharedSession, Activity activity) {
        mLMTsession = sharedSession;
        mActivity = activity;
    }

    public void getUserDetailList(int ListIdx, int ListQty, LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "UserDetailList");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("storeid", mLMTsession.getStoreIDNow());
        if (ListIdx != -1) params.put("ListIdx", ListIdx);
        if (ListQty != -1)
            params.put("ListQty", (ListQty == 0 ? 50 : ListQty));
        Logger.e("UserDetailList:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }
}
