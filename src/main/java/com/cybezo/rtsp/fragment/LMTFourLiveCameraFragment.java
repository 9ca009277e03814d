/*
 * Shows a grid of live camera streams in 4, 9 or 16 cells, chosen by the count argument, and
 * starts each channel only after its camera answers a liveness check. newInstance packs the
 * channel entries, channel numbers and cell count into arguments. onCreate parses each JSON entry
 * into parallel name, url, ip and port lists, and onCreateView inflates the grid layout.
 * startLive(String) builds one cell view per channel through initViews, checks each camera, and on
 * an Online answer hands the URL and channel number to the native streaming call. cleanup stops
 * the microphone and native streaming and empties every cell container.
 */
package com.cybezo.rtsp.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selvetix.ipcam.NativeCalls;
import com.selvetix.ipcam.util.AudioPlayer;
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
import com.cybezo.rtsp.view.LmtLiveMultiCameraView;
import com.orhanobut.logger.Logger;
import com.veltazo.widget.PlaybackPreferenceHandler;
import com.veltazo.widget.Widget;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LMTFourLiveCameraFragment extends Fragment implements SetLMVChangeListener, AudioControll, SetME, CamCleanUp, CamStartLive, ImageViewContainer {

    private static final int PlaybackUISliderSeconds = 180;
    /**
     * Set when startLive(String) runs before onCreate has read the channel numbers; onCreateView
     * then repeats the call itself with source "self".
     */
    boolean selfStartLive = false;
    /**
     * Cell count from the param5 argument; it picks the grid layout in onCreateView and bounds the
     * loops in initViews and cleanup.
     */
    int camCount = 0;

    private LMTHomeActivity mContext;

    View view;

    private boolean isLOADING = false;
    private boolean exit = false;
    private Handler handle_triggerTimer = new Handler();

    /**
     * A run with isLOADING false sets exit, so the runnable does not post itself again, and calls
     * the grid listener with the number parsed from mParam1 and 1. A run with isLOADING true shows
     * a toast and clears the flag, then reposts itself one second later while exit is still false.
     */
    private final Runnable OneSecTimer = new Runnable() {
        @Override
        public void run() {
            if (isLOADING) {
                Toast.makeText(view.getContext(), "\u8f09\u5165\u4e2d", Toast.LENGTH_LONG).show();
                isLOADING = false;
            } else {
                isLOADING = true;
                exit = true;
                if (mLMTChangeGridListener != null) {
                    mLMTChangeGridListener.onChanged(Integer.parseInt(mParam1), 1);
                }
            }
            if (!exit) {
                handle_triggerTimer.postDelayed(OneSecTimer, 1000L);
            }
        }
    };


    /**
     * These keys must match the literals newInstance writes; newInstance is static, so it cannot
     * read these instance fields and declares the same strings again.
     */
    private final String ARG_PARAM1 = "param1";
    private final String ARG_PARAM2 = "param2";
    private final String ARG_PARAM3 = "param3";
    private final String ARG_PARAM5 = "param5";


    private String mParam1;
    private String mParam2;

    private TextView mTextViewNamePlayer = null;

    /**
     * Raw JSON entry for each channel; the four lists below hold its parsed fields at the same
     * index, and indexr_ch2 holds that index's channel number.
     */
    private ArrayList<String> mStringPlayList = new ArrayList<String>();
    private ArrayList<String> mStringPlayNameList = new ArrayList<String>();
    private ArrayList<String> mStringPlayUrlList = new ArrayList<String>();
    private ArrayList<String> mStringPlayIpList = new ArrayList<String>();
    private ArrayList<String> mStringPlayPortList = new ArrayList<String>();

    private LMTChangeGridListener mLMTChangeGridListener = null;

    private boolean isVisible = false;
    /**
     * startLive(String) returns at once unless this was set true through isME(boolean).
     */
    public boolean isME = false;
    /**
     * Channel numbers from param3, one per cell position; it stays null until onCreate reads the
     * arguments, and startLive uses that null to defer starting.
     */
    public ArrayList<Integer> indexr_ch2;

    @Override
    public void isME(boolean isME) {
        this.isME = isME;
    }

    public final String TAG = "VS/NVRActivity";
    private PlaybackPreferenceHandler preferenceHandler = null;

    private AudioPlayer audioPlayer = null;
    /**
     * Sized for 64 channels; onCreateView gives every slot the same 640 by 360 Rect instance and
     * zeroes both counters.
     */
    private Rect[] secResolutionList = new Rect[64];
    private int[] mDecodeCount = new int[64];
    private int[] mDecodeCheck = new int[64];

    public LMTFourLiveCameraFragment() {
        // Required empty public constructor
    }

    /**
     * Filled directly by newInstance, not through the argument bundle; initViews reads it by the
     * same index as indexr_ch2, so it needs an entry for every channel position.
     */
    ArrayList<CamSwitch> camSwtichList = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LMTFourLiveCameraFragment.
     */
    public static LMTFourLiveCameraFragment newInstance(String param1, ArrayList<String> param2, ArrayList<Integer> param3, ArrayList<CamSwitch> camSwitches, int param5) {
        LMTFourLiveCameraFragment fragment = new LMTFourLiveCameraFragment();
        Bundle args = new Bundle();
        final String ARG_PARAM1 = "param1";
        final String ARG_PARAM2 = "param2";
        final String ARG_PARAM3 = "param3";
        final String ARG_PARAM5 = "param5";
        args.putString(ARG_PARAM1, param1);
        args.putStringArrayList(ARG_PARAM2, param2);
        args.putIntegerArrayList(ARG_PARAM3, param3);
        args.putInt(ARG_PARAM5, param5);
        // Switches keep their order, so switch i must belong to position i of param2 and param3.
        for (int i = 0 ; i < camSwitches.size(); i++) {
            CamSwitch camSwitch = camSwitches.get(i);
            fragment.camSwtichList.add(camSwitch);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setLMTChangeGridListener(LMTChangeGridListener listener) {
        mLMTChangeGridListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host activity is an LMTHomeActivity.
        mContext = (LMTHomeActivity) getActivity();
        preferenceHandler = new PlaybackPreferenceHandler(mContext);

        mMicrophonePlayer = new MicrophonePlayer(getActivity());

        Widget.setZoomable(false);

        // Each entry of param2 is a JSON object with chname, url1, ip and rtspport. The four lists
        // are read by the same position as indexr_ch2. A bad entry is logged and its fields from the
        // first unreadable key on are kept as null, so positions stay aligned. A missing param2 list
        // throws NullPointerException, which the outer catch swallows, leaving every list empty.
        if (getArguments()!= null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mStringPlayList = getArguments().getStringArrayList(ARG_PARAM2);
            indexr_ch2 = getArguments().getIntegerArrayList(ARG_PARAM3);
            camCount = getArguments().getInt(ARG_PARAM5);
            try {

                for (String value : mStringPlayList) {

                    String name = null, url = null, ip = null, port = null;
                    try {
                        JSONObject jo = new JSONObject(value);

                        name = jo.getString("chname");
                        url = jo.getString("url1");
                        ip = jo.getString("ip");
                        port = jo.getString("rtspport");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mStringPlayNameList.add(name);
                    mStringPlayUrlList.add(url);
                    mStringPlayIpList.add(ip);
                    mStringPlayPortList.add(port);

                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each of these layouts supplies the video0 and following cell containers that initViews
        // and cleanup look up by id.
        if (camCount == 4)
            view = inflater.inflate(R.layout.fragment_lmtlive_camera_x4, container, false);
        else if (camCount == 9)
            view = inflater.inflate(R.layout.fragment_lmtlive_camera_x9, container, false);
        else if (camCount == 16)
            view = inflater.inflate(R.layout.fragment_lmtlive_camera_x16, container, false);
        mContext = (LMTHomeActivity) getActivity();
        mTextViewNamePlayer = (TextView) view.findViewById(R.id.textView_name);

        Rect r = new Rect(0,0,640,360);
        for (int i = 0 ;i<64;i++) {
            secResolutionList[i] = r;
            mDecodeCount[i] = 0;
            mDecodeCheck[i] = 0;
        }

        // Cell containers now exist; a startLive that was deferred because indexr_ch2 was still
        // null runs here.
        viewCreated = true;
        if (selfStartLive) {
            startLive("self");
        }

        return view;
    }
    public boolean viewCreated = false;


    @Override
    public void startLive(String source) {

        Log.d("HsuLMV","startLive ["+source+"] :"+isME);
        if (!isME) return;
        // The arguments are not read yet, so only the request is recorded; onCreateView repeats it
        // once onCreate has filled indexr_ch2.
        if (indexr_ch2 == null) {
            selfStartLive = true;
            return;
        }

        // The returned array is indexed by position in indexr_ch2, and a position with no
        // container in the layout stays null.
        final LmtLiveCameraView[] uiviews = initViews("start live");
        for (int i = 0 ; i < indexr_ch2.size();i++) {

            Log.d("HsuApi",indexr_ch2.get(i)+" checkLive-multi "+mStringPlayUrlList.get(i));

            final LmtLiveCameraView view = uiviews[i];
            // An entry whose JSON lacked ip or rtspport was stored with nulls; it gets no liveness
            // check and so never streams.
            if (mStringPlayIpList.get(i) == null || mStringPlayPortList.get(i) == null) continue;
            final int index = i;
            // The check's handler answers for this one position, so each cell starts streaming or
            // shows its error independently of the others.
            view.checkAlive(mStringPlayIpList.get(index), mStringPlayPortList.get(index), new LMTCustomJsonHttpResponseHandler2("MULTI", this.getContext()) {
                void result(JSONObject data) {
                    // An answer that comes after LIVE was left, and the grid's view with it, starts nothing.
                    if (getView() == null) return;
                    try {

                        // Streaming starts only when result is 1 and status is exactly "Online";
                        // any other answer shows the session's H201 message in that cell. A
                        // missing key throws JSONException, which is only logged, and the cell
                        // stays without video or error text.
                        if (data.getInt("result") == 1 && data.getString("status").equals("Online")) {
                            Log.d("HsuApi", indexr_ch2.get(index)+"_"+mStringPlayNameList.get(index)+"_startLive " + mStringPlayUrlList.get(index));
                            startLive(mStringPlayUrlList.get(index), indexr_ch2.get(index));

                        } else {
                            Log.d("HsuApi", "["+indexr_ch2.get(index) + "] checkLive offline " + data.toString());
                            Log.d("HsuApi", "H201!!! ["+(index) + "]");
                            uiviews[index].errorText.setVisibility(View.VISIBLE);
                            uiviews[index].errorText.setText(LMTSession.sharedSession(getActivity()).getErrorMesg("H201"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void success(int statusCode, Header[] headers, JSONObject data) throws Exception {
                    result(data);
                }
                @Override
                public void success(int statusCode, org.apache.http.Header[] headers, JSONObject data) throws Exception {
                    result(data);
                }
                // The error callback feeds the same result method, so the result and status test
                // alone decides whether the stream starts.
                @Override
                public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject data) throws Exception {
                    result(data);
                }
            });


        }
 }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.e("LMTLiveCameraFragment onConfigurationChanged : "+mParam1);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        Log.d("HsuLMV","VisibleHint ["+isVisibleToUser+"] ");

        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    int[] videos = {R.id.video0
            ,R.id.video1
            ,R.id.video2
            ,R.id.video3
            ,R.id.video4
            ,R.id.video5
            ,R.id.video6
            ,R.id.video7
            ,R.id.video8
            ,R.id.video9
            ,R.id.video10
            ,R.id.video11
            ,R.id.video12
            ,R.id.video13
            ,R.id.video14
            ,R.id.video15};

    private void startLive(final String url, final int channel) {
        Log.d("HsuStreams","[" + channel + "] stream :" +url);
        String userid = "ituser", userpw = "ituser";
        String regex = "://([^:/@]+):([^/@]+)@";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(url);
        if (mat.find()) {
            userid = mat.group(1);
            userpw = mat.group(2);
        }
        int reqSnapShot = 180;
        boolean reconnect = false;

        // The native stream is keyed by the channel number from indexr_ch2, not by the cell
        // position.
        NativeCalls.startStreaming(channel, url, userid, userpw, reqSnapShot, reconnect);

    }
    @Override
    public void cleanup() {
        Log.e("HsuStreams", "stream cleanup [" + mParam1 + "] ");

        // Stops the microphone first, then every native stream with one call. Each cell container
        // is then emptied so that a later initViews inflates fresh units instead of adding them on
        // top of old ones.
        if (mMicrophonePlayer!=null) mMicrophonePlayer.stop(false);
        NativeCalls.stopStreaming();
        for(int i = 0; i< camCount; i++){
            ViewGroup cl = view.findViewById(vgId[i]);
            if (cl!=null)
                cl.removeAllViews();
        }
    }
    /**
     * Part of AudioControll; it does nothing here, and the microphone is stopped in cleanup
     * instead.
     */
    @Override
    public void closeAudio() {
    }

    /**
     * Sixteen container ids indexed by cell position; initViews and cleanup look up only the first
     * camCount of them.
     */
    int[] vgId = {R.id.video0
            ,R.id.video1
    ,R.id.video2
    ,R.id.video3
    ,R.id.video4
    ,R.id.video5
    ,R.id.video6
    ,R.id.video7
    ,R.id.video8
    ,R.id.video9
    ,R.id.video10
    ,R.id.video11
    ,R.id.video12
    ,R.id.video13
    ,R.id.video14
    ,R.id.video15};
    /**
     * Fills each cell whose position is below both camCount and indexr_ch2.size() and whose
     * container exists; source is only logged. For example, camCount 4 with three channels fills
     * cells 0 to 2 and leaves uiviews[3] null.
     */
    private LmtLiveCameraView[] initViews(String source) {
        int channel = 0;
        int count = 0;
        LmtLiveCameraView[] uiviews = new LmtLiveCameraView[camCount];

        for (int i = 0; i < camCount; i++) {
            ViewGroup cl = view.findViewById(vgId[i]);
            channel = i;
            if (cl != null && channel < indexr_ch2.size()) {
                LayoutInflater.from(mContext).inflate(R.layout.fragment_lmtlive_camera_x4_unit, cl);
                TextView titleText = (TextView) cl.findViewById(R.id.textView_name);
                titleText.setText(mStringPlayNameList.get(channel));
                ViewGroup imageViewContainer = cl.findViewById(R.id.imageViewContainer);

                // cs and c are captured so that a tap on this cell switches to this cell's
                // channel.
                final CamSwitch cs = camSwtichList.get(channel);
                final String c = ""+(indexr_ch2.get(channel));

                LmtLiveCameraView view;
                // A grid uses the multi-camera view with a plain click. A single cell uses the
                // base view with a single-tap listener, which fires only once GestureDetector has
                // ruled out a double tap.
                if (camCount > 1) {
                    view = new LmtLiveMultiCameraView(getActivity());
                } else {
                    view = new LmtLiveCameraView(getActivity());
                }
                view.setId(View.generateViewId());
                view.setTag(c);
                if (camCount == 1) {
                    view.setOnTouchImageViewTapListener(new GestureDetector.OnDoubleTapListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {

                            cs.callSwitch("Demo " + c);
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
                }else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cs.callSwitch("Demo "+c);
                        }
                    });
                }
                view.errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
                ViewMap.put(c,view);
                // Index 0 puts the camera view first in the container's child order, so children
                // added later draw over it.
                imageViewContainer.addView(view,0);
                uiviews[channel] = view;
                count++;
            }
        }
        Log.d("HsuLMV", "["+mParam1+"] initViews end. "+camCount+"/"+count+" ["+source+"]");
        return uiviews;
    }

    private MicrophonePlayer mMicrophonePlayer;
}
