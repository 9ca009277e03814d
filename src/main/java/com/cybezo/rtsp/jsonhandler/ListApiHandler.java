/*
 * Handles list API replies for a KbroListView, sending the "List" array of a reply whose result is
 * 1 to the view's readJSon according to which list the view shows (listswitch). Store, favourite
 * and history lists are parsed on a new background thread from index 0. Alarm lists are parsed on
 * the calling thread and appended after the current rows, and then the canLoad and canLoad2 paging
 * flags are adjusted. Each method has two overloads, one per Header type the base handler can
 * deliver, and the two do the same work. Error replies stop the spinner, may clear the store
 * loading flag, and for alarm lists reopen paging and press the fault button.
 */
package com.cybezo.rtsp.jsonhandler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.StoreAllList;
import com.cybezo.rtsp.view.KbroListView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListApiHandler extends LMTCustomJsonHttpResponseHandler2 {
	KbroListView listView;
	Context context;
	public ListApiHandler(Context context, KbroListView listView) {
		super(context);
		this.context=context;
		this.listView=listView;
	}
	
	/**
	 * Passes the response array to the list view, on a new thread except for alarm lists. Alarm
	 * lists pass the current list size as the index; the other lists pass 0.
	 */
	class JsonRead implements Runnable{

		int index;
		JSONArray response;
		JsonRead(int index,JSONArray response){
			this.index=index;
			this.response=response;
		}
		@Override
		public void run() {
			try {
				listView.readJSon(index,response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	@Override
	public void success(int iHttpResponseCode, org.apache.http.Header[] headers, JSONObject jsonobject) throws Exception {
		Log.d("HsuStoreListApi", "getStoresList:success");
		// The spinner stops before result is checked, so a reply whose result is not 1 also ends
		// the refresh but adds no rows.
		listView.mSwipeRefreshLayout.setRefreshing(false);
		if(jsonobject.getInt("result")==1){
			if(listView.listswitch==R.id.storeList||listView.listswitch==R.id.favList){ //店點
				Log.d("HsuStoreListApi", "response:" + jsonobject.toString());
				Thread thread=new Thread(new JsonRead(0,jsonobject.getJSONArray("List")));
				thread.start();
			}else if(listView.listswitch==R.id.historyList){ //歷史紀錄
				Log.d("HsuStoreListApi", "response:" + jsonobject.toString());
				Thread thread=new Thread(new JsonRead(0,jsonobject.getJSONArray("List")));
				thread.start();
			}else{	//告警
				Log.d("HsuAlarmListApi", "response:" + jsonobject.toString());
				// The rows are added here, before canLoad reopens, so the next page starts after them.
				new JsonRead(listView.list.size(),jsonobject.getJSONArray("List")).run();
				// Only a full page of 50 (or a single row) sets canLoad again; getList cleared it.
				if(jsonobject.getJSONArray("List").length()==50||jsonobject.getJSONArray("List").length()==1)	//資料不足50表示已沒資料可載入
					listView.canLoad=true;
				// Example: a page of 30 rows leaves both flags as they were, a page of 50 sets
				// canLoad, and a page of 0 clears canLoad2 while leaving canLoad unchanged.
				if(jsonobject.getJSONArray("List").length()==0)	//資料為0表示無資料，需補登告警檢查
					listView.canLoad2=false;
			}		
		}
	}
	/**
	 * Same branching as the overload above, for the cz.msebera Header type.
	 */
	@Override
	public void success(int iHttpResponseCode, Header[] headers, JSONObject jsonobject) throws Exception {
		Log.d("HsuStoreListApi", "getStoresList:success");
		listView.mSwipeRefreshLayout.setRefreshing(false);
		if(jsonobject.getInt("result")==1){
			if(listView.listswitch==R.id.storeList||listView.listswitch==R.id.favList){ //店點
				Log.d("HsuStoreListApi", "response:" + jsonobject.toString());
				Thread thread=new Thread(new JsonRead(0,jsonobject.getJSONArray("List")));
				thread.start();
			}else if(listView.listswitch==R.id.historyList){ //歷史紀錄
				Log.d("HsuStoreListApi", "response:" + jsonobject.toString());
				Thread thread=new Thread(new JsonRead(0,jsonobject.getJSONArray("List")));
				thread.start();
			}else{	//告警
				Log.d("HsuAlarmListApi", "response:" + jsonobject.toString());
				new JsonRead(listView.list.size(),jsonobject.getJSONArray("List")).run();
				if(jsonobject.getJSONArray("List").length()==50||jsonobject.getJSONArray("List").length()==1)	//資料不足50表示已沒資料可載入
					listView.canLoad=true;
				if(jsonobject.getJSONArray("List").length()==0)	//資料為0表示無資料，需補登告警檢查
					listView.canLoad2=false;
			}		
		}
	}  
	@Override
	public void successError(int iHttpResponseCode, org.apache.http.Header[] headers, JSONObject jsonobject) {
		
		listView.mSwipeRefreshLayout.setRefreshing(false);
		
		// StoreAllList.IsLoadingApi is a static flag shared across instances, and it is reset here
		// only when the view holds a storeApi.
		if(listView.storeApi!=null)
			StoreAllList.IsLoadingApi=false;
		
		// Both paging flags are reopened so a later scroll can request again; context must be an
		// Activity or the cast throws.
		if(listView.listswitch==R.id.alarmList||listView.listswitch==R.id.alarmPartList){	//告警
			listView.canLoad=true;
			listView.canLoad2=true;
			((Activity)context).findViewById(R.id.button_fault).callOnClick();
		}
		
	}
	
	@Override
	public void successError(int iHttpResponseCode, Header[] headers, JSONObject jsonobject) {
		
		listView.mSwipeRefreshLayout.setRefreshing(false);
		
		if(listView.storeApi!=null)
			StoreAllList.IsLoadingApi=false;
		
		if(listView.listswitch==R.id.alarmList||listView.listswitch==R.id.alarmPartList){	//告警
			listView.canLoad=true;
			listView.canLoad2=true;
			((Activity)context).findViewById(R.id.button_fault).callOnClick();
		}
		
	}
	
}
