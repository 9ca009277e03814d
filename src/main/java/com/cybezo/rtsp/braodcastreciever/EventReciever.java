/*
 * Holds the player, session, camera identifiers and control views of a player screen as public
 * fields, which the owning screen fills in; only the two audio methods act on them. These methods
 * switch the player between mute and 0.9 volume and swap the volume icon. They also record the
 * sounding player in RecorderReciever's static PlayAudio and SPPlay, so that state is shared with
 * every RecorderReciever.
 */
package com.cybezo.rtsp.braodcastreciever;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.view.LMTRTSPPlayer;
import com.cybezo.rtsp.view.VideoDownload;

public class EventReciever {
    public LMTRTSPPlayer mPlayer = null;

    public int nowVolume = 0;

    public TextView tvPlayerError = null;
    public TextView tvTitle = null;
    public ImageView btBackward = null, btPause = null, btForward = null, btVolume = null, btNext = null, btPrevious = null;
    public TextView tvPosition = null;
    public TextView tvDuration = null;
    public LMTSession mLMTSession = null;
    public String mCamID = "";
    public String mCamURL = "";
    public String mMaxCamURL = "";
    public View vNavBar = null;
    public FrameLayout mViewSpace = null;
    public TextView tvTime = null;
    public Handler mHandlerSeekBar = null;
    public Runnable mRunnableSeekBar = null;
    public LinearLayout controller;
    public VideoDownload videoDownload;

    public SeekBar seekBar = null;
    public View mView = null;
    public Handler mHandler;
    /**
     * Length of the playback slider in seconds: 30 * 60 = 1800.
     */
    public static final int PlaybackUISliderSeconds = 30 * 60;
    public double playbackPercentageOffset;

    /**
     * Acts only when nowVolume is 1 and resets it to 0, so a later openAudio does nothing until
     * nowVolume is set to 1 again. The sounding player is kept in RecorderReciever.PlayAudio and
     * SPPlay, which the other screens read to silence it.
     */
    public void closeAudio(){
        if (nowVolume == 1) {
            RecorderReciever.PlayAudio = false;
            btVolume.setImageResource(R.drawable.ico_volume_mute);
            nowVolume = 0;
            mPlayer.setMute();
            RecorderReciever.SPPlay = null;
        }
    }
    /**
     * Like closeAudio, it acts only when nowVolume is 1, but it leaves nowVolume unchanged, so the
     * caller sets it to 1 first. btVolume and mPlayer must then be non-null.
     */
    public void openAudio(){
        if (nowVolume == 1) {
            RecorderReciever.PlayAudio = true;
            btVolume.setImageResource(R.drawable.ico_volume_3);
            mPlayer.setVolme(0.9f);
            RecorderReciever.SPPlay = mPlayer;
        }
    }
}
