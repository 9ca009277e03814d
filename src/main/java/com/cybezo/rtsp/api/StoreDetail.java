/*
 * Wraps the store-detail calls of the app.php endpoint: a paged list of store details, an update
 * to one store's details, and sending a contact list for the current store. Each call posts form
 * parameters with a func name and the session's token and user id through the session's HTTP
 * client. It returns before the reply reaches the handler.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreDetail {
    Activity mActivity;
    LMTSession mLMTsession;

    public StoreDetail(LMTSession sharedSession, Activity activity) {
        mLMTsession = sharedSession;
        mActivity = activity;
    }

    public void getStoreDetailList(int ListIdx, int ListQty, LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "StoreDetailList");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        // As in the other paged lists, -1 omits a parameter and a ListQty of 0 becomes 50, so (20,
        // 0) requests 50 details starting at index 20.
        if (ListIdx != -1) params.put("ListIdx", ListIdx);
        if (ListQty != -1)
            params.put("ListQty", (ListQty == 0 ? 50 : ListQty));
        Logger.e("StoreDetailList:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }

    public void setStoreDetailModify(HashMap<String, Object> data, LMTCustomJsonHttpResponseHandler2 obj) {
        // The map is posted as a one-element list under "storeids", so one store is changed per
        // call.
        List list = new ArrayList();
        list.add(data);
        RequestParams params = new RequestParams();
        params.put("func", "StoreDetailModify");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("storeids", list);
        Logger.e("StoreDetailModify:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }

    public void setStoreContact(ArrayList<String> contacts, LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "StoreContact");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        // The target store comes from the session rather than from a parameter, so getStoreIDNow
        // must already point at the intended store.
        params.put("storeid", mLMTsession.getStoreIDNow());
        params.put("contacts", contacts);
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }
}
