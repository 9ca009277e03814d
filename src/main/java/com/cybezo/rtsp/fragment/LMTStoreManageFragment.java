/*
 * Builds a menu screen by reusing the operation-record layout, hiding its filter button and
 * disabling pull-to-refresh, then filling a list with one or two menu labels. One JSONArray feeds
 * both the list adapter and the ManageItemClick handler, so a tapped position maps to the same
 * label the row shows.
 */
package com.cybezo.rtsp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.system.LMTOrgManageFragment;
import com.cybezo.rtsp.system.ManageItemClick;

import org.json.JSONArray;

public class LMTStoreManageFragment extends Fragment  {

	private final String TAG = getClass().getSimpleName();

	private Context mContext = null;

	private JSONArray mJSONArray = null;

	private ListView mListView = null;

	private LMTOrgManageFragment.LMTSystemManageListAdapter mLMTSystemManageListAdapter = null;

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_lmtoperation_record,container, false);
		((TextView) v.findViewById(R.id.textViewTitle)).setText("店點管理");
		mContext = v.getContext();
		v.findViewById(R.id.button_filter).setVisibility(View.GONE);
		v.findViewById(R.id.swipe_container).setEnabled(false);
		mListView = ((ListView) v.findViewById(R.id.listView));
		mJSONArray = new JSONArray();
		// The alarm entry is added first and only when the session reports alarm support, so the
		// contact entry lands at position 1 with alarms and position 0 without.
		if(LMTSession.sharedSession(getActivity()).getHaveAlarm()){
			mJSONArray.put("告警通報設定");
		}
		mJSONArray.put("緊急聯絡人設定");
		mLMTSystemManageListAdapter = new LMTOrgManageFragment.LMTSystemManageListAdapter(mContext, mJSONArray);
		mListView.setAdapter(mLMTSystemManageListAdapter);
		// The click handler gets the same array as the adapter; if labels are added or reordered,
		// both stay in step because they share it.
		mListView.setOnItemClickListener(new ManageItemClick(this.getActivity(), mJSONArray));
		return v;
	}

}
