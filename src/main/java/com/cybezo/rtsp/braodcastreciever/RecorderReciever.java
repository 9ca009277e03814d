/*
 * Receives native RTSP broadcasts and applies each to the camera view whose index in
 * mImageViewContainer equals the intent's channel extra. Connection failures show an error
 * message, decoded frames are drawn, and other events are only logged. It also switches two audio
 * sources: recorder audio, gated by mIsAudioOn and played through the NativeCalls speaker and
 * mAudioPlayer, and the video player's volume, gated by nowVolume. The static PlayAudio and SPPlay
 * are shared with EventReciever, and the public fields are wired by the owning screen before
 * broadcasts arrive.
 */
package com.cybezo.rtsp.braodcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvetix.ipcam.NativeCalls;
import com.selvetix.ipcam.util.AudioPlayer;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.common.MyPercentRelativeLayout;
import com.cybezo.rtsp.view.LMTRTSPPlayer;
import com.cybezo.rtsp.view.LmtLiveCameraView;

public class RecorderReciever extends BroadcastReceiver {
    public LMTRTSPPlayer mPlayer = null;

    /**
     * Static, so there is one flag for every instance of this class and EventReciever, and the
     * last open or close call decides its value.
     */
    public static boolean PlayAudio = false;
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
    /**
     * Set to the player whose sound is on, and back to null when it is muted.
     */
    public static LMTRTSPPlayer SPPlay;
    public LinearLayout controller;

    public SeekBar seekBar = null;
    public View mView = null;
    public Handler mHandler;
    public static final int PlaybackUISliderSeconds = 30 * 60;
    public double playbackPercentageOffset;


    public RelativeLayout sliderPlaybackContainer;
    public SeekBar mSliderPlayback;
    public TextView mLabelStartTime;
    public TextView mLabelEndTime;
    public TextView mLabelSpeed;
    public ImageButton mBtnPlayPause;
    public ProgressBar mProgress_overlay_bar;
    public View.OnClickListener repeatClick;
    public AudioPlayer mAudioPlayer;
    /**
     * Volatile because the speaker thread started in openAudio polls it while closeAudio may clear
     * it from another thread.
     */
    public volatile boolean mIsAudioOn;
    public MyPercentRelativeLayout mImageViewContainer;
    public ImageView mRecVolume = null;

    /**
     * Synchronized on this, the same lock the speaker thread takes before opening mAudioPlayer, so
     * a close that completes first makes the thread skip the open. The two branches are
     * independent: each source is closed only if its own flag is on.
     */
    public synchronized void closeAudio(){
        if (mIsAudioOn) {
            PlayAudio = false;
            mRecVolume.setSelected(false);
            mIsAudioOn = false;
            mRecVolume.setImageResource(R.drawable.ico_volume_mute);
            mAudioPlayer.close();
            NativeCalls.stopSpeaker();
        }
        if (nowVolume == 1) {
            PlayAudio = false;
            btVolume.setImageResource(R.drawable.ico_volume_mute);
            nowVolume = 0;
            mPlayer.setMute();
            SPPlay = null;
        }
    }
    /**
     * Neither flag is set here; the caller turns mIsAudioOn or nowVolume on first, and this method
     * starts whichever source is flagged.
     */
    public void openAudio(){
        // Recorder Audio on or off
        if (mIsAudioOn) {
            PlayAudio = true;
            mRecVolume.setSelected(true);
            mRecVolume.setImageResource(R.drawable.ico_volume_3);
            // wait briefly, then retry starting the speaker every 0.5 seconds while audio stays on
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The loop has no attempt limit; it ends only on a successful start or once
                    // mIsAudioOn is cleared.
                    while (mIsAudioOn) {
                        if (!NativeCalls.startSpeaker(0)) {
                            NativeCalls.stopSpeaker();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }

                    // Runs after the loop only if audio is still on.
                    synchronized (RecorderReciever.this) {
                        if (mIsAudioOn) {
                            mAudioPlayer.open(0);
                        }
                    }
                }
            }).start();
        }

        // Play Video Audio On or Off
        if (nowVolume == 1) {
            PlayAudio = true;
            btVolume.setImageResource(R.drawable.ico_volume_3);
            mPlayer.setVolme(0.9f);
            SPPlay = mPlayer;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The extra defaults to -1 when the sender leaves it out.
        int channel = intent.getIntExtra("channel", -1);
        if (mImageViewContainer == null || mImageViewContainer.getChildCount() < channel) return;
        // Assumes every child of the container is an LmtLiveCameraView; any other view type would
        // throw ClassCastException.
        LmtLiveCameraView imageView = (LmtLiveCameraView) mImageViewContainer.getChildAt(channel);

        // getChildAt returns null for any index outside the children, which catches channel -1 and
        // a channel equal to the child count. For example, channel 4 with 4 children passes the
        // check above but stops here.
        if (imageView == null) {
            return;
        }

        String action = intent.getAction();
        int actionNumber = -1;
        // Any other action leaves actionNumber at -1, which matches no case below, so the
        // broadcast is ignored.
        switch (action){
            case "NotificationRtspOpenConnectionUNAUTHORIZED":
                //connection fail
                actionNumber = 0;
                break;
            case "NotificationRtspOpenConnectionSuccess":
                //connection success
                actionNumber = 1;
                break;
            case "NotificationRtspOpenConnectionTimeOut":
                //connection fail
                actionNumber = 2;
                break;
            case "NotificationAvsArchiveCompleted":
                actionNumber = 3;
                break;
            case "NotificationRtspOpenConnectionInvalidData":
                //connection fail
                actionNumber = 4;
                break;
            case "NotificationGotDecodedVideo":
                //decoded video frame
                actionNumber = 5;
                break;
        }

        switch (actionNumber) {
            case 0:
                Log.e("mMessageReceiver", "NotificationRtspOpenConnectionUNAUTHORIZED:");
                // The failure cases put the session's message for the code into the view's error
                // text and make it visible. This case looks up the session from the context, while
                // case 4 reads the mLMTSession field, which must then be set.
                imageView.errorText.setText(LMTSession.sharedSession(context).getErrorMesg("H205"));
                imageView.errorText.setVisibility(View.VISIBLE);
                break;
            case 1:
                // id is the time this receiver was created, so the log tells receiver instances
                // apart.
                Log.e("Hsu", "NotificationRtspOpenConnectionSuccess: " + id);
                break;
            case 2:
                Log.e("mMessageReceiver", "NotificationRtspOpenConnectionTimeOut:");
                imageView.errorText.setText(LMTSession.sharedSession(context).getErrorMesg("H202"));
                imageView.errorText.setVisibility(View.VISIBLE);
                break;
            case 3:
                Log.e("mMessageReceiver", "NotificationAvsArchiveCompleted:");
                break;
            case 4:
                Log.e("mMessageReceiver", "NotificationRtspOpenConnectionInvalidData:");
                if (channel == -1) {
                    return;
                }
                imageView.errorText.setText(mLMTSession.getErrorMesg("H202"));
                imageView.errorText.setVisibility(View.VISIBLE);
                break;
            case 5:
                Bitmap bitmap = intent.getParcelableExtra("message");

                if (channel == -1) {
                    return;
                }

                if (mImageViewContainer == null) return;

                // After 30mins (1800 seconds) stop the stream, mark play/pause as pause and return to beginning.
                if (mSliderPlayback.getProgress() >= PlaybackUISliderSeconds - 1) {
                    Log.d("Hsu", "StopStream by runout");
                    closeAudio();

                    NativeCalls.stopStreaming();
                    // Update UI
                    mSliderPlayback.setProgress(0);
                    playbackPercentageOffset = 0;
                    mBtnPlayPause.setBackgroundResource(R.drawable.btn_player_play_normal);
                    mBtnPlayPause.setOnClickListener(repeatClick);
                    // Find next
                    mView.findViewById(R.id.btnNext).callOnClick();
                }

                // Frames go to the view's first child, which must be an ImageView; a missing child
                // is caught as a NullPointerException and only logged.
                try {
                    ((ImageView) imageView.getChildAt(0)).setImageBitmap(bitmap);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
        }

    }
    /**
     * Set once when the receiver is created and read only by the success log.
     */
    long id = System.currentTimeMillis();
}
