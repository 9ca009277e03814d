/*
 * Shows a speed label such as 2X or -4X, chosen from a status number in the same encoding
 * PlaybackController uses. A Handler made on the constructing thread polls every 100 ms. Each tick
 * calls checkPlaybackStatus and then posts updateSpeedTask through a second, lazily created
 * handler on the same looper. The constructor starts the poll; detaching removes it and attaching
 * reposts it.
 */
package com.veltazo.controllers;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;

public class Playbackspeed extends RelativeLayout{
	private static final String TAG = "controllers/PlaybackSpeed";

	private TextView play_spend = null;
	
	/**
	 * Milliseconds between polls.
	 */
	private final int SPEED_STATUS_UPDATE_DELAY = 100;
	private Handler playbackStatusUpdateHandler;
	private Handler playbackSpeedHandler;
	
    /**
     * Status read by updateSpeedTask: 1 shows 1X, 5 to 8 show 2X to 16X, 9 to 13 show -1X to -16X,
     * and 2 or 14 hide the label.
     */
    private int currentPlaybackStatus;
    
	public Playbackspeed(Context context, AttributeSet attrs) {
		super(context, attrs);
		

		LayoutInflater.from(context).inflate(R.layout.speed, this, true);
		play_spend = (TextView) findViewById(R.id.play_spend);
		initPlaybackStatusUpdateHandler();
	}


	private void initPlaybackStatusUpdateHandler() {
		playbackStatusUpdateHandler = new Handler();		
		playbackStatusUpdateHandler.post(checkPlaybackStatusTask);
	}
	
	// Polls the playback status and speed, rescheduling itself
	final Runnable checkPlaybackStatusTask = new Runnable() {          
        public void run() {            
        	checkPlaybackStatus();
        	updatePlaybackSpeed();
        	playbackStatusUpdateHandler.postDelayed(checkPlaybackStatusTask, SPEED_STATUS_UPDATE_DELAY);
        }          
    };
    
	/**
	 * The second handler is created on the poll's thread, so updateSpeedTask runs on the same
	 * looper after the current tick returns.
	 */
	private void updatePlaybackSpeed() {
		if (playbackSpeedHandler == null)
			playbackSpeedHandler = new Handler();
		
		playbackSpeedHandler.post(updateSpeedTask);
	}
	
	final Runnable updateSpeedTask = new Runnable() {        
	        public void run() { 	        	
	        	// Statuses 3, 4 and any unlisted value leave the label as it was. Text size is in
	        	// scaled pixels: 15 for every shown speed except -16X, which uses 12.
	        	switch (currentPlaybackStatus) {
	        	case 2:
	        		play_spend.setVisibility(TextView.GONE);
	        		break;
	        	case 5: {
	        		play_spend.setVisibility(TextView.VISIBLE);
	        		play_spend.setText("2X");
	        		play_spend.setTextSize(15);
	        		break;
	        	}
				case 6: {
					play_spend.setVisibility(TextView.VISIBLE);
					play_spend.setText("4X");
					play_spend.setTextSize(15);
					break;
				}
	        	case 7: {
	        		play_spend.setVisibility(TextView.VISIBLE);
	        		play_spend.setText("8X");
	        		play_spend.setTextSize(15);
					break;
				}
	        	case 8: {
	        		play_spend.setVisibility(TextView.VISIBLE);
	        		play_spend.setText("16X");
	        		play_spend.setTextSize(15);
					break;
				}
	        	case 1:
	        	{
					play_spend.setVisibility(TextView.VISIBLE);
					play_spend.setText("1X");
	        		play_spend.setTextSize(15);
					break;
				}
	        	case 9: {
	        		play_spend.setVisibility(TextView.VISIBLE);
	        		play_spend.setText("-1X");
	        		play_spend.setTextSize(15);
					break;
				}
	        	case 10: {
	        		play_spend.setVisibility(TextView.VISIBLE);
	        		play_spend.setText("-2X");
	        		play_spend.setTextSize(15);
					break;
				}
	        	case 11: {
	        		play_spend.setVisibility(TextView.VISIBLE);
	        		play_spend.setText("-4X");
	        		play_spend.setTextSize(15);
					break;
				}
	        	case 12: {
	        		play_spend.setVisibility(TextView.VISIBLE);
	        		play_spend.setText("-8X");
	        		play_spend.setTextSize(15);
					break;
				}
	        	case 13:{
	        		play_spend.setVisibility(TextView.VISIBLE);
					play_spend.setText("-16X");
					play_spend.setTextSize(12);
					break;
	        	}
	        	case 14:
	        		play_spend.setVisibility(TextView.GONE);
	        		break;
	        	default:
	        		break;
	        	}
	        }
	};
	
   
    private void checkPlaybackStatus() {
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before posting keeps one poll chain when the view is reattached.
		playbackStatusUpdateHandler.removeCallbacks(checkPlaybackStatusTask);
		playbackStatusUpdateHandler.post(checkPlaybackStatusTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting poll while the view is out of the window.
		playbackStatusUpdateHandler.removeCallbacks(checkPlaybackStatusTask);
		super.onDetachedFromWindow();
	}
}
