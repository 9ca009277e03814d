/*
 * Provides a camera pan, tilt, zoom, focus, iris and preset control panel. Touch listeners turn
 * each press into a command name and an action, and sendPtz hands both to one background thread
 * that issues an HTTP GET to ptz.cgi on the host and port held in mInfo. getfname has to run
 * before the first press, because it supplies the info array, the channel and the key, which is an
 * MD5 hex digest of two array entries. Held buttons send start on ACTION_DOWN and stop on
 * ACTION_UP or ACTION_CANCEL.
 */
package com.veltazo.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cybezo.rtsp.R;
import com.veltazo.interfaces.IPTZControl;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PTZControl extends LinearLayout implements IPTZControl {
	public static final String TAG = "VS/PTZControl";

	/**
	 * getfname replaces this whole array. sendRequest reads entries 3 and 4 and getfname reads
	 * entries 6 and 11, so the array passed in needs at least twelve entries.
	 */
	private String[] mInfo = {null, null, null, null, null, null,
	null, null};// [3] host, [4] port
	/**
	 * Lowercase MD5 hex digest set in getfname and sent as the key query parameter. Until then it
	 * is null, and concatenation puts the text null in the URL.
	 */
	private String keys = null;
	/**
	 * Channel number added to every request; it stays 0 until getfname sets it.
	 */
	private int ch = 0;
	/**
	 * Scratch state written by the listeners on the UI thread; sendPtz reads it right after each
	 * write.
	 */
	private String cmd = null;
	private String action = null;
	/**
	 * A single worker runs queued requests one at a time, in the order they were submitted. Each
	 * request is synchronous, so a stop is sent only after the start queued before it has finished
	 * or failed.
	 */
	private final ExecutorService ptzExecutor = Executors.newSingleThreadExecutor();

	private Button focusInButton;
	private Button focusOutButton;

	private Button irisOpenButton;
	private Button irisCloseButton;

	private Button presetGoButton;
	private Button presetSetButton;

	private ImageButton mControlRight;
	private ImageButton mControlLeft;
	private ImageButton mControlUp;
	private ImageButton mControlDown;
	private ImageButton mControlUL;
	private ImageButton mControlUR;
	private ImageButton mControlDL;
	private ImageButton mControlDR;
	private ImageButton mZoomin;
	private ImageButton mZoomout;

	private Context ccContext;
	private AlertDialog.Builder alert;

	/**
	 * Inflates the layout without looking up or wiring any button, and leaves ccContext null.
	 */
	public PTZControl(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.ptz_control, this, true);
	}

	/**
	 * Used when the view is inflated from XML. It inflates the panel into this view, finds each
	 * button and attaches its touch listener; ccContext is kept for building the preset dialog.
	 */
	public PTZControl(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ccContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ptz_control, this, true);

		mControlRight = (ImageButton) findViewById(R.id.ptz_overlay_Right);
		mControlLeft = (ImageButton) findViewById(R.id.ptz_overlay_Left);
		mControlUp = (ImageButton) findViewById(R.id.ptz_overlay_Up);
		mControlDown = (ImageButton) findViewById(R.id.ptz_overlay_Down);
		mControlUL = (ImageButton) findViewById(R.id.ptz_overlay_LeftUp);
		mControlUR = (ImageButton) findViewById(R.id.ptz_overlay_RightUp);
		mControlDL = (ImageButton) findViewById(R.id.ptz_overlay_LeftDown);
		mControlDR = (ImageButton) findViewById(R.id.ptz_overlay_RightDown);
		mZoomin   = (ImageButton) findViewById(R.id.ptz_overlay_ZoomIN);
		mZoomout = (ImageButton) findViewById(R.id.ptz_overlay_ZoomOut);

		focusInButton   = (Button) findViewById(R.id.fna);
		focusOutButton   = (Button) findViewById(R.id.fnb);

		irisOpenButton = (Button) findViewById(R.id.fnc);
		irisCloseButton = (Button) findViewById(R.id.fnd);

		presetGoButton = (Button) findViewById(R.id.fne);
		presetSetButton = (Button) findViewById(R.id.fnf);

		// Hold-style pattern used by focus, iris, zoom and the eight directions. Both lifting the
		// finger and a cancelled gesture send stop, so motion halts either way. Returning false
		// leaves the event to the button's own touch handling.
		focusInButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "focus_in";
					action = "start";
					sendPtz();
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "focus_in";
					action = "stop";
					sendPtz();
				}			
				return false;
			}
		});

		focusOutButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "focus_out";
					action = "start";
					sendPtz();
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "focus_out";
					action = "stop";
					sendPtz();
				}			
				return false;
			}
		});

		irisOpenButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "iris_plus";
					action = "start";
					sendPtz();
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "iris_plus";
					action = "stop";
					sendPtz();
				}			
				return false;
			}
		});

		irisCloseButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "iris_minus";
					action = "start";
					sendPtz();
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "iris_minus";
					action = "stop";
					sendPtz();
				}			
				return false;
			}
		});
		
		// Sends one go to preset 0 on press. The preset id is carried inside the cmd value, so the
		// URL ends with cmd=go&preset_id=0&action=start&speed=2. Nothing is sent on release.
		presetGoButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "go&preset_id=0";
					action = "start";
					sendPtz();
				}
			
				if (event.getAction() == MotionEvent.ACTION_UP){
				}			
				return false;
			}
		});

		presetSetButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A new builder and input field are created on every touch event of this button,
				// but the dialog is shown only on ACTION_UP, so one tap shows one dialog.
				Resources resources = getResources();
				final String GOMSG = resources.getString(R.string.presetTitle);
				final String GO = resources.getString(R.string.PresetMSG);
				final String OK = resources.getString(R.string.PresetGO);
				final String CANCEL = resources.getString(R.string.PresetBtn);

				alert = new AlertDialog.Builder(ccContext);
				alert.setTitle(GOMSG);
				alert.setMessage(GO);

				// 텍스트 입력창을 생성합니다.
				final EditText input = new EditText(ccContext);
				// The phone input class brings up a phone-style keypad for typing the preset
				// number.
				input.setInputType(InputType.TYPE_CLASS_PHONE);

				alert.setView(input);

				alert.setPositiveButton(OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The typed text is appended as it is. For example, 5 gives
						// cmd=go&preset_id=5, and an empty field gives preset_id= with no value.
						cmd = "go&preset_id="+input.getText().toString();
						action = "start";
						sendPtz();
					}
				});

				alert.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The negative button sends set instead of go with the same typed id, for
						// example set&preset_id=5.
						cmd = "set&preset_id="+input.getText().toString();
						action = "start";
						sendPtz();
					}
				});

				if (event.getAction() == MotionEvent.ACTION_DOWN){
				}

				if (event.getAction() == MotionEvent.ACTION_UP){
				alert.show();
				}			
				return false;
			}
		});
		
		mZoomin.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "zoom_in";
					action = "start";
					sendPtz();
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "zoom_in";
					action = "stop";
					sendPtz();
				}			
				return false;
			}
		});
		
		mZoomout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "zoom_out";
					action = "start";
					sendPtz();
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "zoom_out";
					action = "stop";
					sendPtz();
				}			
				return false;
			}
		});

		// Direction buttons send right, left, up, down, up_left, up_right, down_left or down_right
		// as the command, using the same start and stop pattern.
		mControlRight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cmd = "right";
					action = "start";
					sendPtz();
				}

				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					cmd = "right";
					action = "stop";
					sendPtz();
				}
			return false;
			}
		});

		mControlLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "left";
					action = "start";
					sendPtz();
				}

				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "left";
					action = "stop";
					sendPtz();
				}
			return false;
			}
		});

		mControlUp.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "up";
					action = "start";
					sendPtz();
				} 

				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "up";
					action = "stop";
					sendPtz();
				}
			return false;
			}
		});

		mControlDown.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "down";
					action = "start";
					sendPtz();
				}

				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "down";
					action = "stop";
					sendPtz();
				}
			return false;
			}
		});

		mControlUL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "up_left";
					action = "start";
					sendPtz();
				}

				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "up_left";
					action = "stop";
					sendPtz();
				}
				return false;
			}
		});

		mControlUR.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "up_right";
					action = "start";
					sendPtz();
				}

				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "up_right";
					action = "stop";
					sendPtz();
				}
				return false;
			}
		});

		mControlDL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "down_left";
					action = "start";
					sendPtz();
				}

				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "down_left";
					action = "stop";
					sendPtz();
				}
				return false;
			}
		});

		mControlDR.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cmd = "down_right";
					action = "start";
					sendPtz();
				}

				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cmd = "down_right";
					action = "stop";
					sendPtz();
				}
			return false;
			}
		});
	}

	/**
	 * Moves the right and left arrows above their sibling views in drawing order; no other button
	 * is raised.
	 */
	public void b2f(){
		mControlRight.bringToFront();
		mControlLeft.bringToFront();
	}

	/**
	 * Keeps a reference to the caller's array, not a copy, and stores the channel. The key is the
	 * MD5 of entry 6, a colon, entry 11 and :ptz.cgi; for example, entries a and b give the digest
	 * of a:b:ptz.cgi.
	 */
	public void getfname(String [] http_str,int http_ch){
		mInfo = http_str;
		String ptzURL = mInfo[6] + ":" + mInfo[11] +":ptz.cgi";
		keys = md5(ptzURL);
		ch = http_ch;
	}

	/**
	 * Copies cmd and action into locals before queuing, because the next touch can overwrite the
	 * fields before the worker runs. Without the copy, a queued start could go out carrying a
	 * later stop.
	 */
	private void sendPtz() {
		final String c = cmd;
		final String a = action;
		ptzExecutor.execute(new Runnable() {
			public void run() {
				sendRequest(c, a);
			}
		});
	}

	/**
	 * Runs on the worker thread. It builds the URL by plain concatenation without encoding, so a
	 * cmd value holding &preset_id= adds its own query parameter, and the speed is fixed at 2.
	 */
	private void sendRequest(String c, String a) {
		try {
			Log.i(TAG, "http://" + mInfo[3] + ":" + mInfo[4] + "/ptz.cgi?key=" +keys + "&ch=" + ch + "&cmd=" + c +"&action=" + a+ "&speed=2");
			HttpGet httpRequest = new HttpGet("http://" + mInfo[3] + ":" + mInfo[4] + "/ptz.cgi?key=" +keys + "&ch=" + ch + "&cmd=" + c +"&action=" + a+ "&speed=2");
			// A fresh client is made for each request. Its connection manager is shut down in
			// finally, so this happens even when execute throws.
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(httpRequest);
				// The status code is read but not compared, so any response the server returns
				// counts as done.
				response.getStatusLine().getStatusCode();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// Exceptions, including a malformed host, are only logged, so a failed request never
			// reaches the UI and the worker goes on to the next queued task.
			Log.e(TAG, "Error in http connection "+e.toString());
		}
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of s as 32 lowercase hex characters. Both checked
	 * exceptions are rethrown unchecked, since Java platforms are required to provide MD5 and
	 * UTF-8.
	 */
	public static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
		String str = s;
			digest.update(str.getBytes("UTF-8"));
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length*2);
			for (byte aMessageDigest : messageDigest) {
				// Without the mask, a byte such as -1 would widen to a negative int; with it, it
				// becomes 255, which prints as ff.
				int bb = aMessageDigest & 0xFF; // make byte positive
				// For example, 10 prints as 0a rather than a, so every byte takes exactly two
				// characters.
				if (bb < 0x10)
					hexString.append('0'); // pad with a leading 0 if necessary
				hexString.append(Integer.toHexString(bb));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

}
