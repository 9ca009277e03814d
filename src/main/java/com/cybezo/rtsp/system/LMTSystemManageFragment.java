/*
 * Builds the system-management menu as a fixed list of labels and passes clicks on it to
 * ManageItemClick, which opens the screen that matches the clicked label.
 */
package com.cybezo.rtsp.system;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;

import org.json.JSONArray;

public class LMTSystemManageFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private Context mContext = null;
    private JSONArray mJSONArray = null;
    private ListView mListView = null;
    private LMTOrgManageFragment.LMTSystemManageListAdapter mLMTSystemManageListAdapter = null;

    public LMTSystemManageFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the operation-record layout. The filter button is hidden and the swipe container
        // disabled, since nothing here is fetched.
        View view = inflater.inflate(R.layout.fragment_lmtoperation_record, container, false);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText("系統管理");
        mContext = view.getContext();
        view.findViewById(R.id.button_filter).setVisibility(View.GONE);
        view.findViewById(R.id.swipe_container).setEnabled(false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mJSONArray = new JSONArray();

        // These labels are also the case strings ManageItemClick switches on, so each one must
        // match its case exactly.
        mJSONArray.put("組織管理");
        mJSONArray.put("店點管理");
        mJSONArray.put("權限管理");
        mJSONArray.put("帳號管理");
        mJSONArray.put("設備管理");
        // The alarm entry is added only when the session's getHaveAlarm() is true. Without it,
        // later entries move up one position. That is harmless because the click handler looks up
        // the label, not a fixed index.
        if(LMTSession.sharedSession(getActivity()).getHaveAlarm())
            mJSONArray.put("告警通報設定");
        mJSONArray.put("緊急聯絡人設定");

        mLMTSystemManageListAdapter = new LMTOrgManageFragment.LMTSystemManageListAdapter(mContext, mJSONArray);
        mListView.setAdapter(mLMTSystemManageListAdapter);
        // The click handler receives the same array the adapter was built from.
        mListView.setOnItemClickListener(new ManageItemClick(getActivity(), mJSONArray));
        return view;
    }
}
