/*
 * Plays back recorded video from a network recorder, either as one large view or as a two-by-two
 * grid, and keeps the channel, layout and audio choices in a preference store. onCreate reads a
 * device-info string array from the launching intent and parses the recorder table on a worker
 * thread. It then posts back to the main thread to build the layout that the stored cut count
 * names. Layout, channel and film changes go through AsyncTasks that tear the video views down in
 * the background and rebuild them on the main thread. A one-second timer rescales the views and
 * watches for stalled downloads. The channel setters keep channel = fourCutGroup * 4 +
 * videoViewTarget.
 */
package com.veltazo.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybezo.rtsp.R;
import com.selvetix.ipcam.NativeCalls;
import com.veltazo.audio.PlaybackAudioPlayer;
import com.veltazo.controllers.PlaybackController;
import com.veltazo.controllers.PTZControl;
import com.veltazo.interfaces.IResponseHandler;
import com.veltazo.model.NVRTable;
import com.veltazo.view.PlaybackVideoView;
import com.veltazo.widget.PlaybackPreferenceHandler;
import com.veltazo.widget.Widget;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Receives RTSP results through IResponseHandler. An id of -1 means the single view, and 0..3
 * means a grid cell within the current group of four.
 */
public class NvrPlaybackActivity extends Activity
        implements  IResponseHandler
{
    public final String TAG = "VS/NvrPlaybackActivity";
    public final String RTSP_FAILED = "RTSP connection denied.";
    /**
     * The bottom bar moves through three states via setNextBottomControllerStatus: CHANNEL to
     * PLAYBACK, PLAYBACK to NONE, NONE to CHANNEL. PLAYBACK is the starting state.
     */
    private static int CONTROLLER_STATUS_CHANNEL = 1;
    private static int CONTROLLER_STATUS_PLAYBACK = 2;
    private static int CONTROLLER_STATUS_NONE = 3;

    private NVRTable nvrTable;

    private LinearLayout cutLayout;
    private RelativeLayout channelLayout;
    private RelativeLayout channelCutLayout;
    private LinearLayout bottomMarginLayout;
    private LinearLayout topMarginLayout;

    private ArrayList<LinearLayout> cutSubViews = null;
    private ArrayList<Button> numberButtons = null;

    private ImageButton channelFunc;
    private ImageButton thePTZFunc;
    private ImageButton soundFunc;
    private ImageButton zoomFunc;
    private ImageButton cameraFunc;

    private ImageButton oneCutFunc;
    private ImageButton fourCutFunc;

    private String user;
    private String password;

    private ArrayList<ImageButton> functions = null;

    private int cutCount;
    private ArrayList<PlaybackVideoView> videoViews = null;
    private PTZControl thePTZControl = null;

    /**
     * onCreate replaces this with the array from the intent. Index 0 is the site title, 3 to 6 and
     * the last element feed NVRTable, 4 and 5 set the stream size, 6 is the user, 8 is the stream
     * choice and the last element is the password.
     */
    private String[] infos = {null, null, null, null, null,
            null, null, null, null, null,
            null, null};

    /**
     * Last response code per absolute channel (group * 4 + cell), with -1 meaning none yet.
     * authError shows no dialog when an incoming code equals the value stored here.
     */
    private int[] responseCodes = {-1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1,-1};

    private int currentChannel;
    private int videoViewTarget;
    private int fourCutGroup;

    private PlaybackAudioPlayer audioPlayer = null;

    private int lastCutCount = 1;
    private boolean isBigSizeImage = false;
    private boolean isSoundOpen = false;
    private Handler mHandler = new Handler();

    private Button recordTypeSwitchButton = null;
    private Calendar pickedTime = null;

    private PlaybackController playbackController = null;
    private LinearLayout playbackStatusLayout;

    private PlaybackPreferenceHandler preferenceHandler = null;

    private int controllerStatus = CONTROLLER_STATUS_PLAYBACK;
    private ProgressDialog progressDialog = null;

    /**
     * Per-channel arrays with 64 slots, indexed by absolute channel. The resolution lists supply
     * only the aspect ratio that tuneVideoDispSize fits into the layout.
     */
    private Rect[] mainResolutionList = new Rect[64];
    private Rect[] secResolutionList = new Rect[64];
    private Handler mCheckResHandler = new Handler();
    /**
     * Decode-count stall tracking. mDecodeCheck counts one-second ticks with an unchanged nonzero
     * count, and -1 means the limit was reached; it stays -1 until the count changes.
     */
    private int[] mDecodeCount = new int[64];
    private int[] mDecodeCheck = new int[64];
    /**
     * Compared with tick counts from the one-second timer. A counter must exceed 3, so a stall is
     * reported on the fourth consecutive silent tick, about four seconds in.
     */
    private final int CHECK_TIMEOUT = 3;//second
    /**
     * In one-view mode, the next resetVideoDispSize passes a forced size change to the view and
     * then clears this flag.
     */
    public boolean isForce = false;
    /**
     * mLastProgress is written every 500 ms by the startPlayback thread and zeroed by checkDataIn
     * every second. A value still at zero at a tick means no progress arrived since the last tick.
     * mProgressCheck counts such ticks, and -1 means the reconnect dialog is already up.
     */
    private float[] mLastProgress = new float[64];
    private int[] mProgressCheck = new int[64];

    /**
     * Runs on the main looper once a second. onCreate starts it and onDestroy removes it. It
     * re-posts itself after each run, so rescaling and stall checks continue for the activity's
     * whole life.
     */
    private final Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            resetVideoDispSize();
            checkDataIn();

            mCheckResHandler.postDelayed(this, 1000);
        }
    };

    // touch number button
    View.OnTouchListener numbersTouchListener = new View.OnTouchListener()
    {
        // The button's tag holds its channel index. In one-view mode a different channel is opened
        // directly. Every touch event is consumed, but only ACTION_DOWN acts.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int index;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                index = (Integer) v.getTag();
                if (cutCount == 1) {
                    if (index != currentChannel) {
                        setCurrentChannel(index);
                        new ChangeChannelTask().execute();
                    }
                }
                else if (cutCount == 4) {
                    // In grid mode a channel already in the shown group does nothing. Otherwise
                    // the grid jumps to that channel's group and selects cell 0. Example: group 1
                    // shows 4..7, and touching 9 calls setCurrentChannel(0, 2), which gives
                    // channel 8, cell 0, group 2.
                    if (index != 4 * fourCutGroup && index != 4 * fourCutGroup + 1
                            && index != 4 * fourCutGroup + 2 && index != 4 * fourCutGroup + 3) {
                        setCurrentChannel(0, index / 4);
                        new ChangeChannelTask().execute();
                    }
                }
                // Whatever was touched, the channel button is left highlighted and tagged as on.
                channelFunc.setBackgroundResource(R.drawable.background_number_button_s);
                channelFunc.setTag(R.id.tag_isenable, true);
            }
            return true;
        }
    };

    private String errorMSG = null;

    /**
     * Stores the code under the absolute channel: currentChannel for id -1, otherwise fourCutGroup
     * * 4 + id. Example: group 2, id 1 goes to slot 9.
     */
    @Override
    public void setResponseCode(int responseCode,int id)
    {
        if(id == -1) {
            responseCodes[currentChannel] = responseCode;
        }
        else {
            responseCodes[fourCutGroup * 4 + id] = responseCode;
        }
    }

    /**
     * preferenceHandler must exist before getPickedTime, which reads the stored playback time from
     * it. The extras must carry the device-info array with at least nine entries, since index 8 is
     * read.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        preferenceHandler = new PlaybackPreferenceHandler(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        infos = bundle.getStringArray(getString(R.string.device_info));
        getPickedTime();

        int infosLength = infos.length;

        user = infos[6];
        // The password is always the last element, whatever the array length.
        password = infos[infosLength-1];

        nvrTable = new NVRTable(infos[3],infos[4],infos[5],infos[6],infos[infosLength-1]);

        Log.d(TAG,"(onCreate)Record URL: "+infos[3]);

        setContentView(R.layout.nvr_playback_view);
        numberButtons = new ArrayList<Button>();
        videoViews = new ArrayList<PlaybackVideoView>();

        getCurrentChannelFromPreference();
        initAudio();
        // A match with the primary stream label selects the main-resolution list and the main
        // stream in one-view mode. The grid always uses the secondary stream.
        String primaryStream = getResources().getString(R.string.DL_Primary);
        if (infos[8].equals(primaryStream))
            isBigSizeImage = true;
        else
            isBigSizeImage = false;
        // Set title with the name of site
        setTitle(VSListActivity.appPrefix + " / " + infos[0]);
        // Both defaults are 16:9, and only their ratio is used. Every slot shares these two Rect
        // instances.
        Rect mainRect = new Rect(0, 0, 1920, 1080);
        Rect secRect = new Rect(0, 0, 640, 360);
        for(int i=0; i<64; i++){
            mainResolutionList[i] = mainRect;
            secResolutionList[i] = secRect;
            mDecodeCount[i] = 0;
            mDecodeCheck [i] = 0;
        }

        //start initialize
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The parse runs off the main thread. View work is posted back through mHandler
                // because views may only be touched on the main thread.
                if(nvrTable.parseXML())
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A screen left while the parse ran is finishing (onPause finishes
                            // it); it gets no views that nothing would release.
                            if (isFinishing()) return;
                            // With no channels no cut view is built, but the views are still
                            // looked up and the layout is reset.
                            if ( nvrTable.getChanCount() > 0 )
                            {
                                // The stored cut count picks the layout. Calling initOneCut or
                                // initFourCut with true also does the one-time view lookups and
                                // listener setup.
                                cutCount = preferenceHandler.getPlaybackCutCount();
                                if (1 == cutCount)
                                    initOneCut(true);
                                else if (4 == cutCount)
                                    initFourCut(true);
                            }
                            else initUI();

                            Widget.setZoomable(false);
                            // Runs after the views have been looked up, because it moves
                            // channelCutLayout between parents for the current orientation.
                            resetLayout();

                        }
                    });
                }
                else
                {
                    // A failed parse ends the activity from the worker thread without building any
                    // views.
                    Log.e(TAG, "!nvrTable.parseXML()");
                    finish();
                    return;
                }
            }
        }).start();

        // The timer starts before the parse finishes. Until views exist, videoViews is empty and
        // both timer steps do nothing.
        mCheckResHandler.postDelayed(timerRun, 1000);
    }

    /**
     * Returns the field itself, so callers share the same array.
     */
    public String[] getPassedInfo() {
        return infos;
    }

    /**
     * AsyncTask.execute runs onPreExecute on this thread before it returns. The task's initAudio
     * therefore sees audio stored as off, because closeAudio just stored that. The player is then
     * rebuilt and reopened here for the current channel.
     */
    public void playNextFilm() {
        Boolean isAudioOpen = false;
        if (isSoundOpen) {
            closeAudio();
            isAudioOpen = true;
        }
        new PlayNextFilmTask().execute();
        if (isAudioOpen == true) {
            initAudio();
            openAudio(currentChannel);
        }
    }

    /**
     * Rebuilds pickedTime from the stored epoch milliseconds. PlayNextFilmTask calls it again so
     * the next film starts from the newly stored time.
     */
    private void getPickedTime(){
        long pickedDateTime = preferenceHandler.getPlaybackPickedDateTime();

        pickedTime =  Calendar.getInstance();
        pickedTime.setTimeInMillis(pickedDateTime);
    }

    /**
     * Order matters: initUI finds cutLayout and the panels, and initFunction finds the buttons.
     * setViews needs all of them, so init must run before it.
     */
    private void init()
    {
        initUI();
        initNumberButtons();
        initFunction();
    }

    /**
     * A new activity needs the view lookups and listeners done once. Rebuilds from the tasks reuse
     * them. One-cut mode sets the group to the one holding the current channel.
     */
    private void initOneCut(boolean isNewActivity)
    {
        // The group follows the channel so a later switch to the grid shows the group that holds
        // it. Example: channel 6 gives group 1.
        fourCutGroup = currentChannel / 4;
        preferenceHandler.setPlaybackCurrentCutGroup(fourCutGroup);

        if(isNewActivity == true){
            init();
            // Views start disabled. oneChanPending enables them once the video view reports it is
            // set up.
            setViews(false);
        }

        createOneCutView();
        mHandler.postDelayed(oneChanPending, 500);
        startPlayback();
    }

    private void initFourCut(boolean isNewActivity)
    {
        if(isNewActivity == true){
            init();
            setViews(false);
        }

        // Reloads channel, cell and group from preferences, because createFourCutView builds the
        // grid from the fourCutGroup field.
        getCurrentChannelFromPreference();
        createFourCutView( videoViewTarget , fourCutGroup);
        // Waits 1000 ms before the first readiness check, against 500 ms for the single view.
        mHandler.postDelayed(fourChanPending, 1000);

        startPlayback();
    }

    /**
     * While these views play, writes each one's download progress from the decoder (the view's
     * channel there is its place, 0..3) for checkDataIn, every half second.
     */
    private void startPlayback()
    {
        // The count, first channel and first view are captured up front. When a task clears or
        // rebuilds videoViews, the captured view drops out of the list and this thread ends.
        // Example: grid group 2 writes mLastProgress[8..11] from decoder slots 0..3.
        final int count = videoViews.size();
        final int first = cutCount == 4 ? fourCutGroup * 4 : currentChannel;
        // With no views the captured view is null, and the loop does not run unless the list holds
        // a null.
        final PlaybackVideoView view = count > 0 ? videoViews.get(0) : null;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    while (!isDestroyed() && videoViews.contains(view)) {
                        for (int i = 0; i < count; i++) {
                            mLastProgress[first + i] = (float) NativeCalls.getChannelCurrentDownloadProgress(i);
                        }
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "startPlayback", e);
                }
            }
        }).start();
    }

    /**
     * Tells PlaybackAudioPlayer the mode: 0 for one view, 1 for any other cut count.
     */
    private int  isMultiChannel()
    {
        if(1 == cutCount)
            return  0;
        else
            return  1;
    }

    /**
     * Android calls this only when the activity handles the configuration change itself. The
     * layout is rebuilt for the new orientation, each view re-renders, and the views are rescaled
     * once the layout settles.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, getString(R.string.onConfigurationChanged));

        super.onConfigurationChanged(newConfig);
        // Until the parse's post has built the views there is nothing to lay out; the post lays
        // out for the orientation it finds.
        if (channelLayout == null) return;
        resetLayout();
        for (PlaybackVideoView theView : videoViews)
        {
            theView.reRenderOpenGL(1000);
        }
        observCutLayout();
    }

    private void observCutLayout()
    {
        // Each call adds a new listener. The listener removes itself once it has fired for the
        // settled size.
        ViewTreeObserver cutLayoutViewTreeObserver = cutLayout.getViewTreeObserver();
        cutLayoutViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Log.i(TAG, String.format("cutLayout changed: width=%d, height=%d", cutLayout.getWidth(), cutLayout.getHeight()));

                int newWidth = getWindowManager().getDefaultDisplay().getWidth();

                // During a rotation the first layout passes can still report the old width.
                // Rescaling waits until cutLayout spans the display width.
                if (newWidth == cutLayout.getWidth()) { // last change
                    cutLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    resetVideoDispSize();
                }
            }
        });
    }

    /**
     * Called every second by timerRun and once a layout settles. View i of the grid maps to
     * channel fourCutGroup * 4 + i, which holds because createFourCutView adds the views in cell
     * order.
     */
    private void resetVideoDispSize()
    {
        boolean isCutCountChanged = lastCutCount != cutCount;
        lastCutCount = cutCount;

        int i = 0;
        boolean needUpdate = false;
        for (PlaybackVideoView theView : videoViews)
        {
            // In grid mode needUpdate stays false, so grid views are never forced.
            if (cutCount == 4) {
                tuneVideoDispSize( theView, secResolutionList[fourCutGroup * 4 + i], true, needUpdate);
                i++;
            }
            else {
                // needUpdate accumulates. A cut-count change since the last call, or isForce,
                // forces the single view to apply its size.
                needUpdate |= isCutCountChanged;
                needUpdate |= isForce;
                if (isBigSizeImage)
                    tuneVideoDispSize(theView, mainResolutionList[currentChannel], false, needUpdate);
                else
                    tuneVideoDispSize(theView, secResolutionList[currentChannel], false, needUpdate);
            }

        }
        isForce = false;
    }

    /**
     * Two watchdogs per view each tick. A frozen decode count only logs and latches at -1.
     * Progress that stays at zero shows the reconnect dialog once and latches mProgressCheck at -1
     * until processReconnect resets it.
     */
    private void checkDataIn()
    {
        int i = 0;
        for (PlaybackVideoView theView : videoViews)
        {
            if(cutCount == 1){

                int current = theView.getDecodeCount();
                // A count of zero never counts as stalled, so a view that has not decoded yet is
                // not flagged.
                if(current == mDecodeCount[currentChannel] && current != 0)
                {
                    if(mDecodeCheck[currentChannel] >= 0){
                        mDecodeCheck[currentChannel]++;
                    }
                }
                else{
                    mDecodeCheck[currentChannel] = 0;
                }
                mDecodeCount[currentChannel] = current;
                if(mDecodeCheck[currentChannel] > CHECK_TIMEOUT){
                    Log.d("checkDataIn", "postDelayed 1");
                    mDecodeCheck[currentChannel] = -1;
                }

                // Example: silent ticks take mProgressCheck from 0 to 1, 2, 3, 4; at 4 it exceeds
                // CHECK_TIMEOUT and the dialog opens. Any nonzero progress sets it back to 0.
                if(0.0f == mLastProgress[currentChannel]){

                    if(mProgressCheck[currentChannel] >= 0){
                        mProgressCheck[currentChannel]++;
                    }

                }
                else{
                    mProgressCheck[currentChannel] = 0;
                }
                // Zeroed here so that only progress written in the next second counts as alive.
                mLastProgress[currentChannel] = 0.0f;
                if(mProgressCheck[currentChannel] > CHECK_TIMEOUT){
                    showReconnectDialog(theView.mID, currentChannel);
                    mProgressCheck[currentChannel] = -1;
                }
            }
            else if(cutCount == 4){
                int current = theView.getDecodeCount();
                // Same two checks as above, using the absolute channel of grid cell i.
                if(current == mDecodeCount[fourCutGroup*4+i] && current != 0){
                    if(mDecodeCheck[fourCutGroup*4+i] >= 0){
                        mDecodeCheck[fourCutGroup*4+i]++;
                    }
                }
                else{
                    mDecodeCheck[fourCutGroup*4+i] = 0;
                }
                mDecodeCount[fourCutGroup*4+i] = current;
                if(mDecodeCheck[fourCutGroup*4+i] > CHECK_TIMEOUT){
                    Log.d("checkDataIn", "postDelayed 4");
                    mDecodeCheck[fourCutGroup*4+i] = -1;
                }

                if(0.0f == mLastProgress[fourCutGroup*4+i]){
                    if(mProgressCheck[fourCutGroup*4+i] >= 0){
                        mProgressCheck[fourCutGroup*4+i]++;
                    }
                }
                else{
                    mProgressCheck[fourCutGroup*4+i] = 0;
                }

                mLastProgress[fourCutGroup*4+i] = 0.0f;
                if(mProgressCheck[fourCutGroup*4+i] > CHECK_TIMEOUT){
                    showReconnectDialog(theView.mID, fourCutGroup * 4 + i);
                    mProgressCheck[fourCutGroup*4+i] = -1;
                }
            }
            i++;
        }
    }

    /**
     * Clears the latch set when the dialog opened, so the stall counter starts again from zero.
     * The dialog can reappear after another four silent ticks.
     */
    private void processReconnect(int viewID, int channel) {

        for (PlaybackVideoView theView : videoViews) {
            if (viewID == theView.mID) {
            }
        }
        if (cutCount == 1) {
            mProgressCheck[channel] = 0;
        }
        else if (cutCount == 4) {
            mProgressCheck[channel] = 0;
        }
    }

    private void showReconnectDialog(final int viewID, final int ch) {
        Resources res = this.getResources();
        // The title ends with the 1-based channel number. Example: ch 9 shows 10.
        String dialog_title1 = (String)res.getString(R.string.stream_error1) + (ch + 1);
        String dialog_title2 = (String)res.getString(R.string.stream_error2);

        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder( this );
        alert.setTitle( dialog_title1 );
        alert.setMessage( dialog_title2 );
        // OK resumes watching the channel after 100 ms and leaves the stream as it is.
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        processReconnect(viewID, ch);
                    }
                }, 100);
            }
        });

        // Cancel waits 500 ms, returns RESULT_OK with errorCode 1000 to the caller, and finishes.
        // When VSListActivity.sdkVersion is 10 or lower, the finish is delayed a further 200 ms.
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("errorCode", 1000);
                        Intent mIntent = new Intent();
                        mIntent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, mIntent);
                        if(VSListActivity.sdkVersion <= 10) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        }
                        else
                            finish();
                    }
                }, 500);
            }
        });

        // show it
        alert.show();
    }

    /**
     * Four filters come first. A single-view id (-1) is dropped in grid mode, and a cell id is
     * dropped in one-view mode. A code equal to the one setResponseCode stored for that channel is
     * also dropped.
     */
    @Override
    public void authError(int responseCode,int id)
    {
        if (id == -1 && cutCount == 4) return;
        if (id >= 0 && cutCount == 1) return;
        if (id == -1 && responseCodes[currentChannel] == responseCode) return;
        if (id >= 0 && responseCodes[fourCutGroup * 4 + id] == responseCode) return;

        Log.e(TAG, "authError errorCode: " + responseCode + " id: " + id);
        // Kept in a field so the delayed runnable reads it 100 ms later.
        errorMSG = RTSP_FAILED + "\n" + Widget.getResponse(responseCode);
        if (cutCount == 1)
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Widget.createErrorDialog(NvrPlaybackActivity.this, errorMSG).show();
                }
            }, 100);

        }
        else if (cutCount == 4)
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Shown as an absolute 1-based channel. Example: group 1, id 2 gives Channel
                    // 7.
                    int channelIndex = fourCutGroup * 4 + id + 1;
                    Widget.createErrorDialog(NvrPlaybackActivity.this, errorMSG + "\n(Channel " + channelIndex + ")").show();
                }
            }, 100);
        }
    }

    /**
     * viewID is -1 for the single view or the cell index 0..3. disp_res gives the aspect ratio to
     * fit.
     */
    private void createVideoView(String url, int viewID, Rect disp_res) {
        final PlaybackVideoView videoView = new PlaybackVideoView(this, null);

        String primaryStream = getResources().getString(R.string.DL_Quality_High);

        videoView.setPickedVideoDate(pickedTime);
        int size = 0;
        // The size is passed only when infos[4] and infos[5] are equal, and otherwise stays 0.
        // Integer.parseInt throws NumberFormatException if that text is not a number.
        if (infos[4].equals(infos[5])) {
            size = Integer.parseInt(infos[4]);
        }
        videoView.setDataSource(url, user, password, viewID, true, size);
        // Added to the list before it is laid out, so the timer loops and the pending runnables
        // see it at once.
        videoViews.add(videoView);

        if (cutCount == 1)
        {
            cutLayout.addView(videoView);
            tuneVideoDispSize(videoView, disp_res, false, false);
        } else if (cutCount == 4){
            // cutSubViews must have been built by initFourCutLayout, and viewID must be 0..3.
            cutSubViews.get(viewID).addView(videoView);
            tuneVideoDispSize(videoView, disp_res, true, false);
        }
    }

    /**
     * Fits the stream's aspect ratio inside the layout, or inside a quarter of it in grid mode,
     * and centers it with one margin. A zero-sized resolution or layout returns without change;
     * the layout is zero-sized before its first layout pass.
     */
    private void tuneVideoDispSize(PlaybackVideoView theView, Rect res, boolean isFourCut, boolean isForceChange) {
        if(res.width() == 0 || res.height() == 0){
            return;
        }
        int targetWidth = cutLayout.getWidth();
        int targetHeight = cutLayout.getHeight();

        if (isFourCut) {
            targetWidth = targetWidth / 2;
        }
        if (isFourCut) {
            targetHeight = targetHeight / 2;
        }

        if (targetWidth == 0 || targetHeight == 0) {
            Log.e(TAG, String.format("cut layout size: %d, %d", targetWidth, targetHeight));
            return;
        }

        // True when the space is wider than the video, so height limits the size. Example: a
        // 1920x1000 layout with 1920x1080 video gives 1.92 > 1.778.
        boolean isLandscapeSpace = (float)targetWidth / (float)targetHeight > (float)res.width() / (float)res.height();

        int left_margin = 0;
        int top_margin = 0;
        int width = 0;
        int height = 0;

        if (isLandscapeSpace) {
            // Continuing the example: width = 1000 * 1.778 = 1777 and left margin = (1920 - 1777)
            // / 2 = 71.
            width = (int)((float)targetHeight * ((float)res.width() / (float)res.height()));
            height = targetHeight;
            left_margin = (targetWidth - width) / 2;
        } else {
            // Example: a 500x500 grid cell with 640x360 video gives width 500, height 500 / 1.778
            // = 281, top margin (500 - 281) / 2 = 109.
            width = targetWidth;
            height = (int)((float)targetWidth / ((float)res.width() / (float)res.height()));
            top_margin = (targetHeight - height) / 2;
        }

        theView.setVideoLocation(top_margin, left_margin, width, height, isForceChange);
    }

    /**
     * Delete video views
     */
    public void deleteVideoViews()
    {
        // stop video views
        for (PlaybackVideoView theView : videoViews)
        {
            // deAlloc runs on the calling thread, which is a background thread when called from
            // the tasks.
            theView.deAlloc();
        }
        // List and view changes go to the main thread. From a task this is queued before
        // doInBackground returns, so it runs ahead of onPostExecute's rebuild. Clearing the list
        // also ends the startPlayback thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                videoViews.clear();
                if (cutCount == 4)
                {
                    for (LinearLayout theLayout : cutSubViews)
                    {
                        theLayout.removeAllViews();
                    }
                }
                if (cutLayout != null)
                {
                    cutLayout.removeAllViews();
                }
            }
        });
        // force system to do garbage collector
        System.gc();
    }

    /**
     * Initialize sub views
     */
    private void initUI()
    {
        // cutLayout is null only on the first call. Later calls drop any old video views before
        // the lookup.
        if(cutLayout !=null) cutLayout.removeAllViews();
        cutLayout = (LinearLayout)findViewById(R.id.nvr_playback_division_view );

        // In one-view mode touches go to the first child, the video view. In grid mode the
        // listener returns false so each cell's own listener handles them.
        cutLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( cutCount == 1 )
                {
                    LinearLayout lLayout = (LinearLayout) v;
                    View pvView = lLayout.getChildAt(0);
                    pvView.onTouchEvent( event );
                    return true;
                }
                return false;
            }
        });

        // The first size fit waits for the layout to settle.
        observCutLayout();

        channelLayout = (RelativeLayout)findViewById(R.id.nvr_playback_channel_selection);
        thePTZControl = (PTZControl)findViewById(R.id.dvr_playback_ptz_control);
        bottomMarginLayout = (LinearLayout)findViewById(R.id.nvr_playback_bottomMarginText);
        topMarginLayout = (LinearLayout)findViewById(R.id.nvr_playback_topMarginLayout);
        channelCutLayout = (RelativeLayout)findViewById(R.id.nvr_playback_channelCut_layout);

        playbackStatusLayout = (LinearLayout) findViewById(R.id.playback_status_layout);
        playbackController = (PlaybackController) findViewById(R.id.playback_controller);
    }

    /**
     * Reset layout
     */
    private void resetLayout(){
        // In portrait (width < height) the channel-cut panel moves into the top margin, with
        // weights 15 on top and 10 below. In landscape both margins take weight 1 and the panel
        // goes into channelLayout.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        Log.e(TAG,"width: " + width +" height: " + height);
        LinearLayout.LayoutParams zeroLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0 ,1);
        LinearLayout.LayoutParams tenLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0 ,10);
        LinearLayout.LayoutParams existLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0 ,15);

        // It is removed from both possible parents first, because addView throws when a view
        // already has a parent. removeView on a non-child does nothing.
        channelLayout.removeView(channelCutLayout);
        topMarginLayout.removeView(channelCutLayout);

        if ( width < height )
        {
            topMarginLayout.setLayoutParams(existLP);
            bottomMarginLayout.setLayoutParams(tenLP);
            topMarginLayout.addView(channelCutLayout);
        }
        else
        {
            topMarginLayout.setLayoutParams(zeroLP);
            bottomMarginLayout.setLayoutParams(zeroLP);
            channelLayout.addView(channelCutLayout);
        }
    }

    /**
     * Initialize number buttons
     */
    private void initNumberButtons()
    {
        // Relies on the generated ids of the channel buttons being consecutive integers from
        // channel 01. Each button's tag is its channel index, and one button is set up per
        // channel.
        int numberIndex = 0;
        numberButtons.clear();
        int touchID = R.id.dvr_playback_channel_01_button;

        while ( numberIndex < nvrTable.getChanCount() )
        {
            Button tempButton = (Button)findViewById(touchID);
            tempButton.setBackgroundResource(R.drawable.background_number_button_n);
            tempButton.setOnTouchListener(numbersTouchListener);
            tempButton.setEnabled(true);
            tempButton.setTag(numberIndex);
            numberButtons.add(tempButton);
            numberIndex++;
            touchID++;
        }
    }

    /**
     * Set all of viewers
     * @param isEnabled true or false
     */
    private void setViews(boolean isEnabled)
    {
        for (ImageButton theButton : functions)
        {
            theButton.setEnabled(isEnabled);
        }

        for (Button theNumber : numberButtons)
        {
            theNumber.setEnabled(isEnabled);
        }

        oneCutFunc.setEnabled(isEnabled);
        fourCutFunc.setEnabled(isEnabled);
        cutLayout.setEnabled( isEnabled );

        setBottomController();
    }

    private void setBottomController()
    {
        if( CONTROLLER_STATUS_CHANNEL == controllerStatus )
        {
            // The PTZ tag is set to false in initFunction, so the Boolean cast has a value.
            if( (Boolean)thePTZFunc.getTag(R.id.tag_isenable) ) closePTZFunc();
            showChannelFunc();
        }
        else if( CONTROLLER_STATUS_NONE == controllerStatus )
        {
            closePlaybackControllerAndChannelFunc();
        }
        else//isPlaybackController
        {
            showPlaybackController();
        }
    }

    private void setNextBottomControllerStatus()
    {
        if( CONTROLLER_STATUS_CHANNEL == controllerStatus)
            controllerStatus = CONTROLLER_STATUS_PLAYBACK;
        else if( CONTROLLER_STATUS_NONE == controllerStatus)
            controllerStatus = CONTROLLER_STATUS_CHANNEL;
        else
            controllerStatus = CONTROLLER_STATUS_NONE;
    }

    /**
     * closeAudio and openAudio keep the button tag, isSoundOpen and the stored preference in step;
     * initAudio and the sound button read them back.
     */
    private void closeAudio()
    {
        audioPlayer.close();
        soundFunc.setTag(R.id.tag_isenable, false);
        soundFunc.setBackgroundColor(Color.BLACK);
        isSoundOpen = false;
        preferenceHandler.setPlaybackAudioOn(false);
    }

    private void openAudio(int id)
    {
        audioPlayer.open(id);
        soundFunc.setBackgroundResource(R.drawable.background_number_button_s);
        soundFunc.setTag(R.id.tag_isenable, true);
        isSoundOpen = true;
        preferenceHandler.setPlaybackAudioOn(true);
    }

    /**
     * Replaces the player with one bound to the stored current channel and mode. Audio reopens if
     * the preference says it was on.
     */
    private void initAudio()
    {
        if (audioPlayer != null)
        {
            audioPlayer.delete();
        }
        getCurrentChannelFromPreference();

        audioPlayer = new PlaybackAudioPlayer(this, currentChannel, isMultiChannel());
        isSoundOpen = preferenceHandler.isPlaybackAudioOn();
        if (isSoundOpen)
        {
            audioPlayer.open(currentChannel);
            // soundFunc is null when this runs from onCreate, before initFunction has looked up
            // the buttons.
            if (soundFunc != null)
                soundFunc.setBackgroundResource(R.drawable.background_number_button_s);
        }
    }

    /**
     * closePlaybackControllerAndChannelFunc, showPlaybackController and showChannelFunc each set
     * the visibility of both panels, so only one of the three bar states shows at a time.
     */
    private void closePlaybackControllerAndChannelFunc()
    {
        channelFunc.setBackgroundColor(Color.BLACK);
        channelLayout.setVisibility(View.GONE);

        playbackStatusLayout.setVisibility(View.GONE);
    }

    private void showPlaybackController()
    {
        channelFunc.setBackgroundResource(R.drawable.background_number_button_s);
        channelLayout.setVisibility(View.GONE);

        playbackStatusLayout.setVisibility(View.VISIBLE);
    }

    private void showChannelFunc()
    {
        channelFunc.setBackgroundResource(R.drawable.background_number_button_s);
        channelLayout.setVisibility(View.VISIBLE);

        playbackStatusLayout.setVisibility(View.GONE);
        channelLayout.bringToFront();
        channelLayout.invalidate();
    }

    private void closePTZFunc()
    {
        thePTZFunc.setBackgroundColor(Color.BLACK);
        thePTZFunc.setTag(R.id.tag_isenable, false);
        thePTZControl.setVisibility(View.GONE);
        thePTZControl.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    }

    /**
     * Initialize function buttons
     */
    private void initFunction()
    {
        channelFunc = (ImageButton)findViewById(R.id.dvr_playback_channel_button);
        thePTZFunc = (ImageButton)findViewById(R.id.dvr_playback_ptz_button);
        soundFunc = (ImageButton)findViewById(R.id.dvr_playback_sound_button);
        zoomFunc = (ImageButton)findViewById(R.id.dvr_playback_zoom_button);
        cameraFunc =(ImageButton)findViewById(R.id.dvr_playback_camera_button);

        functions = new ArrayList<ImageButton>();
        functions.add(channelFunc);
        functions.add(thePTZFunc);
        functions.add(soundFunc);
        functions.add(zoomFunc);
        functions.add(cameraFunc);

        for (ImageButton theButton : functions)
        {
            // All toggle tags start as false. The listeners cast them to Boolean, so they must be
            // set before any touch.
            theButton.setTag(R.id.tag_isenable, false);
            theButton.setBackgroundColor(Color.BLACK);
        }
        Widget.setZoomable(false);

        // Each press moves the bar to its next state. The views are disabled while it changes.
        channelFunc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setViews(false);

                    setNextBottomControllerStatus();
                    setBottomController();

                    setViews(true);
                }
                return true;
            }
        });

        thePTZFunc.setEnabled(false);

        soundFunc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setViews(false);
                    /* audio play/stop*/
                    if (cutCount == 1) {
                        boolean isOn = (Boolean) v.getTag(R.id.tag_isenable);
                        if (isOn == true)
                            closeAudio();
                        else
                            openAudio(currentChannel);
                    } else if (cutCount == 4) {
                        boolean isOn = (Boolean) v.getTag(R.id.tag_isenable);
                        if (isOn == true)
                            closeAudio();
                        else
                            openAudio(currentChannel);
                    }
                    setViews(true);
                }
                return true;
            }
        });

        zoomFunc.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    setViews(false);
                    /* zoom start/stop */
                    if(cutCount == 1)
                    {
                        boolean isOn = Widget.isZoomable();
                        if (isOn == true)
                        {
                            videoViews.get(0).resetOpenGL();
                            v.setBackgroundColor(Color.BLACK);
                            Widget.setZoomable(false);
                        }
                        else
                        {
                            videoViews.get(0).screenShot();
                            v.setBackgroundResource(R.drawable.background_number_button_s);
                            Widget.setZoomable(true);
                        }
                    }
                    setViews(true);
                }
                return true;
            }
        });

        cameraFunc.setDrawingCacheEnabled(false);
        cameraFunc.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Highlights on press and captures on release.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.setBackgroundResource(R.drawable.background_number_button_s);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    setViews(false);
                    if(cutCount == 1){
                        // The single view captures at the main-stream size when that stream is in
                        // use. The grid always captures the selected cell with false.
                        videoViews.get(0).drawBitmap(isBigSizeImage);
                    }
                    else{
                        videoViews.get(videoViewTarget).drawBitmap(false);
                    }

                    // Asks the media scanner to rescan external storage after the capture.
                    scanSD();
                    cameraFunc.setBackgroundColor(Color.BLACK);
                    setViews(true);
                }
                return true;
            }
        });

        oneCutFunc = (ImageButton)findViewById(R.id.dvr_playback_channel_one_cut_image_button);
        oneCutFunc.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // ChangeCutTask flips the mode from the current cutCount. The one-cut and
                    // four-cut buttons start it only when the other mode is active.
                    if (cutCount == 1)
                        return false;
                    else if (cutCount == 4)
                        new ChangeCutTask().execute();
                }
                return false;
            }
        });

        fourCutFunc = (ImageButton)findViewById(R.id.dvr_playback_channel_four_cut_image_button);
        fourCutFunc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (cutCount == 4)
                        return false;
                    else
                        new ChangeCutTask().execute();
                }
                return false;
            }
        });

        initRecordTypeSwitchButton();
    }

    private void initRecordTypeSwitchButton() {
        recordTypeSwitchButton = (Button) findViewById(R.id.playback_record_type_switch);
        recordTypeSwitchButton.setText(R.string.record_type_switch_live);
        recordTypeSwitchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "recordTypeSwitchButton onTouch");
                    // Opens NVRActivity with the same device-info array. It then tears down the
                    // video views, stores audio as off and finishes.
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    bundle.putStringArray(getString(R.string.device_info), infos);

                    Log.d(TAG,"(recordTypeSwitchButton)Record URL: "+infos[3]);
                    intent.putExtras(bundle);
                    intent.setClass(NvrPlaybackActivity.this, NVRActivity.class);
                    startActivity(intent);
                    deleteVideoViews();
                    //do not play Audio
                    isSoundOpen = false;
                    preferenceHandler.setPlaybackAudioOn(isSoundOpen);
                    finish();
                }

                return false;
            }
        });
    }

    /**
     * Scans the root of external storage. The callback only logs each scanned path and URI.
     */
    private void scanSD() {
        // Ask the media scanner to scan the external storage
        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    /**
     * Create one cut view
     */
    private void createOneCutView()
    {
        // Clears every channel highlight, then marks only the current channel's button.
        for (Button theNumber : numberButtons)
        {
            theNumber.setBackgroundResource(R.drawable.background_number_button_n);
        }

        fourCutFunc.setBackgroundColor(Color.BLACK);
        oneCutFunc.setBackgroundResource(R.drawable.background_number_button_s);
        // The new cut count is stored, so the next onCreate and the tasks rebuild this mode.
        cutCount = 1;
        preferenceHandler.setPlaybackCutCount(cutCount);
        // currentChannel must be below the number of channel buttons, or get throws
        // IndexOutOfBoundsException.
        numberButtons.get(currentChannel).setBackgroundResource(R.drawable.background_number_button_s);

        if(isBigSizeImage)
            createVideoView(nvrTable.getRtspPlaybackUrl(currentChannel, isBigSizeImage, pickedTime), -1, mainResolutionList[currentChannel]);
        else
            createVideoView(nvrTable.getRtspPlaybackUrl(currentChannel, isBigSizeImage, pickedTime), -1, secResolutionList[currentChannel]);
        zoomFunc.setImageDrawable(getResources().getDrawable(R.drawable.zoom_n));
        // Leaving grid mode or reopening always starts with zoom off.
        if (Widget.isZoomable() == true)
        {
            zoomFunc.setBackgroundColor(Color.BLACK);
            Widget.setZoomable(false);
        }
        thePTZFunc.setImageDrawable(getResources().getDrawable(R.drawable.ptz_d));
    }

    /**
     * Create four cut view
     */
    private void createFourCutView( int videoViewTarget , int fourCutGroup )
    {
        for (Button theNumber : numberButtons)
        {
            theNumber.setBackgroundResource(R.drawable.background_number_button_n);
        }

        oneCutFunc.setBackgroundColor(Color.BLACK);
        fourCutFunc.setBackgroundResource(R.drawable.background_number_button_s);
        cutCount = 4;
        preferenceHandler.setPlaybackCutCount(cutCount);
        // The cells must exist before createVideoView adds a view to each one.
        initFourCutLayout();

        for(int i=0; i<cutCount; i++)
        {
            // The loop reads the field this.fourCutGroup, not the parameter of the same name. The
            // videoViewTarget parameter is used only to choose the highlighted view. A cell past
            // the last channel stays empty.
            if (this.fourCutGroup*4+i < numberButtons.size())
            {
                // The tag equals the list position, because initNumberButtons tags each button
                // with its index. index is therefore fourCutGroup * 4 + i.
                int index = (Integer) numberButtons.get(this.fourCutGroup * 4 + i).getTag();
                numberButtons.get(index).setBackgroundResource(R.drawable.background_number_button_s);
                createVideoView(nvrTable.getRtspPlaybackUrl(index, false, pickedTime), i, secResolutionList[index]);
            }
        }

        for (PlaybackVideoView theView : videoViews)
        {
            theView.setRectangle(false);
        }
        // videoViewTarget must be below the number of views built, or get throws
        // IndexOutOfBoundsException.
        videoViews.get(videoViewTarget).setRectangle(true);

        zoomFunc.setBackgroundColor(Color.BLACK);
        zoomFunc.setImageDrawable(getResources().getDrawable(R.drawable.zoom_d));
        Widget.setZoomable(false);

        // PTZ is reset to off and hidden in grid mode.
        thePTZFunc.setTag(R.id.tag_isenable, false);
        thePTZFunc.setBackgroundColor(Color.BLACK);
        thePTZFunc.setImageDrawable(getResources().getDrawable(R.drawable.ptz_d));
        thePTZControl.setVisibility(View.INVISIBLE);
    }

    /***
     * Select a video view(left top, left bottom, right top, right bottom)
     * Only works in four cut mode
     * @param videoViewIndex video view index, 0 ~ 3
     */
    private void fourCutTouchEvent(int videoViewIndex)
    {
        if (cutCount == 4)
        {
            if (videoViewTarget != videoViewIndex)
            {
                Log.e(TAG, "touch "+videoViewIndex);

                // Keeps the group, moves the selection to the touched cell and stores all three
                // values.
                setCurrentChannel(videoViewIndex, fourCutGroup);

                for (PlaybackVideoView theView : videoViews)
                {
                    theView.setRectangle(false);
                }

                videoViews.get(videoViewIndex).setRectangle(true);
                // Audio follows the selected cell's channel.
                audioPlayer.setID(currentChannel);
            }
        }
    }

    // Double group layout
    // | videoViewIndex | 0 |  1 |
    // | videoViewIndex | 2 |  3 |
    private void initFourCutLayout()
    {
        // Zero size with weight 1 gives each row half the height and each cell half the width.
        // tuneVideoDispSize assumes this halving in grid mode.
        LinearLayout.LayoutParams partLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);

        LinearLayout topLayout = new LinearLayout(this);
        LinearLayout bottomLayout = new LinearLayout(this);

        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

        topLayout.setLayoutParams(groupLayoutParams);
        bottomLayout.setLayoutParams(groupLayoutParams);

        LinearLayout topRightLayout = new LinearLayout(this);
        LinearLayout topLeftLayout = new LinearLayout(this);
        LinearLayout bottomRightLayout = new LinearLayout(this);
        LinearLayout bottomLeftLayout = new LinearLayout(this);

        topRightLayout.setLayoutParams(partLayoutParams);
        topLeftLayout.setLayoutParams(partLayoutParams);
        bottomRightLayout.setLayoutParams(partLayoutParams);
        bottomLeftLayout.setLayoutParams(partLayoutParams);

        // Cells are added in list order, so indexes 0 and 1 fill the top row left to right and 2
        // and 3 the bottom row.
        topLayout.addView(topRightLayout);
        topLayout.addView(topLeftLayout);
        bottomLayout.addView(bottomRightLayout);
        bottomLayout.addView(bottomLeftLayout);

        cutLayout.addView(topLayout);
        cutLayout.addView(bottomLayout);

        cutSubViews = new ArrayList<LinearLayout>();
        cutSubViews.add(topRightLayout);
        cutSubViews.add(topLeftLayout);
        cutSubViews.add(bottomRightLayout);
        cutSubViews.add(bottomLeftLayout);

        View.OnTouchListener partLayoutOnTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A cell acts only on ACTION_UP. It forwards the event to its video view, then
                // selects that cell using the index stored under tag_position. An empty cell is
                // ignored.
                if (event.getAction() == MotionEvent.ACTION_UP && ((ViewGroup) v).getChildCount() > 0)
                {
                    ViewGroup vGroup = (ViewGroup) v;

                    vGroup.getChildAt(0).onTouchEvent(event);
                    fourCutTouchEvent( (Integer)v.getTag(R.id.tag_position) );
                }
                return true;
            }
        };

        for (int index = 0; index < 4; index++)
        {
            // The position tag gives fourCutTouchEvent the cell index.
            cutSubViews.get(index).setTag(R.id.tag_position, index);
            cutSubViews.get(index).setOnTouchListener( partLayoutOnTouchListener );
        }
    }

    // Re-posts itself until every video view is set up, then enables the views
    Runnable fourChanPending = new Runnable() {
        @Override
        public void run() {
            // An empty list enables the views at once.
            for(int i = 0; i < videoViews.size(); i++) {
                if(!videoViews.get(i).isSetUp()) {
                    mHandler.postDelayed(this, 100);
                    return;
                }
            }
            setViews(true);
        }
    };

    Runnable oneChanPending = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself until the view is set up. Stops waiting if the view list no longer
            // holds exactly one view, for example after it was cleared.
            if(videoViews != null && videoViews.size() == 1 && !videoViews.get(0).isSetUp()) {
                mHandler.postDelayed(this, 100);
                return;
            }
            setViews(true);
        }
    };

    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Posts Widget.GarbageCollector one second after the activity restarts.
        mHandler.postDelayed(Widget.GarbageCollector, 1000);
    }

    /**
     * Leaving the foreground ends the activity, so it never resumes with old streams.
     */
    public void onPause()
    {
        super.onPause();
        finish();
    }

    public void onStop()
    {
        super.onStop();
        // Audio is stored as off on stop, so it does not start by itself next time.
        preferenceHandler.setPlaybackAudioOn(false);
        finish();
    }

    protected void onDestroy()
    {
        // The callbacks are removed first so no tick or readiness check runs against torn-down
        // views. The player is deleted last.
        mCheckResHandler.removeCallbacks(timerRun);
        mHandler.removeCallbacks(fourChanPending);
        mHandler.removeCallbacks(oneChanPending);
        super.onDestroy();
        Log.i(TAG, getString(R.string.onDestroy));
        deleteVideoViews();
        audioPlayer.delete();
    }

    public void onResume()
    {
        super.onResume();
    }

    /**
     * Derives cell and group from an absolute channel. Example: 10 gives cell 2, group 2.
     */
    private void setCurrentChannel(int channelIndex)
    {
        currentChannel = channelIndex;
        videoViewTarget = currentChannel % 4;
        fourCutGroup = (int)(currentChannel / 4);
        setCurrentChannelToPreference();
    }

    private void setCurrentChannel(int videoViewIndex, int cutGroup)
    {
        // The inverse: cell 3 in group 1 gives channel 7.
        currentChannel = cutGroup * 4 + videoViewIndex;
        videoViewTarget = videoViewIndex;
        fourCutGroup = cutGroup;
        setCurrentChannelToPreference();
    }

    private void getCurrentChannelFromPreference()
    {
        currentChannel = preferenceHandler.getPlaybackCurrentChannel();
        videoViewTarget = preferenceHandler.getPlaybackViewTarget();
        fourCutGroup = preferenceHandler.getPlaybackCurrentCutGroup();
    }

    private void setCurrentChannelToPreference()
    {
        preferenceHandler.setPlaybackCurrentChannel(currentChannel);
        preferenceHandler.setPlaybackViewTarget(videoViewTarget);
        preferenceHandler.setPlaybackCurrentCutGroup(fourCutGroup);
    }

    private void showProgressDialog() {
        // Created on demand and not cancelable. Hiding it sets the field to null, so the next show
        // builds a new dialog.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Stoping connection");
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Switches between one view and the grid. The current views are torn down off the main thread
     * and the other mode is built afterwards.
     */
    private class ChangeCutTask extends AsyncTask<String, Void, Boolean>{
        private boolean isChannelSelectViewShown = false;

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            setViews(false);
            // Remembers whether the channel panel was open, so the channel button can be
            // highlighted again after the rebuild.
            if(channelLayout.isShown() == true)
                isChannelSelectViewShown = true;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                deleteVideoViews();
            }
            catch(Exception e) {
                Log.e(TAG,"ConnectionStoper error: ", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Reloads the channel, cell and group first. The result is not checked, and the
            // rebuild runs either way.
            getCurrentChannelFromPreference();
            // Flips the mode: a grid becomes one view and a single view becomes the grid.
            if (cutCount == 4) {
                initOneCut(false);
            }
            else if (cutCount == 1) {
                initFourCut(false);
            }
            if (isChannelSelectViewShown == true) {
                channelFunc.setBackgroundResource(R.drawable.background_number_button_s);
                channelFunc.setTag(R.id.tag_isenable, true);
            }
            initAudio();

            hideProgressDialog();
        }
    }

    /**
     * Rebuilds the current mode after a channel change. The touch handler has already stored the
     * new channel.
     */
    private class ChangeChannelTask extends AsyncTask<String, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            setViews(false);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                deleteVideoViews();
            }
            catch(Exception e) {
                Log.e(TAG,"ConnectionStoper error: ", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (cutCount == 1) {
                initOneCut(false);
            }
            else if (cutCount == 4) {
                initFourCut(false);
            }
           initAudio();

            // Dismisses without clearing progressDialog, so the next showProgressDialog reuses
            // this instance.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private class PlayNextFilmTask extends AsyncTask<String, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            // Runs inside execute on the calling thread, before the teardown starts.
            showProgressDialog();
            initAudio();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                deleteVideoViews();
            }
            catch(Exception e) {
                Log.e(TAG,"ConnectionStoper error: ", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Rereads the stored time so the new views open at the next film's position.
            getPickedTime();
            playbackController.setEnabled(false);
            // Rebuilds whichever mode is stored. A value other than 1 or 4 builds no view.
            cutCount = preferenceHandler.getPlaybackCutCount();
            if (1 == cutCount)
                initOneCut(false);
            else if (4 == cutCount)
                initFourCut(false);

            try {
                // Holds the controller disabled for one second on the main thread before
                // re-enabling it and hiding the dialog.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            playbackController.setEnabled(true);
            hideProgressDialog();
        }
    }

}
