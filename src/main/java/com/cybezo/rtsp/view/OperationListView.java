package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTHistoryListAdapter;
import com.cybezo.rtsp.api.OperationList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List view for operation history. The search bar is hidden, and rows are requested from the
 * history API 50 at a time.
 */
public class OperationListView extends KbroListView {
    public OperationListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tmpList = new ArrayList<JSONObject>();

        // historyApi is given the same list object that the adapter below is given.
        historyApi = new OperationList((Activity) getContext(), mLMTSession, list);

        findViewById(R.id.relativeLayout_search).setVisibility(View.GONE);
        mLMTListAdapter = new LMTHistoryListAdapter(getContext(), list, ((FragmentActivity) getContext()).getSupportFragmentManager());
        mListView.setAdapter(mLMTListAdapter);
    }

    /**
     * The request runs on a new thread and only when listswitch is historyList. canLoad is cleared
     * before the call so a second call cannot start another request. When either flag is false,
     * the refresh spinner is stopped instead.
     */
    public void getList(final int index) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listswitch == R.id.historyList) {
                    boolean load;
                    synchronized (OperationListView.this) {
                        load = canLoad && canLoad2;
                        if (load) {
                            canLoad = false;
                        }
                    }
                    if (load) {
                        historyApi.getOperaionList(index, 50, 0, startTime, endTime, apiHandler);
                    } else {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Collects every object in the array through tmpList; on the UI thread it appends them to list,
     * sets canLoad and refreshes.
     * The adapter is created there if none exists yet. An empty array adds nothing but still
     * triggers the refresh. Only a full page of 50 lets getList ask for the next one.
     */
    public void readJSon(int index, JSONArray array) throws JSONException {
        Log.d("HsuHistory", "History Array size : " + array.length() + " | init : " + (mLMTListAdapter == null));

        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            tmpList.add(jo);
        }

        final ArrayList<JSONObject> page = new ArrayList<JSONObject>(tmpList);
        tmpList.clear();
        final boolean full = array.length() == 50;

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.addAll(page);
                canLoad = full;
                if (mLMTListAdapter == null) {

                    mLMTListAdapter = new LMTHistoryListAdapter(getContext(), list, ((FragmentActivity) getContext()).getSupportFragmentManager());
                    mListView.setAdapter(mLMTListAdapter);
                } else {
                    mLMTListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("HsuScroll", "Alarm onScroll " +
                        firstVisibleItem + " " + visibleItemCount + " " + totalItemCount
        );

        // The next page starts at the current row count. For example, with 100 rows loaded it asks
        // for 50 rows from offset 100; getList sends it only while the last page came full.
        if (listswitch == R.id.historyList) {
            int position = 0;
            if (list != null) {
                position = list.size();
            }
            getList(position);
        } else if (listswitch == R.id.alarmPartList) {
            int position = 0;
            if (list != null) {
                position = list.size();
            }
            if (alarmApi != null)
                alarmApi.getAlarmList(position, 50, 1, startTime, endTime, apiHandler);
        }
    }

    @Override
    public boolean setSearchText() {
        return false;
    }
}
