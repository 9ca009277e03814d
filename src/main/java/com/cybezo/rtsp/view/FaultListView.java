/*
 * List view for fault records that pages through the fault list API 50 records at a time over the
 * range held in startTime and endTime, appending each page to the shared list on the UI thread.
 * getList sends the request from a new thread, guarded by the canLoad flags. readJSon receives a
 * parsed page and updates the adapter. At most once per 15 seconds, counted through a static
 * timestamp shared by all instances, it also starts a reload of the camera list for the current
 * store.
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

public class FaultListView extends KbroListView{

    IPCamList camListApi;
    CamListHandler handler2;
  /**
   * The casts require a context that is both an Activity and a FragmentActivity; the search row is
   * hidden and the adapter is set up here, so the list exists before the first page arrives.
   */
  public FaultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tmpList = new ArrayList<>();

        alarmApi = new AlarmList((Activity) getContext(),mLMTSession);
        View searchView = findViewById(R.id.relativeLayout_search);
        searchView.setVisibility(View.GONE);
        mLMTListAdapter = new LMTAlarmListAdapter(getContext(), list, ((FragmentActivity) getContext()).getSupportFragmentManager());
        mListView.setAdapter(mLMTListAdapter);
      camListApi = new IPCamList(mLMTSession, (Activity) getContext());
      handler2 = new CamListHandler("AlarmList",getContext(),mLMTSession);
    }

    @Override
    public void getList(final int index) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // Only fetches while this view's listswitch equals the fault list id;
                        // otherwise the thread ends without a request.
                        if(listswitch == R.id.faultList) {
                            Log.d("DevListView", "call API faultList");
                            // Locks the view so two threads cannot both see canLoad as true;
                            // clearing it before the request makes later calls stop the refresh
                            // spinner instead of asking again.
                            synchronized (FaultListView.this) {
                            if (canLoad && canLoad2) {

                                canLoad = false;
                                // index is the offset of the page, taken from the item count in
                                // scroll, and 50 is the page size.
                                alarmApi.getFaultList(index, 50, startTime, endTime, apiHandler, "api");
                            }else{
                                // The spinner is stopped through post so the change runs on the UI
                                // thread, not this worker thread.
                                mSwipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                            }
                        }
                    }
                }).start();
    }

    @Override
    public void readJSon(int index,JSONArray array) throws JSONException {

        Log.d("DevLmtAlarm", "Alarm Array size : " + array.length() + " | init : " + (mLMTListAdapter == null));
        // The records are gathered into page, which the UI runnable below adds to list.
        final ArrayList<JSONObject> page = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObj = (JSONObject) array.getJSONObject(i);
            tmpList.add(jsonObj);
            page.add(jsonObj);
        }
        // Records are appended on the UI thread, where the adapter is also created or notified.
        tmpList.clear();

        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                list.addAll(page);
                if(mLMTListAdapter == null){
                    mLMTListAdapter = new LMTAlarmListAdapter(getContext(), list, ((FragmentActivity) getContext()).getSupportFragmentManager());
                    mListView.setAdapter(mLMTListAdapter);

                }else{
                    mLMTListAdapter.notifyDataSetChanged();
                }

            }
        });

      // 距上次重新載入攝影機清單超過 15 秒才再載入
      if(CamListHandler.CamlistReloadThread == -1||System.currentTimeMillis() -  CamListHandler.CamlistReloadThread > 15000) {
          // The timestamp is set before the thread starts, so calls within the next 15 seconds
          // skip the reload even while this one is still waiting.
          CamListHandler.CamlistReloadThread = System.currentTimeMillis();
          new Thread(new Runnable() {
              @Override
              public void run() {
                  try {
                      // Waits one second before asking for the camera list; an interrupt only
                      // prints the trace and the request still goes out.
                      Thread.sleep(1000);
                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }
                  // Gives this new thread a Looper before the request, for code called here that
                  // needs one on its own thread.
                  Looper.prepare();
                  camListApi.getIPCAMList(mLMTSession.getStoreIDNow(), handler2);
              }
          }).start();
      }
    }
    @Override
    public boolean setSearchText() {
        return false;
    }

    @Override
    public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                       int totalItemCount){
        // The next page starts at the current item count, or 0 when the list is null, and is
        // asked for through getList's canLoad check, so a page in flight is not asked for again.
        getList(list !=null? list.size():0);
    }
}
