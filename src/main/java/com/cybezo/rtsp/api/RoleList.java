/*
 * Wraps the role and user-detail calls of the app.php endpoint: a paged role list, one role's
 * detail, a full role update and a single user's detail update. Each method builds a RequestParams
 * with a func name and the token and user id from the shared LMTSession, logs the endpoint, and
 * posts through the session's HTTP client. Results arrive only later, in the given handler, and no
 * state is kept between calls.
 */
package com.cybezo.rtsp.api;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoleList {
    Activity mActivity;
    LMTSession mLMTsession;

    public RoleList(LMTSession sharedSession, Activity activity) {
        mLMTsession = sharedSession;
        mActivity = activity;
    }

    /**
     * A value of -1 for ListIdx or ListQty leaves that parameter out of the request, and a ListQty
     * of 0 is sent as 50. For example, (0, 0) sends ListIdx=0 and ListQty=50, while (-1, 20) sends
     * only ListQty=20.
     */
    public void getRoleList(int ListIdx, int ListQty, LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "RoleList");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        if (ListIdx != -1) params.put("ListIdx", ListIdx);
        if (ListQty != -1)
            params.put("ListQty", (ListQty == 0 ? 50 : ListQty));
        Logger.e("RoleList:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }

    public void getRoleDetail(int roleid, LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "RoleDetail");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("roleid", roleid);
        Logger.e("RoleDetail:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }

    /**
     * Each argument is posted as its own parameter, with no defaults or checks, so the request
     * carries exactly the values given. orgids and storeids go out as lists under their own keys.
     */
    public void setRoleModify(int roleid, String name, int status, int Org_v, int Role_v, int User_v, int Storeid_LOG_Operation_v, int Storeid_Player_v, int Storeid_Download_v,
                              int Storeid_Store_v, int Storeid_Channel_v, int Storeid_LOG_Alarm_v, String User_tag, ArrayList<String> orgids, ArrayList<String> storeids, LMTCustomJsonHttpResponseHandler2 obj) {
        RequestParams params = new RequestParams();
        params.put("func", "RoleModify");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("roleid", roleid);
        params.put("name", name);
        params.put("status", status);
        params.put("Org_v", Org_v);
        params.put("Role_v", Role_v);
        params.put("User_v", User_v);
        params.put("Storeid_LOG_Operation_v", Storeid_LOG_Operation_v);
        params.put("Storeid_Player_v", Storeid_Player_v);
        params.put("Storeid_Download_v", Storeid_Download_v);
        params.put("Storeid_Store_v", Storeid_Store_v);
        params.put("Storeid_Channel_v", Storeid_Channel_v);
        params.put("Storeid_LOG_Alarm_v", Storeid_LOG_Alarm_v);
        params.put("User_tag", User_tag);
        params.put("orgids", orgids);
        params.put("storeids", storeids);
        Logger.e("RoleModify:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }

    public void setUserDetailModify(HashMap<String, Object> data, LMTCustomJsonHttpResponseHandler2 obj) {
        // The single map is wrapped in a one-element raw list and posted under "userids", so one
        // user's changes go out per call.
        List list = new ArrayList();
        list.add(data);
        RequestParams params = new RequestParams();
        params.put("func", "UserDetailModify");
        params.put("sid", mLMTsession.getUserToken());
        params.put("Userid", mLMTsession.getUid());
        params.put("userids", list);
        Logger.e("UserDetailModify:https://portal.example/store/api/app.php");
        mLMTsession.httpClient().post(mActivity, "https://portal.example/store/api/app.php", params, obj);
    }
}
