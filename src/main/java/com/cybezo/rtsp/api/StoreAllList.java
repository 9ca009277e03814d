/*
 * Loads the store list page by page into a KbroList, using the list's size as the next offset;
 * with a size of 100, a call asks for entries 100 to 149. A call is refused when noNeedToLoad is
 * set, when the token is missing, or while a request is still running. The boolean result says
 * whether a request was sent.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;
import android.util.Log;

import com.cybezo.rtsp.listener.KbroList;
import com.loopj.android.http.JsonHttpResponseHandler2;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class StoreAllList {
    public boolean noNeedToLoad = false;
    public int jsaonstart = 0;
    public final int jsaonend = 50;
    public static boolean IsLoadingApi = false;
    Activity mActivity;
    LMTSession mLMTsession;
    RequestHandle handle;

    KbroList list;

    public KbroList getList() {
        return list;
    }

    public StoreAllList(LMTSession sharedSession, Activity activity, KbroList list) {
        mLMTsession = sharedSession;
        mActivity = activity;
        this.list = list;
    }

    public boolean getStoresList(int favor, JsonHttpResponseHandler2 obj) {
        if (noNeedToLoad) return false;
        if (mLMTsession.getUserToken() == null || mLMTsession.getUserToken().isEmpty()) {
            return false;
        }
        RequestParams params = new RequestParams();
        params.put("func", "StoreList");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("favor", favor);
        params.put("ListIdx", list.size());
        params.put("ListQty", 50);
        Log.d("HsuStoreAPI", "StoreList : favor=" + favor + " ListIdx=" + list.size());
        // The call is skipped only while IsLoadingApi is set and the stored handle is unfinished;
        // once the handle finishes, a new call proceeds even if the static flag is still true.
        if (IsLoadingApi && handle != null && ! handle.isFinished()){
            Log.d("HsuStoreApi", "stop 1");
            return false;
        }
        IsLoadingApi = true;
        handle = mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
        return true;
    }
}
