/*
 * A list screen base that inflates a list layout with pull-to-refresh and an optional search box,
 * then leaves fetching and parsing to subclasses through the getList, readJSon and scroll hooks. A
 * refresh, cleanList or setQuery empties the shared list, notifies the adapter and asks for page
 * 0. setQuery snapshots the current rows into tmpList2 so that restore can bring them back without
 * refetching. Subclasses must assign mLMTListAdapter before any of these calls run, since they
 * notify it without a null check.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.AlarmList;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.OperationList;
import com.cybezo.rtsp.api.StoreAllList;
import com.cybezo.rtsp.jsonhandler.ListApiHandler;
import com.cybezo.rtsp.listener.KbroList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KbroListView extends LinearLayout implements AbsListView.OnScrollListener {
    public ArrayAdapter    mLMTListAdapter  = null;
    public ListApiHandler  apiHandler;

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public boolean         canLoad          = true;
    public boolean         canLoad2         = true;

    public LMTSession mLMTSession           = null;

    /**
     * Set from getId() in the constructor, so it holds the view id given in the layout XML and
     * lets one subclass tell apart several lists it is placed in.
     */
    public int listswitch                   = 0;
    public String startTime                 = "";
    public String endTime                   = "";

    public EditText  mEditTextSearch        = null;
    public View      mButtonClean           = null;
    public ListView mListView               = null;
    public KbroList list;
    public ArrayList<JSONObject>tmpList;
    public ArrayList<JSONObject> tmpList2;

    public StoreAllList storeApi;

    public AlarmList alarmApi;
    public OperationList historyApi;

    public KbroListView(Context context, AttributeSet attrs) {
        super (context, attrs);

        LayoutInflater inflater = //此非適配器而是載入器
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_store_all, this);

        listswitch = this.getId();

        mLMTSession = LMTSession.sharedSession(context);
        mListView = (ListView) findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTime = "";
                endTime = "";
                if(storeApi != null) {
                    storeApi.noNeedToLoad = false;
                }
                cleanList();
            }
        });
        mEditTextSearch = (EditText)findViewById(R.id.editText_search);
        mButtonClean = findViewById(R.id.button_clean);
        list = new KbroList();

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                                                    android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // The spinner shows from creation until a subclass load or restore turns it off.
        mSwipeRefreshLayout.setRefreshing(true);

        apiHandler = new ListApiHandler(getContext(), this);
        mListView.setOnScrollListener(this);

        // setSearchText is called from this constructor, so a subclass override runs before that
        // subclass's own field initializers and must not depend on them.
        if(setSearchText()) {
            mEditTextSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    if(mLMTListAdapter != null) {
                        // The query is upper-cased before filtering, so matching only works if the
                        // adapter's item text is upper case too.
                        mLMTListAdapter.getFilter().filter(cs.toString().toUpperCase());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mButtonClean.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text also fires onTextChanged with an empty string, and the
                    // explicit empty filter resets the rows as well.
                    mEditTextSearch.setText("");
                    mLMTListAdapter.getFilter().filter("");
                    mEditTextSearch.clearFocus();
                }
            });
        }

    }

    /**
     * Hook that returns false here, so the search listeners are only wired when a subclass
     * overrides it to return true.
     */
    public boolean setSearchText(){
        return false;
    }

    /**
     * After this the adapter is null, so cleanList, restore and setQuery must not be called again.
     */
    public void onDestroy(){
        storeApi = null;
        list.clear();
        mLMTListAdapter = null;
    }

    public void searchEditText(String s){
        mEditTextSearch.setText(s);
    }

    //表單被拉開側清空時
    public void cleanList(){
        // Both load flags go back to true on every fresh start, so paging from page 0 is allowed
        // again.
        canLoad = true;
        canLoad2 = true;
        list.clear();
        mLMTListAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(true);
        getList(0);
    }

    /**
     * Clears the query window and stops the spinner; rows come back only if setQuery left a
     * snapshot, otherwise the list stays as it is.
     */
    public void restore(){
        startTime = "";
        endTime = "";

        mSwipeRefreshLayout.setRefreshing(false);
        if(tmpList2!=null){
            list.clear();
            list.addAll(tmpList2);
            tmpList2=null;
            mLMTListAdapter.notifyDataSetChanged();
        }
    }

    //查詢過後用setQuery判斷，還原時可以不用重取
    public void setQuery(String start,String end){
        startTime = start;
        endTime = end;
        canLoad = true;
        canLoad2 = true;
        // A second setQuery before restore keeps the first snapshot of the original list.
        if(tmpList2 == null){
            tmpList2 = new ArrayList<>(list);
        }
        list.clear();
        mLMTListAdapter.notifyDataSetChanged();
        getList(0);
    }

    /**
     * Hook for subclasses to fetch the given page; it does nothing here, so the spinner set in
     * cleanList stays on unless an override clears it.
     */
    public void getList(int page){

    }

    public void readJSon(int page, JSONArray jArray) throws JSONException{

    }

    //滾動監聽器
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i("onScrollStateChanged",scrollState+"");
    }

    //滾動到底觸發
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
        // Returns early on an empty list, where zero plus zero visible rows would otherwise count
        // as reaching the end.
        if(totalItemCount==0){
            return;
        }

        // The firstVisibleItem != 0 test skips lists that fit on one screen: with 5 rows all
        // visible, 0 + 5 == 5 but nothing triggers. With 20 rows, first 12 and 8 visible, 12 + 8
        // == 20 calls scroll. This fires on every scroll callback while the last row stays
        // visible, so an override needs its own guard against repeated loads.
        if(firstVisibleItem!=0 && (firstVisibleItem + visibleItemCount == totalItemCount)){//判断是否到了最后一个item
            scroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
        }
    }

    //滑到底時呼叫
    public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount){

    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener){
        mListView.setOnItemClickListener(listener);
    }


}
