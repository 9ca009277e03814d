/*
 * Lists the cameras of the session's current store and opens a recording detail fragment for the
 * tapped camera. onCreate stops any audio playback that RecorderReciever has left running.
 * onCreateView inflates the view once and keeps it, and it runs init, which sets up refresh and
 * item clicks and starts the first load, only when the kept view has no parent. getIPCAMList
 * stores the returned "List" array and builds the adapter from it, and the click handler indexes
 * that same array by row position.
 */
package com.cybezo.rtsp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvetix.ipcam.NativeCalls;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTRecordListAdapter;
import com.cybezo.rtsp.api.IPCamList;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.RecorderReciever;
import com.cybezo.rtsp.common.Mp4PlayTime;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTRecordFragment extends Fragment {

	private Context mContext = null;
	private LMTSession mLMTSession = null;
	/**
	 * Holds the last successful "List" array. Row positions index into it, so it must stay the
	 * array the current adapter was built from.
	 */
	private JSONArray mJSONArrayIPCAM = null;
	private LMTRecordListAdapter mLMTRecordListAdapter = null;
	private ListView mListView = null;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Pulling down shows the spinner and fetches the list again.
	 */
	private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mSwipeRefreshLayout.setRefreshing(true);
			getIPCAMList();
		}
	};
	/**
	 * Kept across onCreateView calls, so returning from the back stack reuses the same view
	 * instead of inflating a new one.
	 */
	private View mView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When shared audio playback is flagged, the native speaker and stream are stopped, and
		// the shared player is muted and cleared.
		if (RecorderReciever.PlayAudio) {
			NativeCalls.stopSpeaker();
			NativeCalls.stopStreaming();
			if(RecorderReciever.SPPlay != null){
				RecorderReciever.SPPlay.setMute();
				RecorderReciever.SPPlay = null;
			}
		}
		
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_lmtrecord, container, false);
		}
		
        // A kept view still attached to an old parent is detached so that it can be returned. init
        // runs only when there was no parent, which includes the first inflation.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        else
        {
        	init();	
        }
		return mView;
	}

	private void init()
	{
		mContext = mView.getContext();
		mLMTSession = LMTSession.sharedSession(this.getActivity());
		mListView = (ListView) mView.findViewById(R.id.listView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,android.R.color.holo_green_light, android.R.color.holo_orange_light);
		// The spinner is shown until the first response stops it.
		mSwipeRefreshLayout.setRefreshing(true);
        getIPCAMList();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("Rainboygg", "onItemClick");
				try {
					//mp4play,容錯處
					Mp4PlayTime.year = 0;
					Mp4PlayTime.monthOfYear = 0;
					Mp4PlayTime.dayOfMonth = 0;
					Mp4PlayTime.hour = 0;
					Mp4PlayTime.minute = 0;
					
					Logger.e("chid:" + mJSONArrayIPCAM.getJSONObject(position).getString("chid"));
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// The detail fragment replaces the navigation container and is added to the
					// back stack, so back returns to this list.
					Fragment mFragment = new LMTRecordDetailFragment();
					Bundle bundle = new Bundle();
					// The tapped camera's whole JSON object is passed to the detail fragment as a
					// string under IPCAM_JSON.
					bundle.putString("IPCAM_JSON", mJSONArrayIPCAM.getJSONObject(position).toString());
					mFragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.relativeLayout_nav, mFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	private void getIPCAMList()
	{
		IPCamList api = new IPCamList(mLMTSession, this.getActivity());
		// Requests the cameras for the session's current store id.
		api.getIPCAMList(mLMTSession.getStoreIDNow(), new LMTCustomJsonHttpResponseHandler2(this.getActivity()){

			@Override
			public void success(int statusCode, Header[] headers,
					JSONObject response) throws Exception {
				// The spinner stops on any reply. The list is replaced only when result is 1;
				// otherwise the previous rows stay.
				mSwipeRefreshLayout.setRefreshing(false);
				Logger.e(response.toString());
				if(response.getInt("result") == 1)
				{
					mJSONArrayIPCAM = response.getJSONArray("List");
					mLMTRecordListAdapter = new LMTRecordListAdapter(mContext, mJSONArrayIPCAM);
					mListView.setAdapter(mLMTRecordListAdapter);
				}
			}

			@Override
			public void success(int statusCode, org.apache.http.Header[] headers,
					JSONObject response) throws Exception {
				mSwipeRefreshLayout.setRefreshing(false);
				Logger.e(response.toString());
				if(response.getInt("result") == 1)
				{
					mJSONArrayIPCAM = response.getJSONArray("List");
					mLMTRecordListAdapter = new LMTRecordListAdapter(mContext, mJSONArrayIPCAM);
					mListView.setAdapter(mLMTRecordListAdapter);
				}
			}

			@Override
			public void successError(int statusCode, Header[] headers,
					JSONObject errorResponse) throws Exception {
				// The error replies only stop the spinner and leave the current list as it is.
				mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void successError(int statusCode, org.apache.http.Header[] headers,
					JSONObject errorResponse) throws Exception {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			
		});
	}
}
