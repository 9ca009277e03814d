/*
 * Shows a call list fetched through the shared session in a swipe-to-refresh ListView. Opening the
 * view first stops any audio that is playing, then starts a request, and each swipe starts
 * another. The handler built in getPhoneList sends each reply to readJson or to successError. Both
 * of these turn the spinner off and unlock the current adapter. A reply with result 1 replaces the
 * adapter with one built from the whole list and a count of the entries whose contact is "0".
 */
package com.cybezo.rtsp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvetix.ipcam.NativeCalls;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTCallsListAdapter;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.RecorderReciever;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMTCallsFragment extends Fragment {

    private LMTSession mLMTSession = null;
    private Context mContext = null;
    private JSONArray mJSONArray = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
     View footer;


    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            // The current adapter is locked while the request is in flight. A successful reply
            // replaces it with a new adapter; a failed one unlocks this one.
            if(mLMTCallsListAdapter!=null){
                mLMTCallsListAdapter.lock(true);
            }



            getPhoneList();

    };};

    private ListView mListView = null;
    private LMTCallsListAdapter mLMTCallsListAdapter = null;


    /**
     * Stores the list, context, session and refresh layout before the first getPhoneList call,
     * because the reply callbacks use all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(RecorderReciever.PlayAudio){
            // When audio is flagged as playing, native speaker output and streaming stop before
            // the list is shown.
            NativeCalls.stopSpeaker();

            NativeCalls.stopStreaming();
            // The player is muted and then set to null, so later code finds no active player; the
            // check covers the flag being set with no player.
            if(RecorderReciever.SPPlay != null) {
                RecorderReciever.SPPlay.setMute();
                RecorderReciever.SPPlay=null;
            }
        }
        View view = inflater.inflate(R.layout.fragment_lmtcalls, container, false);
        mListView = (ListView)view.findViewById(R.id.listView);

        mContext = view.getContext();

        mLMTSession = LMTSession.sharedSession(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        mSwipeRefreshLayout.setRefreshing(true);



        getPhoneList();

        return view;
    }


    /**
     * The spinner stops and the adapter unlocks first, so this happens even when the result is not
     * 1 or a later get call throws JSONException on a missing key.
     */
    void readJson(JSONObject jsonObject) throws Exception {

        mSwipeRefreshLayout.setRefreshing(false);
        if (mLMTCallsListAdapter != null) mLMTCallsListAdapter.lock(false);


        Logger.e(jsonObject.toString());
        int resultCode = jsonObject.getInt("result");
        // Any other result code leaves the current adapter and list as they are.
        if(resultCode==1){
            mJSONArray = jsonObject.getJSONArray("List");
            int baseCount=0;
            JSONArray otherJSONArray=new JSONArray();
            // Counts entries whose contact field is the string "0"; for contacts "0", "7", "0" the
            // loop ends with baseCount 2.
            for (int i=0;i<mJSONArray.length();i++){

                JSONObject temp =  mJSONArray.getJSONObject(i);
                Log.d("HsuCall", temp.toString());
                if(temp.getString("contact").equals("0")){
                    baseCount++;
                }else {
                    otherJSONArray.put(temp);
                }

            }

            Log.d("HsuCall","length:"+mJSONArray.length()+", base:"+baseCount);
            // The adapter receives the full list, counted entries included, plus baseCount;
            // because it is a new adapter, the lock set in onRefresh does not carry over.
            mLMTCallsListAdapter = new LMTCallsListAdapter(mContext, mJSONArray,baseCount);
            mListView.setAdapter(mLMTCallsListAdapter);

        }
    }
    /**
     * Both success overloads, one for each Header type, go to readJson, and failure reuses
     * successError, so each of these paths stops the spinner and unlocks the adapter.
     */
    private void getPhoneList() {
        mLMTSession.getPhoneList(new LMTCustomJsonHttpResponseHandler2(getActivity()) {
            @Override
            public void success(int i, Header[] headers, JSONObject jsonObject) throws Exception {
                readJson(jsonObject);


            }

            @Override
            public void success(int i, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
                readJson(jsonObject);
            }

            @Override

            public void successError(int i, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                if (mLMTCallsListAdapter != null) mLMTCallsListAdapter.lock(false);
            }

            @Override
            public void failure(int i, org.apache.http.Header[] headers, Throwable throwable, JSONObject jsonObject) throws Exception {
                successError(i, headers, jsonObject);
            }
        });

    }
}
