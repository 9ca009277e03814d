/*
 * Shows one camera's playback stream in a frame that stacks an OpenGL surface, a selection border,
 * a title bar and an error image. setDataSource turns the path into a channel label and opens the
 * stream on a background thread, and a failure is posted back through the handler to show the
 * error image and notify the hosting context. Once setPickedVideoDate supplies a time, the title
 * shows channel and time and refreshes every half second while attached, until deAlloc sets
 * isDead. A touch either toggles the title bar or, when Widget allows zoom, pinch-zooms and pans
 * the surface through setCoordinate and setScale.
 */
package com.veltazo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.veltazo.interfaces.IResponseHandler;
import com.veltazo.widget.Widget;

import java.util.Calendar;

public class PlaybackVideoView extends FrameLayout{
	public final String TAG  = "VS/PlaybackVideoView";
	/**
	 * Milliseconds the title bar stays up after a tap shows it, before the FADE_OUT message hides
	 * it.
	 */
	private final int OVERLAY_TIMEOUT = 10000;
	/**
	 * Message code that handler turns into a fading hideOverlay call.
	 */
	private final int FADE_OUT = 1;
	private Context context = null;
	/**
	 * Path and credentials are kept in fields because the connection threads read them when they
	 * run, not at the call.
	 */
	private String mPath = null;
	private String user = null, pd = null; 
	private String channel = null;
	public int mID = -1;
	public int httpPort = 0;
	
	private PlaybackVideoGLSurfaceView glSurfaceView;
	private TextView videoTitle = null;
	private RelativeLayout topLayout = null;
	private ImageView errorCamView = null;
	private RectangleView rectangleView = null;

	// Layout Params
	private FrameLayout.LayoutParams lptop = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP);
	private FrameLayout.LayoutParams lpCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
	// Functional module
	private boolean isShowingOverlay = true, isDead;

	
	/**
	 * Playback time shown in the title; it stays null until setPickedVideoDate, and the title loop
	 * only starts once it is set.
	 */
	private Calendar pickedTime = null;
	private Handler videoTitleHandler = new Handler();

	private GLSurfaceView.Renderer videoRenderer = null;
	/**
	 * Last area given to setVideoLocation, as left, top, right, bottom.
	 */
	private Rect videoLoc = new Rect();
	
	// Touch Detection
	private int mActivePointerId = INVALID_POINTER_ID;
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Position of the tracked finger at the last accepted move, used to get each move's delta.
	 */
	private float mLastTouchX, mLastTouchY;
	/**
	 * Pan offset sent to the surface with setCoordinate; it is zero when not zoomed and is reset
	 * with the scale.
	 */
	private float mPosX, mPosY;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Zoom factor, kept between 1 and 3 by ScaleListener; exactly 1 means no zoom and makes each
	 * touch reset the pan.
	 */
	private float mScaleFactor = 1.f;
	private static final int UPDATE_DELAY = 500;
	private static int playbackLength = 180;
	public PlaybackVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// surfaceview
		glSurfaceView = new PlaybackVideoGLSurfaceView(context, null);
		glSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(glSurfaceView);
		
		rectangleView = new RectangleView(context, null);
		rectangleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		rectangleView.setVisibility(View.GONE);
		addView(rectangleView);

		videoTitle = new TextView(context, null);
		videoTitle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		videoTitle.setGravity(Gravity.LEFT);
		videoTitle.setTextColor(Color.WHITE);
		// top overlay layout
		topLayout = new RelativeLayout(context, null);
		topLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		topLayout.setBackgroundColor(0xAA000000);//Semi-transparent black
		topLayout.setPadding(5, 0, 5, 0);
		topLayout.addView(videoTitle);
		addView(topLayout, lptop);

		errorCamView = new ImageView(context, null);
		errorCamView.setImageDrawable(getResources().getDrawable(R.drawable.camera_disabled));
		errorCamView.setVisibility(View.GONE);
		addView(errorCamView, lpCenter);
		
		// The detector passes pinch changes to ScaleListener, which updates mScaleFactor.
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		isDead = false;
	}
	private PlaybackVideoGLSurfaceView getGLSurfaceView(){
		PlaybackVideoGLSurfaceView surface = new PlaybackVideoGLSurfaceView(context, null);
		if(videoRenderer ==null){
			videoRenderer = surface.getVideoRenderer();
		}
		surface.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return surface;
	}

	public void setPickedVideoDate(Calendar calendar){
		pickedTime = calendar;
		// Removing before posting restarts the title loop instead of adding a second one, so only
		// one chain of 500 ms refreshes runs however often a date is picked.
		videoTitleHandler.removeCallbacks(updateVideoTitleTask);
		videoTitleHandler.post(updateVideoTitleTask);
	}

	final Runnable updateVideoTitleTask = new Runnable(){

		@Override
		public void run() {
			// Formats a copy, so pickedTime itself is not changed by anything done to curTime.
			Calendar curTime = (Calendar) pickedTime.clone();
			videoTitle.setText(channel+" "+Widget.getFormatedTimeString(curTime));
			// Reposts itself every UPDATE_DELAY (500 ms) until detached or deallocated. A null
			// pickedTime throws here.
			videoTitleHandler.postDelayed(updateVideoTitleTask,UPDATE_DELAY);
		}
		
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the title loop that was stopped on detach, unless no date was picked yet or
		// deAlloc has run.
		if (pickedTime != null && !isDead) {
			videoTitleHandler.removeCallbacks(updateVideoTitleTask);
			videoTitleHandler.post(updateVideoTitleTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so it doesn't keep reposting while the view is off screen.
		videoTitleHandler.removeCallbacks(updateVideoTitleTask);
		super.onDetachedFromWindow();
	}

	@Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
		super.onSizeChanged(w, h, oldw, oldh);  
	}  
	
	public void setVideoLocation(int row, int colun, int MaxColum,
			int MaxRow, boolean zoomSize) {
		boolean changedLayout = false;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)glSurfaceView.getLayoutParams();
		// The constructor gives the surface MATCH_PARENT params, whose width and height are -1, so
		// the first call with any positive size counts as growth and re-renders after 1000 ms.
		if(MaxColum>params.width || MaxRow>params.height){
			changedLayout = true;
		}
		params.topMargin = row;
		params.leftMargin = colun;
		params.width = MaxColum ;
		params.height = MaxRow;		
		glSurfaceView.setLayoutParams(params);
		// Growing re-renders after 1 s; otherwise zoomSize asks for a re-render after 2 s; a
		// same-size or smaller move without zoomSize doesn't re-render.
		if(changedLayout){
			reRenderOpenGL(1000);
		}else if(zoomSize){
			reRenderOpenGL(2000);
		}
		// Rect takes left, top, right, bottom, so row 10, colun 20 and a size of 300 by 200 give
		// (20, 10, 320, 210).
		videoLoc.set(colun, row, MaxColum+colun, row+MaxRow);
	}
	
	public void reRenderOpenGL(int delay){
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				// Removing and re-adding puts the surface above the other children, so the three
				// overlays are brought back to front afterwards, with the error image last so it
				// ends on top.
				removeView(glSurfaceView);
				addView(glSurfaceView);
				glSurfaceView.invalidate();
				rectangleView.bringToFront();
				topLayout.bringToFront();
				errorCamView.bringToFront();
			}
			
		}, delay);
	}

	private void showCameraDisableImage(){
		// Posted through handler so the image is changed on the handler's thread, not on the
		// connection thread that calls this.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				errorCamView.setVisibility(View.VISIBLE);
				errorCamView.bringToFront();
				
			}
			
		}, 100);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Without zoom, a lifted finger toggles the title bar, and showing it also starts the 10 s
		// auto-hide.
		if(!Widget.isZoomable()){
			if(event.getAction() ==MotionEvent.ACTION_UP ){
				if(!isShowingOverlay){
					showOverlay(OVERLAY_TIMEOUT);
				}else{
					hideOverlay(true);
				}
			}
		}else
		{
			// The scale detector sees every event first, so a pinch updates mScaleFactor before
			// panning is decided.
			mScaleDetector.onTouchEvent(event);
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = event.getX();
				final float y = event.getY();
				mLastTouchX = x;
				mLastTouchY = y;
				mActivePointerId = event.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// The tracked pointer is looked up by id because its index can change as other
				// fingers go down or up.
				final int pointerIndex = event.findPointerIndex(mActivePointerId);
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				Log.i(TAG, "width: "+glSurfaceView.getWidth()+"  height: "+glSurfaceView.getHeight());
				// Only move if the ScaleGestureDetector isn't processing a gesture.
				if (!mScaleDetector.isInProgress() ) {
					final float dx = x - mLastTouchX;
					final float dy = y - mLastTouchY;
					double width = glSurfaceView.getWidth();
					double height = glSurfaceView.getHeight();
					int hh = (int) (height*0.5);

					// A move is dropped when the new offset plus the scaled view width falls below
					// half the surface width, or the offset alone exceeds it; Y uses half the
					// height the same way. For example, a surface and view 800 wide at scale 2
					// keep mPosX between -1200 and 400.
					if(((mPosX+dx+getWidth()*mScaleFactor) <  (int)((width*0.5))) 
							|| ((mPosX+dx) > (int)((width*0.5)))	
							|| (mPosY-dy+getHeight()*mScaleFactor) < hh
							|| (mPosY-dy) > hh			
							){

					}else{
						// Y is subtracted, so dragging down lowers mPosY; the last-touch values
						// only advance on an accepted step, so a refused drag keeps adding up from
						// the last accepted point.
						mPosX += dx;
						mPosY -= dy;
						invalidate();
						mLastTouchX = x;
						mLastTouchY = y;
					}
				}else{
					// During a pinch the last point still follows the finger, so panning resumes
					// without a jump when the pinch ends.
					mLastTouchX = x;
					mLastTouchY = y;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				Log.i(TAG, "ACTION_UP");
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				Log.i(TAG, "ACTION_CANCEL");
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				Log.i(TAG, "ACTION_POINTER_UP");
				final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == mActivePointerId) {
					// When the tracked finger lifts, tracking moves to the other of the first two
					// pointers and its position becomes the new start, which avoids a jump.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mLastTouchX = event.getX(newPointerIndex);
					mLastTouchY = event.getY(newPointerIndex);
					mActivePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
			}
			// At scale 1 the pan and scale are cleared on every event; otherwise the current
			// offset and a uniform scale go to the surface.
			if(mScaleFactor == 1.0f){
				resetOpenGL();
			}else{
				glSurfaceView.setCoordinate(mPosX, mPosY);
				glSurfaceView.setScale(mScaleFactor, mScaleFactor);
			}
		}
		return false;
	}

	public void setRectangle(boolean selected){
		if(selected){
			rectangleView.setVisibility(View.VISIBLE);
		}else{
			rectangleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the thread whose looper was current when the view was built; besides FADE_OUT it
	 * runs the delayed re-render, error-image and failure-report tasks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hideOverlay(false);
				break;
			}
		}
	};

	private void showOverlay(int timeout) {
		if (!isShowingOverlay) {
			isShowingOverlay = true;
			topLayout.setVisibility(View.VISIBLE);

		}
		// Removing pending messages first makes a new show restart the timer, so an earlier,
		// sooner fade is not left in the queue.
		handler.removeMessages(FADE_OUT);
		handler.sendEmptyMessageDelayed(FADE_OUT, timeout);
	}

	private void hideOverlay(boolean now) {
		// The flag drops before the bar hides, so the next tap shows it again; now is true for a
		// tap and hides at once, while the timer passes false to play the fade-out.
		isShowingOverlay = false;
		if (now == false)
			topLayout.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
		topLayout.setVisibility(View.INVISIBLE);
	}
	public void setDataSource(final String path, final String us, final String pwd, final int id,final boolean isHQ, final int port ) {
		Log.i(TAG," "+path);
		mPath = path;
		user = us;
		pd = pwd;
		mID = id;
		httpPort = port;
		channel = path;
		
		String channelNum = channel.substring(7);
		String divisionSlash = channelNum.substring(channelNum.indexOf('/')+1);
		int ch = Integer.parseInt(divisionSlash.substring(0, 4).substring(2, 4));
		videoTitle.setText("CH"+(ch+1));
		channel = "CH"+(ch+1);
		
		glSurfaceView.setVideoID(id);
		// The thread reads the fields when it runs, so a later call made before then supplies its
		// values instead. A failed connection shows the error image and tells the screen.
		Thread thread  = new Thread(new Runnable(){
			@Override
			public void run() {
				final int ret = glSurfaceView.setDataSource(mPath, user, pd, isHQ, httpPort);
				// isDead is checked here and again in the posted task, because deAlloc may run
				// between the two.
				if (ret != 0 && !isDead) {
					showCameraDisableImage();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!isDead && context instanceof IResponseHandler) {
								((IResponseHandler) context).authError(ret, mID);
								((IResponseHandler) context).setResponseCode(ret, mID);
							}
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Variant without an id or label: it uses id 0, clears the title and channel, and ignores the
	 * connection result, so no error image or callback follows a failure.
	 */
	public void setDataSource(final String path, final String us, final String pwd, final boolean isHQ, final int port) {
		mID = 0;
		mPath = path;
		user = us;
		pd = pwd;
		httpPort = port;
		videoTitle.setText("");
		channel = "";
		glSurfaceView.setVideoID(0);
		Thread thread  = new Thread(new Runnable(){
			@Override
			public void run() {
				 glSurfaceView.setDataSource(mPath, user, pd, isHQ, httpPort);
			}
		});
		thread.start();
	}

	/**
	 * Returns the "CHn" label after the longer setDataSource or pbvvReconnect, an empty string
	 * after the shorter setDataSource, and null before either.
	 */
	public String getChannel(){
		return channel;
	}
	public void deAlloc() {
		// close and release all resource
		videoTitleHandler.removeCallbacks(updateVideoTitleTask);
		glSurfaceView.deAlloc();
		glSurfaceView.onPause();
		// Set last; from here on, a later attach won't restart the title loop and pending failure
		// reports are dropped.
		isDead = true;
	}
	public void drawBitmap(Bitmap bitmap){
		glSurfaceView.drawBitmap(bitmap);
		
	}
	public void drawBitmap(boolean isLighingCamera){
		// Passes the current channel label, which is empty after the shorter setDataSource.
		glSurfaceView.drawBitmap(channel,isLighingCamera);
		
	}
	
	/*
	 * Screen Capture
	 */
	public void screenShot() {
			glSurfaceView.screenShot();
	}
	
	public boolean isSetUp(){
		return glSurfaceView.isSetUp();
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Pinch steps compound: 2.5 times a 1.5 step gives 3.75, which is clamped to 3.
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 3.0f));

			double width = glSurfaceView.getWidth();
			double height = glSurfaceView.getHeight();

			int hh = (int) (height*0.5);

			// Looser bounds than panning: a reset happens only when the view lies well outside the
			// middle, for example with an 800-wide surface when mPosX exceeds 480 or mPosX plus
			// the scaled width drops below 80.
			if(((mPosX+getWidth()*mScaleFactor) < (int)(width*0.5)*0.2) 
					|| ((mPosX) > (int)(width*0.5)*1.2)
					|| (mPosY+getHeight()*mScaleFactor) < hh*0.2
					|| (mPosY) > hh*1.2
					){
				resetOpenGL();
			}
			invalidate();
			return true;
		}
	}
	public void resetOpenGL(){
		// Clears zoom and pan both here and on the surface so the two stay in step.
		mScaleFactor = 1.f;
		glSurfaceView.setCoordinate(0.0f, 0.0f);
		glSurfaceView.setScale(mScaleFactor,mScaleFactor);
		mPosY = 0.0f;
		mPosX = 0.0f;
	}

	public int getDecodeCount(){
		return glSurfaceView.mDecodeCount;
	}

	public void pbvvReconnect(String str){
		mPath = str;
		channel = str;

		// Same label parsing as setDataSource; the reconnect reuses the stored credentials and,
		// unlike setDataSource, runs on the caller's thread.
		String channelNum = channel.substring(7);
		String divisionSlash = channelNum.substring(channelNum.indexOf('/')+1);
		int ch = Integer.parseInt(divisionSlash.substring(0, 4).substring(2, 4));
		videoTitle.setText("CH"+(ch+1));
		channel = "CH"+(ch+1);



		glSurfaceView.pbvglReconnect(mPath, user, pd, true);
	}
}
