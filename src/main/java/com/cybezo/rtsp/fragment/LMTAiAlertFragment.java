/*
 * Hosts the alert radio group: creating the view first stops any audio playback the recorder
 * receiver marks as active, then inflates the layout and starts the group's schedule timer, which
 * onDestroyView stops again.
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
import com.cybezo.rtsp.view.AlertRadioGroup;
import com.cybezo.rtsp.view.AlertStatusText;

public class LMTAiAlertFragment extends Fragment {


    AlertRadioGroup alertRadioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Teardown runs only when the shared PlayAudio flag is set; speaker and stream are stopped
        // before the shared player is muted and cleared to null.
        if (RecorderReciever.PlayAudio) {
            NativeCalls.stopSpeaker();
            NativeCalls.stopStreaming();
            if (RecorderReciever.SPPlay != null) {
                RecorderReciever.SPPlay.setMute();
                RecorderReciever.SPPlay = null;
            }
        }
        View view = inflater.inflate(R.layout.fragment_lmtaialert, container, false);


        alertRadioGroup = (AlertRadioGroup)view.findViewById(R.id.radiogroup);
        alertRadioGroup.setScheduleTimer(true);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared static status text is cleared on every view teardown; alertRadioGroup is only
        // assigned once onCreateView has run, hence the null check.
        AlertStatusText.StatusText = null;
        if(alertRadioGroup!=null)
            alertRadioGroup.setScheduleTimer(false);
    }


}
