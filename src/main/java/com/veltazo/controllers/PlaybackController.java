/*
 * Binds the eight buttons of an inflated playback bar to native streaming calls and keeps the play
 * button image and a speed label in step with the decoder. A Handler created on the constructing
 * thread polls every 100 ms. Each poll reads the native channel state and speed, encodes them as
 * one status number, and posts UI tasks that swap the play button image and set the label. Inside
 * NvrPlaybackActivity, the previous and next buttons shift a stored picked time by three minutes;
 * elsewhere they request a 30-minute window from the record detail fragment. Only the two-argument
 * constructor wires the buttons and starts the poll.
 */
package com.veltazo.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.Mp4PlayTime;
import com.cybezo.rtsp.fragment.LMTRecordDetailFragment;
import com.cybezo.rtsp.fragment.LMTRecordPlayerFragment;
import com.selvetix.ipcam.NativeCalls;
import com.veltazo.gui.NvrPlaybackActivity;
import com.veltazo.gui.PlaybackTimePickerActivity;
import com.veltazo.widget.PlaybackPreferenceHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlaybackController extends LinearLayout {
	private static final String TAG = "controllers/PlaybackController";
	
	/**
	 * Milliseconds between polls, as passed to postDelayed, so the status is read about ten times
	 * a second.
	 */
	private static final int PLAYBACK_STATUS_UPDATE_DELAY = 100;
	
	/**
	 * Captured once when the controller is built; the next button compares the end of its
	 * 30-minute window against it to choose between its own window and the Mp4PlayTime strings.
	 */
	Calendar newcalendar  = Calendar.getInstance();
	// Control buttons
	private ImageView playPreviousButton = null;
	private ImageView rewindButton = null;
	private ImageView backwardButton = null;
	private ImageView playButton = null;
	private ImageView forwardButton = null;
	private ImageView fastForwardButton = null;
	private ImageView playNextButton = null;
	private ImageView searchButton = null;
	private TextView speedIndicator;
	
	
	
	/**
	 * Stores the picked playback time and the audio flag that the previous, next and search
	 * buttons read and write; only the two-argument constructor creates it.
	 */
	private PlaybackPreferenceHandler prefenceHandler = null;
	
	/**
	 * buttonUiHandler and playbackSpeedHandler are created lazily on first use, so they bind to
	 * the looper of the thread that runs the poll.
	 */
	private Handler buttonUiHandler;
	private Handler playbackStatusUpdateHandler;
	private Handler playbackSpeedHandler;
	
	/**
	 * Starts true and is recomputed from the status on each poll whose channel state is
	 * non-negative, so the buttons' own writes of false last only until the next such tick.
	 */
	private boolean isPlaying = true;
	
	/**
	 * Stays null unless the two-argument constructor ran, so the instanceof checks on it fail
	 * otherwise.
	 */
	private Context context = null;
	
	/**
	 * Inflates the layout only: no buttons are bound, no preference handler is made and no poll
	 * starts, so playbackStatusUpdateHandler stays null.
	 */
	public PlaybackController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.playback_control, this, true);	
	}
	
	public PlaybackController(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		prefenceHandler = new PlaybackPreferenceHandler(context);
		LayoutInflater.from(context).inflate(R.layout.playback_control, this, true);
		
		initControlButtons();
		initPlaybackStatusUpdateHandler();
	}
	
	/**
	 * Handler() binds to the looper of the constructing thread, so the poll and the UI tasks it
	 * posts all run there.
	 */
	private void initPlaybackStatusUpdateHandler() {
		playbackStatusUpdateHandler = new Handler();		
		playbackStatusUpdateHandler.post(checkPlaybackStatusTask);
	}
	
	// Polls the playback status and speed, rescheduling itself
	final Runnable checkPlaybackStatusTask = new Runnable() {          
        public void run() { 
        	checkPlaybackStatus();
        	updatePlaybackSpeed();
        	// The task reposts itself while the view is attached; detaching removes it and
        	// attaching posts it again.
        	playbackStatusUpdateHandler.postDelayed(checkPlaybackStatusTask, PLAYBACK_STATUS_UPDATE_DELAY);
        }          
    };

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check covers the one-argument constructor, which never creates the handler;
		// removing before posting keeps a single poll chain when the view is reattached.
		if (playbackStatusUpdateHandler != null) {
			playbackStatusUpdateHandler.removeCallbacks(checkPlaybackStatusTask);
			playbackStatusUpdateHandler.post(checkPlaybackStatusTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting chain; without this the poll would continue after the view
		// leaves the window.
		if (playbackStatusUpdateHandler != null) {
			playbackStatusUpdateHandler.removeCallbacks(checkPlaybackStatusTask);
		}
		super.onDetachedFromWindow();
	}
    
    /**
     * Last status computed by checkPlaybackStatus; updateSpeedTask reads it later on the same
     * looper, so it sees the most recent poll's value.
     */
    private int currentPlaybackStatus;
    
    /**
     * Statuses 2, 3 and 4 mean not playing and every other value means playing; the button image
     * update is then queued.
     */
    private void updateCurrentPlaybackStatus(int currentPlaybackStatus) {
    	this.currentPlaybackStatus = currentPlaybackStatus;
    	isPlaying = !isChangingButtonToPlay(currentPlaybackStatus);
		updateControlButton();
	}
    
    /**
     * Posting defers the image change until the current poll returns; the handler is made on the
     * first call.
     */
    private void updateControlButton() {
		if (buttonUiHandler == null)
			buttonUiHandler = new Handler();
		buttonUiHandler.post(changePlayButtonTask);
	}
    
	final Runnable changePlayButtonTask = new Runnable() {
		public void run() {
			// true shows playback_btn4 and false shows playback_btn4p, so status 2 gives
			// playback_btn4p.
			if (isPlaying) {
				playButton.setImageResource(R.drawable.playback_btn4);
			} else {
				playButton.setImageResource(R.drawable.playback_btn4p);
			}
		}
	};
	
	/**
	 * The decoder's state as a status: 2 paused, 1 playing at 1x, 5-8 forward and 9-13 backward
	 * at 1x-16x.
	 */
	private void checkPlaybackStatus() {
		// A negative channel state skips the whole update, leaving the previous status and button
		// image in place.
		if (NativeCalls.getChannelState() < 0)
			return;
		// The speed is treated as a power of two and reduced to its exponent: 1 gives 0, 2 gives 1
		// and 16 gives 4. Only the lowest set bit counts, so 6 gives 1, while 0 gives 32 and a
		// status of 36 or 41 that no switch case matches.
		int step = Integer.numberOfTrailingZeros((int) NativeCalls.getChannelSpeed());
		// Example: state 0, special state not 3 and speed 4 give step 2 and status 6, shown as FFW
		// 4X; the same speed with special state 3 gives status 11, FBW 4X.
		if (NativeCalls.getChannelState() == 2)
			updateCurrentPlaybackStatus(2);
		else if (NativeCalls.getChannelSpecialState() == 3)
			updateCurrentPlaybackStatus(9 + step);
		else
			updateCurrentPlaybackStatus(step == 0 ? 1 : 4 + step);
    }
	
	private void updatePlaybackSpeed() {
		// Locks on this controller, so this update cannot interleave with other code that holds
		// the same lock.
		synchronized (this) {
			// While this flag is clear nothing is posted, and the label keeps its last text.
			if(LMTRecordPlayerFragment.pbshow_flag){
				
			
		    	// The label lives outside this view, in the grandparent, which must be a
		    	// FrameLayout or the cast throws; the lookup repeats on every poll.
		    	speedIndicator = (TextView) ((FrameLayout)getParent().getParent()).findViewById(R.id.playback_speed_indicator);
		    	if (speedIndicator == null)
					return;
		    	
				if (playbackSpeedHandler == null)
					playbackSpeedHandler = new Handler();
				
				playbackSpeedHandler.post(updateSpeedTask);
			}
		}
	}
	
	final Runnable updateSpeedTask = new Runnable() {        
	        public void run() { 	        	
	        	// Statuses 1 to 4 and 14 hide the label, 5 to 8 show forward 2X to 16X, 9 shows BW
	        	// and 10 to 13 show backward 2X to 16X; any other value leaves the label as it
	        	// was.
	        	switch (currentPlaybackStatus) {
	        	case 1:
	        	case 2:
	        	case 3:
	        	case 4:
	        		speedIndicator.setVisibility(TextView.GONE);
	        		break;
	        	case 5: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FFW 2X");
	        		break;
	        	}
				case 6: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FFW 4X");
					break;
				}
	        	case 7: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FFW 8X");
					break;
				}
	        	case 8: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FFW 16X");
					break;
				}
	        	case 9: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("BW");
					break;
				}
	        	case 10: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FBW 2X");
					break;
				}
	        	case 11: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FBW 4X");
					break;
				}
	        	case 12: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FBW 8X");
					break;
				}
	        	case 13: {
	        		speedIndicator.setVisibility(TextView.VISIBLE);
	        		speedIndicator.setText("FBW 16X");
					break;
				}
	        	case 14:
	        		speedIndicator.setVisibility(TextView.GONE);
	        		break;
	        	default:
	        		break;
	        	}
	        }
	};
	
	/**
	 * Each call requests one native rewind step; the rewind button calls it unconditionally.
	 */
	private void playRewind() {
		NativeCalls.rewindStreaming();
	}
	
	/**
	 * True for statuses 2, 3 and 4, which make updateCurrentPlaybackStatus mark playback as
	 * stopped.
	 */
	private boolean isChangingButtonToPlay(int nStatus) {
		
		
		if (2 == nStatus)
		{
			return true;
		}
		else if(3 == nStatus)
		{
			return true;
		}
		else if(4 == nStatus)
		{
			return true;
		} 
		else
		{
			return false;	
		}
	}
	
	private void playFastForward() {
		NativeCalls.fastForwardStreaming();
	}
	
	
	/**
	 * Each findViewById must find its ImageView in the playback_control layout, or the
	 * setOnClickListener call that follows throws.
	 */
	private void initControlButtons() {
		// playPreviousButton
		playPreviousButton = (ImageView) findViewById(R.id.playback_btn1);
		playPreviousButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Example: a stored picked time of 10:00 becomes 09:57 and is saved before the
				// activity is asked for its next film.
				if (context instanceof NvrPlaybackActivity) {
					Calendar calendar = getPickedTime();
					calendar.add(Calendar.MINUTE, -3);
					prefenceHandler.setPlaybackPickedDateTime(calendar.getTimeInMillis());
					launchPlaybackActivityWithInfo((NvrPlaybackActivity) context);			
				} 
				else{
						// Marks playback stopped and clears the shared middle-start progress
						// before switching windows; the next poll recomputes isPlaying from the
						// decoder.
						if(isPlaying) isPlaying = false;
							PlaybackProgressController.mMiddleStartProgress = 0;
						LMTRecordDetailFragment  lmrf = LMTRecordDetailFragment.getLMRF();
						 Calendar calendar = lmrf.gettime();
						 // Example: a fragment time of 10:00 moves back to 09:00, and the request
						 // covers 09:00 to 09:30 in yyyy-MM-dd HH:mm form, using the default time
						 // zone.
						 calendar.add(Calendar.MINUTE, -60);
						 SimpleDateFormat	 date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						 lmrf.settime(calendar);
						String start = date.format(calendar.getTime());
					 
						calendar.add(Calendar.MINUTE, 30);
						lmrf.getPlayBackUrl_two(start, date.format(calendar.getTime()));
					}		
			} 
		});
		
		// rewindButton
		rewindButton = (ImageView) findViewById(R.id.playback_btn2);
		rewindButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playRewind();
			}
		});
		
		// backwardButton
		backwardButton = (ImageView) findViewById(R.id.playback_btn3);
		backwardButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plays backwards, at the decoder's first rewind speed.
				if (NativeCalls.getChannelSpecialState() != 3)
					playRewind();
			}
		});
		
		// playButton
		playButton = (ImageView) findViewById(R.id.playback_btn4);
		playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Sets isForce on the activity only when the last poll found playback stopped.
					if(isPlaying==false&&context instanceof NvrPlaybackActivity){
						((NvrPlaybackActivity)context).isForce = true;
					}
					// State 0 pauses and state 2 resumes; any other state ignores the tap, and the
					// image changes on the next poll, not here.
					if (NativeCalls.getChannelState() == 0)
						NativeCalls.pauseStreaming();
					else if (NativeCalls.getChannelState() == 2)
						NativeCalls.resumeStreaming();
			}
		});
		
		// forwardButton
		forwardButton = (ImageView) findViewById(R.id.playback_btn5);
		forwardButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plays forwards at 1x: fast forward steps on from backward or faster play.
				for (int i = 0; i < 4 && (NativeCalls.getChannelSpecialState() == 3 || NativeCalls.getChannelSpeed() > 1); i++)
					playFastForward();
			}
		});
		
		// fastForwardButton
		fastForwardButton = (ImageView) findViewById(R.id.playback_btn6);
		fastForwardButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playFastForward();
			}
		});
		
		// playNextButton
		playNextButton = (ImageView) findViewById(R.id.playback_btn7);
		playNextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (context instanceof NvrPlaybackActivity) {
					Calendar calendar = getPickedTime();
					// The same three-minute shift as the previous button, but forward: 10:00
					// becomes 10:03.
					calendar.add(Calendar.MINUTE, 3);
					prefenceHandler.setPlaybackPickedDateTime(calendar.getTimeInMillis());
					launchPlaybackActivityWithInfo((NvrPlaybackActivity) context);
				} else {
					if(isPlaying) isPlaying = false;
					PlaybackProgressController.mMiddleStartProgress = 0;
					LMTRecordDetailFragment  lmrf = LMTRecordDetailFragment.getLMRF();
					 Calendar calendar = lmrf.gettime();
					 SimpleDateFormat	 date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					 lmrf.settime(calendar);
					 String start = date.format(calendar.getTime());
					 // Example: fragment time 10:00 requests 10:00 to 10:30, but if 10:30 is later
					 // than newcalendar, the Mp4PlayTime start and end strings are requested
					 // instead and the calendar moves back to 10:00.
					 calendar.add(Calendar.MINUTE, 30);
					  String end = date.format(calendar.getTime());
					  if(calendar.compareTo(newcalendar)>0){
						  lmrf.getPlayBackUrl_two(Mp4PlayTime.mStringStartTime, Mp4PlayTime.mStringEndTime);
						  calendar.add(Calendar.MINUTE, -30);
					  }else {
						  lmrf.getPlayBackUrl_two(start, end);
					  }
			      
				}	
				
			}
		});
		
		// searchButton
		searchButton = (ImageView) findViewById(R.id.playback_btn8);
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Acts only inside NvrPlaybackActivity; audio is switched off in the stored
				// preferences before the time picker opens.
				if (context instanceof NvrPlaybackActivity) {
					prefenceHandler.setPlaybackAudioOn(false);
					launchTimePickerActivityWithInfo((NvrPlaybackActivity) context);
				}	
			}	
		});
	}
	
	/**
	 * Builds a new Calendar on each call, so callers can add minutes without changing the stored
	 * time until they save it back.
	 */
	private Calendar getPickedTime() {
		long pickedTime = prefenceHandler.getPlaybackPickedDateTime();
		Calendar calendar = Calendar.getInstance();		
		calendar.setTimeInMillis(pickedTime);
		
		return calendar;
	}

	private void launchPlaybackActivityWithInfo(NvrPlaybackActivity activity) {
		activity.playNextFilm();
	}
	
	/**
	 * Passes the activity's device info array under the device_info string key, starts the picker
	 * and finishes the current activity, which removes it from the back stack.
	 */
	private void launchTimePickerActivityWithInfo(NvrPlaybackActivity activity) {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putStringArray(activity.getString(R.string.device_info), activity.getPassedInfo());
		intent.putExtras(bundle);
		intent.setClass(activity, PlaybackTimePickerActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
