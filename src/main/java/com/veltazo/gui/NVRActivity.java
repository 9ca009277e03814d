/*
 * Shows live RTSP video from a multi-channel recorder. It shows either one channel at full size or
 * a 2x2 grid of four consecutive channels, with controls for channel, PTZ, sound, zoom, snapshot
 * and layout. onCreate reads the device fields from the launching intent and parses the device
 * description on a worker thread, then builds the UI on the main thread through mHandler from the
 * saved cut count and channel. Switching channel, group or layout tears down the video views with
 * deleteVideoViews before building new ones. The controls stay disabled until a pending runnable
 * sees the new views set up. A one-second timer resizes the single view and watches each view's
 * decode counter, ending the screen with error code 1000 when a stream stalls; authError either
 * ends the screen or shows a dialog.
 */
package com.veltazo.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.veltazo.audio.AudioPlayer;
import com.veltazo.controllers.PTZControl;
import com.veltazo.interfaces.IResponseHandler;
import com.veltazo.model.NVRTable;
import com.veltazo.view.VideoView;
import com.veltazo.widget.PlaybackPreferenceHandler;
import com.veltazo.widget.Widget;

import java.util.ArrayList;

/**
 * Its public setResponseCode and authError take a view id that is -1 for the single view and the
 * cell index 0 to 3 in four-cut, and map it to a channel slot the same way.
 */
public class NVRActivity extends Activity implements IResponseHandler {
    public final String TAG = "VS/NVRActivity";
    /**
     * Prefix of the dialog text that authError shows for the connection errors it reports without
     * closing.
     */
    public final String RTSP_FAILED = "RTSP connection denied.";

    private ArrayList<LinearLayout> cutSubViews = null;
    private ArrayList<Button> numberButtons = null;
    private ArrayList<ImageButton> functions = null;
    private ArrayList<VideoView> videoViews = null;
    private ImageButton channelFunc;
    private ImageButton thePTZFunc;
    private PTZControl thePTZControl = null;
    private ImageButton soundFunc;
    private ImageButton zoomFunc;
    private ImageButton cameraFunc;
    private ImageButton oneCutFunc;
    private ImageButton fourCutFunc;
    /**
     * Replaced in onCreate by the intent's array; this class reads index 0 for the title, 3 to 6
     * for the table, 4 and 5 for quality, 6 for the user, 8 for the stream choice and the last
     * element for the password.
     */
    private String infos[] = { null, null, null, null, null, null, null,
            null, null, null, null, null };
    private NVRTable nvrTable;
    /**
     * One code per slot, -1 meaning none recorded; slots are the channel in one-cut and group * 4
     * + cell in four-cut, so 16 slots cover channels 0 to 15.
     */
    private int responseCodes[] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Zero-based channel shown in one-cut; it is saved to the preferences on every change so the
     * next launch reopens it.
     */
    private int currnetChan;
    private int cutCount;
    /**
     * Group g shows channels 4g to 4g+3 in the four cells; for example channel 9 lies in group 2,
     * cell 1.
     */
    private int fourCutGroup;
    /**
     * Selected four-cut cell, 0 to 3; it gets the highlight rectangle, the audio and the snapshot.
     */
    private int videoViewTarget;
    private AudioPlayer audioPlayer = null;
    /**
     * True when infos[8] names the primary stream; the single view then uses the main stream and
     * mainResolutionList, while four-cut always uses the secondary stream.
     */
    private boolean isBigSizeImage = false;
    private boolean isSoundOpen = false;
    private String user;
    private String password;
    private RelativeLayout channelLayout;
    private RelativeLayout channelCutLayout;
    private LinearLayout topMarginLayout;
    private TextView bottomMarginLayout;
    private LinearLayout cutLayout;
    private Handler mHandler = new Handler();

    private Button recordTypeSwitchButton = null;
    private PlaybackPreferenceHandler preferenceHandler = null;

    /**
     * Per-channel stream sizes, used only for their aspect ratio when fitting a view into its
     * cell.
     */
    private Rect mainResolutionList[] = new Rect[64];
    private Rect secResolutionList[] = new Rect[64];
    private Handler mCheckResHandler = new Handler();
    /**
     * Last decode count seen per slot; compared with the next tick's count to spot a stalled
     * stream.
     */
    private int mDecodeCount[] = new int[64];
    /**
     * Consecutive ticks with an unchanged, nonzero count per slot, or -1 once the stall has been
     * reported.
     */
    private int mDecodeCheck[] = new int[64];
    private final int CHECK_TIMEOUT = 3;
    private final Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            /**
             * Re-apply the video display size and check that decoding
             * still progresses, once per second.
             */
            resetVideoDispSize();

            checkDataIn();
            // Keeps the check running every second until onDestroy removes it.
            mCheckResHandler.postDelayed(this, 1000); // Timeout of Checking Video Data(second)
        }
    };

    /**
     * For example id 2 while group 1 is shown stores the code in slot 2 + 1 * 4 = 6; id -1 stores
     * it under the current channel.
     */
    public void setResponseCode(int responseCode, int id) {
        if(id==-1) {
            responseCodes[currnetChan] = responseCode;
        }
        else {
            responseCodes[id+fourCutGroup * 4] = responseCode;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceHandler = new PlaybackPreferenceHandler(this);

        Bundle bundle = getIntent().getExtras();
        // The array is read under the string resource key, so the launching screen must use the
        // same key.
        infos = bundle.getStringArray(getString(R.string.device_info));
        int infoslen = infos.length;
        // The password is always the last element, whatever the array's length.
        user = infos[6];
        password = infos[infoslen - 1];
        nvrTable = new NVRTable(infos[3], infos[4], infos[5], infos[6], infos[infoslen - 1]);

        setContentView(R.layout.nvr_view);
        numberButtons = new ArrayList<Button>();
        videoViews = new ArrayList<VideoView>();

        audioPlayer = new AudioPlayer(this);

        String bigSize = getResources().getString(R.string.DL_Primary);
        // String comparison against the resource text decides the stream for the whole session.
        if (infos[8].equals(bigSize))
            isBigSizeImage = true;
        else
            isBigSizeImage = false;

        this.setTitle(VSListActivity.appPrefix + " / " + infos[0]);
        // Defaults of 1920x1080 and 640x360; all 64 slots share these two Rect objects, which are
        // only read.
        Rect mainRect = new Rect(0, 0, 1920, 1080);
        Rect secRect = new Rect(0, 0, 640, 360);
        for(int i=0;i<64;i++){
            mainResolutionList[i] = mainRect;
            secResolutionList[i] = secRect;
            mDecodeCount[i] = 0;
            mDecodeCheck[i] = 0;
        }

        // The parse runs off the main thread; on failure the worker calls finish, and nothing is
        // built.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (nvrTable.parseXML() == false) {
                    finish();
                    return;
                }
                // Views may only be created and touched on the main thread, so the build is posted
                // to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left while the parse ran is finishing (onPause finishes it); it
                        // gets no views that nothing would release.
                        if (isFinishing()) return;
                        int chanCount = nvrTable.getChanCount();
                        // With no channels, no cut view is built, but the views are still looked
                        // up for the layout reset. Cut count comes from preferences, and a value
                        // other than 1 or 4 builds neither view.
                        if (chanCount > 0) {
                            currnetChan = preferenceHandler
                                    .getPlaybackCurrentChannel();
                            cutCount = preferenceHandler.getPlaybackCutCount();
                            // Both init calls pass true, so the controls are found, wired and
                            // disabled before the first views are made.
                            if (1 == cutCount) {
                                initOneCut(true);
                            } else if (4 == cutCount) {
                                initFourCut(true);
                            }
                        } else {
                            initUI();
                        }
                        /* Unset the Zoom */
                        Widget.setZoomable(false);

                        // Needs channelLayout and the margin views that initUI looks up, which
                        // both branches above reach.
                        resetLayout();
                    }
                });
            }
        });
        thread.start();
        // First tick a second after creation; until the views exist, both the resize and the data
        // check loop over an empty list.
        mCheckResHandler.postDelayed(timerRun, 1000); // Timeout of Checking Video Data(second)
    }

    private void init() {
        // initUI runs first because the later steps use cutLayout; initFunction sets the cut
        // buttons that setViews enables.
        initUI();
        initNumberButtons();
        initFunction();
    }

    private void initOneCut(boolean initialize) {
        // One-cut has no group, so it is reset to 0 and saved.
        fourCutGroup = 0;
        preferenceHandler.setPlaybackCurrentCutGroup(fourCutGroup);
        if (initialize) {
            init();

            // Controls stay disabled from here until oneChanPending sees the view set up.
            setViews(false);
        }
        createOneCutView();
        // The first check waits 500 ms; after that it retries every 100 ms.
        mHandler.postDelayed(oneChanPending, 500);
    }

    private void initFourCut(boolean initialize) {
        if (initialize) {
            init();

            setViews(false);
        }

        // Uses fourCutGroup and videoViewTarget as they stand, so callers set and save them first.
        createFourCutView(videoViewTarget, fourCutGroup);
        mHandler.postDelayed(fourChanPending, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.i(TAG, getString(R.string.onConfigurationChanged));
        super.onConfigurationChanged(configuration);
        // Until the parse's post has built the views there is nothing to lay out; the post lays
        // out for the orientation it finds.
        if (channelLayout == null) return;
        // Newer platforms keep the live views and only relayout and redraw them; older ones
        // rebuild the screen from scratch.
        if (VSListActivity.sdkVersion >= 15) {
            resetLayout();
            for (VideoView videoView : videoViews) {
                videoView.reRenderOpenGL();
            }
        } else {
            // Read before closeAudio clears the tag, so sound can be switched back on after the
            // rebuild.
            boolean sound = (Boolean) soundFunc.getTag(R.id.tag_isenable);

            setViews(false);
            deleteVideoViews();
            closeAudio();

            // A new content view replaces every view, so the init call below must look all of them
            // up again.
            setContentView(R.layout.nvr_view);
            if (4 == cutCount)
                initFourCut(true);
            else
                initOneCut(true);
            resetLayout();

            if (sound) {
                soundFunc.setTag(R.id.tag_isenable, true);
                soundFunc.setBackgroundResource(R.drawable.background_number_button_s);
                openAudio(0);
            }

        }
        // Adds a fresh listener that resizes the single view once the new layout reaches full
        // display width.
        observCutLayout();
    }

    private void observCutLayout() {
        // Each call adds its own listener, and each listener removes itself on the first layout
        // pass where cutLayout is as wide as the display; until then it fires on every pass.
        ViewTreeObserver viewTreeObserver = cutLayout.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.i(TAG, String.format("cutLayout changed: width=%d, height=%d",
                                cutLayout.getWidth(), cutLayout.getHeight()));
                        int width = getWindowManager().getDefaultDisplay().getWidth();
                        int height = getWindowManager().getDefaultDisplay().getHeight();
                        if (width == cutLayout.getWidth()) {
                            cutLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Runs only after the width matches, so the view is sized against the
                            // final layout, not an intermediate one.
                            resetVideoDispSize();
                        }
                    }
                });
    }
    /**
     * Fits the single-channel video to the cut layout; four-cut views are skipped.
     */
    private void resetVideoDispSize() {
        // The resolution is chosen by the current channel, and one-cut holds a single view, so one
        // fit is applied.
        for (VideoView videoView : videoViews) {
            if (cutCount == 4) {
                continue;
            }
            if(isBigSizeImage)
                tuneVideoDispSize(videoView, mainResolutionList[currnetChan], false);
            else
                tuneVideoDispSize(videoView, secResolutionList[currnetChan], false);
        }
    }


    /**
     * Stall check, one call per second: for counts 50, 50, 50, 50, 50 the check goes 0, 1, 2, 3,
     * 4, and the fifth tick exceeds CHECK_TIMEOUT and ends the screen about a second later.
     */
    private void checkDataIn() {
        int videoIdx = 0;
        for (VideoView videoView : videoViews) {
            if(cutCount==1) {
                int dataValue = videoView.getDecodeCount();
                // A count of 0 never counts as stalled, so a view that has decoded nothing yet is
                // left alone.
                if((dataValue==mDecodeCount[currnetChan])&&(dataValue!=0)) {
                    if(mDecodeCheck[currnetChan] >= 0) {
                        mDecodeCheck[currnetChan]++;
                    }
                }
                else {
                    // Any change of count clears the check, which also re-arms a slot that was set
                    // to -1.
                    mDecodeCheck[currnetChan] = 0;
                }
                mDecodeCount[currnetChan] = dataValue;
                if(mDecodeCheck[currnetChan]>CHECK_TIMEOUT) {
                    // The result carries error code 1000 so the calling screen can tell a stall
                    // from an auth error.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("errorCode", 1000);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            // On platform level 10 and lower, finish waits another second.
                            if (VSListActivity.sdkVersion <= 10) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                finish();
                            }
                        }
                    }, 1000);
                    // -1 stops further counting, so one stall posts one result until the count
                    // moves again.
                    mDecodeCheck[currnetChan] = -1;
                }
            }
            else if(cutCount==4) {
                int dataValue = videoView.getDecodeCount();
                // videoIdx follows the order the views were created, which matches the cell order
                // because only trailing cells can be empty.
                if((dataValue==mDecodeCount[4*fourCutGroup+videoIdx])&&(dataValue!=0)) {
                    if(mDecodeCheck[4*fourCutGroup+videoIdx]>=0) {
                        mDecodeCheck[4*fourCutGroup+videoIdx]++;
                    }
                }
                else {
                    mDecodeCheck[4*fourCutGroup+videoIdx] = 0;
                }
                mDecodeCount[4*fourCutGroup+videoIdx] = dataValue;
                if(mDecodeCheck[4*fourCutGroup+videoIdx]>CHECK_TIMEOUT) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("errorCode", 1000);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            if (VSListActivity.sdkVersion <= 10) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                finish();
                            }
                        }
                    }, 1000);
                    mDecodeCheck[4*fourCutGroup+videoIdx] = -1;
                }
            }
            videoIdx++;
        }
    }
    /**
     * Reacts to a response code from a view: it reports connection errors in a dialog and ends the
     * screen for any other code.
     */
    public void authError(int errorCode, int id) {

        // Codes for the other layout come from views of the previous layout and are ignored.
        if(id == -1 && cutCount == 4){
            return;
        }
        if(id >= 0 && cutCount == 1){
            return;
        }

        // A code equal to the one already recorded for the slot is ignored.
        if(id == -1 && responseCodes[currnetChan] == errorCode){
            return;
        }
        if(id >= 0 && responseCodes[id+fourCutGroup * 4] == errorCode){
            return;
        }


        if(errorCode == 404 || errorCode == 503 || errorCode == -999){
            // errorMSG is a shared field read when the dialog runs 100 ms later, so a second error
            // in between replaces the first text.
            errorMSG = RTSP_FAILED + "\n" + Widget.getResponse(errorCode);
            if(cutCount == 1){
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        Widget.createErrorDialog(NVRActivity.this, errorMSG).show();
                    }
                }, 100);
            } else if(cutCount == 4){
                mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // Shown 1-based, so cell 2 in group 1 reads as channel 7.
                        int chan = id + 1 + fourCutGroup * 4;
                        Widget.createErrorDialog(NVRActivity.this, errorMSG + "\n(Channel " + chan + ")").show();
                    }
                }, 100);
            }
        } else {
            // Any other code is passed back to the caller as the result and the screen closes.
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", errorCode);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            // On old platform levels the finish is delayed by 500 ms.
            if (VSListActivity.sdkVersion <= 10) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            } else {
                finish();
            }
        }
    }

    /**
     * videoViewIndex is -1 for the single view and the cell 0 to 3 in four-cut; rect supplies the
     * aspect ratio.
     */
    private void createVideoView(String url, int videoViewIndex, Rect rect) {
        VideoView videoView = new VideoView(this, null);
        boolean sound = true;

        // Blocks the calling thread, the main thread for every caller here, for 500 ms per view,
        // so a full grid waits about 2 s.
        SystemClock.sleep(500);
        int quality = 0;
        // Quality is infos[4] as a number only when infos[4] and infos[5] agree, otherwise 0; a
        // non-numeric value makes parseInt throw NumberFormatException.
        if(infos[4].equals(infos[5])) {
            quality = Integer.parseInt(infos[4]);
        }
        else {
            quality = 0;
        }
        videoView.setDataSource(url, user, password, videoViewIndex, sound, quality);
        // Added before placement so deleteVideoViews can release it whichever branch runs.
        videoViews.add(videoView);
        // With any other cut count the view is listed but never placed in the layout.
        if (1 == cutCount) {
            cutLayout.addView(videoView);
            tuneVideoDispSize(videoView, rect, false);
        } else if (4 == cutCount) {
            cutSubViews.get(videoViewIndex).addView(videoView);
            tuneVideoDispSize(videoView, rect, true);
        }
    }

    /**
     * Fits the video into its cell while keeping its aspect ratio and centring it. A cell is all
     * of cutLayout in one-cut and a quarter of it in four-cut.
     */
    private void tuneVideoDispSize(VideoView videoView, Rect originalPxielSize, boolean isFourCut) {
        // A zero-sized source would divide by zero in the ratio, so nothing is changed.
        if (originalPxielSize.width() == 0 || originalPxielSize.height() == 0) {
            return;
        }
        int cutWidth = cutLayout.getWidth();
        if (isFourCut) {
            cutWidth = cutWidth / 2;
        }

        int cutHeight;
        if (isFourCut) {
            cutHeight = cutLayout.getHeight() / 2;
        } else {
            cutHeight = cutLayout.getHeight();
        }
        // Before the first layout pass the size is 0 and the fit is skipped; the layout listener
        // and the timer retry it later.
        if (cutWidth == 0 || cutHeight == 0) {
            Log.e(TAG, String.format("cut layout size: %d, %d", cutWidth, cutHeight));
            return;
        }
        int width = cutWidth;
        int height = cutHeight;
        int x = 0;
        int y = 0;
        // Example: a 1920x1000 cell with a 1920x1080 source gives 1.92 > 1.778, so width = 1777
        // and x = 71; a 500x500 cell with 640x360 gives height = 281 and y = 109.
        float ratio = ((float) originalPxielSize.width()) / originalPxielSize.height();
        if (((float) cutWidth) / cutHeight > ratio) {
            width = (int) (((float) cutHeight) * ratio);
            x = (cutWidth - width) / 2;
        } else {
            height = (int) (((float) cutWidth) / ratio);
            y = (cutHeight - height) / 2;
        }
        // The arguments go in the order top offset, left offset, width, height.
        videoView.setVideoLocation(y, x, width, height);
    }

    private void deleteVideoViews() {
        // Each view is deAlloc'd before the list is cleared, since once removed from the list
        // nothing here can reach it.
        for (VideoView videoView : videoViews) {
            videoView.deAlloc();
        }
        videoViews.clear();
        // In four-cut the videos sit in the cell layouts, which are cleared before cutLayout drops
        // the grid itself.
        if (4 == cutCount) {
            for (LinearLayout linearLayout : cutSubViews) {
                linearLayout.removeAllViews();
            }
        }
        if (cutLayout != null) cutLayout.removeAllViews();
        // Only a request; the runtime decides whether to collect.
        System.gc();
    }

    private void initUI() {
        // Clears any grid left from an earlier build before the division view is looked up again.
        if (cutLayout != null) {
            cutLayout.removeAllViews();
        }
        cutLayout = (LinearLayout) findViewById(R.id.nvr_division_view);
        cutLayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In one-cut the layout takes every touch and hands it to its first child, the
                // video view; in four-cut the cells handle touches.
                if (cutCount == 1) {
                    /**
                     * Pass the touch event on to the video view.
                     */
                    ((LinearLayout)v).getChildAt(0).onTouchEvent(event);
                    return true;
                } else
                    return false;
            }
        });
        observCutLayout();
        channelLayout = (RelativeLayout) findViewById(R.id.nvr_channel_selection);
        thePTZControl = (PTZControl) findViewById(R.id.dvr_ptz_control);
        bottomMarginLayout = (TextView) findViewById(R.id.nvr_bottomMarginText);
        topMarginLayout = (LinearLayout) findViewById(R.id.nvr_topMarginLayout);
        channelCutLayout = (RelativeLayout) findViewById(R.id.nvr_channelCut_layout);
        // Runs last, so the playback button is found in the current content view.
        initRecordTypeSwitchButton();
    }

    private void initRecordTypeSwitchButton() {
        recordTypeSwitchButton = (Button) findViewById(R.id.record_type_switch);
        recordTypeSwitchButton.setText(R.string.record_type_switch_playback);
        // Any touch-down opens the playback time picker with the same device fields, then releases
        // the live views and closes this screen.
        recordTypeSwitchButton.setOnTouchListener(new Button.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "recordTypeSwitchButton onTouch");

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putStringArray(getString(R.string.device_info), infos);
                    intent.putExtras(bundle);

                    intent.setClass(NVRActivity.this, PlaybackTimePickerActivity.class);
                    startActivity(intent);

                    deleteVideoViews();

                    finish();
                }
                return false;
            }
        });
        
        // Shown unless the resource says false in any letter case; otherwise it keeps the
        // visibility from the layout.
        if (!getString(R.string.is_support_playback).equalsIgnoreCase("false")) {
            recordTypeSwitchButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void resetLayout() {
        // Orientation is judged by comparing display width and height, not by the configuration.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        Log.e(TAG, "width: " + width + " height: " + height);

        LinearLayout.LayoutParams divisionAlltimeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, 1f);
        LinearLayout.LayoutParams topBottomLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, 10f);
        // The channel cut layout is removed from both possible parents first, since addView fails
        // on a view that already has a parent.
        channelLayout.removeView(channelCutLayout);
        topMarginLayout.removeView(channelCutLayout);
        // Portrait gives both margins weight 10 and moves the cut controls into the top margin;
        // landscape gives weight 1 and puts them in the channel panel.
        if (width < height) {
            topMarginLayout.setLayoutParams(topBottomLayoutParams);
            bottomMarginLayout.setLayoutParams(topBottomLayoutParams);
            topMarginLayout.addView(channelCutLayout);
        } else {
            topMarginLayout.setLayoutParams(divisionAlltimeLayoutParams);
            bottomMarginLayout.setLayoutParams(divisionAlltimeLayoutParams);
            channelLayout.addView(channelCutLayout);
        }
    }

    private void initNumberButtons() {
        numberButtons.clear();
        int viewIndex = 0;
        int viewId=R.id.dvr_channel_01_button;
        // Relies on the button ids being consecutive from the first channel button; each button's
        // tag is its zero-based channel.
        while (viewIndex < nvrTable.getChanCount()) {
            Button numberButton = (Button) findViewById(viewId);
            numberButton.setBackgroundResource(R.drawable.background_number_button_n);
            numberButton.setOnTouchListener(numbersTouchListener);
            numberButton.setEnabled(true);
            numberButton.setTag(viewIndex++);
            numberButtons.add(numberButton);
            viewId++;
        }
    }

    /**
     * Enables or disables all controls together; initFunction must already have run so functions
     * and both cut buttons exist.
     */
    private void setViews(boolean action) {
        for (ImageButton button : functions) {
            button.setEnabled(action);
        }
        for (Button button : numberButtons) {
            button.setEnabled(action);
        }
        oneCutFunc.setEnabled(action);
        fourCutFunc.setEnabled(action);
        cutLayout.setEnabled(action);
    }

    private void closeAudio() {
        audioPlayer.close();
        // tag_isenable holds each toggle's on/off state, read by the touch handlers.
        soundFunc.setTag(R.id.tag_isenable, false);
        soundFunc.setBackgroundColor(Color.BLACK);
        isSoundOpen = false;
    }

    private void openAudio(int id) {
        // The id selects the stream: 0 for the single view, the target cell in four-cut.
        audioPlayer.open(id);
        soundFunc.setBackgroundResource(R.drawable.background_number_button_s);
        soundFunc.setTag(R.id.tag_isenable, true);
        isSoundOpen = true;
    }

    private void closeChannelFunc() {
        channelFunc.setBackgroundColor(Color.BLACK);
        Animation slideOutInAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        channelLayout.startAnimation(slideOutInAnimation);
        channelLayout.setVisibility(View.GONE);
        // Channel panel state lives in the button tag, not in the panel's visibility.
        channelFunc.setTag(R.id.tag_isenable, false);
    }

    private void openChannelFunc() {
        channelFunc.setBackgroundResource(R.drawable.background_number_button_s);
        Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        channelLayout.startAnimation(inAnimation);
        channelLayout.setVisibility(View.VISIBLE);
        channelFunc.setTag(R.id.tag_isenable, true);
        channelLayout.bringToFront();
        channelLayout.invalidate();
    }

    private void closePTZFunc() {
        thePTZFunc.setBackgroundColor(Color.BLACK);
        // PTZ state lives in the button tag, like the channel panel's.
        thePTZFunc.setTag(R.id.tag_isenable, false);
        thePTZControl.setVisibility(View.GONE);
        Animation slideOutInAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        thePTZControl.startAnimation(slideOutInAnimation);
    }

    private void openPTZFunc() {
        thePTZFunc.setBackgroundResource(R.drawable.background_number_button_s);
        thePTZFunc.setTag(R.id.tag_isenable, true);
        thePTZControl.setVisibility(View.VISIBLE);
        Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        thePTZControl.startAnimation(inAnimation);
        thePTZControl.bringToFront();
        // The panel is given the device fields and the current channel each time it opens.
        thePTZControl.getfname(infos,currnetChan);
        thePTZControl.invalidate();
    }

    /*
    * Video Channel Buttons OnTouch Event
    */
    View.OnTouchListener numbersTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts on touch-down only and always consumes the event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int newChannel;
                    newChannel = (Integer) v.getTag();
                    if (cutCount == 1) {
                        // Tapping the channel already shown does nothing.
                        if (newChannel != currnetChan) {
                            setViews(false);
                            deleteVideoViews();
                            currnetChan = newChannel;
                            preferenceHandler.setPlaybackCurrentChannel(currnetChan);
                            if(thePTZControl!=null){
                                thePTZControl.getfname(infos,currnetChan);
                            }
                            initOneCut(false);
                            audioPlayer.setID(0);
                        }
                    } else if (cutCount == 4) {
                        // Only a channel outside the shown group switches groups; for example
                        // channel 9 selects group 9 / 4 = 2, showing channels 8 to 11.
                        if (newChannel != fourCutGroup * 4
                                && newChannel != fourCutGroup * 4 + 1
                                && newChannel != fourCutGroup * 4 + 2
                                && newChannel != fourCutGroup * 4 + 3) {
                            setViews(false);
                            fourCutGroup = newChannel / 4;
                            preferenceHandler
                                    .setPlaybackCurrentCutGroup(fourCutGroup);
                            deleteVideoViews();
                            // The new group starts with its first cell selected.
                            videoViewTarget = 0;
                            preferenceHandler.setPlaybackViewTarget(videoViewTarget);
                            initFourCut(false);
                            audioPlayer.setID(0);
                        }
                    }
                    // Marks the channel control as on, whether or not a switch happened.
                    channelFunc.setBackgroundResource(R.drawable.background_number_button_s);
                    channelFunc.setTag(R.id.tag_isenable, true);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    };

    /**
     * Last error text, read by the delayed dialog runnables in authError.
     */
    private String errorMSG = null;
    Runnable fourChanPending = new Runnable(){
        public void run() {
            // Runs on mHandler's thread and re-posts itself until every view reports that it is
            // set up. The controls are re-enabled only after that.
            for (int videoIdx = 0; videoIdx < videoViews.size(); videoIdx++) {
                // Wait until each video view is set up
                if (!videoViews.get(videoIdx).isSetUp()) {
                    // Retries every 100 ms until every view reports set up; onDestroy removes any
                    // pending retry.
                    mHandler.postDelayed(this, 100);
                    return;
                }
            }
            setViews(true);
        }
    };

    Runnable oneChanPending = new Runnable(){
        public void run() {
            // Re-posts itself until the single view is set up, and stops as soon as the list
            // doesn't hold exactly one view.
            if(videoViews != null && videoViews.size() == 1 ){
                VideoView videoView = videoViews.get(0);
                if(!videoView.isSetUp()){
                    mHandler.postDelayed(this, 100);
                    return;
                }
            }
            // Also runs when the list is empty or holds more than one view, enabling the controls
            // at once.
            setViews(true);
        }
    };

    private void createOneCutView() {
        for (Button button : numberButtons) {
            button.setBackgroundResource(R.drawable.background_number_button_n);
        }
        fourCutFunc.setBackgroundColor(Color.BLACK);
        oneCutFunc.setBackgroundResource(R.drawable.background_number_button_s);

        // The cut count is saved so the next launch reopens the same layout.
        cutCount = 1;
        preferenceHandler.setPlaybackCutCount(cutCount);

        // currnetChan must be below the channel count, or this lookup throws
        // IndexOutOfBoundsException.
        numberButtons.get(currnetChan).setBackgroundResource(
                R.drawable.background_number_button_s);

        Log.d("NVRActivity", nvrTable.getRtspURL(currnetChan, isBigSizeImage));

        if(isBigSizeImage)
            createVideoView(nvrTable.getRtspURL(currnetChan, isBigSizeImage), -1, mainResolutionList[currnetChan]);
        else
            createVideoView(nvrTable.getRtspURL(currnetChan, isBigSizeImage), -1, secResolutionList[currnetChan]);
        zoomFunc.setImageDrawable(getResources().getDrawable(R.drawable.zoom_n));
        // Leaving zoom on across a channel change is undone here.
        if (Widget.isZoomable()) {
            zoomFunc.setBackgroundColor(Color.BLACK);
            Widget.setZoomable(false);
        }
        thePTZFunc.setImageDrawable(getResources().getDrawable(R.drawable.ptz_n));
    }

    /**
     * The parameters shadow the fields of the same name; callers pass the fields.
     */
    private void createFourCutView(int videoViewTarget, int fourCutGroup) {
        for (Button button : numberButtons) {
            button.setBackgroundResource(R.drawable.background_number_button_n);
        }
        oneCutFunc.setBackgroundColor(Color.BLACK);
        fourCutFunc.setBackgroundResource(R.drawable.background_number_button_s);

        cutCount = 4;
        preferenceHandler.setPlaybackCutCount(cutCount);

        initFourCutLayout();
        for (int i = 0; i < cutCount; i++) {
            // Cell i shows numberButtons[group * 4 + i], whose tag equals that index, so cameraId
            // is the channel shown; a cell past the last channel stays empty. Four-cut always
            // uses the secondary stream and its resolution.
            if (fourCutGroup * 4 + i < numberButtons.size()) {
                int cameraId = (Integer) numberButtons
                        .get(fourCutGroup * 4 + i).getTag();
                numberButtons.get(cameraId).setBackgroundResource(
                        R.drawable.background_number_button_s);
                createVideoView(nvrTable.getRtspURL(cameraId, false), i, secResolutionList[cameraId]);
            }
        }
        for (VideoView videoView : videoViews) {
            videoView.setRectangle(false);
        }
        // The target cell must hold a view, or this lookup throws IndexOutOfBoundsException.
        videoViews.get(videoViewTarget).setRectangle(true);
        zoomFunc.setBackgroundColor(Color.BLACK);
        zoomFunc.setImageDrawable(getResources().getDrawable(R.drawable.zoom_d));
        Widget.setZoomable(false);
        // PTZ is switched off and hidden in four-cut, and its touch handler ignores events there.
        thePTZFunc.setTag(R.id.tag_isenable, false);
        thePTZFunc.setBackgroundColor(Color.BLACK);
        thePTZFunc.setImageDrawable(getResources().getDrawable(R.drawable.ptz_d));
        thePTZControl.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects the touched cell: it moves the highlight rectangle and, if sound is on, moves the
     * audio to that cell.
     */
    private void fourCutTouchEvent(int flag) {
        if (cutCount == 4) {

            if (videoViewTarget != flag) {
                Log.e(TAG, "touch " + flag);
                videoViewTarget = flag;
                preferenceHandler.setPlaybackViewTarget(videoViewTarget);
                for (VideoView videoView : videoViews)
                    videoView.setRectangle(false);
                videoViews.get(flag).setRectangle(true);
                if (isSoundOpen)
                    audioPlayer.setID(videoViewTarget);
            }
        }
    }

    private void initFourCutLayout() {
        // Builds a 2x2 grid; equal weights split cutLayout into two rows, and each row into two
        // cells.
        LinearLayout.LayoutParams halfWidthLp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.FILL_PARENT, 1f);
        LinearLayout.LayoutParams halfHeightLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, 1f);

        LinearLayout topHorizontalLayout = new LinearLayout(this);
        LinearLayout bottomHorizontalLayout = new LinearLayout(this);
        topHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        topHorizontalLayout.setLayoutParams(halfHeightLp);
        bottomHorizontalLayout.setLayoutParams(halfHeightLp);

        LinearLayout channelRow1Layout = new LinearLayout(NVRActivity.this);
        LinearLayout channelRow2Layout = new LinearLayout(NVRActivity.this);
        LinearLayout channelRow3Layout = new LinearLayout(NVRActivity.this);
        LinearLayout channelRow4Layout = new LinearLayout(NVRActivity.this);
        channelRow1Layout.setLayoutParams(halfWidthLp);
        channelRow2Layout.setLayoutParams(halfWidthLp);
        channelRow3Layout.setLayoutParams(halfWidthLp);
        channelRow4Layout.setLayoutParams(halfWidthLp);

        topHorizontalLayout.addView(channelRow1Layout);
        topHorizontalLayout.addView(channelRow2Layout);
        bottomHorizontalLayout.addView(channelRow3Layout);
        bottomHorizontalLayout.addView(channelRow4Layout);

        cutLayout.addView(topHorizontalLayout);
        cutLayout.addView(bottomHorizontalLayout);

        cutSubViews = new ArrayList<LinearLayout>();
        cutSubViews.add(channelRow1Layout);
        cutSubViews.add(channelRow2Layout);
        cutSubViews.add(channelRow3Layout);
        cutSubViews.add(channelRow4Layout);

        LinearLayout.OnTouchListener eventListener = new LinearLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        /**
                         * Dispatch the touch event to the VideoView, then
                         * select it as the target view. An empty cell is ignored.
                         */
                        if (((ViewGroup) v).getChildCount() == 0) break;
                        ((ViewGroup)v).getChildAt(0).onTouchEvent(event);
                        fourCutTouchEvent((Integer) v
                                .getTag(R.id.tag_position));
                        break;
                }
                return true;
            }
        };
        for (int i = 0; i < 4; i++) {
            // The tag gives each cell its index 0 to 3, which fourCutTouchEvent uses as the
            // target.
            cutSubViews.get(i).setTag(R.id.tag_position, i);
            cutSubViews.get(i).setOnTouchListener(eventListener);
        }
    }

    /*
    * Function Buttons OnTouch Event
    */
    private void initFunction() {
        // Looks up the control buttons and wires their touch handlers; every toggle starts off
        // with a black background.
        channelFunc = (ImageButton) findViewById(R.id.dvr_channel_button);
        thePTZFunc = (ImageButton) findViewById(R.id.dvr_ptz_button);
        soundFunc = (ImageButton) findViewById(R.id.dvr_sound_button);
        zoomFunc = (ImageButton) findViewById(R.id.dvr_zoom_button);
        cameraFunc = (ImageButton) findViewById(R.id.dvr_camera_button);

        functions = new ArrayList<ImageButton>();
        functions.add(channelFunc);
        functions.add(thePTZFunc);
        functions.add(soundFunc);
        functions.add(zoomFunc);
        functions.add(cameraFunc);

        for (ImageButton button : functions) {
            button.setTag(R.id.tag_isenable, false);
            button.setBackgroundColor(Color.BLACK);
        }

        /* Unset the Zoom */
        Widget.setZoomable(false);

        // Channel panel and PTZ panel exclude each other: opening one closes the other.
        channelFunc.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setViews(false);
                        if ((Boolean) v.getTag(R.id.tag_isenable))
                            closeChannelFunc();
                        else {
                            if ((Boolean) thePTZFunc
                                    .getTag(R.id.tag_isenable))
                                closePTZFunc();
                            openChannelFunc();
                        }
                        setViews(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;

                }
                return true;
            }
        });

        thePTZFunc.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // PTZ works only in one-cut; in four-cut the touch is swallowed.
                if (cutCount == 1) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setViews(false);
                            if ((Boolean) v.getTag(R.id.tag_isenable))
                                closePTZFunc();
                            else {
                                if ((Boolean) channelFunc
                                        .getTag(R.id.tag_isenable))
                                    closeChannelFunc();
                                openPTZFunc();
                            }
                            setViews(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                }
                return true;
            }
        });

        soundFunc.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setViews(false);
                        // In four-cut the audio follows the selected cell; in one-cut it uses
                        // stream 0.
                        if (cutCount == 1) {
                            if ((Boolean) v.getTag(R.id.tag_isenable))
                                closeAudio();
                            else
                                openAudio(0);
                        } else if (cutCount == 4) {
                            if ((Boolean) v.getTag(R.id.tag_isenable))
                                closeAudio();
                            else
                                openAudio(videoViewTarget);
                        }
                        setViews(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });
        zoomFunc.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setViews(false);
                        // Zoom works only in one-cut; turning it off resets the view's GL state
                        // before clearing the flag.
                        if (cutCount == 1) {
                            if (Widget.isZoomable()) {
                                videoViews.get(0).resetOpenGL();
                                v.setBackgroundColor(Color.BLACK);
                                Widget.setZoomable(false);
                            } else {
                                v.setBackgroundResource(R.drawable.background_number_button_s);
                                Widget.setZoomable(true);
                            }
                        }
                        setViews(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });
        cameraFunc.setDrawingCacheEnabled(false);
        cameraFunc.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights on touch-down and saves a snapshot on touch-up; four-cut snapshots
                // always use the secondary stream.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.background_number_button_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setViews(false);
                    if (cutCount == 1)
                        videoViews.get(0).drawBitmap(isBigSizeImage);
                    else
                        videoViews.get(videoViewTarget).drawBitmap(false);
                    cameraFunc.setBackgroundColor(Color.BLACK);
                    setViews(true);
                }
                return true;
            }
        });
        oneCutFunc = (ImageButton) findViewById(R.id.dvr_channel_one_cut_image_button);

        oneCutFunc.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (cutCount != 1) {
                        if (cutCount == 4) {
                            setViews(false);
                            // Read before the rebuild because init resets the channel control to
                            // off.
                            boolean flag = channelLayout.isShown();
                            deleteVideoViews();
                            // The selected cell becomes the channel: group 1, cell 2 gives channel
                            // 5.
                            currnetChan = fourCutGroup * 4 + videoViewTarget;
                            preferenceHandler.setPlaybackCurrentChannel(currnetChan);
                            initOneCut(true);
                            if (flag) {
                                channelFunc
                                        .setBackgroundResource(R.drawable.background_number_button_s);
                                channelFunc.setTag(R.id.tag_isenable, true);
                            }
                            if (isSoundOpen) {
                                // Sound stays open across the switch and is moved to the single
                                // view's stream.
                                audioPlayer.setID(0);
                                soundFunc
                                        .setBackgroundResource(R.drawable.background_number_button_s);
                            }
                        }
                    }
                }
                // Returning false lets the button's own handling continue.
                return false;
            }
        });
        fourCutFunc = (ImageButton) findViewById(R.id.dvr_channel_four_cut_image_button);

        fourCutFunc.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (cutCount != 4) {
                        setViews(false);
                        boolean flag = channelLayout.isShown();
                        deleteVideoViews();
                        // The current channel picks the group and cell: channel 6 gives group 1,
                        // cell 2.
                        videoViewTarget = currnetChan % 4;
                        fourCutGroup = currnetChan / 4;

                        preferenceHandler.setPlaybackViewTarget(videoViewTarget);
                        preferenceHandler.setPlaybackCurrentCutGroup(fourCutGroup);

                        initFourCut(true);
                        if (flag) {
                            channelFunc
                                    .setBackgroundResource(R.drawable.background_number_button_s);
                            channelFunc.setTag(R.id.tag_isenable, true);
                        }
                        if (isSoundOpen)
                            soundFunc
                                    .setBackgroundResource(R.drawable.background_number_button_s);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posts the shared collector task a second after the screen comes back.
        mHandler.postDelayed(Widget.GarbageCollector, 1000);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes it, so a return always starts a fresh screen from the calling
        // one.
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();

    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed first so none runs against views released below.
        mCheckResHandler.removeCallbacks(timerRun);
        mHandler.removeCallbacks(fourChanPending);
        mHandler.removeCallbacks(oneChanPending);

        super.onDestroy();

        Log.i(TAG, getString(R.string.onDestroy));

        // Releases the video views and the audio player after the callbacks are gone.
        deleteVideoViews();
        audioPlayer.delete();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
