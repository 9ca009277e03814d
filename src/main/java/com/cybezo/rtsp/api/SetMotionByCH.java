/*
 * Posts a setMotionByCH request that sets val for one camera id, along with the session token and
 * user id. The request is scoped to the store the session currently has selected through
 * getStoreIDNow. Unlike the other calls, it takes a plain JsonHttpResponseHandler and logs
 * nothing.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class SetMotionByCH {
    Activity mActivity;
    LMTSession mLMTsession;

    public SetMotionByCH(LMTSession sharedSession, Activity activity) {
        mLMTsession = sharedSession;
        mActivity = activity;
    }

    public void set(String ipcamid, String val, JsonHttpResponseHandler obj) {
        RequestParams params = new RequestParams();
        params.put("func", "setMotionByCH");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("storeid", mLMTsession.getStoreIDNow());
        params.put("ipcamid", ipcamid);
        params.put("val", val);
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }
}
