/*
 * Pages alarm records from the server into the inherited list and adapter, and refreshes the
 * camera list as rows arrive. getList runs on a new thread and, depending on listswitch, asks
 * AlarmList for 50 rows of type 0 (alarmList) or type 1 (alarmPartList) through apiHandler. The
 * rows come back through readJSon, which appends them, updates the adapter on the UI thread and
 * may schedule a camera list reload. scroll drives each next page.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTAlarmListAdapter;
import com.cybezo.rtsp.api.AlarmList;
import com.cybezo.rtsp.api.CamListHandler;
import com.cybezo.rtsp.api.IPCamList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmListView extends KbroListView{
	IPCamList camListApi;
	CamListHandler handler2;

	public AlarmListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tmpList = new ArrayList<JSONObject>();
		alarmApi = new AlarmList((Activity) getContext(), mLMTSession);
		// The search bar is hidden, in line with setSearchText returning false.
		findViewById(R.id.relativeLayout_search).setVisibility(View.GONE);
		mLMTListAdapter = new LMTAlarmListAdapter(getContext(), list , ((FragmentActivity)getContext()).getSupportFragmentManager());
		mListView.setAdapter(mLMTListAdapter);
		camListApi = new IPCamList(mLMTSession, (Activity) getContext());
		handler2 = new CamListHandler("AlarmList", getContext(), mLMTSession);
	}

	@Override
	public boolean setSearchText() {
		return false;
	}

	@Override
	public void getList(final int page) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Locking on the view makes the canLoad test and its clearing one step, so two
				// threads started by quick scrolls cannot both send a request.
				synchronized (AlarmListView.this) {
				switch(listswitch){
					case R.id.alarmList:
			    		if(canLoad && canLoad2){
			    			canLoad = false;
			    			alarmApi.getAlarmList(page, 50, 0, startTime, endTime, apiHandler);
			    		}else{
							// When no load can start, the spinner is turned off through post,
							// because the layout must be changed on the UI thread.
							mSwipeRefreshLayout.post(new Runnable() {
								@Override
								public void run() {
									mSwipeRefreshLayout.setRefreshing(false);
								}
							});
						}
			    		break;
					case R.id.alarmPartList:
			    		if(canLoad && canLoad2){
			    			canLoad = false;
			    			alarmApi.getAlarmList(page, 50, 1, startTime, endTime, apiHandler);
			    		}else{
							mSwipeRefreshLayout.post(new Runnable() {
								@Override
								public void run() {
									mSwipeRefreshLayout.setRefreshing(false);
								}
							});
						}
			    		break;
	    		}
				}
			}
		}  ).start();
	}

	@Override
	public void readJSon(int page, JSONArray array) throws JSONException {
		Log.d("HsuLmtAlarm", "Alarm Array size : "+array.length()+" | init : "+(mLMTListAdapter==null));
		for(int i=0 ; i<array.length() ; i++) {
			JSONObject json = array.getJSONObject(i);
			tmpList.add(json);
		}
		// Rows are staged in tmpList and appended in one addAll; tmpList is then emptied for the
		// next page.
		list.addAll(tmpList);
		tmpList.clear();
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An adapter is made here only if none exists; otherwise the existing one is told
				// that the data changed.
				if (mLMTListAdapter == null) {
					mLMTListAdapter = new LMTAlarmListAdapter(getContext(), AlarmListView.this.list, ((FragmentActivity) getContext()).getSupportFragmentManager());
					mListView.setAdapter(mLMTListAdapter);
				} else
					mLMTListAdapter.notifyDataSetChanged();
			}
		});

		// reload the camera list at most once every 15 seconds
		if(CamListHandler.CamlistReloadThread == -1 ||  System.currentTimeMillis()-CamListHandler.CamlistReloadThread > 15*1000) {
			// The timestamp is set before the thread starts. With a reload at 0 s, a page arriving
			// at 10 s skips the reload and one arriving at 16 s starts another; -1 means no reload
			// has happened yet.
			CamListHandler.CamlistReloadThread = System.currentTimeMillis();


			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Looper.prepare is called without loop, so the thread ends once getIPCAMList
					// returns after the one-second sleep.
					Looper.prepare();
					camListApi.getIPCAMList(mLMTSession.getStoreIDNow(), handler2);
				}
			}).start();
		}
	}

	@Override
	public void scroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("HsuScroll", "Alarm onScroll "+firstVisibleItem+" "+visibleItemCount+" "+totalItemCount);
		// The next page starts at the number of rows already held, or 0 when list is null, and is
		// asked for through getList's canLoad check, so a page in flight is not asked for again.
		getList(list!=null?list.size():0);
	}
}
