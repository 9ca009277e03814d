/*
 * A list view of stores, showing either all stores or favourites depending on listswitch, backed
 * by StoreAllList. The constructor picks the adapter and wires the search box to the adapter's
 * filter and the clean button to clear it. getList and scroll both ask storeApi for the next store
 * page, with type 0 for all stores and 1 for favourites. readJSon receives each page and tags
 * every row with an upper-cased name. It then appends the rows on the UI thread, advances
 * storeApi.jsaonstart, and clears IsLoadingApi one second later.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTStoresAllListAdapter;
import com.cybezo.rtsp.adapter.LMTStoresFavoriteListAdapter;
import com.cybezo.rtsp.api.StoreAllList;
import com.cybezo.rtsp.listener.KbroList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StoreAllListView extends KbroListView {

    public StoreAllListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        storeApi = new StoreAllList(mLMTSession, (Activity) context, list);
        // Any other listswitch leaves no adapter, and the search watcher then skips filtering.
        if (listswitch == R.id.storeList) {
            mLMTListAdapter = new LMTStoresAllListAdapter("所有店點", context, storeApi.getList(), this);
            mListView.setTextFilterEnabled(true);
            mListView.setAdapter(mLMTListAdapter);
        } else if (listswitch == R.id.favList) {
            mLMTListAdapter = new LMTStoresFavoriteListAdapter("最愛店點", context, storeApi.getList(), this);
            mListView.setTextFilterEnabled(true);
            mListView.setAdapter(mLMTListAdapter);
        }

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is upper-cased, which is the same form readJSon writes into
                // storename2.
                if (mLMTListAdapter != null)
                    mLMTListAdapter.getFilter().filter(s.toString().toUpperCase());
            }
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int before) {}
        });

        mButtonClean.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text already fires onTextChanged; the explicit filter("") and
                // clearFocus then reset the list and drop focus from the box.
                mEditTextSearch.setText("");
                mLMTListAdapter.getFilter().filter("");
                mEditTextSearch.clearFocus();
            }
        });
    }

    /**
     * Runs the request on a worker thread. When getStoresList returns false, the pull-to-refresh
     * spinner is stopped on the UI thread. The index argument is not passed on; getStoresList
     * takes only the list type.
     */
    public void getList(final int index) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                switch (listswitch) {
                    case R.id.storeList:
                        Log.d("HsuListView", "call API storeList");
                        if (!storeApi.getStoresList(0, apiHandler)) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                        break;
                    case R.id.favList:
                        Log.d("HsuListView", "call API favoriteList");
                        if (!storeApi.getStoresList(1, apiHandler)) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                        break;

                }
            }
        }).start();
    }

    public void readJSon(int index, JSONArray array) throws JSONException {
        Log.d("HsuStoreListApi", listswitch + ".readJSON " + array.toString());
        // A reply with zero rows sets noNeedToLoad on storeApi before anything else is done.
        if (array.length() == 0){ storeApi.noNeedToLoad = true; }

        // The rows are added to the adapter's list on the UI thread.
        final ArrayList<JSONObject> page = new ArrayList<JSONObject>();
        final KbroList rows = storeApi.getList();
        try {
            for (int i = 0; i < array.length(); i++) {

                JSONObject jo = array.getJSONObject(i);

                // storename2 is the upper-cased copy of storename. A row without storename throws
                // here, leaving the rows before it in this page still added.
                jo.put("storename2", jo.getString("storename").toUpperCase());

                page.add(jo);
            }
        } finally {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rows.addAll(page);
                    mLMTListAdapter.notifyDataSetChanged();
                }
            });
        }

        // The count logged here can be read before the posted addAll has run.
        Log.d("HsuStoreApi", listswitch + " all readJson " + mLMTListAdapter.getCount() + "/" + (storeApi.getList().size()));

        // The offset advances by the full array length; for example, 20 rows received at offset 40
        // move it to 60.
        storeApi.jsaonstart += array.length();

        // IsLoadingApi is cleared on a separate thread after a one-second pause, so it stays set
        // for about a second after each page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("HsuStoreApi", "IsLoadingApi = false");
                storeApi.IsLoadingApi = false;
            }
        }).start();
    }

    @Override
    public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // scroll does nothing until storeApi exists.
        if (storeApi == null) {
            return;
        }

        // Unlike getList, this calls getStoresList on the calling thread and stops the spinner
        // there directly.
        if (listswitch == R.id.storeList) {
            if (!storeApi.getStoresList(0, apiHandler)) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else if (listswitch == R.id.favList) {
            if (!storeApi.getStoresList(1, apiHandler)) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public boolean setSearchText() {
        return true;
    }
}
