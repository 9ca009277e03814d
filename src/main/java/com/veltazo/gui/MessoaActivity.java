/*
 * Shows a live video stream for one device, described by a string array passed in the launching
 * intent, with a row of function buttons beside it. onCreate binds the buttons, then
 * initParameters checks the device on a worker thread through MessoaTable. A failure ends the
 * screen with a result flag; on success initLayout is posted back to the main thread, which builds
 * the VideoView for the chosen stream and sizes the margins. The touch handlers share the video
 * view, the buttons list and Widget's zoom flag, and they accept a video view that is still null.
 */
package com.veltazo.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.veltazo.audio.AudioPlayer;
import com.veltazo.model.MessoaTable;
import com.veltazo.view.VideoView;
import com.veltazo.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class MessoaActivity extends Activity
{
    public final String TAG = "VS/MessoaActivity";

    private TextView topMarginText, bottomMarginText;
    private Handler mHandler;
    private VideoView videoView = null;
    /**
     * Device description from the launching intent, read by fixed index: 0 goes into the title, 2
     * is compared against model names, 4 and 5 decide the port, 6 and the last element go to the
     * data source, and 8 names the selected stream.
     */
    private String[] infos;
    private RelativeLayout videoViewLayout;
    private AudioPlayer audioPlayer;
    /**
     * Function buttons in fixed order, which the handlers address by index: 0 channel, 1 ptz, 2
     * sound, 3 zoom, 4 camera. Each button carries a Boolean under tag_isenable as its on/off
     * state.
     */
    private List<ImageButton> functions;
    private MessoaTable messoaTable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, getString(R.string.onCreate));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messoa_view);

        // initUI must run first, because the worker started in initParameters ends in initLayout,
        // which uses the views and the functions list that initUI sets up.
        initUI();
        initParameters();
    }

    private void initParameters()
    {
        // Created on the main thread, so runnables posted to it from the worker run on the UI
        // thread.
        mHandler = new Handler();
        // get bundle information
        Bundle bundle = this.getIntent().getExtras();
        infos = bundle.getStringArray(getString(R.string.device_info));
        messoaTable = new MessoaTable(this, infos);
        audioPlayer = new AudioPlayer(this);
        setTitle(VSListActivity.appPrefix + " / " + infos[0]);
        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // init() runs off the main thread, and its result picks one of three outcomes: an
                // auth failure, a bad RTSP path for the selected stream, or success.
                if (!messoaTable.init())
                {
                    // The caller learns of the failure only through this boolean extra in a
                    // RESULT_OK result, and finish() ends the screen without a video view ever
                    // being built.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAuthERROR", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    MessoaActivity.this.setResult(RESULT_OK, intent);
                    MessoaActivity.this.finish();
                }
                else if (!messoaTable.isRtspPathWell())
                {
                    Bundle bundle = new Bundle();
                    // The flag names which stream was bad. An infos[8] outside the three names
                    // leaves the bundle empty, so the result carries no flag.
                    if (infos[8].equals("Primary"))
                        bundle.putBoolean("isRtspStream1ERROR", true);
                    else if (infos[8].equals("Secondary"))
                        bundle.putBoolean("isRtspStream2ERROR", true);
                    else if (infos[8].equals("Third"))
                        bundle.putBoolean("isRtspStream3ERROR", true);   
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    MessoaActivity.this.setResult(RESULT_OK, intent);
                    MessoaActivity.this.finish();
                }
                else
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A screen left while init ran is finishing (onPause finishes it);
                            // it gets no video view that nothing would release.
                            if (!isFinishing()) initLayout();
                        }
                    });
                }
            }
        }).start();
    }

    private void initLayout()
    {
        // Runs only on the main thread, either from the post in initParameters or from
        // onConfigurationChanged on older SDKs.
        videoView = new VideoView(this, null);

        getResources().getString(R.string.DL_Quality_High);
        int length = infos.length;
        int port = 0;
        // A port is passed only when infos[4] and infos[5] agree; for example, both "554" gives
        // 554. Otherwise 0 goes through. An equal pair that is not numeric throws
        // NumberFormatException.
        if (infos[4].equals(infos[5]))
        {
            port = Integer.parseInt(infos[4]);
        }
        // The selected stream's RTSP path, as init() read it from the camera.
        int stream = infos[8].equals("Secondary") ? 1 : (infos[8].equals("Third") ? 2 : 0);
        // infos[8] maps Primary, or any other value, to index 0, Secondary to 1 and Third to 2;
        // for example, Third reads getPath(2).
        videoView.setDataSource(messoaTable.getPath(stream), infos[6], infos[length - 1], true, port);
        
        // These two models get a different sound icon, and the sound handler ignores touches for
        // them, so the sound button does nothing on them.
        if (infos[2].equals("NDF820") || infos[2].equals("NCR870"))
        {
           functions.get(2).setImageDrawable(getResources().getDrawable(R.drawable.sound_d));
        }

        topMarginText = (TextView) findViewById(R.id.messoa_topMarginText);
        bottomMarginText = (TextView) findViewById(R.id.messoa_bottomMarginText);
        videoViewLayout.addView(videoView);
        // Each new video view starts with zoom off, held in Widget's static flag that the zoom
        // handler also reads.
        Widget.setZoomable(false);
        // Needs the margin views found just above.
        resetLayout();
    }

    /*
     * initialize those User Interface components
     */
    private void initUI()
    {
        videoViewLayout = (RelativeLayout) findViewById(R.id.messoa_videoview);
        videoViewLayout.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Until initLayout has added the video view the layout has no child.
                View video = ((RelativeLayout) view).getChildAt(0);
                if (video != null) video.onTouchEvent(event);
                // Returns true, so the layout consumes every gesture, even before a video view
                // exists.
                return true;
            }
        });

        functions = new ArrayList<ImageButton>();
        functions.add((ImageButton) findViewById(R.id.messoa_channel_button));
        functions.add((ImageButton) findViewById(R.id.messoa_ptz_button));
        functions.add((ImageButton) findViewById(R.id.messoa_sound_button));
        functions.add((ImageButton) findViewById(R.id.messoa_zoom_button));
        functions.add((ImageButton) findViewById(R.id.messoa_camera_button));
        // All buttons start in the off state. The sound handler and onConfigurationChanged cast
        // this tag to Boolean, so it must be set before any touch.
        for (int i = 0; i < functions.size(); i++)
           functions.get(i).setTag(R.id.tag_isenable, false);
        // The channel button is disabled, and like the ptz button at index 1 it gets no handler
        // here.
        functions.get(0).setEnabled(false);

        initEventHandler();

    }

    private void resetLayout()
    {
        // Display width and height decide the orientation; a square display counts as landscape.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        Log.e(TAG, "width: " + width + " height: " + height);

        LinearLayout.LayoutParams layoutParams;
        // The margins are weighted LinearLayout children with zero height: weight 10 each in
        // portrait gives them more room around the video than weight 1 in landscape.
        if (width < height)
        {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, (float) 10.0);
            topMarginText.setLayoutParams(layoutParams);
            bottomMarginText.setLayoutParams(layoutParams);
        }
        else
        {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, (float) 1.0);
            topMarginText.setLayoutParams(layoutParams);
            bottomMarginText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, getString(R.string.onConfigurationChanged));
        super.onConfigurationChanged(newConfig);
        // Before initLayout has run there is nothing to lay out; initLayout sizes for the
        // orientation it finds.
        if (videoView == null) return;

        // From SDK 15 on, the existing views are resized and the GL surface is re-rendered; on
        // older SDKs the whole screen is rebuilt.
        if (VSListActivity.sdkVersion >= 15)
        {
            resetLayout();
            videoView.reRenderOpenGL();
        }
        else
        {
            // The sound state must be read before initUI replaces the buttons with fresh ones
            // tagged off. The audio player is left running, so only the button's tag and
            // background need restoring.
            boolean bSoundEnable = (Boolean) functions.get(2).getTag(R.id.tag_isenable);
            
            // The old video view is released before the layout drops it. The layout is then
            // inflated again, and initLayout reuses the already initialised messoaTable without
            // repeating init().
            videoView.deAlloc();
            videoViewLayout.removeAllViews();
            System.gc();
            setContentView(R.layout.messoa_view);
            initUI();
            initLayout();

            if (bSoundEnable)
            {
                functions.get(2).setTag(R.id.tag_isenable, true);
                functions.get(2).setBackgroundResource(R.drawable.background_number_button_s);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Schedules Widget's GarbageCollector runnable one second after a restart.
        mHandler.postDelayed(Widget.GarbageCollector, 1000L);
    }

    @Override
    protected void onPause()
    {
        Log.i(TAG, getString(R.string.onPause));
        super.onPause();
        // The screen never survives leaving the foreground: pausing or stopping always finishes
        // it, and onDestroy frees its resources.
        finish();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG, getString(R.string.onDestroy));
        super.onDestroy();

        // Each release is guarded because init may fail, or the screen may finish, before
        // initLayout creates the video view.
        if (videoView != null)
        {
            videoView.deAlloc();
        }
        if (videoViewLayout != null)
        {
            videoViewLayout.removeAllViews();
        }
        if (audioPlayer != null)
        {
            audioPlayer.delete();
        }
        System.gc();
    }

    private void initEventHandler()
    {
        OnTouchListener soundHandler = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Touches on these two models are consumed but change nothing.
                if (!infos[2].equals("NDF820") && !infos[2].equals("NCR870"))
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // Toggles on press only: when on, it closes the audio player and turns
                        // black; when off, it opens the player and highlights. The tag must match
                        // the player's state, because onConfigurationChanged restores the button
                        // from it.
                        if ((Boolean) view.getTag(R.id.tag_isenable))
                        {
                            audioPlayer.close();
                            // set bg as black   
                            view.setBackgroundColor(Color.BLACK);
                            view.setTag(R.id.tag_isenable, false);
                        }
                        else
                        {
                            audioPlayer.open(0);
                            view.setBackgroundResource(R.drawable.background_number_button_s);
                            view.setTag(R.id.tag_isenable, true);
                        }
                    }
                }
                return true;
            }
        };
        functions.get(2).setOnTouchListener(soundHandler);

        OnTouchListener zoomHandler = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Zoom state lives in Widget's static flag, not in the button's tag, and each
                // press flips it.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Turning zoom off also resets the OpenGL view, once there is one.
                    if (Widget.isZoomable())
                    {
                        if (videoView != null) videoView.resetOpenGL();
                        // set bg as black   
                        view.setBackgroundColor(Color.BLACK);
                        Widget.setZoomable(false);
                    }
                    else
                    {
                        view.setBackgroundResource(R.drawable.background_number_button_s);
                        Widget.setZoomable(true);
                    }
                }
                return true;
            }
        };
        functions.get(3).setOnTouchListener(zoomHandler);

        OnTouchListener photoHandler = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // The button is highlighted on press. The capture happens on release, once the
                // video view is there, and then the external storage root is passed to the media
                // scanner.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    view.setBackgroundResource(R.drawable.background_number_button_s);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (videoView != null) videoView.drawBitmap(true);
                    scanSD();
                    // set bg as black   
                    view.setBackgroundColor(Color.BLACK);
                }
                return true;
            }
        };
        functions.get(4).setOnTouchListener(photoHandler);
    }

    public boolean isZoomEnable()
    {
        return true;
    }

    /**
     * The listener only logs the scanned path and the URI the scanner returns; the null MIME array
     * leaves type detection to the scanner.
     */
    private void scanSD()
    {
        //Scanner
        MediaScannerConnection
                .scanFile(this, new String[] { Environment.getExternalStorageDirectory().toString() }, null,
                        new OnScanCompletedListener()
                        {
                            @Override
                            public void onScanCompleted(String path, Uri uri)
                            {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
    }

    public void authError(String Action)
    {
        // Gives the same result shape as the failures in initParameters: the given key as a true
        // boolean extra with RESULT_OK, after which the screen finishes.
        Bundle bundle = new Bundle();
        bundle.putBoolean(Action, true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
