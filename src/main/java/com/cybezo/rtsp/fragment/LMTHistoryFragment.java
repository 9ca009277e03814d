/*
 * Opens the history screen after shutting down whatever live view is still running. The native
 * speaker and streaming are stopped, the last registered cleanup object runs and its slot is
 * cleared, and the stored playback player is muted and dropped. Then the filter button is set up
 * with the inflated view and the history list loads with getList(0).
 */
package com.cybezo.rtsp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvetix.ipcam.NativeCalls;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.braodcastreciever.RecorderReciever;
import com.cybezo.rtsp.common.CamCleanUp;
import com.cybezo.rtsp.view.CallFilterButton;
import com.cybezo.rtsp.view.KbroListView;

/**
 * A simple {@link Fragment} subclass.
 */
public class LMTHistoryFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    KbroListView historyListView;
    CallFilterButton filter;

    public LMTHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Clearing the static slot after cleanup keeps a later screen from cleaning up the same
        // view a second time.
        if (CamCleanUp.LastCCU[0] != null) {
            NativeCalls.stopSpeaker();
            NativeCalls.stopStreaming();
            CamCleanUp.LastCCU[0].cleanup();
            CamCleanUp.LastCCU[0] = null;
        }

        if (RecorderReciever.SPPlay != null) {
            RecorderReciever.SPPlay.setMute();
            RecorderReciever.SPPlay = null;
        }

        View view = inflater.inflate(R.layout.fragment_lmthistory, container, false);
        filter = (CallFilterButton)view.findViewById(R.id.button_filter);
        filter.init(view);
        historyListView = (KbroListView)view.findViewById(R.id.historyList);
        historyListView.getList(0);
        return view;
    }
}
