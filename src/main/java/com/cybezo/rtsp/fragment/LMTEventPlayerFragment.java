/*
 * Plays a list of recorded camera clips in a fragment, with play/pause, 10-second skips, a seek
 * bar, an audio toggle, a download button and next/previous clip buttons. View references, the
 * player, handlers and audio state are held on the EventReciever object vReciever, which keeps the
 * inflated view so that later onCreateView calls can reuse it. onCreateView reads the camera JSON,
 * the URL array and the start index from the arguments and starts playback through playUrl. The
 * player listener then runs a one-second polling loop that refreshes the time labels and seek bar,
 * and when a clip ends it moves to another URL through changeEventVideo. onCreate must run before
 * authError, because it creates the Handler that the error dialogs are posted to.
 */
package com.cybezo.rtsp.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.EventReciever;
import com.cybezo.rtsp.view.LMTRTSPPlayer;
import com.cybezo.rtsp.view.VideoDownload;
import com.veltazo.audio.PlaybackAudioPlayer;
import com.veltazo.interfaces.IResponseHandler;
import com.veltazo.widget.PlaybackPreferenceHandler;
import com.veltazo.widget.Widget;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LMTEventPlayerFragment extends Fragment implements IResponseHandler, View.OnClickListener{
	private EventReciever vReciever= new EventReciever();
    private boolean                 isVisible       = false;
	private Context                 mContext        = null;
	/**
	 * Duration label fallback, used only when the player reports a length of 0.
	 */
	private int                     mOneHr          = 360000;
    private float                   pausePosition   = -1f;	
	private PopupWindow             mPopupWindow;
	private JSONObject              jsIPCAM         = null;
	private boolean                 isEvent         =  false;
	private String                  starttime       = "";
	private String                  endtime         = "";
	private String                  starttime2      = "";
	private String                  endtime2        = "";
	private static LMTHomeActivity      context;
	public final String             TAG             = "VS/NvrPlaybackActivity";
	private int                     url_index;
	private String[]                tmp_url;
	private PlaybackPreferenceHandler preferenceHandler = null;
	private PlaybackAudioPlayer       audioPlayer       = null;
	/**
	 * One slot per channel, all starting at -1. setResponseCode fills them and authError reads
	 * them to skip an error code already recorded for that channel; an index past 15 throws.
	 */
	private int[]                   responseCodes     = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private String                  errorMSG          = null;
	public final String             RTSP_FAILED       = "RTSP connection denied.";
	private int                     currentChannel;
	private int                     fourCutGroup;
	private int                     cutCount;
	private ArrayList<LinearLayout> cutSubViews       = null;
	private static int              CONTROLLER_STATUS_CHANNEL  = 1;
	private static int              CONTROLLER_STATUS_PLAYBACK = 2;
	private static int              CONTROLLER_STATUS_NONE     = 3;
	private int                     controllerStatus           = CONTROLLER_STATUS_PLAYBACK;
	private int                     videoViewTarget;
	/**
	 * Single-element flag shared with the current polling runnable; pauseSeekBar clears it to stop
	 * that loop.
	 */
	boolean[]                       seekBarRunning;
	public static boolean           pbshow_flag                = true;
	
	View view=null;
	
	@Override
	public void setResponseCode(int responseCode, int channelID) {
		if (channelID == -1) {
			responseCodes[currentChannel] = responseCode;
		} else {
			responseCodes[(channelID + (fourCutGroup * 4))] = responseCode;
		}
	}

	@Override
	public void authError(int responseCode, int channelID) {

		// 1x1 mode
		if (channelID == -1 && cutCount == 4) {
			return;
		}

		// 2x2 mode
		if (channelID >= 0 && cutCount == 1) {
			return;
		}

		// error occurred already
		if (channelID == -1 && responseCodes[currentChannel] == responseCode) {
			return;
		}

		// error occurred already
		if (channelID >= 0 && responseCodes[channelID + (4 * fourCutGroup)] == responseCode) {
			return;
		}

		// errorMSG is a field read when the posted runnable runs, so a second call within the 100
		// ms delay changes the text both dialogs show.
		errorMSG = RTSP_FAILED + "\n" + Widget.getResponse(responseCode);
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
					// Shows a 1-based channel number across groups, e.g. channelID 1 in
					// fourCutGroup 1 gives "Channel 6".
					int channel = channelID + 1 + (fourCutGroup * 4);
					String err = errorMSG + "\n(Channel " + channel + ")";
					Widget.createErrorDialog(context, err).show();
				}
			}, 100);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("HsEventPlayerFragment", "LMTEventPlayer");
		// The activity is stored in a static field; the cast throws if the host is not
		// LMTHomeActivity.
		context = (LMTHomeActivity) getActivity();
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		preferenceHandler = new PlaybackPreferenceHandler(context);
		Widget.setZoomable(false);
		// authError posts its dialogs to this Handler, so the Handler must exist before any error
		// is reported.
		vReciever.mHandler = new Handler();
	}

    @Override
    public void onResume(){
		super.onResume();
    }
    public void onStop(){
    	
        Log.d("HsuLMTR","onStop");
        super.onStop();
    }
    
    public void onPause(){
        Log.d("HsuLMTR","onPause");
        super.onPause();
        // Audio is closed only when nowVolume is 1, the value the volume button sets.
        if (vReciever.nowVolume == 1) {
			vReciever.closeAudio();
		}
    }
    public void onDestroyView(){
        Log.d("HsuLMTR","onDestroyView");
        super.onDestroyView();   
		if (vReciever.nowVolume == 1) {
			vReciever.closeAudio();
		}
		// cleanup only logs. Releasing the player and setting mPlayer to null afterwards lets the
		// null checks in the listener, the polling loop and changeEventVideo stop further work.
		cleanup();
		vReciever.mPlayer.releasePlayer();
		vReciever.videoDownload.clearButton();
		vReciever.mPlayer=null;        
    }  
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once per vReciever and reused. If it is still attached to an old
		// parent, it is only detached and returned, and the setup in the else branch is skipped.
		if (vReciever.mView == null) {
			vReciever.mView = inflater.inflate(R.layout.fragment_lmtevent_player, container, false);
		}		
		ViewGroup parent = (ViewGroup) vReciever.mView.getParent();
		if (parent != null) {
			parent.removeView(vReciever.mView);
		}else{
		    final View root = vReciever.mView;
			mContext = vReciever.mView.getContext();
	        vReciever.controller            = (LinearLayout) root.findViewById(R.id.controller);
	        vReciever.mPlayer               = (LMTRTSPPlayer) root.findViewById(R.id.player);
	        vReciever.tvPlayerError         = (TextView) root.findViewById(R.id.text_player_error);
	        vReciever.tvTitle               = (TextView) root.findViewById(R.id.textView_title);	
			vReciever.btBackward            = (ImageView) root.findViewById(R.id.button_shuttle_previous);
			vReciever.btPause               = (ImageView) root.findViewById(R.id.button_play_pause);
	        vReciever.btForward             = (ImageView) root.findViewById(R.id.button_shuttle_next);
	        vReciever.btVolume              = (ImageView) root.findViewById(R.id.button_volume);
	        vReciever.tvPosition            = (TextView) root.findViewById(R.id.textView_position);
	        vReciever.tvDuration            = (TextView) root.findViewById(R.id.textView_duration);
	        vReciever.tvTime                = (TextView) root.findViewById(R.id.textView_time);
	        vReciever.vNavBar               = (View) root.findViewById(R.id.relativeLayout_nav);
	        vReciever.mViewSpace            = (FrameLayout) root.findViewById(R.id.space);
	        vReciever.mViewSpace.setOnClickListener (this);
	        vReciever.seekBar               = (SeekBar) root.findViewById(R.id.seekBar);
	        vReciever.mPlayer.setSeekerBar(vReciever.seekBar);
	        vReciever.videoDownload         = (VideoDownload) root.findViewById(R.id.button_download);
	        vReciever.btNext                = (ImageView)root.findViewById(R.id.button_next);
	        vReciever.btPrevious            = (ImageView)root.findViewById(R.id.button_previous);
	        vReciever.tvTime.setVisibility(View.GONE);
	        vReciever.mLMTSession= LMTSession.sharedSession(LMTApplication.getAppContext());
	        // The same 149000 cap bounds the forward skip in onClick.
	        vReciever.seekBar.setMax(149000);
	        
	        Bundle bd = getArguments();
	        if(bd!=null){
	        	try 
	            {
	        		
	                jsIPCAM               = new JSONObject(bd.getString("IPCAM_JSON"));
	                vReciever.mCamID      = jsIPCAM.getString("chname");
					// LMTSession.CamTitle takes precedence, and the channel name "chname" is shown
					// only when CamTitle is empty.
					if (LMTSession.CamTitle.equals("")) {
						vReciever.tvTitle.setText(vReciever.mCamID);
					}else {
						vReciever.tvTitle.setText(LMTSession.CamTitle);
					}
	                // The volume button appears, starting with the muted icon, only when "chmic"
	                // is present and non-zero; otherwise it is hidden and made unclickable.
	                if(jsIPCAM.has("chmic")&& jsIPCAM.getInt("chmic")!=0){
     	            	vReciever.btVolume.setVisibility(View.VISIBLE);
     	            	vReciever.btVolume.setImageResource(R.drawable.ico_volume_mute);
	            	}else{
	            		vReciever.btVolume.setVisibility(View.INVISIBLE);
	            		vReciever.btVolume.setClickable(false);
	            	}
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }catch(Exception ex) {
	            	ex.printStackTrace();
	            }	
	            tmp_url           = bd.getStringArray("IPCAM_URL");
	            url_index         = bd.getInt("IPCAM_URL_INDEX");
	            starttime         = bd.getString("STARTTIME");
	    		endtime           = bd.getString("ENDTIME");
	    		starttime2        = bd.getString("STARTTIME2");
	    		endtime2          = bd.getString("ENDTIME2");
	    		// An index of 0 or below falls back to the first URL.
	    		if (url_index > 0) {
	            	vReciever.mCamURL = tmp_url[url_index];
				} else {
	    			vReciever.mCamURL = tmp_url[0];	
				}
	            Log.d("HsuLMTRF",  "mStringIPCAMURL [" + url_index + "]");
	            Log.d("HsuLMTRF", "starttime [" + starttime + "/" + starttime2 + "]");
	            Log.d("HsuLMTRF", "end  time [" + endtime   + "/" + endtime2   + "]");
	        }
			isEvent =  bd.getBoolean("IS_EVENT");
	        // Playback starts only while isVisible is false. initPlayer2 must precede playUrl, and
	        // the download button gets the same URL plus the "filename" argument.
	        if (!isVisible) {
            	Log.d("HsuRPF", (isEvent?"Event":"Normal"));		     
            	vReciever.mPlayer.setVisibility(View.VISIBLE);
            	vReciever.mPlayer.initPlayer2(mContext);
            	playUrl(vReciever.mCamURL,true);
            	vReciever.videoDownload.setDownloadClick(vReciever.mCamURL,bd.getString("filename"));
			}
	        vReciever.mPlayer.setOnClickListener(this);
	        vReciever.btBackward.setOnClickListener(this);
	    	vReciever.btForward.setOnClickListener(this);
	    	vReciever.btPause.setOnClickListener(this);
	    	vReciever.btVolume.setOnClickListener(this);
			// Next and previous are wired only when there is more than one URL to switch between.
			if(tmp_url.length>1){
				vReciever.btNext.setOnClickListener(this);
				vReciever.btPrevious.setOnClickListener(this);
				vReciever.btNext.setVisibility(View.VISIBLE);
				vReciever.btPrevious.setVisibility(View.VISIBLE);
			}else{
				vReciever.btNext.setVisibility(View.GONE);
				vReciever.btPrevious.setVisibility(View.GONE);
			}
	    	vReciever.seekBar.setOnSeekBarChangeListener(new SeekBarChange(){
				@Override
				void change(SeekBar seekBar, int progress) {
					if (vReciever.mPlayer != null && vReciever.mPlayer.getState() != 262) {
						vReciever.mPlayer.setPosition(progress);
					}
				}
			});
		}
		return vReciever.mView;
	}
	
	private LMTRTSPPlayer.LMTPlayerListener mLMTPlayerListener = new LMTRTSPPlayer.LMTPlayerListener() {

		@Override
		public void onPlaying() {
			Log.d("Hsu", "onPlaying");
			// Starts polling only when no loop is registered. onEndReached and pauseSeekBar clear
			// mHandlerSeekBar, so the next onPlaying starts exactly one new loop.
			if (vReciever.mHandlerSeekBar == null) {
				Log.d("Hsu", "onPlaying start SeekBar");
				startSeekBar();
			}
			if (vReciever.tvPlayerError!=null) {
				vReciever.tvPlayerError.setVisibility(View.INVISIBLE);
			}
			vReciever.btPause.setBackgroundResource(R.drawable.button_player_pause);
		}

		@Override
		public void onEndReached() {
			Log.d("Hsu", "onEndReached");
			// Clearing mRunnableSeekBar makes the running loop fail its identity check and stop
			// after its current sleep.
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
			// When a clip ends, playback moves with isNext true. That step decrements url_index,
			// wrapping from 0 to the last URL, and changeEventVideo then releases and
			// re-initialises the player again.
			changeEventVideo(true);
		}

		@Override
		public void onStopped() {
			Log.d("Hsu", "onStopped");
			vReciever.btPause.setBackgroundResource(R.drawable.button_player_play);
		}

		@Override
		public void onEncounteredError() {
			if (vReciever.tvPlayerError != null) {
				vReciever.tvPlayerError.setVisibility(View.VISIBLE);
				// The message comes from the session's error table under key "H206".
				vReciever.tvPlayerError.setText(vReciever.mLMTSession.getErrorMesg("H206"));
			}

		}

		@Override
		public void onPaused() {
			Log.d("Hsu", "onPaused");
			// Stops the polling loop; onPlaying starts a fresh one when playback resumes.
			pauseSeekBar();

			vReciever.btPause.setBackgroundResource(R.drawable.button_player_play);
		}
		
	};

	public void cleanup(){
		Log.e("HsuLMTR", "cleanup:");
	}
	
	
	/**
	 * Does nothing when mPlayer is null. With 3 URLs: next from index 0 goes to 2, and previous
	 * from index 2 wraps to 0.
	 */
	void changeEventVideo(boolean isNext){
    	Log.d("HsuRecordPlayer","changeEvent "+isNext+" "+(vReciever.mPlayer!=null));
		if (vReciever.mPlayer != null) {
			if(isNext ){
				Log.d("HsuEvent", "clickNext");
				if(url_index-1<0){
					url_index = tmp_url.length-1;
				}else{
					url_index--;
				}
			}else{
				Log.d("HsuEvent", "clicPrevious");
				if(tmp_url.length>url_index+1)url_index++;
				else url_index = 0;
			}
			pauseSeekBar();
			vReciever.seekBar.setProgress(0);
    		// Each switch resets the clip to the muted state before the player is released and
    		// re-initialised for the new URL.
    		vReciever.btVolume.setImageResource(R.drawable.ico_volume_mute);
			vReciever.nowVolume = 0;
			vReciever.mPlayer.setMute();
			vReciever.mPlayer.releasePlayer();
			vReciever.mHandlerSeekBar = null;
			vReciever.mPlayer.initPlayer2(mContext);
			vReciever.mCamURL = tmp_url[url_index];
			playUrl(vReciever.mCamURL,true);
		}
	}
	
    /**
     * Compiles the pattern on every call and returns a matcher that has not been run; the caller
     * must call find before reading groups.
     */
    Matcher urlExam(String expr,String txt){
        Pattern pp = Pattern.compile(expr);
        Matcher mm = pp.matcher(txt);
        return mm;
    }
    
    void playUrl(String url, boolean autoStart) {
		// An empty URL shows the "H208" session error instead of starting the player; both checks
		// test the same condition.
		if (url.equals("") || url.isEmpty()) {
			vReciever.tvPlayerError.setVisibility(View.VISIBLE);
			vReciever.tvPlayerError.setText(vReciever.mLMTSession.getErrorMesg("H208"));
		} else {
			vReciever.mPlayer.playMRL(url, mLMTPlayerListener, autoStart);
		}
	}

	/**
	 * Polling loop. Each pass posts a UI refresh, sleeps one second on its own worker thread, then
	 * starts a new thread running the same runnable. It stops when its flag is cleared, mPlayer is
	 * null, the state is 262, or mRunnableSeekBar no longer holds this runnable (nulled or replaced).
	 */
	private void startSeekBar() {
		// Each start gets a new flag array captured by its runnable, so a later restart does not
		// turn an older, stopped loop back on.
		seekBarRunning = new boolean[] { true };

		vReciever.mHandlerSeekBar = new Handler();
		vReciever.mRunnableSeekBar = new Runnable() {
			final boolean[] tmpRunning = seekBarRunning;

			@Override
			public void run() {
				// The loop runs on plain threads rather than the Handler: the UI update is pushed
				// through runOnUiThread, then this worker sleeps and starts a new thread with the
				// same runnable.
				if (tmpRunning[0] && vReciever.mPlayer != null && vReciever.mPlayer.getState() != 262) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (vReciever.mPlayer != null && vReciever.tvDuration != null && vReciever.tvPosition != null && vReciever.tvTime != null && vReciever.seekBar != null) {
								long length = vReciever.mPlayer.getLength();
								// The first call to getLength only chooses between the player
								// length and the mOneHr fallback.
								vReciever.tvDuration.setText(getTimeString(length != 0 ? vReciever.mPlayer.getLength() : mOneHr));
								vReciever.tvPosition.setText(getTimeString(vReciever.mPlayer.getTime()));
								if (isEvent) {
									vReciever.tvTime.setText(getTimeString(vReciever.mPlayer.getTime()) + "/" + getTimeString(vReciever.mPlayer.getLength()));
								} else
									vReciever.tvTime.setText(getTimeString(vReciever.mPlayer.getTime()));
								// This setProgress is not from the user, so the seek bar listener
								// does not send it back to the player as a seek.
								vReciever.seekBar.setProgress(vReciever.mPlayer.getPosition());
							}
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A new pass is started only while this runnable is still the registered one;
					// pauseSeekBar or onEndReached nulling the field ends the chain.
					if (vReciever.mRunnableSeekBar == this) {
						new Thread(this).start();
					}
				}
			}

		};
		new Thread(vReciever.mRunnableSeekBar).start();
	}

	/**
	 * Safe to call repeatedly: the flag stops the current loop even when the Handler fields are
	 * already null, and the Handler fields are cleared only when both are set.
	 */
	private void pauseSeekBar() {
		if (seekBarRunning != null) {
			seekBarRunning[0] = false;
		}
		if (vReciever.mHandlerSeekBar != null && vReciever.mRunnableSeekBar != null) {
			vReciever.mHandlerSeekBar.removeCallbacks(vReciever.mRunnableSeekBar);
			vReciever.mHandlerSeekBar = null;
			vReciever.mRunnableSeekBar = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the nav bar and the space below the player are hidden, and for event
		// playback the controller is hidden too. Portrait restores them, and tvTime stays hidden
		// in both.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (vReciever.mView != null) {
				if (isEvent) {
					vReciever.controller.setVisibility(View.GONE);
				}
				vReciever.vNavBar.setVisibility(View.GONE);
				vReciever.mViewSpace.setVisibility(View.GONE);
				vReciever.tvPosition.setVisibility(View.VISIBLE);
				vReciever.tvTime.setVisibility(View.GONE);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (null != vReciever.mView) {
				vReciever.vNavBar.setVisibility(View.VISIBLE);
				if (isEvent) {
					vReciever.controller.setVisibility(View.VISIBLE);
				}
				vReciever.mViewSpace.setVisibility(View.VISIBLE);
				vReciever.tvPosition.setVisibility(View.VISIBLE);
				vReciever.tvTime.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Prints minutes within the hour plus seconds, so hours are dropped. For example, 125000 ms
	 * gives 2 minutes and 5 seconds, or "02:05", and 3725000 ms also gives "02:05".
	 */
	private String getTimeString(long millis) {
		StringBuffer buf = new StringBuffer();
		int minutes = (int) (millis % (1000 * 60 * 60) / (1000 * 60));
		int seconds = (int) ((millis / 1000) % 60);

		return buf
				.append(String.format("%02d", minutes))
				.append(":")
				.append(String.format("%02d", seconds)).toString();
	}

	String resetCamUrl(String url,String starttime,String endtime){
		// Rebuilds "...@a.b.c.d:port/ch" into "...@a.b.c.d:port/ch/0/<start>-<end>.3gp"
		int start;
		String host="";
		String ip1="";
		String ip2="";
		String ip3="";
		String ip4="";
		String port="";
		String ch_no="";
		Matcher m = urlExam("@(\\w+).(\\w+).(\\w+).(\\w+):(\\w+)/(\\w+)", url);

		if (m.find()) {
			ip1 = m.group(1);
			ip2 = m.group(2);
			 ip3= m.group(3);
			ip4 = m.group(4);
			 port = m.group(5);
			 ch_no = m.group(6);
		}
		Log.d("HsuLMTPL","host:"+ip1+"/"+ip2);
		start = url.indexOf("@");
		host = url.substring(0, start+1);
		url = host+ip1+"."+ip2+"."+ip3+"."+ip4+":"+port+"/"+ch_no+"/"+"0/"+starttime+"-"+endtime+".3gp";
		
		return url;
	
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the player toggles the control bar.
		if (v == vReciever.mPlayer) {
			if (vReciever.controller.getVisibility() == View.VISIBLE) {
				vReciever.controller.setVisibility(View.GONE);
			} else {
				vReciever.controller.setVisibility(View.VISIBLE);
			}
		}else if (v == vReciever.btForward) {
			// Skips only in states 260 and 261. Forward adds 10000 to getPosition and clamps to
			// 148000 past the 149000 cap, so a position of 145000 gives setTime(148000). Backward
			// clamps to 0, so a position of 4000 gives setTime(0). Both then call play().
			if (vReciever.mPlayer != null && (vReciever.mPlayer.getState() == 260 || vReciever.mPlayer.getState() == 261)) {
				if (vReciever.mPlayer.getPosition() + 10000 > 149000) {
					vReciever.mPlayer.setTime(148000);
				} else {
					vReciever.mPlayer.setTime(vReciever.mPlayer.getPosition() + 10000);
				}
				vReciever.mPlayer.play();
			}
		} else if (v == vReciever.btBackward) {
			if (vReciever.mPlayer != null && (vReciever.mPlayer.getState() == 260 || vReciever.mPlayer.getState() == 261)) {
				if (vReciever.mPlayer.getPosition() - 10000 < 0) {
					vReciever.mPlayer.setTime(0);
				} else {
					vReciever.mPlayer.setTime(vReciever.mPlayer.getPosition() - 10000);
				}
				vReciever.mPlayer.play();
			}
		} else if (v == vReciever.btPause) {
			Log.d("Hsu", "Click1");
			if (vReciever.mPlayer == null){
				Log.d("Hsu", "mPlayer null");
				return;
			}
			if (vReciever.mPlayer.getState() == 265) {
				Log.d("Hsu", "MediaPlayerEndReached");
			}
			// State 260 pauses and 261 resumes. Any other state, including 262 and 265, releases
			// and re-initialises the player and replays the current URL.
			switch (vReciever.mPlayer.getState()) {
			case 260:
				vReciever.mPlayer.pause();
				break;

			case 261:
				vReciever.mPlayer.play();
				break;

			case 262:
				vReciever.mPlayer.releasePlayer();
				vReciever.mPlayer.initPlayer2(mContext);
				playUrl(vReciever.mCamURL,true);
				break;
			default:
				vReciever.mPlayer.releasePlayer();
				vReciever.mPlayer.initPlayer2(mContext);
				playUrl(vReciever.mCamURL,true);
				break;
			}
		} else if (v == vReciever.btVolume) {
			Log.d("Hsu", "EventVolume "+vReciever.nowVolume);
			// nowVolume becomes 1 only in states 260 and 261, but openAudio is called in every
			// state. When nowVolume is not 0, the click closes audio instead.
			if (vReciever.nowVolume == 0) {
				if (vReciever.mPlayer.getState() == 260 || vReciever.mPlayer.getState() == 261) {
					vReciever.nowVolume = 1;
				}
				vReciever.openAudio();
			} else {
				vReciever.closeAudio();
			}
		}else if (v == vReciever.btNext) {
			changeEventVideo(true);

		}else if (v == vReciever.btPrevious) {		
			changeEventVideo(false);
		}
	}
	
	/**
	 * Adapter that forwards only user-initiated progress changes to change(), so subclasses ignore
	 * programmatic setProgress calls.
	 */
	abstract class SeekBarChange implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				change(seekBar, progress);
			}
		}

		abstract void change(SeekBar seekbar, int progress);

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}
	
}
