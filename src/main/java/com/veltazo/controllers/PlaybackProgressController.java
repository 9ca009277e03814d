/*
 * Shows a seek bar with elapsed and remaining time labels for a playback window and polls progress
 * every 500 ms on a Handler bound to the constructing thread's looper. The constructor starts the
 * poll; detaching removes it and attaching reposts it, so one chain runs at a time. Static fields
 * hold the window length and a middle-start progress that other controllers reset, and
 * constructing this view also resets that progress to zero.
 */
package com.veltazo.controllers;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybezo.rtsp.R;

import java.text.DecimalFormat;

public class PlaybackProgressController extends LinearLayout {
	int seconds = 0;
	/**
	 * Divisor for getProgressOfSeekBar: a seek bar progress of 250 gives 0.25.
	 */
	private static final int MAX_VALUE_OF_SEEKBAR = 1000;
	/**
	 * Milliseconds between progress polls.
	 */
	private static final int UPDATE_DELAY = 500;
	/**
	 * Length in seconds, shared by all instances: 30 * 60 is 1800, a 30-minute window.
	 */
	public static int playbackLength = 30 * 60;
	
	// Gage components
	private TextView countTextView = null;
	private TextView countDownTextView = null;
	private SeekBar progressSeekBar = null;
	
	private Handler progressUpdateHandler;
	private int currentDownloadingProgress = 0;
	private int currentPlayingProgress = 0;
	private int recordedPlaybackStatus = -1;
	
	/**
	 * Static, so every instance and PlaybackController share it; any non-zero value means playback
	 * started from the middle.
	 */
	public static float mMiddleStartProgress = 0;
	private IUpdateTime mIUpdateTime;
	
	public PlaybackProgressController(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.playback_progress, this, true);
			
		initUIComponents();
		initProgressUpdateHandler();
	}
	/**
	 * Callback for seek bar and time updates, registered with setIUpdateTime; it may stay null.
	 */
	public interface IUpdateTime{
		public void seekBarNotInMemory();
		public void updateProgressTime(String curTime, String lastTime);
	}
	public void setIUpdateTime(IUpdateTime mIUpdateTime){
		this.mIUpdateTime = mIUpdateTime;
	}
	public void setProgressSeekBarEnable(boolean isEnable){
		progressSeekBar.setEnabled(isEnable);
	}
	public float getProgressOfSeekBar() {
		return (progressSeekBar.getProgress() * 1f) / (MAX_VALUE_OF_SEEKBAR);
	}
	
	public boolean isPlaybackFromMiddle() {
		return (mMiddleStartProgress != 0) ? true : false;
	} 
	/**
	 * Only clears the value: passing true leaves the stored progress unchanged.
	 */
	public void setPlaybackFromMiddle(boolean isMiddle){
		if(!isMiddle)mMiddleStartProgress = 0;
		
	}
	
	private void initProgressUpdateHandler() {
		// Zeroes the shared middle-start progress, so building a new view clears it for every
		// user.
		mMiddleStartProgress = 0;
		progressUpdateHandler = new Handler();
		progressUpdateHandler.post(checkProgressTask);
	}
	
	// Polls the playback progress, rescheduling itself
	final Runnable checkProgressTask = new Runnable() {
		public void run() {
			checkPlaybackProgress();
			progressUpdateHandler.postDelayed(checkProgressTask, UPDATE_DELAY);
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a single poll chain after reattach, since the constructor has
		// already posted one.
		progressUpdateHandler.removeCallbacks(checkProgressTask);
		progressUpdateHandler.post(checkProgressTask);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		progressUpdateHandler.removeCallbacks(checkProgressTask);
		super.onDetachedFromWindow();
	}
	
	
	private void checkPlaybackProgress() {
		checkPlayingProgress();
		checkDownloadingProgress();
	}
	
	private boolean isPlayingToTheEnd(float progress) {
		Log.d("isPlayingToTheEnd", "isPlayingToTheEnd:"+progress);
		return (progress < 0.9992F) ? false : true;
	}
	
	private boolean isRecordedStatusToPause() {
		return (recordedPlaybackStatus == 2 || recordedPlaybackStatus == 3 || recordedPlaybackStatus == 4 || recordedPlaybackStatus == 14);
	}
	
	private void checkPlayingProgress() {
	}

	private void setNativeProgressByCurrentProgress(int currentProgress) {
	}
	
	private void checkDownloadingProgress() {
	}
	
	private void setCounterTextViews(float progress) {
		int seconds = (int)(playbackLength * progress);
		countTextView.setText(getDurationString(seconds));
		if(mIUpdateTime!=null){
			mIUpdateTime.updateProgressTime(getDurationString(seconds), "-" + getDurationString(playbackLength - seconds));	
		}
	}
	
	private String getDurationString(int seconds) {
		int minutes = seconds / 60;
		seconds = seconds % 60;
		
		return getTwoDigitDecimal(minutes) + ":" + getTwoDigitDecimal(seconds);
	}
	
	private String getTwoDigitDecimal(int value) {
		DecimalFormat f = new DecimalFormat("00");	
		return f.format((double)value);
	}
	
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.d("Rainboygg", "onProgressChanged");
			// Only user drags are forwarded; programmatic setProgress calls report fromUser false
			// and are ignored here.
			if (fromUser == true) {
				
				setNativeProgressByCurrentProgress(progress);
			}	

		}
	};
	
	/**
	 * The playback_progress layout must contain all three views, or the listener call below
	 * throws.
	 */
	private void initUIComponents() {
		countTextView = (TextView) findViewById(R.id.progress_count);
		countDownTextView = (TextView) findViewById(R.id.progress_count_down);
		progressSeekBar = (SeekBar) findViewById(R.id.progress_seek_bar);
		progressSeekBar.setOnSeekBarChangeListener(seekbarChangeListener);
	}
	
}
