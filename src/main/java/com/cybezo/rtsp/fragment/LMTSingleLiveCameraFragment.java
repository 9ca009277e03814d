/*
 * Shows one IP camera's live stream in a fragment. onCreateView inflates the layout, reads this
 * camera's JSON entry from the application's camera list (param1 is the index), and wires up the
 * volume, setup and grid-switch buttons. startLive does work only when isME is set: it adds a
 * camera view and has that view check the camera at ip:rtspport, and the response handler then
 * starts native streaming for the channel. Audio state is shared between the volume button's
 * background thread and closeAudio, guarded by the fragment's monitor and the volatile mIsAudioOn.
 * cleanup and onDestroyView stop the streams, the audio and the schedule timer.
 */
package com.cybezo.rtsp.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selvetix.ipcam.NativeCalls;
import com.selvetix.ipcam.util.AudioPlayer;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTChangeGridListener;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.ImageViewContainer;
import com.cybezo.rtsp.common.AudioControll;
import com.cybezo.rtsp.common.CamCleanUp;
import com.cybezo.rtsp.common.CamStartLive;
import com.cybezo.rtsp.common.CamSwitch;
import com.cybezo.rtsp.common.MicrophonePlayer;
import com.cybezo.rtsp.common.SetLMVChangeListener;
import com.cybezo.rtsp.common.SetME;
import com.cybezo.rtsp.view.LmtLiveCameraView;
import com.cybezo.rtsp.view.ScheduleData;
import com.cybezo.rtsp.view.ScheduleTimer;
import com.cybezo.rtsp.view.SimpleScheduleData;
import com.orhanobut.logger.Logger;
import com.veltazo.view.VideoView;
import com.veltazo.widget.PlaybackPreferenceHandler;
import com.veltazo.widget.Widget;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

@SuppressWarnings("ALL")
public class LMTSingleLiveCameraFragment extends Fragment implements
        SetLMVChangeListener, AudioControll, SetME, CamCleanUp, CamStartLive,
        ImageViewContainer {

    /**
     * Passed as the seconds argument to NativeCalls.startStreaming in startStreaming.
     */
    private static final int PlaybackUISliderSeconds = 180;

    /**
     * Read once, when the fragment is constructed. It is used as the view tag, the ViewMap key,
     * and the channel for streaming, the speaker and audio playback.
     */
    public int playerChanelIndeex = LmtLiveCameraView.GetChanel();

    /**
     * While this is 0, the next global layout pass resets the video sizes once and increments it.
     * onConfigurationChanged sets it back to 0.
     */
    private int oWidth;

    View view = null;
    LmtLiveCameraView uiview;
    int mCurrentChannelCount = 1;
    /**
     * Holds camera views that initViews creates before mImageViewContainer exists. onCreateView
     * adds them to the container and empties the list.
     */
    ArrayList<View> mTmpContainer = new ArrayList<>();

    private boolean isLOADING = false;
    private boolean exit = false;
    private Handler handle_triggerTimer = new Handler();
    /**
     * Starting with isLOADING false, the first run takes the else branch: it sets isLOADING and
     * exit, detaches the 4-grid click listener, and asks the grid listener to switch this camera
     * to one cell. Because exit is now true, the runnable does not post itself again. If isLOADING
     * is true on entry, it shows a toast, clears the flag, and reposts after 1000 ms only while
     * exit is false.
     */
    private final Runnable OneSecTimer = new Runnable() {
        public void run() {
            if (isLOADING) {
                Toast.makeText(view.getContext(), "載入中", Toast.LENGTH_LONG).show();
                isLOADING = false;
            } else {
                isLOADING = true;
                exit = true;
                if (mLMTChangeGridListener != null) {
                    mButton4Grid.setOnClickListener(null);
                    // Integer.parseInt throws NumberFormatException if param1 is not a decimal
                    // number.
                    mLMTChangeGridListener.onChanged(Integer.parseInt(mParam1), 1);
                }
            }
            if (!exit) {
                handle_triggerTimer.postDelayed(OneSecTimer, 1000); // triggering
                // every 1 seconds
            }
        }

    };
    /**
     * Set to true as the last step of onCreateView, after the layout and camera data are in place.
     */
    public  boolean viewCreated = false;
    /**
     * The alarm text view. ScheduleTimer receives it when human detection is enabled; otherwise
     * onCreateView makes it invisible.
     */
    public View isScheduleRange = null;
    Timer scheduleTimer = null;
    // ==================
    // 變數宣告與來源
    // ==================
    private final String ARG_PARAM1 = "param1";
    private final String ARG_PARAM2 = "param2";
    private final String ARG_PARAM3 = "param3";

    /**
     * The camera's index in the application camera list, kept as text and parsed wherever it is
     * needed.
     */
    private String mParam1;
    private String mParam2;

    // -----------------
    // 相關連接控制
    private JSONObject mJSONArrayIPCAM = null;

    // -----------------
    // 相關音訊控制
    private volatile boolean mIsAudioOn; // 現在是否有在傾聽聲音
    /**
     * Created once, in the first onCreateView. The volume button's thread opens it, closeAudio
     * closes it, and checkAutoStartAudio moves it to this channel.
     */
    private AudioPlayer mAudioPlayer; // 實體聲音撥放器
    private MicrophonePlayer mMicrophonePlayer = null;

    // -----------------
    // 相關UI控制
    private TextView mTextViewNamePlayer = null;

    private ImageView mButtonVolume = null;
    private ImageView mButtonSetup = null;

    private View mButton4Grid = null;
    private View mButton9Grid = null;
    private View mButton16Grid = null;

    private ViewGroup mLayoutDesc = null;

    // -----------------
    // 相關放影片控制
    private String mStringURL = null;
    private String mStringIp = null;
    private String mStringPort = null;

    /**
     * -1 means the camera has no microphone (chmic == 0) and 0 means it has one. setViews shows
     * the volume button only when the value is 0 or more.
     */
    private int nowVolume = -1;

    private ArrayList<String> mStringPlayList = new ArrayList<String>();
    private ArrayList<String> mStringPlayListName = new ArrayList<String>();

    // -----------------
    // 底端控制相關
    private Handler mHandler;

    // -----------------
    // 相關傳遞控制
    private LMTChangeGridListener mLMTChangeGridListener = null; // 轉換
    private boolean isVisible = false;

    /**
     * Set through the SetME interface. startLive does nothing while it is false.
     */
    public boolean isME = false;

    // 設定來源 START
    @Override
    public  void isME(boolean is_me){
        isME = is_me;
    };

    /**
     * The two strings travel in the argument Bundle, under keys read from the new instance's
     * fields. The three CamSwitch objects are kept as plain fields instead, so a fragment that
     * Android recreates from its arguments alone has them null. In that case onCreateView hides
     * the matching grid buttons.
     */
    public static LMTSingleLiveCameraFragment newInstance(String param1,
                                                          String param2, CamSwitch csX4, CamSwitch csX9, CamSwitch csX16) {
        LMTSingleLiveCameraFragment fragment = new LMTSingleLiveCameraFragment();
        Bundle args = new Bundle();
        args.putString(fragment.ARG_PARAM1, param1);
        args.putString(fragment.ARG_PARAM2, param2);
        fragment.csX4 = csX4;
        fragment.csX9 = csX9;
        fragment.csX16 = csX16;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setLMTChangeGridListener(LMTChangeGridListener mLMTChangeGridListener) {
        this.mLMTChangeGridListener = mLMTChangeGridListener;
    }
    // 設定來源 END

    @Override
    public void onDestroyView() {
        // Audio is closed first, while the volume button still exists. The timer is then cancelled
        // and set to null, so a later onCreateView builds a fresh Timer before it schedules a
        // task.
        super.onDestroyView();

        if (mIsAudioOn) {
            closeAudio();
        }
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer = null;
        }

    }

    // ==================
    // UI事件
    // ==================
    @Override
    public synchronized void closeAudio() {
        // Synchronized on the fragment, the same lock the volume thread takes before it opens
        // playback. After this clears mIsAudioOn, the thread's check inside the lock fails and
        // playback is not reopened.
        if (!mIsAudioOn) {
            Log.d("Ward", "No closeAudio");
            return;
        }

        // mIsAudioOn becomes true only in the volume click handler, which onCreateView installs
        // after mAudioPlayer is created, so the player exists here.
        mAudioPlayer.close(); // 用完記得關閉

        mIsAudioOn = false;
        mButtonVolume.setSelected(false);
        mButtonVolume.setImageResource(R.drawable.ico_volume_mute);

        // 停止麥克風資料輸入
        NativeCalls.stopSpeaker();
        Log.d("Ward", "OK closeAudio");
    }

    // ==================
    // 生命週期
    // ==================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer starts with onCreate or a later onCreateView, and onDestroyView cancels it.
        scheduleTimer = new Timer();
        Widget.setZoomable(false);
        lmtSession = LMTSession.sharedSession(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lmtlive_camera_x1, container, false);

        // The static home activity, not getActivity(), supplies the context for the players and
        // preferences and receives the setup and validity callbacks.
        mContext = LMTHomeActivity.Home;
        if (preferenceHandler == null) {
            preferenceHandler = new PlaybackPreferenceHandler(mContext);
        }
        mHandler = new Handler();

        // The null checks keep the same players across repeated onCreateView calls on this
        // instance.
        if (mAudioPlayer == null) mAudioPlayer = new AudioPlayer(mContext);  // 聲音撥放器
        if (mMicrophonePlayer == null)
            mMicrophonePlayer = new MicrophonePlayer(mContext);  // 麥克風

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        isScheduleRange = view.findViewById(R.id.textView_alarm);
        mLayoutDesc = (ViewGroup) view.findViewById(R.id.player_desc);
        mTextViewNamePlayer = (TextView) view.findViewById(R.id.textView_name);

        // 聲音
        mButtonVolume = (ImageView) view.findViewById(R.id.button_volume);
        mButtonVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state records the toggle. mIsAudioOn is set before the
                // thread starts so that the thread's retry loop runs.
                if (!v.isSelected()) {
                    mIsAudioOn = true;
                    v.setSelected(true);
                    mButtonVolume.setImageResource(R.drawable.ico_volume_3);

                    // Waits 500 ms, then keeps trying startSpeaker while audio is still wanted.
                    // After each failed try it waits 400 ms, stops the speaker, and waits 100 ms,
                    // so it retries about every 500 ms. If the user turns audio off, the loop ends
                    // and the locked check below skips open.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            //如果對講還沒打開，你就一直要開
                            while (mIsAudioOn && !NativeCalls.startSpeaker(playerChanelIndeex)) {

                                //換執行緒
                                try {
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                //停止對講
                                NativeCalls.stopSpeaker();

                                //換執行緒
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            //對講打開，要開始撥放音訊
                            synchronized (LMTSingleLiveCameraFragment.this) {
                                if (mIsAudioOn)
                                    mAudioPlayer.open(playerChanelIndeex);    // 播放聲音
                            }
                        }
                    }).start();
                } else {
                    // Turning the toggle off clears the selection first. closeAudio runs only if
                    // the flag is still set, and closeAudio also checks the flag itself.
                    v.setSelected(false);
                    if (mIsAudioOn)
                        closeAudio();
                    // 撥放結束
                }
            }
        });

        mButtonSetup = (ImageView) view.findViewById(R.id.button_setup);
        mButtonSetup.setOnClickListener(new View.OnClickListener() { // 連接設置按鈕
            @Override
            public void onClick(View view) {
                // Opening the connection setup is left entirely to the home activity.
                mContext.setSetup();
            }
        });

        mButton4Grid = (View) view.findViewById(R.id.button_4grid);
        mButton9Grid = (View) view.findViewById(R.id.button_9grid);
        mButton16Grid = (View) view.findViewById(R.id.button_16grid);
        // One listener serves all three grid buttons and chooses the CamSwitch by view id. Each
        // switch receives the label "Demo " followed by the camera's chname, read from the loaded
        // JSON entry. It acts only when the fragment has arguments, and a JSONException is only
        // logged.
        View.OnClickListener callSwitch = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getArguments() != null) {
                    try {
                        switch (view.getId()) {
                            case R.id.button_4grid:
                                csX4.callSwitch("Demo " + mJSONArrayIPCAM.getString("chname"));
                                break;
                            case R.id.button_9grid:
                                csX9.callSwitch("Demo " + mJSONArrayIPCAM.getString("chname"));
                                break;
                            case R.id.button_16grid:
                                csX16.callSwitch("Demo " + mJSONArrayIPCAM.getString("chname"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // A button with no CamSwitch is hidden and gets no listener.
        if (csX4 != null) mButton4Grid.setOnClickListener(callSwitch);
        else mButton4Grid.setVisibility(View.GONE);
        if (csX9 != null) mButton9Grid.setOnClickListener(callSwitch);
        else mButton9Grid.setVisibility(View.GONE);
        if (csX16 != null) mButton16Grid.setOnClickListener(callSwitch);
        else mButton16Grid.setVisibility(View.GONE);
        mImageViewContainer = (RelativeLayout) view.findViewById(R.id.imageViewContainer);

        // 把畫面建立前暫存的View加進容器
        if (mTmpContainer != null && mTmpContainer.size() > 0) {
            for (View v : mTmpContainer) {
                mImageViewContainer.addView(v);
            }
            mTmpContainer.clear();
        }

        cutLayout = (LinearLayout) view.findViewById(R.id.player);

        videoViews = new ArrayList<VideoView>();
        cutSubViews = new ArrayList<LinearLayout>();
        // 初始化所有頻道的輔助資料
        Rect defaultRect = new Rect(0, 0, 640, 360);
        for (int i = 0; i < 64; i++) {
            secResolutionList[i] = defaultRect;
            mDecodeCount[i] = 0;
            mDecodeCheck[i] = 0;
        }

        try {
            LMTApplication appContext = (LMTApplication) LMTApplication.getAppContext();
            // Throws if the index is out of range or param1 is not numeric. The catch blocks below
            // then log the error, and the view is still returned with no camera data.
            mJSONArrayIPCAM = appContext.getCamList().getJSONObject(Integer.parseInt(mParam1));
            mLayoutDesc.setVisibility(View.VISIBLE);

            mTextViewNamePlayer.setText(mJSONArrayIPCAM.getString("chname"));

            // url0 is the stream address that startStreaming later receives; ip and rtspport are
            // what startLive uses for the alive check.
            setStringURL(mJSONArrayIPCAM.getString("url0"));
            mStringIp = mJSONArrayIPCAM.getString("ip");
            mStringPort = mJSONArrayIPCAM.getString("rtspport");

            // A chmic of 0 means the camera has no microphone, so the volume control is hidden and
            // nowVolume records -1.
            if (mJSONArrayIPCAM.getInt("chmic") == 0) {
                mButtonVolume.setVisibility(View.GONE);
                nowVolume = -1;
            } else {
                mButtonVolume.setVisibility(View.VISIBLE);
                mButtonVolume.setImageResource(R.drawable.ico_volume_mute);
                nowVolume = 0;
            }

            // The setup button shows only in portrait. onConfigurationChanged keeps it in step
            // after rotation.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mButtonSetup.setVisibility(View.VISIBLE);
            } else {
                mButtonSetup.setVisibility(View.GONE);
            }

            // When human detection is enabled, a ScheduleTimer task updates the alarm view. It
            // runs immediately and then every 10 s (10 * 1000 ms).
            ScheduleData data = new SimpleScheduleData(appContext.getCamList(), Integer.parseInt(mParam1));

            if (data.human_detect() == 1) {
                ScheduleTimer schedule_timer = new ScheduleTimer(getActivity(), isScheduleRange, data);
                // onDestroyView nulls the timer, so a view recreated on the same instance needs a
                // new Timer here.
                if (scheduleTimer == null) scheduleTimer = new Timer();
                scheduleTimer.schedule(schedule_timer, 0, 10 * 1000);
            } else
                isScheduleRange.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            // Any failure while loading camera data is only logged. viewCreated is still set and
            // the partly filled view is returned.
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        viewCreated = true;
        return view;
    }

    // ---------------------------
    // 切割
    // ---------------------------
    private void initOneCut(boolean addViewInfo) {
        // Resets the group counter and starts the live view, recording "initOne" as the reason.
        fourCutGroup = 0;
        startLive("initOne");
    }

    /**
     * startLive sets this to 1. resetVideoDispSize sizes no views while it equals 4.
     */
    private int cutCount;
    private LinearLayout cutLayout;
    private int videoViewTarget;
    private int currnetChan;
    private int fourCutGroup;
    // 切割區域
    private ArrayList<VideoView> videoViews;
    private ArrayList<LinearLayout> cutSubViews;
    // 控制用
    private AudioPlayer audioPlayer;
    // 紀錄資料用
    private Rect secResolutionList[] = new Rect[FULLLIST];
    private int[] mDecodeCount = new int[FULLLIST];
    private int[] mDecodeCheck = new int[FULLLIST];
    private boolean isSoundOpen = false;
    private PlaybackPreferenceHandler preferenceHandler = null;

    /**
     * Each layout pass compares the display width with cutLayout's width. Once they are equal, the
     * listener removes itself and resets the video sizes. Independently, the first pass after
     * oWidth is set to 0 also resets them, so a pass that meets both conditions resets twice.
     */
    private void observCutLayout() {
        cutLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, String.format("cutLayout changed: width=%d, height=%d",
                        cutLayout.getWidth(), cutLayout.getHeight()));
                if (getActivity() != null) {
                    boolean sizeChanged = false;
                    int width = (int) getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    int height = (int) getActivity().getWindowManager().getDefaultDisplay().getHeight();

                    Log.i(TAG, String.format("cutLayout changed2: width=%d, height=%d", width, height));
                    if (width == cutLayout.getWidth()) {
                        cutLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        sizeChanged = true; // apply reset routine
                    }

                    if (oWidth == 0) {
                        oWidth++;
                        resetVideoDispSize();
                    }
                    if (sizeChanged) {
                        // reset video size
                        resetVideoDispSize();
                    }
                }
            }
        });
    }

    /**
     * Every VideoView gets the resolution stored for currnetChan, not a per-view value, and is
     * sized to the full cutLayout without halving.
     */
    private void resetVideoDispSize() {
        for (VideoView videoView : videoViews) {
            if (cutCount == 4) continue;
            tuneVideoDispSize(videoView, secResolutionList[currnetChan], false);
        }
    }

    /**
     * Size of the per-channel arrays; the initialisation loop in onCreateView also runs 64 times.
     */
    private static final int FULLLIST = 64;
    /**
     * Sixteen slots, each starting at -1.
     */
    private int[] responseCodes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    
    // ---------------------------
    // View做進一步控制用
    // ---------------------------

    private LmtLiveCameraView initViews(String id)
    {
        // Creates a new camera view on every call, tags it with the channel number as a string,
        // and registers it in ViewMap under the same key. Index 0 puts it first among the
        // container's children.
        uiview = new LmtLiveCameraView(LMTHomeActivity.Home);

        uiview.setTag(""+playerChanelIndeex);
        ViewMap.put(""+playerChanelIndeex, uiview);

        // Before onCreateView has found the container, the view is queued at the head of the
        // temporary list instead.
        if(mImageViewContainer==null)
        {
            Log.d("WardLCV01", "["+playerChanelIndeex+"] tempViews ["+id+"]"+ getStringURL());
            mTmpContainer.add(0,uiview);
        }
        else
        {
            Log.d("WardLCV02", "["+playerChanelIndeex+"] initViews ["+id+"]"+ getStringURL());
            mImageViewContainer.addView(uiview,0);
        }
        return uiview;
    }

    /**
     * Requests a new layout for the view tagged with this channel
     */
    private void updateVideoViewFrames() {
        Log.d("WardLCV", "update VideoView Frames");
        // The view is found by the same channel tag that initViews assigns.
        View thisPlayer = mImageViewContainer.findViewWithTag(""+playerChanelIndeex);

        if (thisPlayer != null ) {
            thisPlayer.requestLayout();
        }

    }

    /**
     * Reports validity to the home activity. When valid, the volume button reappears only if the
     * camera has a microphone (nowVolume >= 0).
     */
    private void setViews(boolean valid) {
        Log.i("mira jni ","setViews("+valid+")");
        mContext.setLMTLiveFragmentValid(valid);
        if (valid) {
            if (nowVolume >= 0) {
                mButtonVolume.setVisibility(View.VISIBLE);
            }

        }
    }
    
    // ==================
    // JNI控制
    // ==================
    RelativeLayout mImageViewContainer;
    private LMTHomeActivity mContext;
    LMTSession lmtSession;
    public final String TAG = "VS/NVRActivity";
    /**
     * Polls every 500 ms until the single VideoView is set up, and gives up after the eleventh
     * sleep (about 5.5 s). setViews(true) runs in either case. SystemClock.sleep blocks whichever
     * thread runs this.
     */
    Runnable oneChanPending = new Runnable() {
        @Override
        public void run() {
            Integer i = 0;
            while (videoViews != null && videoViews.size() == 1 && !videoViews.get(0).isSetUp()) {
                SystemClock.sleep(500);
                if (++i > 10) break;
            }
            setViews(true);
        }
    };
    /**
     * Same polling as the one-channel version, but it waits on the fourth of exactly four
     * VideoViews.
     */
    Runnable fourChanPending = new Runnable() {
        @Override
        public void run() {
            Logger.e("mira jni LMTLiveCameraFragment fourChanPending:" + mParam1+"/"+isVisible);
            Integer i = 0;
            while (videoViews != null && videoViews.size() == 4 && !videoViews.get(3).isSetUp()) {
                SystemClock.sleep(500);
                if (++i > 10) break;
            }
            setViews(true);
        }
    };
    CamSwitch csX1, csX4, csX9, csX16;

    @Override
    public void startLive(String reason) {
        cutCount = 1;
        Log.d("WardLCV01", "startLive " + reason);
        // Only the fragment marked through isME creates a view and contacts the camera.
        if(isME) {
            final LmtLiveCameraView uiview = initViews("startLive");
            Log.d("WardLCV1", "startLive  [" + playerChanelIndeex + "]" + getStringURL() + " " + ViewMap.containsKey("" + playerChanelIndeex));

            // If the address is not known yet, a thread retries up to six times, 500 ms apart,
            // reloading ip and rtspport from the JSON entry. For example, when both are present on
            // the first pass, i becomes 0 + 5 + 1 = 6 after checkAlive and the loop ends. An
            // interrupt stops the loop.
            if (mStringIp == null || mStringPort == null) {

                Log.d("WardLCV2", "wait....to freshTag and checkAlive");
                // 等待IP與埠號就緒後再檢查連線
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (i < 6) {
                            try {
                                Thread.sleep(500);
                                String simpleUrl = mStringIp + ":" + mStringPort;
                                handler.freshTag(simpleUrl);
                                if (mStringIp != null && mStringPort != null) {
                                    i += 5;
                                    uiview.checkAlive(mStringIp, mStringPort, handler);
                                    Log.d("WardLCV3", i + "....start freshTag and checkAlive");
                                }
                                else {
                                    try {
                                        if(mJSONArrayIPCAM!=null) {
                                            mStringIp = mJSONArrayIPCAM.getString("ip");
                                            mStringPort = mJSONArrayIPCAM.getString("rtspport");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                i++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }).start();
            } else {
                // When the address is known, the handler's tag is refreshed and the alive check
                // runs at once on this thread.
                Log.d("WardLCV2", "freshTag and checkAlive");
                String simpleUrl = mStringIp + ":" + mStringPort;
                handler.freshTag(simpleUrl);
                uiview.checkAlive(mStringIp, mStringPort, handler);
            }

        }
    }

    /**
     * Sleeps 800 ms first and ignores a zero resolution or an unmeasured layout. With halfSize,
     * each side loses 6 px after halving, so a 1080-wide layout gives 534. The chosen size equals
     * the display size, so left and top always come out 0 and the video fills the area.
     */
    private void tuneVideoDispSize(VideoView videoView, Rect secResolution,
                                   boolean halfSize) {
        SystemClock.sleep(800);
        if (secResolution.width() == 0 || secResolution.height() == 0) {
            return; // ignore
        }
        int dispWidth;
        int dispHeight;
        dispWidth = cutLayout.getWidth();
        if (halfSize) {
            dispWidth = (dispWidth / 2) - (3 * 2);
        }
        if (halfSize) {
            dispHeight = cutLayout.getHeight() / 2 - (3 * 2);
        } else {
            dispHeight = cutLayout.getHeight();
        }
        if (dispWidth == 0 || dispHeight == 0) {
            Log.e(TAG, String.format("cut layout size: %d, %d", dispWidth, dispHeight));
            return; // ignore
        }
        int resonableWidth;
        int resonableHeight;
        int left;
        int top;
        resonableWidth = dispWidth;
        resonableHeight = dispHeight;

        // adjust to be in center of screen
        left = (dispWidth - resonableWidth) / 2;
        top = (dispHeight - resonableHeight) / 2;
        Log.d("skyfox", "x:" + top + ",y:" + left + ",dispWidth:" + dispWidth + ",dispHeight:" + dispHeight);
        videoView.setVideoLocation(top, left, dispWidth, dispHeight);
        Log.i(TAG, String.format("tune video size: %d, %d -> %d, %d, %d, %d", dispWidth, dispHeight,
                top, left, dispWidth, dispHeight));
    }
    
    /**
     * Reposts itself every 200 ms on mHandler until startSpeaker succeeds or audio is turned off.
     * The flag is checked on each run, so an off toggle cancels the retries.
     */
    private void autoStartAudio() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsAudioOn) { // 既然是安排程序，就要確定在開始前沒有被取消
                    // 如果對講還沒打開，你就一直要開
                    if (!NativeCalls.startSpeaker(playerChanelIndeex)) { // 開始對講
                        autoStartAudio();
                    }
                }
            }
        }, 200);

    }

    // 決定是否要自動開啟，只有在之前已經開啟的情況下，才會自動開啟
    private void checkAutoStartAudio() {
        // Runs after a new stream starts. If audio was on, it stops the speaker, moves the open
        // player to this channel, and retries the speaker through autoStartAudio.
        if (mIsAudioOn) {
            NativeCalls.stopSpeaker();
            mAudioPlayer.changeChannel(playerChanelIndeex); // 立刻接手
            autoStartAudio();
        }
    }

    private void startStreaming(int ch, String req) {
        Log.d("Ward1LCV", "["+ch+"] stream :" + req);

        // 從URL取出帳號密碼，找不到就用預設值
        String userName, passWord;
        String patternString = "://([^:/@]+):([^/@]+)@";
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(req);
        if (m.find()) {
            userName = m.group(1);
            passWord = m.group(2);
        } else {
            userName = "ituser";
            passWord = "ituser";
        }
        NativeCalls.startStreaming(ch, req, userName, passWord, PlaybackUISliderSeconds, false);
    }

    /**
     * Built when the fragment is constructed, using the home activity reference held at that
     * moment.
     */
    LMTCustomJsonHttpResponseHandler2 handler = new LMTCustomJsonHttpResponseHandler2("SINGLE", LMTHomeActivity.Home) {
        // The stream starts only when result is 1 and status is exactly "Online". Any other reply
        // shows the session's H201 message on the error text of the most recently created camera
        // view. A missing key raises a JSONException, which is only logged.
        void result(JSONObject response) {
            // A reply that comes after LIVE was left, and the page's view with it, starts nothing.
            if (getView() == null) return;

            try{
                if (response.getInt("result") == 1 && response.getString("status").equals("Online")) {
                    Log.d("WardLCV", "done. " + getStringURL()+" ["+playerChanelIndeex+"]");
                    //啟動相機
                    startStreaming(playerChanelIndeex, getStringURL());
                    //之前有開聲音就自動重開
                    checkAutoStartAudio();
                } else {
                    Log.d("WardLCV_201", "H201!!! " + LMTSession.sharedSession(mContext).getErrorMesg("H201"));

                    uiview.errorText.setVisibility(View.VISIBLE);
                    uiview.errorText.setText(LMTSession.sharedSession(mContext).getErrorMesg("H201"));
                }
            }catch (JSONException je){
                je.printStackTrace();
            }

        }

        // Both success overloads, one per Header type, pass the response to result.
        @Override
        public void success(int statusCode, Header[] headers, final JSONObject response) throws Exception {
            result(response);
        }

        @Override
        public void success(int statusCode, org.apache.http.Header[] headers, final JSONObject response) throws Exception {
            result(response);
        }

        // Error replies are ignored: no error text appears and no stream starts.
        @Override
        public void successError(int statusCode, org.apache.http.Header[] headers, final JSONObject response) throws Exception {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.e("LMTLiveCameraFragment onConfigurationChanged : " + mParam1);
        // Hides setup in landscape and shows it otherwise, matching the check in onCreateView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mButtonSetup.setVisibility(View.GONE);
        } else {
            mButtonSetup.setVisibility(View.VISIBLE);
        }

        for (VideoView videoView : videoViews) {
            videoView.reRenderOpenGL();
        }

        // Resetting oWidth lets the new layout observer resize the videos on its first pass after
        // rotation.
        oWidth = 0;
        observCutLayout();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded only for the log line in fourChanPending.
        this.isVisible = isVisibleToUser;
    }

    void setStringURL(String mStringURL){
        this.mStringURL = mStringURL;
    }

    String getStringURL(){
        return mStringURL;
    }

    @Override
    public void cleanup() {
        // Stops the microphone player and native streaming, then removes every child of the
        // container, camera views included. A later startLive adds a new view.
        Log.e("WardLCV", "stream cleanup ["+playerChanelIndeex+"] " + getStringURL());

        if (mMicrophonePlayer != null)
            mMicrophonePlayer.stop(false);

        NativeCalls.stopStreaming();

        if (mImageViewContainer != null) {
            mImageViewContainer.removeAllViews();
        }
    }
}
