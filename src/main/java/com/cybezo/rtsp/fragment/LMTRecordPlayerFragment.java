/*
 * Plays a camera recording in one of two modes, chosen by the IS_EVENT argument. In event mode the
 * clips play through the LMTRTSPPlayer view, and a background refresh loop drives the seek bar. In
 * recorded mode the video is streamed through NativeCalls into an LmtLiveCameraView, with a
 * 1800-second slider that a Timer started in onResume keeps up to date. Views, player, URLs and
 * audio flags all live on the single RecorderReciever instance vReciever, which onCreateView also
 * registers as a local broadcast receiver for RTSP notifications and onDestroyView unregisters.
 * Recorded playback starts only after a host check replies "Online"; seeking far outside the
 * fetched range, next and previous then rebuild the URL with resetCamUrl and restart the native
 * stream through startPlayback. onCreate must run first, because authError posts on the handler it
 * creates and cleanup uses the microphone player it builds.
 */
package com.cybezo.rtsp.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selvetix.ipcam.NativeCalls;
import com.selvetix.ipcam.util.AudioPlayer;
import com.google.android.gms.internal.zzhl;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.RecorderReciever;
import com.cybezo.rtsp.common.CamCleanUp;
import com.cybezo.rtsp.common.MicrophonePlayer;
import com.cybezo.rtsp.common.MyPercentRelativeLayout;
import com.cybezo.rtsp.view.LMTRTSPPlayer;
import com.cybezo.rtsp.view.LmtLiveCameraView;
import com.veltazo.audio.PlaybackAudioPlayer;
import com.veltazo.interfaces.IResponseHandler;
import com.veltazo.widget.PlaybackPreferenceHandler;
import com.veltazo.widget.Widget;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the lifecycle callbacks, it takes per-channel RTSP response codes through
 * IResponseHandler and stream teardown through CamCleanUp. It is also the click listener for the
 * event-mode controls, the player and the image container; the recorded-mode bottom buttons use
 * standardClick instead.
 */
public class LMTRecordPlayerFragment extends Fragment implements IResponseHandler, CamCleanUp,
        View.OnClickListener {


    private String mParam1;
    private String mParam2;
    /**
     * Holder that every method reads and writes for views, player, URLs, audio flags and seek-bar
     * loop state. It is also the receiver registered in onCreateView, so its inflated view
     * outlives a single onCreateView call.
     */
    private RecorderReciever vReciever = new RecorderReciever();


    /**
     * Static, and set from the hosting activity in onCreate; the delayed error dialogs in
     * authError are built on it.
     */
    private static LMTHomeActivity context;
    View view;
    public static boolean pbshow_flag = true;
    /**
     * Static alias of vReciever.controller, set in onCreateView; setBottomController shows or
     * hides it.
     */
    public static LinearLayout playbackStatusLayout;
    /**
     * Length in seconds of the current recorded segment. updateUI counts the end label down from
     * it, and btnNext can lower it below 1800 when the new segment would reach past the present
     * moment.
     */
    int playbackSec = 1800;
    public boolean isME = false;

    /**
     * Updated by setUserVisibleHint. onCreateView runs the playback setup only while this is still
     * false.
     */
    private boolean isVisible = false;

    private Context mContext = null;
    /**
     * The value is 360000. The seek-bar loop shows it as the duration when the player reports
     * length 0, and getTimeString renders it as 06:00.
     */
    private int mOneHr = 60 * 60 * 100;

    private float pausePosition = -1;

    private JSONObject jsIPCAM = null;
    /**
     * Event URLs from IPCAM_URL and the current position in that list. changeEventVideo walks
     * url_index around the list with wraparound at both ends.
     */
    private String[] tmp_url;
    private int url_index;

    /**
     * Read from IS_EVENT in onCreateView. When it is true, clips play through mPlayer; when false,
     * recorded video is streamed natively and onResume starts the refresh timer.
     */
    private boolean isEvent = false;

    /**
     * starttime is parsed as yyyyMMddHHmmss. starttime2 is used instead, with the yyyy-MM-dd HH:mm
     * format, when it is non-empty and differs from starttime. endtime is the window end passed to
     * resetCamUrl, and btnNext replaces it.
     */
    private String starttime = "";
    private String endtime = "";
    private String starttime2 = "";
    private String endtime2 = "";

    /**
     * playback info
     */

    private static final int CONTROLLER_STATUS_CHANNEL = 1;
    private static final int CONTROLLER_STATUS_PLAYBACK = 2;
    private static final int CONTROLLER_STATUS_NONE = 3;
    /**
     * Nothing in this class reassigns it, so setBottomController always takes the PLAYBACK branch
     * and shows the status layout with a faint background.
     */
    private int controllerStatus = CONTROLLER_STATUS_PLAYBACK;
    /**
     * Read from playback preferences by getCurrentChannelFromPreference. currentChannel and
     * fourCutGroup choose which responseCodes slot a report lands in; all three stay 0 until that
     * method runs.
     */
    private int currentChannel;
    private int fourCutGroup;
    private int videoViewTarget;

    private int mViewStatus;
    public final String TAG = "VS/NvrPlaybackActivity";

    private PlaybackPreferenceHandler preferenceHandler = null;
    private PlaybackAudioPlayer audioPlayer = null;
    /**
     * Sixteen slots, each starting at -1. Slot fourCutGroup * 4 + chId stays in range for groups 0
     * to 3 and ids 0 to 3. authError skips a code equal to the one already stored for its channel.
     */
    private int[] responseCodes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Written by authError just before it posts the dialog runnable, which reads this field 100 ms
     * later.
     */
    private String errorMSG = null;
    /**
     * Never assigned here, so it stays 0; authError only posts a dialog when it is 1 or 4.
     */
    private int cutCount;
    private PopupWindow mPopupWindow;
    private ArrayList<LinearLayout> cutSubViews = null;

    public final String RTSP_FAILED = "RTSP connection denied.";

    private MicrophonePlayer mMicrophonePlayer;
    /**
     * Start instant of the recorded segment being shown. Slider drops are offset from it, and
     * btnNext and btnPrevious move it by 1800 seconds.
     */
    private Date datPlayback;


    public LMTRecordPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * A chId of -1 stores the code under currentChannel. Any other chId is an index inside the
     * four-slot group fourCutGroup; for example, group 2 with chId 1 writes slot 9.
     */
    @Override
    public void setResponseCode(int responseCode, int chId) {
        if (chId == -1) {
            responseCodes[currentChannel] = responseCode;
        } else {
            int targetChannel = chId + fourCutGroup * 4;
            responseCodes[targetChannel] = responseCode;
        }
    }

    /**
     * Returns early when the id form does not fit the layout: id -1 with four cuts, or a real id
     * with a single cut. It also returns when the code matches the one stored for that channel.
     * Otherwise it builds errorMSG and posts the dialog 100 ms later on vReciever.mHandler.
     */
    @Override
    public void authError(int responseCode, int id) {
        if (id == -1 && cutCount == 4) return;
        else if (id >= 0 && cutCount == 1) return;

        if (id == -1 && responseCodes[currentChannel] == responseCode) return;
        else if (id >= 0 &&
                responseCodes[fourCutGroup * 4 + id] == responseCode) return;
        else {
            errorMSG = RTSP_FAILED + "\n" + Widget.getResponse(responseCode);
        }

        if (cutCount == 1) {
            vReciever.mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Widget.createErrorDialog(context, errorMSG).show();
                }
            }, 100);
        } else if (cutCount == 4) {
            vReciever.mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Channel numbers shown to the user start at 1 and count across groups, so id
                    // 2 in group 1 gives 2 + 1 + 4 = Channel 7.
                    int channelNumber = id + 1 + fourCutGroup * 4;
                    Widget.createErrorDialog(context, errorMSG + "\n(Channel " + channelNumber + ")").show();
                }
            }, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Dbg", "LMTRecordPlayer");
        context = (LMTHomeActivity) getActivity();
        // Keeps the screen on while this window shows playback; nothing in this class clears the
        // flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /**
         * Playback preferences
         */
        preferenceHandler = new PlaybackPreferenceHandler(context);
        /**
         * Disable zoom function
         */
        Widget.setZoomable(false);

        LastCCU[0] = this;
        // authError posts its dialogs on this handler, so it has to exist before any RTSP report
        // arrives.
        vReciever.mHandler = new android.os.Handler();

        // cleanup stops this player, and both onDestroyView and startPlayback call cleanup.
        mMicrophonePlayer = new MicrophonePlayer(getActivity());
    }

    /**
     * Refresh timer for recorded mode. onResume replaces it and onPause cancels it.
     */
    private Timer mTimer;

    @Override
    public void onResume() {
        super.onResume();

        // Cancels the old timer first so that repeated resumes do not stack several refresh loops.
        if (mTimer != null)
            mTimer.cancel();

        if (!isEvent) {
            mTimer = new Timer();
            // The first tick comes after 300 ms and then every 900 ms. Each tick hands updateUI to
            // zzhl.runOnUiThread instead of calling it on the timer thread, because updateUI
            // changes views.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    zzhl.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI("5");
                        }
                    });
                }
            }, 300, 900);

        }
    }

    @Override
    public void onStop() {
        Log.d("DbgLMTR", "onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.d("DbgLMTR", "onPause");
        super.onPause();
        // Audio is closed if either the recorder flag mIsAudioOn or the event volume flag
        // nowVolume is on.
        if (mTimer != null) mTimer.cancel();
        if (vReciever.mIsAudioOn || vReciever.nowVolume == 1)
            vReciever.closeAudio();
    }

    @Override
    public void onDestroyView() {
        Log.d("DbgLMTR", "onDestroyView");

        super.onDestroyView();
        // Teardown order: close audio, stop native streams and the microphone, unregister the
        // receiver, then release and null the player. The null is what the check-alive reply and
        // the seek-bar loop test for before they touch the player.
        if (vReciever.mIsAudioOn || vReciever.nowVolume == 1)
            vReciever.closeAudio();

        cleanup();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vReciever);
        /**
         * Release and destroy player
         */
        vReciever.mPlayer.releasePlayer();
        vReciever.mPlayer = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and kept on vReciever. If it is still attached to an older
        // parent, it is only detached and none of the setup below runs again. The receiver is
        // registered on every call, though.
        if (vReciever.mView == null) {
            vReciever.mView = inflater.inflate(R.layout.fragment_lmtrecord_player, container, false);
        }
        ViewGroup parent = (ViewGroup) vReciever.mView.getParent();
        if (parent != null) {
            parent.removeView(vReciever.mView);
        } else {
            final View view = vReciever.mView;
            mContext = view.getContext();

            vReciever.controller = (LinearLayout) view
                    .findViewById(R.id.controller);
            playbackStatusLayout = vReciever.controller;
            // Every later step depends on these lookups, so the layout must contain all of these
            // ids.
            vReciever.mPlayer = (LMTRTSPPlayer) view.findViewById(R.id.player);
            vReciever.tvPlayerError = (TextView) view.findViewById(R.id.text_player_error);
            vReciever.tvTitle = (TextView) view
                    .findViewById(R.id.textView_title);
            vReciever.btBackward = (ImageView) view.findViewById(R.id.button_shuttle_previous);
            vReciever.btPause = (ImageView) view.findViewById(R.id.button_play_pause);
            vReciever.btForward = (ImageView) view.findViewById(R.id.button_shuttle_next);
            vReciever.btVolume = (ImageView) view.findViewById(R.id.button_volume);
            vReciever.mRecVolume = (ImageView) view.findViewById(R.id.btn_volume);
            vReciever.tvPosition = (TextView) view
                    .findViewById(R.id.textView_position);
            vReciever.tvDuration = (TextView) view
                    .findViewById(R.id.textView_duration);

            vReciever.tvTime = (TextView) view
                    .findViewById(R.id.textView_time);

            vReciever.vNavBar = (View) view.findViewById(R.id.relativeLayout_nav);

            vReciever.mViewSpace = (FrameLayout) view.findViewById(R.id.space);
            vReciever.mViewSpace.setOnClickListener(this);
            vReciever.seekBar = ((SeekBar) view.findViewById(R.id.seekBar));

            // Links the player to the event seek bar it drives.
            vReciever.mPlayer.setSeekerBar(vReciever.seekBar);

            vReciever.btNext = (ImageView) view.findViewById(R.id.button_next);
            vReciever.btPrevious = (ImageView) view.findViewById(R.id.button_previous);

            vReciever.tvTime.setVisibility(View.GONE);
            // Session singleton
            vReciever.mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());

            // SeekBar Configuration
            vReciever.seekBar.setMax(149 * 1000);

            Bundle bd = getArguments();
            if (bd != null) {
                try {
                    // The title is chname unless LMTSession.CamTitle is non-empty. A chmic of 0
                    // hides and disables both volume buttons; any other value shows both with the
                    // muted icon. A missing key skips the rest of this block and leaves the layout
                    // defaults.
                    jsIPCAM = new JSONObject(bd.getString("IPCAM_JSON"));
                    vReciever.mCamID = jsIPCAM.getString("chname");
                    if (LMTSession.CamTitle.equals(""))
                        vReciever.tvTitle.setText(vReciever.mCamID);
                    else
                        vReciever.tvTitle.setText(LMTSession.CamTitle);

                    if (jsIPCAM.getInt("chmic") == 0) {
                        vReciever.btVolume.setVisibility(View.INVISIBLE);
                        vReciever.btVolume.setClickable(false);
                        vReciever.mRecVolume.setVisibility(View.INVISIBLE);
                        vReciever.mRecVolume.setClickable(false);
                    } else {
                        vReciever.mRecVolume.setVisibility(View.VISIBLE);
                        vReciever.mRecVolume.setImageResource(R.drawable.ico_volume_mute);
                        vReciever.btVolume.setVisibility(View.VISIBLE);
                        vReciever.btVolume.setImageResource(R.drawable.ico_volume_mute);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tmp_url = bd.getStringArray("IPCAM_URL");
                url_index = bd.getInt("IPCAM_URL_INDEX");
                starttime = bd.getString("STARTTIME");
                endtime = bd.getString("ENDTIME");
                starttime2 = bd.getString("STARTTIME2");
                endtime2 = bd.getString("ENDTIME2");

                // An index above 0 selects that entry; 0 or a negative index falls back to the
                // first URL.
                if (url_index > 0) vReciever.mCamURL = tmp_url[url_index];
                else vReciever.mCamURL = tmp_url[0];

                Log.d("DbgLMTRF", "mStringIPCAMURL [" + url_index + "] = " + vReciever.mCamURL);
                Log.d("DbgLMTRF", "starttime [" + starttime + "/" + starttime2 + "]");
                Log.d("DbgLMTRF", "end  time [" + endtime + "/" + endtime2 + "]");
            }

            isEvent = bd.getBoolean("IS_EVENT");

            // Playback setup runs only while the fragment has not yet been marked visible.
            if (!isVisible) {
                Log.d("DbgRPF", ((isEvent) ? "Event" : "Normal") + "  CAMURL:" + vReciever.mCamURL);
                /**
                 * Streaming video
                 */
                if (isEvent) {
                    // Event mode hides the recorded slider, shows the player, prepares it with
                    // initPlayer2 and plays the chosen URL with nightmode true.
                    view.findViewById(R.id.sliderPlaybackContainer).setVisibility(View.GONE);
                    vReciever.mPlayer.setVisibility(View.VISIBLE);
                    /**
                     * Start decoding streaming video
                     */
                    vReciever.mPlayer.initPlayer2(mContext);
                    playUrl(vReciever.mCamURL, true);
                } else {
                    /**
                     * Streaming recorded video(playback and download)
                     */
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        Log.d("Dbg","date? "+starttime+"/"+starttime2);
                        // When starttime2 is empty or the same as starttime, the compact format is
                        // used on starttime. A parse failure is only logged and leaves datPlayback
                        // unset.
                        if (starttime2.equals("") || starttime2.equals(starttime))
                            datPlayback = dateFormat.parse(starttime);
                        else
                            datPlayback = dateFormat2.parse(starttime2);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Recorded mode hides the event controller and shows the image container,
                    // whose click toggles the slider panel. It then wires the bottom controls, and
                    // initCheckAlive decides whether the stream starts.
                    vReciever.mAudioPlayer = new AudioPlayer(getActivity());
                    vReciever.sliderPlaybackContainer = (RelativeLayout) view.findViewById(R.id.sliderPlaybackContainer);
                    vReciever.controller.setVisibility(View.GONE);
                    vReciever.mImageViewContainer = (MyPercentRelativeLayout) view.findViewById(R.id.imageViewContainer);
                    vReciever.mImageViewContainer.setVisibility(View.VISIBLE);
                    vReciever.mImageViewContainer.setOnClickListener(this);

                    initBottomViews(vReciever.mView);
                    initCheckAlive();
                }
            }

            vReciever.mPlayer.setOnClickListener(this);
            vReciever.btBackward.setOnClickListener(this);
            vReciever.btForward.setOnClickListener(this);
            vReciever.btPause.setOnClickListener(this);
            vReciever.btVolume.setOnClickListener(this);

            // Next and previous are wired and shown only when more than one URL was passed.
            if (tmp_url.length > 1) {
                vReciever.btNext.setOnClickListener(this);
                vReciever.btPrevious.setOnClickListener(this);
                vReciever.btNext.setVisibility(View.VISIBLE);
                vReciever.btPrevious.setVisibility(View.VISIBLE);
            } else {
                vReciever.btNext.setVisibility(View.GONE);
                vReciever.btPrevious.setVisibility(View.GONE);
            }

            // Only drags made by the user reach this listener. It moves the player to the dragged
            // value unless the player reports state 262.
            vReciever.seekBar.setOnSeekBarChangeListener(new SeekBarChange() {
                @Override
                void change(SeekBar seekBar, int progress) {
                    if (vReciever.mPlayer != null && vReciever.mPlayer.getState() != 262)
                        vReciever.mPlayer.setPosition(progress);
                }
            });

        }

        // These are the RTSP and decoder notifications that vReciever receives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NotificationRtspOpenConnectionSuccess");
        intentFilter.addAction("NotificationRtspOpenConnectionUNAUTHORIZED");
        intentFilter.addAction("NotificationRtspOpenConnectionTimeOut");
        intentFilter.addAction("NotificationAvsArchiveCompleted");
        intentFilter.addAction("NotificationRtspOpenConnectionInvalidData");
        intentFilter.addAction("NotificationGotDecodedVideo");
        // Register the receiver for the RTSP notifications
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(vReciever,
                intentFilter);

        return vReciever.mView;
    }

    @Override
    public void cleanup() {
        // startPlayback calls this first, so the previous native stream and speaker are stopped
        // before a new stream starts.
        Log.e("DbgLMTR", "cleanup:");

        /**
         * Stop streaming and speaker - by native calls
         */
        mMicrophonePlayer.stop(false);
        NativeCalls.stopStreaming();
        NativeCalls.stopSpeaker();
    }

    /**
     * Initialize viewer area
     */
    private LmtLiveCameraView initViews() {
        // Leaves exactly one fresh LmtLiveCameraView, tagged 0, in the container. startPlayback
        // and updateVideoViewFrames read child 0 and cast it, so the container must hold this
        // view.
        vReciever.mImageViewContainer.removeAllViews();

        LmtLiveCameraView uiview = new LmtLiveCameraView(getActivity());
        uiview.setTag("0");
        uiview.setOnTouchImageViewTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {//SingleTapUP
                // A single tap is forwarded to the container's click, which toggles the slider
                // panel in onClick. Double taps return false and are not consumed here.
                vReciever.mImageViewContainer.callOnClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        vReciever.mImageViewContainer.addView(uiview);
        return uiview;
    }

    /**
     * When b is true, url_index moves down one, wrapping from 0 to the last entry; when false, it
     * moves up one, wrapping from the last entry to 0. With three URLs, index 0 and true gives 2,
     * and index 2 and false gives 0. Nothing happens once mPlayer is null.
     */
    void changeEventVideo(boolean b) {
        Log.d("DbgRecordPlayer", "changeEvent " + b + " " + (vReciever.mPlayer != null));
        if (vReciever.mPlayer != null) {

            if (b) {
                Log.d("DbgEvent", "clickNext");
                if (url_index - 1 < 0)
                    url_index = tmp_url.length - 1;
                else
                    url_index -= 1;
            } else {
                Log.d("DbgEvent", "clicPrevious");
                if (tmp_url.length > url_index + 1)
                    url_index += 1;
                else
                    url_index = 0;
            }

            // Stops the refresh loop, resets the bar and the volume to muted, rebuilds the player,
            // then plays the newly selected URL.
            pauseSeekBar();
            vReciever.seekBar.setProgress(0);
            vReciever.btVolume.setImageResource(R.drawable.ico_volume_mute);
            vReciever.nowVolume = 0;
            vReciever.mPlayer.setMute();
            vReciever.mPlayer.releasePlayer();
            // Clearing this makes the next onPlaying start a fresh refresh loop.
            vReciever.mHandlerSeekBar = null;
            vReciever.mPlayer.initPlayer2(mContext);
            vReciever.mCamURL = tmp_url[url_index];
            playUrl(vReciever.mCamURL, true);
        }
    }

    Matcher urlExam(String pattern1, String url) {
        // A new Pattern is compiled on each call; callers must call find before reading groups.
        return Pattern.compile(pattern1).matcher(url);
    }

    /**
     * Implement of channel Start Streaming
     */
    private void startStreaming(int position, String streamingUrl) {
        /**
         * username/password extraction
         */
        String password, username;
        // Credentials are read from "://user:pass@". Otherwise the fixed defaults are used.
        Matcher userExam = urlExam("://([^:/@]+):([^/@]+)@", streamingUrl);
        // For a URL with u:p@ after the scheme, group 1 is u and group 2 is p. The user part
        // excludes ':', '/' and '@', and the password excludes '/' and '@', so the match cannot
        // run past the host.
        if (userExam.find()) {
            username = userExam.group(1);
            password = userExam.group(2);
        } else {
            username = "ituser";
            password = "ituser";
        }
        Log.d("DbgLMTR", "Rec startStream [" + position + "] " + username + " | " + streamingUrl);
        // Position is the native channel slot; this class always passes 0.
        NativeCalls.startStreaming(position, streamingUrl, username, password, 1800, false);
        // The recorder volume button only becomes active once a stream has been started.
        vReciever.mRecVolume.setOnClickListener(this);
    }


    private void getCurrentChannelFromPreference() {
        // Loads the channel, view target and cut group that select the responseCodes slot used by
        // setResponseCode and authError.
        currentChannel = preferenceHandler.getPlaybackCurrentChannel();
        videoViewTarget = preferenceHandler.getPlaybackViewTarget();

            fourCutGroup = preferenceHandler.getPlaybackCurrentCutGroup();

    }

    void playUrl(String url, boolean nightmode) {
        // An empty URL shows the H208 message in the player's error text instead of playing.
        // Player callbacks arrive on mLMTPlayerListener.
        if (!url.equals("") && !url.isEmpty())
            vReciever.mPlayer.playMRL(url, mLMTPlayerListener, nightmode);
        else {
            vReciever.tvPlayerError.setVisibility(View.VISIBLE);
            vReciever.tvPlayerError.setText(vReciever.mLMTSession
                    .getErrorMesg("H208"));
        }
    }

    private void setViews(boolean isFullScreen) {
        // isFullScreen is not used; the call only applies the controller status.
        setBottomController();
    }

    private void setBottomController() {
        // Under the channel status the layout is left as it is. NONE hides it; any other status
        // shows it with background alpha 50 out of 255.
        if (CONTROLLER_STATUS_CHANNEL != controllerStatus) {
            if (CONTROLLER_STATUS_NONE == controllerStatus) {
                playbackStatusLayout.setVisibility(View.GONE);
            } else {
                playbackStatusLayout.setVisibility(View.VISIBLE);
                playbackStatusLayout.getBackground().setAlpha(50);
            }
        }
    }

    private void initCheckAlive() {

        // Each call builds a new viewer, then asks it to check the host and port taken from
        // mCamURL. The reply decides between starting the stream and showing the H201 message.
        LmtLiveCameraView uiview = initViews();

        LMTCustomJsonHttpResponseHandler2 ah = new LMTCustomJsonHttpResponseHandler2(
                getActivity()) {

            void result(JSONObject response) {
                // A reply that comes after the player was left (onDestroyView) starts nothing.
                if (vReciever.mPlayer == null) return;
                try {
                    // Only a reply with result 1 and status Online starts the native stream. Any
                    // other reply leaves the viewer showing the error text.
                    if (response.getInt("result") == 1
                            && response.getString("status").equals("Online")) {
                        Log.d("DbgCheckAlive", "RecordVideo done. " + vReciever.mCamURL);

                        startPlayback(false);
                    } else {
                        // Show error msg
                        Log.d("DbgH201", "H201!!!");
                        uiview.errorText
                                .setVisibility(View.VISIBLE);
                        uiview.errorText.setText(LMTSession
                                .sharedSession(mContext).getErrorMesg(
                                        "H201"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Both overloads, one for each Header type, send the reply to result.
            @Override
            public void success(int statusCode,
                                Header[] headers,
                                JSONObject response) throws Exception {
                result(response);
            }

            @Override
            public void success(int statusCode,
                                org.apache.http.Header[] headers,
                                JSONObject response) throws Exception {
                result(response);
            }

            @Override
            public void successError(int statusCode,
                                     org.apache.http.Header[] headers,
                                     JSONObject response) throws Exception {

            }
        };

        // If mCamURL is still null, one retry runs 500 ms later on a background thread. If the URL
        // is still null then, no check is made.
        if (vReciever.mCamURL != null) {
            String[] hostPort = getHostPort(vReciever.mCamURL);
            uiview.checkAlive(hostPort[0], hostPort[1], ah);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        if (vReciever.mCamURL != null) {
                            String[] hostPort = getHostPort(vReciever.mCamURL);
                            uiview.checkAlive(hostPort[0], hostPort[1], ah);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private String[] getHostPort(String camUrl) {
        // Splitting on '@' or '://' and keeping the last piece drops both the scheme and any
        // login. The part before the first '/' is host[:port]. A tail of host:8554/ch1 gives host
        // and 8554; a tail without ':' gets port 554.
        String[] sptmp = camUrl.split("@|://");
        String[] sptmp2 = sptmp[sptmp.length - 1].split("/");
        String strAddress = sptmp2[0];
        String[] addressParts = strAddress.split(":");
        final String serverPort = (addressParts.length > 1) ? addressParts[1] : "554";
        final String serverHost = addressParts[0];
        return new String[]{serverHost, serverPort};
    }

    /**
     * Run flag of the current refresh loop. Each loop keeps its own array, so clearing this one
     * stops only the loop that owns it.
     */
    boolean[] seekBarRunning;

    private LMTRTSPPlayer.LMTPlayerListener mLMTPlayerListener = new LMTRTSPPlayer.LMTPlayerListener() {
        @Override
        public void onPlaying() {
            // A non-null handler means a loop already exists, so a resume after onPaused, which
            // nulls it, starts a new one.
            if (vReciever.mHandlerSeekBar == null) startSeekBar();
            if (vReciever.tvPlayerError != null)
                vReciever.tvPlayerError.setVisibility(View.INVISIBLE);
            vReciever.btPause.setBackgroundResource(R.drawable.button_player_pause);
        }

        @Override
        public void onEndReached() {

            // Nulling the stored runnable ends the running loop at its next pass, since the loop
            // restarts only while it is still the stored runnable.
            vReciever.mHandlerSeekBar = null;
            vReciever.mRunnableSeekBar = null;
            vReciever.seekBar.setProgress(0);

            vReciever.mPlayer.releasePlayer();
            vReciever.mPlayer.initPlayer2(mContext);
            vReciever.tvPosition.setText("00:00");

            if (vReciever.btVolume.getVisibility() == View.VISIBLE) {
                vReciever.btVolume.setImageResource(R.drawable.ico_volume_mute);
                vReciever.nowVolume = 0;
            }
            vReciever.btPause.setBackgroundResource(R.drawable.button_player_play);

            // After a clip ends, playback moves on through changeEventVideo(true), which steps the
            // index down with wraparound.
            changeEventVideo(true);
        }

        @Override
        public void onStopped() {
            vReciever.btPause.setBackgroundResource(R.drawable.button_player_play);
        }

        @Override
        public void onEncounteredError() {
            // Decoder errors show the H206 message over the player.
            if (vReciever.tvPlayerError != null) {
                vReciever.tvPlayerError.setVisibility(View.VISIBLE);
                vReciever.tvPlayerError.setText(vReciever.mLMTSession
                        .getErrorMesg("H206"));
            }
        }

        @Override
        public void onPaused() {
            // Stops the refresh loop and clears its handler, so the next onPlaying starts a new
            // one.
            pauseSeekBar();
            vReciever.btPause.setBackgroundResource(R.drawable.button_player_play);
        }
    };

    /**
     * Each pass posts a UI refresh, sleeps 1 s on its own thread, then starts a new thread with
     * this same runnable. The loop ends when its flag is cleared, the player is null or in state
     * 262, or mRunnableSeekBar no longer holds this runnable (nulled or replaced). A non-null
     * mHandlerSeekBar is what onPlaying takes to mean a loop is already running.
     */
    private void startSeekBar() {

        // A new array on each start, captured below as tmpRunning, so a later start cannot revive
        // the flag of an earlier loop.
        seekBarRunning = new boolean[]{true};

        vReciever.mHandlerSeekBar = new Handler();
        vReciever.mRunnableSeekBar = new Runnable() {
            final boolean[] tmpRunning = seekBarRunning;

            @Override
            public void run() {
                if (tmpRunning[0] && vReciever.mPlayer != null && vReciever.mPlayer.getState() != 262) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (vReciever.mPlayer != null && vReciever.tvDuration != null
                                    && vReciever.tvPosition != null && vReciever.tvTime != null
                                    && vReciever.seekBar != null) {
                                // Length is shown as mOneHr when the player reports 0. Otherwise
                                // duration and position both go through getTimeString.
                                vReciever.tvDuration.setText(getTimeString((vReciever.mPlayer.getLength() == 0) ? mOneHr : vReciever.mPlayer.getLength()));
                                vReciever.tvPosition.setText(getTimeString(vReciever.mPlayer.getTime()));
                                if (isEvent)
                                    vReciever.tvTime.setText(getTimeString(vReciever.mPlayer.getTime()) + "/" + getTimeString(vReciever.mPlayer.getLength()));
                                else
                                    vReciever.tvTime.setText(getTimeString(vReciever.mPlayer.getTime()));

                                // Progress is taken from getPosition, the same scale that the seek
                                // listener sends back through setPosition.
                                vReciever.seekBar.setProgress(vReciever.mPlayer.getPosition());
                            }
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    if (vReciever.mRunnableSeekBar == this)
                        new Thread(this).start();
                }
            }
        };
        new Thread(vReciever.mRunnableSeekBar).start();
    }

    private void pauseSeekBar() {
        // Clearing the flag is what stops the thread-based loop. Nulling both fields lets
        // onPlaying start a new loop later.
        if (seekBarRunning != null)
            seekBarRunning[0] = false;
        if (vReciever.mHandlerSeekBar != null && vReciever.mRunnableSeekBar != null) {
            vReciever.mHandlerSeekBar.removeCallbacks(vReciever.mRunnableSeekBar);
            vReciever.mHandlerSeekBar = null;
            vReciever.mRunnableSeekBar = null;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the nav bar, the spacer and the control panel of the current mode;
        // portrait shows them again. tvTime stays hidden in both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (vReciever.mView != null) {
                if (isEvent)
                    vReciever.controller.setVisibility(View.GONE);
                else
                    vReciever.sliderPlaybackContainer.setVisibility(View.GONE);
                vReciever.vNavBar.setVisibility(View.GONE);
                vReciever.mViewSpace.setVisibility(View.GONE);
                vReciever.tvPosition.setVisibility(View.VISIBLE);
                vReciever.tvTime.setVisibility(View.GONE);

            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (vReciever.mView != null) {

                vReciever.vNavBar.setVisibility(View.VISIBLE);
                if (isEvent)
                    vReciever.controller.setVisibility(View.VISIBLE);
                else
                    vReciever.sliderPlaybackContainer.setVisibility(View.VISIBLE);
                vReciever.mViewSpace.setVisibility(View.VISIBLE);
                vReciever.tvPosition.setVisibility(View.VISIBLE);
                vReciever.tvTime.setVisibility(View.GONE);
            }
        }
    }


    private String getTimeString(long millis) {
        // Formats milliseconds as minutes and seconds within the hour, dropping whole hours. For
        // example, 3723000 ms gives minute 2 and second 3, shown as 02:03.
        final long hour = millis / (60 * 60 * 1000);
        long min = millis % (60 * 60 * 1000);
        int minute = (int) (min / (60 * 1000));
        int second = (int) ((millis / 1000) % 60);
        return String.format("%02d:%02d", minute, second);
    }

    private void startPlayback(boolean nightmode) {
        Log.d("startPlayback", "index:startPlayback");
        // Stops any earlier native stream first, then makes the viewer from initViews visible.
        cleanup();
        updateVideoViewFrames();

        // An empty URL writes H208 on the viewer, but the stream call below still runs.
        if (vReciever.mCamURL.equals("") || vReciever.mCamURL.isEmpty()) {
            ((LmtLiveCameraView) vReciever.mImageViewContainer.getChildAt(0)).errorText.setText(vReciever.mLMTSession.getErrorMesg("H208"));
        }

        // With nightmode true, mMaxCamURL takes mCamURL's login: everything up to and including
        // mCamURL's '@' replaces everything up to mMaxCamURL's '@'. If neither URL has '@',
        // indexOf gives -1 in both and mMaxCamURL is kept whole. With nightmode false, mCamURL is
        // streamed.
        if (nightmode) {
            int index1 = vReciever.mMaxCamURL.indexOf("@");
            int index2 = vReciever.mCamURL.indexOf("@");
            vReciever.mMaxCamURL = vReciever.mCamURL.substring(0, index2 + 1) + vReciever.mMaxCamURL.substring(index1 + 1);

            Log.d("DbgLMTPL", "start play back(max) :" + vReciever.mMaxCamURL);
            startStreaming(0, vReciever.mMaxCamURL);
        } else {
            Log.d("DbgLMTPL", "start play back(   ) :" + vReciever.mCamURL);
            startStreaming(0, vReciever.mCamURL);
        }
    }

    private void updateVideoViewFrames() {
        // Relies on initViews having placed the viewer as child 0.
        View currentView = vReciever.mImageViewContainer.getChildAt(0);
        currentView.setVisibility(View.VISIBLE);
        currentView.requestLayout();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Every call, visible or not, rebuilds the viewer and reruns the host check once the image
        // container exists. Only recorded mode assigns that container.
        if (vReciever.mImageViewContainer != null) {
            initViews();
            initCheckAlive();
        }
    }


    private void initBottomViews(View view) {
        vReciever.mSliderPlayback = (SeekBar) view.findViewById(R.id.sliderPlayback);
        vReciever.mProgress_overlay_bar = (ProgressBar) view.findViewById(R.id.progress_overlay_bar);


        // playbackPercentageOffset is the fraction of the 1800-second segment at which the current
        // stream begins. The overlay starts one second before it, floored at 0, so an offset of
        // 0.25 gives 449.
        int totalProgress = (int) (vReciever.playbackPercentageOffset * 1800);

        int numOffsetFromSeconds = totalProgress - 1;
        if (numOffsetFromSeconds < 0) {
            numOffsetFromSeconds = 0;
        }
        vReciever.mProgress_overlay_bar.setProgress(numOffsetFromSeconds);
        vReciever.mBtnPlayPause = (ImageButton) view.findViewById(R.id.btnPlayPause);
        vReciever.mBtnPlayPause.setOnClickListener(standardClick);
        view.findViewById(R.id.btnRewind).setOnClickListener(standardClick);
        view.findViewById(R.id.btnForward).setOnClickListener(standardClick);
        view.findViewById(R.id.btnPrevious).setOnClickListener(standardClick);
        view.findViewById(R.id.btnNext).setOnClickListener(standardClick);

        // Both bars run from 0 to 1800, one unit per second of the segment.
        vReciever.mProgress_overlay_bar.setMax(1800);
        vReciever.mSliderPlayback.setMax(1800);
        vReciever.mSliderPlayback.setOnSeekBarChangeListener(new SeekBarChange() {

            @Override
            public void change(SeekBar seekBar, int progress) {
                // During a drag, the native seek is made relative to the current stream's start.
                // For example, progress 900 with an offset of 0.25 seeks to 450.
                NativeCalls.startSeekStreaming(progress - (int) (vReciever.playbackPercentageOffset * 1800));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                NativeCalls.stopSeekStreaming();
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Log.d("DbgLMTRPsbt", "StopTrackingTouch  " + seekBar.getProgress() + "/1800/ " + dateFormat.format(datPlayback));

                // Dropping at or past 1800 stops the stream and speaker instead of seeking beyond
                // the segment end.
                if (seekBar.getProgress() >= 1800) {
                    NativeCalls.stopSpeaker();
                    NativeCalls.stopStreaming();
                    updateUI("4");
                } else {
                    // A new stream is requested only when the drop point is outside the window
                    // from offset - 0.05 to offset + downloaded seconds / 1800 + 0.05. Worked example:
                    // offset 0.2 and 540 s fetched give 0.15..0.55, so releasing at 1080 (0.6)
                    // reconnects. Inside that window, the native seek done during the drag is left
                    // as it is.
                    double nowPrcent = (double) seekBar.getProgress() / 1800;
                    double maxBuffer = NativeCalls.getCurrentDownloadSeconds() / 1800;
                    if (nowPrcent > (maxBuffer + vReciever.playbackPercentageOffset + 0.05f) ||
                            nowPrcent < (vReciever.playbackPercentageOffset - 0.05f)) {

                        // The drop fraction becomes the new offset, and the new start time is
                        // datPlayback plus offset times 1800 seconds; an offset of 0.5 starts 900
                        // s later. The window still runs to endtime.
                        vReciever.playbackPercentageOffset = nowPrcent;
                        Date datPlayBacktime2 = new Date(datPlayback.getTime() + (long) (1800 * 1000 * vReciever.playbackPercentageOffset));
                        String startStr = dateFormat.format(datPlayBacktime2);
                        Log.d("DbgLMTplstr", "startStr" + startStr);
                        // This URL keeps mCamURL's login, or none, so the splice at '@' in
                        // startPlayback(true) leaves it as it is.
                        vReciever.mMaxCamURL = resetCamUrl(vReciever.mCamURL, startStr, endtime);


                        Log.d("DbgLMTPL", "mStringIPCAMURL4:" + vReciever.mCamURL);
                        startPlayback(true);
                        // A new stream needs the speaker restarted, so the audio player and
                        // speaker are closed now and reopened on a background thread.
                        if (vReciever.mIsAudioOn) {
                            vReciever.mAudioPlayer.close();
                            NativeCalls.stopSpeaker();
                            Runnable mMinus = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Retries startSpeaker every 500 ms until it succeeds, or
                                    // stops retrying once audio has been switched off.
                                    while (vReciever.mIsAudioOn && !NativeCalls.startSpeaker(0)) {
                                        NativeCalls.stopSpeaker();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Checks mIsAudioOn again under the vReciever lock before
                                    // opening, so audio switched off during the retries is not
                                    // reopened here.
                                    synchronized (vReciever) {
                                        if (vReciever.mIsAudioOn)
                                            vReciever.mAudioPlayer.open(0);
                                    }
                                }
                            };
                            new Thread(mMinus).start();
                        }
                    }
                }

            }

        });

        vReciever.mLabelStartTime = (TextView) view.findViewById(R.id.labelStartTime);
        vReciever.mLabelEndTime = (TextView) view.findViewById(R.id.labelEndTime);
        vReciever.mLabelSpeed = (TextView) view.findViewById(R.id.labelSpeed);
    }

    private void updateUI(String flag) {
        double currentSecond = 0;

        try {
            // Absolute position is the native seconds since the stream start plus offset times
            // 1800. If reading the seconds throws, the whole refresh is skipped.
            currentSecond = NativeCalls.getCurrentSeconds() + (vReciever.playbackPercentageOffset * 1800);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A negative channel state leaves the controls as they are. State 0 shows the pause
        // button; any other state shows play.
        if (NativeCalls.getChannelState() < 0) return;

        boolean isPlaying = (NativeCalls.getChannelState() == 0);//playing
        vReciever.mBtnPlayPause.setBackgroundResource(isPlaying ? R.drawable.btn_player_pause_normal : R.drawable.btn_player_play_normal);
        vReciever.mSliderPlayback.setProgress((int) currentSecond);
        // Secondary progress marks how far the download reaches, on the same absolute scale.
        vReciever.mSliderPlayback.setSecondaryProgress((int) (NativeCalls.getCurrentDownloadSeconds() + (vReciever.playbackPercentageOffset * 1800)));

        // For 120 s into a stream that started at offset 0.5, the position is 1020 s, shown as
        // 17:00. Against 1800 the end label reads -13:00.
        int minute = (int) (currentSecond / 60.0) % 60;
        int second = (int) currentSecond % 60;

        String timeStr = String.format("%02d:%02d", minute, second);
        vReciever.mLabelStartTime.setText(timeStr);


        double t = playbackSec;
        t -= currentSecond;

        minute = (int) (t / 60.0) % 60;
        second = (int) t % 60;

        timeStr = String.format("%02d:%02d", minute, second);

        vReciever.mLabelEndTime.setText("-" + timeStr);

        final float speed = NativeCalls.getChannelSpeed();
        // Special state 3 shows the speed with a leading minus. Otherwise speeds above 1 show as
        // NX, and anything else clears the label.
        if (NativeCalls.getChannelSpecialState() == 3) {
            vReciever.mLabelSpeed.setText(String.format("- %dX", (int) speed));
        } else if (speed > 1.0) {
            vReciever.mLabelSpeed.setText(String.format("  %dX", (int) speed));
        } else {
            vReciever.mLabelSpeed.setText("");
        }

    }

    /**
     * The same recorder channel from startTime to endTime. The address is whatever follows the
     * login, or "://" when there is none.
     */
    String resetCamUrl(String cmdUrl, String startTime, String endTime) {
        // Keeps the URL up to the last piece, takes the first two path segments of that piece and
        // appends /0/start-end.3gp. A tail of host:554/rec/old becomes host:554/rec/0/S-E.3gp. The
        // tail needs at least two '/'-separated parts.
        String[] sptmp = cmdUrl.split("@|://");
        String[] sptmp2 = sptmp[sptmp.length - 1].split("/");
        Log.d("DbgLMTPL", "host:" + sptmp2[0]);
        return cmdUrl.substring(0, cmdUrl.length() - sptmp[sptmp.length - 1].length()) + sptmp2[0] + "/" + sptmp2[1] + "/0/" + startTime + "-" + endTime + ".3gp";
    }

    @Override
    public void onClick(View v) {
        if (v == vReciever.mImageViewContainer) {

            // A tap on the recorded viewer toggles the bottom slider panel.
            if (vReciever.sliderPlaybackContainer.getVisibility() == View.VISIBLE)
                vReciever.sliderPlaybackContainer.setVisibility(View.GONE);
            else
                vReciever.sliderPlaybackContainer.setVisibility(View.VISIBLE);
        } else if (v == vReciever.mPlayer) {
            // Toggle visibility of controller.
            if (vReciever.controller.getVisibility() == View.VISIBLE)
                vReciever.controller.setVisibility(View.GONE);
            else
                vReciever.controller.setVisibility(View.VISIBLE);
        } else if (v == vReciever.btForward) {
            // Only in states 260 or 261, it jumps 10000 ahead of getPosition. A result past 149000
            // is set to 148000 instead, so 142000 goes to 148000 while 135000 goes to 145000.
            if (vReciever.mPlayer != null
                    && (vReciever.mPlayer.getState() == 260 || vReciever.mPlayer
                    .getState() == 261)) {
                if (vReciever.mPlayer.getPosition() + 10 * 1000 > 149 * 1000)
                    vReciever.mPlayer.setTime(148 * 1000);
                else
                    vReciever.mPlayer.setTime(vReciever.mPlayer.getPosition() + 10 * 1000);
                vReciever.mPlayer.play();
            }
        } else if (v == vReciever.btBackward) {
            if (vReciever.mPlayer != null
                    && (vReciever.mPlayer.getState() == 260 || vReciever.mPlayer
                    .getState() == 261)) {
                // Jumps back 10000, clamped at 0, under the same state rule as forward.
                if (vReciever.mPlayer.getPosition() - 10 * 1000 < 0)
                    vReciever.mPlayer.setTime(0);
                else
                    vReciever.mPlayer.setTime(vReciever.mPlayer.getPosition() - 10 * 1000);
                vReciever.mPlayer.play();

            }
        } else if (v == vReciever.btPause) {

            if (vReciever.mPlayer == null) return;
            // State 260 pauses and 261 plays. Any other state rebuilds the player and replays
            // mCamURL.
            int nowState = vReciever.mPlayer.getState();
            switch (nowState) {

                case 260:
                    vReciever.mPlayer.pause();
                    break;
                case 261:
                    vReciever.mPlayer.play();
                    break;
                case 262:
                    vReciever.mPlayer.releasePlayer();
                    vReciever.mPlayer.initPlayer2(mContext);
                    playUrl(vReciever.mCamURL, true);

                    break;
                default:
                    vReciever.mPlayer.releasePlayer();
                    vReciever.mPlayer.initPlayer2(mContext);
                    playUrl(vReciever.mCamURL, true);

                    break;
            }


        } else if (v == vReciever.mRecVolume || v ==  vReciever.btVolume) {
            Log.d("Dbg", "RecordVolume " + vReciever.mIsAudioOn +" "+vReciever.nowVolume);
            // Audio is opened only from the state where both flags are off. The recorder button
            // sets mIsAudioOn. The event button sets nowVolume to 1 only in state 260 or 261, yet
            // openAudio runs in either case. From any other state, the tap closes audio.
            if (!vReciever.mIsAudioOn && vReciever.nowVolume == 0) {
                if (v == vReciever.mRecVolume) vReciever.mIsAudioOn = true;
                else {
                    if (vReciever.mPlayer.getState() == 260 || vReciever.mPlayer
                            .getState() == 261)
                        vReciever.nowVolume = 1;
                }
                vReciever.openAudio();
            } else {
                vReciever.closeAudio();
            }
        } else if (v == vReciever.btNext) {
            // Next and previous walk the URL list in opposite directions, with wraparound at both
            // ends.
            changeEventVideo(true);
        } else if (v == vReciever.btPrevious) {
            changeEventVideo(false);
        }
    }

    /**
     * Click handler for the recorded-mode bottom buttons, wired in initBottomViews. Each button
     * changes the native stream, then refreshes the labels through updateUI.
     */
    View.OnClickListener standardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vReciever.mBtnPlayPause) {
                // A negative state ignores the tap. State 0 pauses the stream, state 2 resumes it,
                // and any other state changes nothing before the refresh.
                if (NativeCalls.getChannelState() < 0) return;
                if (NativeCalls.getChannelState() == 0) {
                    //Pause streaming
                    NativeCalls.pauseStreaming();
                }
                else if (NativeCalls.getChannelState() == 2) {
                    //resume streaming
                    NativeCalls.resumeStreaming();
                }

                updateUI("2");
            } else if (v.getId() == R.id.btnForward) {
                NativeCalls.fastForwardStreaming();
                updateUI("1");
            } else if (v.getId() == R.id.btnRewind) {
                NativeCalls.rewindStreaming();
                updateUI("3");
            } else if (v.getId() == R.id.btnNext) {
                // Moves forward one 30-minute segment. If the following segment's end would be
                // later than now, playbackSec becomes the seconds elapsed since the new start,
                // taken mod 1800. Worked example: if the new start was 600 s ago, diff is 600 s
                // and playbackSec is 600, so the slider covers only time already recorded.
                long time = System.currentTimeMillis();
                Date curDate = new Date(time);
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // The segment start moves forward 1800 s, and endtime becomes 1800 s after the new
                // start.
                datPlayback = new Date(datPlayback.getTime()+(long) (1800*1000));
                String startStr = dateFormat.format(datPlayback);
                Date endcompare = new Date(datPlayback.getTime() + (long) (1800 * 1000));
                endtime = dateFormat.format(endcompare);

                if (endcompare.after(curDate)) {
                    long diff = curDate.getTime() - datPlayback.getTime();
                    long m = TimeUnit.MILLISECONDS.toSeconds(diff);
                    playbackSec = (int) (m % 1800);
                    vReciever.mSliderPlayback.setMax(playbackSec);
                } else {
                    playbackSec = 1800;
                    vReciever.mSliderPlayback.setMax(1800);
                }

                if (!startStr.equals(endtime))
                    vReciever.mCamURL = resetCamUrl(vReciever.mCamURL, startStr, endtime);

                // The new stream begins at the segment start, so the offset and slider return to
                // 0. startPlayback(false) then streams the rebuilt mCamURL, and any open recorder
                // audio is closed.
                vReciever.playbackPercentageOffset = 0;
                vReciever.mSliderPlayback.setProgress(0);
                startPlayback(false);
                vReciever.mBtnPlayPause.setOnClickListener(standardClick);
                if(vReciever.mIsAudioOn) vReciever.closeAudio();

            } else if (v.getId() == R.id.btnPrevious) {

                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // Moves the start back 1800 s and restores the full 1800-second range. endtime is
                // kept as it is, so the new URL runs from the earlier start to the existing end.
                datPlayback = new Date(datPlayback.getTime()-(long) (1800*1000));
                String startStr = dateFormat.format(datPlayback);
                playbackSec = 1800;
                vReciever.mSliderPlayback.setMax(1800);
                vReciever.mCamURL = resetCamUrl(vReciever.mCamURL, startStr, endtime);

                // The offset and slider are reset and the stream restarts as in btnNext.
                vReciever.playbackPercentageOffset = 0;
                vReciever.mSliderPlayback.setProgress(0);
                startPlayback(false);
                vReciever.mBtnPlayPause.setOnClickListener(standardClick);
                if(vReciever.mIsAudioOn) vReciever.closeAudio();
            }
        }
    };

    /**
     * Sends only user-initiated progress changes to change, so the setProgress calls from the
     * refresh loops never trigger a seek.
     */
    abstract class SeekBarChange implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) change(seekBar, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        abstract void change(SeekBar seekBar, int progress);
    }

}
