/*
 * Sends organisation requests as form POSTs to the app.php endpoint: one lists organisations, the
 * other updates them under orgid1. Each request carries a func name plus the token and user id,
 * read from the shared LMTSession at call time. The call returns at once, and the reply arrives
 * later in the caller's handler.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

public class Org {
    Activity mActivity;
    LMTSession mLMTsession;

    public Org(LMTSession sharedSession, Activity activity) {
        mLMTsession = sharedSession;
        mActivity = activity;
    }

    public void getORGList(LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "ORGList");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        Logger.e("ORGList:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }

    public void setORGUpdate(int orgid1, List<HashMap<String, Object>> orgids, LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "ORGUpdate");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("orgid1", orgid1);
        // An empty list is replaced by the literal string "[]", so the server gets an explicit
        // empty array value instead of whatever an empty List would encode to.
        params.put("orgids", orgids.size() == 0 ? "[]" : orgids);
        Logger.e("ORGUpdate:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }
}
