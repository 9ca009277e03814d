/*
 * Opens a store when a row of the store list is tapped or when a view bound to a fixed store is
 * clicked. The chosen store is first checked for an error message, and then its camera list is
 * requested through IPCamList. On a result of 1 the session switches to that store, the camera
 * list is saved in the application, subclasses are told through apiFinish, and IPCamList.ReadAlarm
 * reads the same reply. The spinner of the optional KbroListView is shown for the request and
 * hidden when a reply arrives.
 */
package com.cybezo.rtsp.listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.kt.view.ScheduleClick;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.adapter.LMTStoresAllListAdapter;
import com.cybezo.rtsp.api.IPCamList;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.view.KbroListView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoreListClick implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	
	KbroListView kbroListview;
	LMTSession mLMTSession;
	Activity act;
	JSONObject store;
	public StoreListClick(Activity act,LMTSession mLMTSession,KbroListView kbroListview) {
		this.act=act;
		this.mLMTSession=mLMTSession;
		this.kbroListview=kbroListview;
	}
	
	/**
	 * The form for onClick: the store is fixed here. With the other constructor, store stays null
	 * until onItemClick sets it, and readStore then only prints the resulting exception.
	 */
	public StoreListClick(Activity act,LMTSession mLMTSession,KbroListView kbroListview,JSONObject store) {
		this.act=act;
		this.mLMTSession=mLMTSession;
		this.kbroListview=kbroListview;
		this.store=store;
	}
	
	@Override
	public void onClick(View v) {
		Log.d("HsuStoreClick", "click");
		readStore(store);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		Log.d("HsuChangeStore", " click position：" + position);
		 // The adapter must be an LMTStoresAllListAdapter; the tapped store is also kept in the
		 // field, so a later onClick reopens it.
		 store = ((LMTStoresAllListAdapter) parent.getAdapter()).getStore().get(position);
		 readStore(store);
	}
	
	void readStore(JSONObject store){
		try {
			// A non-empty errmsg is shown and no request is sent (a sign-in store row has none).
			if (store.optString("errmsg").length() > 0) {
				mLMTSession.showDialogNoticeNoAction(store.getString("errmsg"));
			} else {
				Log.d("HsuStoreList", "storeid：" + store.getString("storeid"));
				Log.d("HsuStoreList", "storename：" + store.getString("storename"));
				if(kbroListview!=null)
					kbroListview.mSwipeRefreshLayout.setRefreshing(true);
				LMTCustomJsonHttpResponseHandler2 mLMTCustomJsonHttpResponseHandler = new LMTCustomJsonHttpResponseHandler2(
						act) {

					// Called by both success overloads. Here store is the captured parameter, not
					// the field, so the session gets the store that was tapped even if another tap
					// changes the field before the reply. A result other than 1 only hides the
					// spinner.
					void handle(JSONObject jsonobject) throws JSONException{
						if(kbroListview!=null)
							kbroListview.mSwipeRefreshLayout.setRefreshing(false);
						if (jsonobject.getInt("result") == 1) {
							mLMTSession.setStoreIDNow(store.getString("storeid"));
							mLMTSession.setStoreNameNow(store.getString("storename"));
							mLMTSession.setRecordDay(0);
							mLMTSession.mServiceTel=store.getString("servicetel");
							// The alarm flag of the reply decides whether ScheduleClick allows
							// setting schedules for all at once.
							if(jsonobject.getInt("alarm")==1)
								ScheduleClick.allowSetAll=true;
							else
								ScheduleClick.allowSetAll=false;
							((LMTApplication) LMTApplication.getAppContext()).setCamList(jsonobject);
							((LMTApplication)act.getApplication()).examTime(System.currentTimeMillis());
							// apiFinish runs after the camera list and exam time are stored but
							// before IPCamList.ReadAlarm is called.
							apiFinish();
							IPCamList.ReadAlarm(mLMTSession, jsonobject);
						}
					}

					// An error reply only hides the spinner, so the session stays on the store it
					// had before.
					@Override
					public void successError(
							int iHttpResponseCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject jsonobject) throws Exception {
						if(kbroListview!=null)
							kbroListview.mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void success(int iHttpResponseCode,Header[] headers,JSONObject jsonobject) throws Exception {
						handle(jsonobject);
					}

					@Override
					public void success(int iHttpResponseCode,org.apache.http.Header[] headers,JSONObject jsonobject) throws Exception {
						handle(jsonobject);
					}
				};
				IPCamList mIPCamList = new IPCamList(mLMTSession, act);
				mIPCamList.getIPCAMList(store.getString("storeid"),mLMTCustomJsonHttpResponseHandler);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract void apiFinish();
	
}
