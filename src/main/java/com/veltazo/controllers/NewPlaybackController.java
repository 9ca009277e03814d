/*
 * Playback control bar that inflates the playback_control layout and wires seven image buttons. A
 * Handler loop runs every 100 ms and posts updateSpeedTask, which turns currentPlaybackStatus into
 * a speed label for the OnSpeedChangeListener. The previous and next buttons move the detail
 * fragment's time window and request a new playback URL for it. Rewind and fast forward share a
 * selected state through press() and initButtonsBackground(). Detaching from the window removes
 * pending callbacks from all three handlers, which ends the loop.
 */
package com.veltazo.controllers;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.Mp4PlayTime;
import com.cybezo.rtsp.fragment.LMTRecordDetailFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewPlaybackController extends LinearLayout {
	private static final String TAG = PlaybackController.class.getSimpleName();
	/**
	 * Milliseconds between runs of checkPlaybackStatusTask.
	 */
	private static final int PLAYBACK_STATUS_UPDATE_DELAY = 100;

	private Handler playbackStatusUpdateHandler;
	private Handler buttonUiHandler;
	private Handler playbackSpeedHandler;

	/**
	 * Taken when the view is created; the next button compares the end of its window against it.
	 */
	Calendar newcalendar = Calendar.getInstance();
	int timeStatus = 0;

	private ImageView playPreviousButton = null;
	private ImageView rewindButton = null;
	private ImageView backwardButton = null;
	private ImageView playButton = null;
	private ImageView forwardButton = null;
	private ImageView fastForwardButton = null;
	private ImageView playNextButton = null;

	private boolean isPlaying = true;

	/**
	 * Status codes: 2, 3 and 4 show the paused image, 5 to 8 are fast forward speeds, 9 to 13
	 * backward speeds, and 1 to 4 and 14 clear the speed label.
	 */
	private int currentPlaybackStatus;

	public NewPlaybackController(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.playback_control, this,
				true);

		initControlButtons();
		// new Handler() binds to the constructing thread's Looper, so the view must be built on a
		// thread that has one, normally the UI thread.
		initPlaybackStatusUpdateHandler();
	}

	public NewPlaybackController(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		try {
			// Removing every message stops checkPlaybackStatusTask from rescheduling itself; the
			// other two handlers are created lazily and may still be null.
			playbackStatusUpdateHandler.removeCallbacksAndMessages(null);
			if (buttonUiHandler != null) {
				buttonUiHandler.removeCallbacksAndMessages(null);
			}
			if (playbackSpeedHandler != null) {
				playbackSpeedHandler.removeCallbacksAndMessages(null);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	/**
	 * Clears both rewind and fast forward first, so at most one of them shows as selected.
	 */
	private void press(View view) {
		initButtonsBackground();
		
		if (view != null) {
			view.setSelected(true);
		}
	}

	private void initButtonsBackground() {
		// Only the rewind and fast forward buttons carry a selected state.
		rewindButton.setSelected(false);
		fastForwardButton.setSelected(false);
	}

	public interface OnSpeedChangeListener {
		void onSpeedChange(String speed);
	}

	private OnSpeedChangeListener mOnSpeedChangeListener;

	public void setOnSpeedChangeListener(
			OnSpeedChangeListener onSpeedChangeListener) {
		mOnSpeedChangeListener = onSpeedChangeListener;
	}

	public interface ClipChangeListener {
		void onPrevious();

		void onNext();
	}

	private ClipChangeListener mClipChangeListener;

	public void setClipChangeListener(ClipChangeListener clipChangeListener) {
		mClipChangeListener = clipChangeListener;
	}

	private void initPlaybackStatusUpdateHandler() {
		playbackStatusUpdateHandler = new Handler();
		// The first post starts a loop that keeps itself alive by reposting at the end of each
		// run.
		playbackStatusUpdateHandler.post(checkPlaybackStatusTask);
	}

	final Runnable checkPlaybackStatusTask = new Runnable() {

		@Override
		public void run() {
			checkPlaybackStatus();

			updatePlaybackSpeed();

			playbackStatusUpdateHandler.postDelayed(checkPlaybackStatusTask,
					PLAYBACK_STATUS_UPDATE_DELAY);
		}
	};

	private void updateCurrentPlaybackStatus(int ps) {
		currentPlaybackStatus = ps;

		// isPlaying is false only for statuses 2, 3 and 4, which selects the paused image.
		isPlaying = !isChangingButtonToPlay(ps);

		updateControlButton();
	}

	private void updateControlButton() {
		if (buttonUiHandler == null) {
			buttonUiHandler = new Handler();
		}
		// The image change is posted rather than run inline, so it runs later on the handler's
		// thread.
		buttonUiHandler.post(changePlayButtonTask);

		// statuses 5-8 are the fast forward speeds
		if (currentPlaybackStatus != 5
				&& currentPlaybackStatus != 6
				&& currentPlaybackStatus != 7
				&& currentPlaybackStatus != 8) {
			fastForwardButton.setSelected(false);
		}

		// statuses 9-13 are the backward speeds
		if (currentPlaybackStatus != 9
				&& currentPlaybackStatus != 10
				&& currentPlaybackStatus != 11
				&& currentPlaybackStatus != 12
				&& currentPlaybackStatus != 13) {
			rewindButton.setSelected(false);
		}
	}

	/**
	 * Set false by the backward and forward buttons, and set true again only by
	 * setMySelfEnabled(false).
	 */
	boolean mUserHasNotClickPlayPause = true;

	final Runnable changePlayButtonTask = new Runnable() {

		@Override
		public void run() {
			// true shows playback_btn4; false shows playback_btn4p.
			if (isPlaying) {

				playButton.setImageResource(R.drawable.playback_btn4);
			} else {
				playButton.setImageResource(R.drawable.playback_btn4p);
			}
		}
	};

	/**
	 * Returns true only for statuses 2, 3 and 4.
	 */
	private boolean isChangingButtonToPlay(int ps) {
		if (2 == ps) {
			return true;
		} else if (3 == ps) {
			return true;
		} else if (4 == ps) {
			return true;
		}

		return false;
	}

	private void initControlButtons() {
		playPreviousButton = (ImageView) findViewById(R.id.playback_btn1);
		playPreviousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the fragment's time back 60 minutes, stores it and requests a 30-minute
				// window from there; from 10:00 the request is 09:00 to 09:30.
				PlaybackProgressController.mMiddleStartProgress = 0;

				LMTRecordDetailFragment t = LMTRecordDetailFragment.getLMRF();
				Calendar c = t.gettime();
				c.add(Calendar.MINUTE, -60);
				String time;
				// Minute precision is what getPlayBackUrl_two receives; seconds are dropped.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");

				t.settime(c);
				time = formatter.format(c.getTime());
				// The end of the window is the stored start plus 30 minutes.
				c.add(Calendar.MINUTE, 30);
				t.getPlayBackUrl_two(time, formatter.format(c.getTime()));
			}
		});

		rewindButton = (ImageView) findViewById(R.id.playback_btn2);
		rewindButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Log.d("forwardButton", "rewindButton");
				press(view);
				playRewind();
			}
		});

		backwardButton = (ImageView) findViewById(R.id.playback_btn3);
		backwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mUserHasNotClickPlayPause = false;

				initButtonsBackground();
			}
		});

		playButton = (ImageView) findViewById(R.id.playback_btn4);
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initButtonsBackground();

			}
		});

		forwardButton = (ImageView) findViewById(R.id.playback_btn5);
		forwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mUserHasNotClickPlayPause = false;
			}
		});

		fastForwardButton = (ImageView) findViewById(R.id.playback_btn6);
		fastForwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Log.d("forwardButton", "fastForwardButton");
				press(view);
				playFastForward();
			}
		});

		playNextButton = (ImageView) findViewById(R.id.playback_btn7);
		playNextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Log.d("NewPlaybackController", "playNextButton2");
				initButtonsBackground();
				PlaybackProgressController.mMiddleStartProgress = 0;

				// Requests the 30-minute window that starts at the fragment's current time; from
				// 10:00 that is 10:00 to 10:30.
				LMTRecordDetailFragment t = LMTRecordDetailFragment.getLMRF();
				Calendar c = t.gettime();
				String time, time2;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				t.settime(c);
				time = formatter.format(c.getTime());
				c.add(Calendar.MINUTE, 30);
				time2 = formatter.format(c.getTime());
				// If the window would end after the time this view was created, Mp4PlayTime's
				// start and end strings are requested instead, and c is moved back 30 minutes.
				if (c.compareTo(newcalendar) > 0) {
					t.getPlayBackUrl_two(Mp4PlayTime.mStringStartTime,Mp4PlayTime.mStringEndTime);
					c.add(Calendar.MINUTE, -30);
				} else {
					t.getPlayBackUrl_two(time, time2);
				}
			}
		});
	}
	
	private void playFastForward() {
		
		Log.d("forwardButton", "playFastForward:" + currentPlaybackStatus);
		

	}

	private void checkPlaybackStatus() {
		
	}

	private void updatePlaybackSpeed() {
		if (playbackSpeedHandler == null) {
			playbackSpeedHandler = new Handler();
		}

		// Runs on every 100 ms cycle, so the listener gets the label ten times a second even when
		// the status has not changed.
		playbackSpeedHandler.post(updateSpeedTask);
	}

	final Runnable updateSpeedTask = new Runnable() {

		@Override
		public void run() {
			if (mOnSpeedChangeListener == null) {
				return;
			}

			// Fast forward and backward labels double from 2X to 16X as the code rises by one; 9
			// is plain backward, and any status not listed posts nothing.
			switch (currentPlaybackStatus) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 14:
				mOnSpeedChangeListener.onSpeedChange("");
				break;
			case 5:
				mOnSpeedChangeListener.onSpeedChange("FFW 2X");
				break;
			case 6:
				mOnSpeedChangeListener.onSpeedChange("FFW 4X");
				break;
			case 7:
				mOnSpeedChangeListener.onSpeedChange("FFW 8X");
				break;
			case 8:
				mOnSpeedChangeListener.onSpeedChange("FFW 16X");
				break;
			case 9:
				mOnSpeedChangeListener.onSpeedChange("BW");
				break;
			case 10:
				mOnSpeedChangeListener.onSpeedChange("FBW 2X");
				break;
			case 11:
				mOnSpeedChangeListener.onSpeedChange("FBW 4X");
				break;
			case 12:
				mOnSpeedChangeListener.onSpeedChange("FBW 8X");
				break;
			case 13:
				mOnSpeedChangeListener.onSpeedChange("FBW 16X");
			}
		}
	};

	/**
	 * Only disabling has an effect, by resetting mUserHasNotClickPlayPause; passing true leaves it
	 * unchanged.
	 */
	public void setMySelfEnabled(boolean enable) {
		if (!enable) {
			mUserHasNotClickPlayPause = true;
		}
	}

	/**
	 * Recurses depth-first through every descendant of a ViewGroup, so a whole subtree is enabled
	 * or disabled at once.
	 */
	private static void setViewAndChildrenEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setViewAndChildrenEnabled(vg.getChildAt(i), enabled);
			}
		}
	}

	private void playRewind() {
	}
}
