/*
 * A frame layout that stacks a GL video surface, a hidden rectangle overlay, a title bar showing
 * the channel name and clock, and a centred camera-disabled image. setDataSource records the
 * credentials, opens the stream on a background thread through the GL view, and starts a thread
 * that refreshes the title every second. A failed open shows the error image and reports the
 * result code to the hosting context. Touches either toggle the title bar or, when Widget reports
 * zoom enabled, drive pinch-scale and pan state that is passed to the GL view. deAlloc sets
 * isDead, which stops the clock loop and suppresses pending error reports.
 */
package com.veltazo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.veltazo.gui.MessoaActivity;
import com.veltazo.interfaces.IResponseHandler;
import com.veltazo.widget.Widget;

public class VideoView extends FrameLayout {


    public final String TAG = "VS/VideoView";
    /**
     * Milliseconds before FADE_OUT hides the title bar after showOverlay.
     */
    private final int OVERLAY_TIMEOUT = 10000;
    private final int FADE_OUT = 1;
    private Context context = null;
    private String mPath = null;
    private String user = null;
    private String pd = null;
    private String channel = null;
    /**
     * Stays -1 until setDataSource; setVideoID on the GL view turns -1 into 0.
     */
    public int mID = -1;
    public int httpPort = 0;
    private TextView videoTittle = null;
    private RelativeLayout topLayout = null;
    private ImageView errorCamView = null;
    private RectangleView rectangleView = null;
    private FrameLayout.LayoutParams lptop = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
    private LayoutParams lpCenter = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    private VideoGLSurfaceView glSurfaceView;
    /**
     * Volatile because the clock thread and the stream-open thread read it while deAlloc writes it
     * on the UI thread.
     */
    private volatile boolean isDead;

    private Thread updateTimeThread = null;
    /**
     * Starts true because the title bar is visible when built, so the first tap hides it.
     */
    private boolean isShowingOverlay = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hideOverlay(false);
                    break;
            }
        }
    };

    // Zoom.
    private ScaleGestureDetector mScaleDetector;
    /**
     * Kept in [1, 3] by onScale; exactly 1 means unzoomed, and onTouchEvent then resets the pan.
     */
    private float mScaleFactor = 1.f;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pan offsets; X follows the finger's dx while Y accumulates the negative of dy.
     */
    private float mPosX;
    private float mPosY;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Pointer whose movement pans; set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    public VideoView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Added first so every later child draws above the video.
        glSurfaceView = new VideoGLSurfaceView(context, null);
        glSurfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(glSurfaceView);

        rectangleView = new RectangleView(context, null);
        rectangleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectangleView.setVisibility(View.GONE);
        addView(rectangleView);

        videoTittle = new TextView(context, null);
        videoTittle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        videoTittle.setGravity(Gravity.LEFT);
        videoTittle.setTextColor(Color.WHITE);

        topLayout = new RelativeLayout(context, null);
        topLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // ARGB value with alpha 0xaa, giving a mostly opaque black strip behind the white title.
        topLayout.setBackgroundColor(0xaa000000);
        topLayout.setPadding(5, 0, 5, 0);
        topLayout.addView(videoTittle);
        addView(topLayout, lptop);

        errorCamView = new ImageView(context, null);
        errorCamView.setImageDrawable(getResources().getDrawable(R.drawable.camera_disabled));
        errorCamView.setVisibility(View.GONE);
        addView(errorCamView, lpCenter);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        isDead = false;

        // Created here but only started by setDataSource, so calling setDataSource twice on one
        // view would start the same Thread twice, which Thread rejects with an exception.
        updateTimeThread = new Thread(new Runnable() {
            public void run() {
                while (!isDead) {

                    handler.post(new Runnable() {
                        public void run() {
                            videoTittle.setText(channel + " " + Widget.getTime());
                            Widget.GarbageCollector.run();
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The surface is re-added only when it grows: going from 640x360 to 800x360 schedules
     * reRenderOpenGL after 200 ms, while shrinking to 320x180 just updates the layout params.
     */
    public void setVideoLocation(final int top, final int left, final int width, final int height) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();

        boolean isNeedRerender = false;

        if (width > lp.width || height > lp.height) {
            isNeedRerender = true;
        }

        lp.topMargin = top;
        lp.leftMargin = left;
        lp.width = width;
        lp.height = height;
        glSurfaceView.setLayoutParams(lp);

        if (isNeedRerender) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    reRenderOpenGL();
                }
            }, 200);
        }
    }

    /**
     * Removing and re-adding the surface makes it the last child, so the three overlays are
     * brought to the front again in this order to stay visible above it.
     */
    public void reRenderOpenGL() {
        removeView(glSurfaceView);
        addView(glSurfaceView);
        glSurfaceView.invalidate();

        rectangleView.bringToFront();
        topLayout.bringToFront();
        errorCamView.bringToFront();
    }

    /**
     * Posts through the handler, so it may be called from the stream-open thread; the image
     * appears about 100 ms later.
     */
    public void showCameraDisableImage() {
        handler.postDelayed(new Runnable() {
            public void run() {
                errorCamView.setVisibility(View.VISIBLE);
                errorCamView.bringToFront();
            }
        }, 100);
    }

    /**
     * Multiplies the running factor by the gesture's factor, then clamps it: 2.5 × 1.5 = 3.75
     * becomes 3.0. With a surface 1000 wide, mid_w is 500, so zoom resets when mPosX + width ×
     * scale falls below 100 or mPosX exceeds 600.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 3.0f));

            final int w = glSurfaceView.getWidth();
            final int h = glSurfaceView.getHeight();

            final int mid_w = (int) (w * 0.5);
            final int mid_h = (int) (h * 0.5);

            if ((mPosX + getWidth() * mScaleFactor) < mid_w * 0.2 || (mPosX > mid_w * 1.2)) {
                resetOpenGL();
            }

            if ((mPosY + getHeight() * mScaleFactor) < mid_h * 0.2 || (mPosY > mid_h * 1.2)) {
                resetOpenGL();
            }

            invalidate();
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        // Without zoom, only ACTION_UP matters: it shows the bar with a fresh 10 s timeout, or
        // hides it at once without animation.
        if (!Widget.isZoomable()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (!isShowingOverlay) {
                    showOverlay(OVERLAY_TIMEOUT);
                } else {
                    hideOverlay(true);
                }
            }
        } else {
            // Let the ScaleGestureDetector inspect all events.
            mScaleDetector.onTouchEvent(ev);
            final int action = ev.getAction();
            // Masking strips the pointer index so that multi-touch actions match their base codes.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mActivePointerId = ev.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position.
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);
                    Log.i(TAG, "width: " + this.glSurfaceView.getWidth() + "  height: " + this.glSurfaceView.getHeight());

                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (!mScaleDetector.isInProgress()) {
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        final int w = glSurfaceView.getWidth();
                        final int h = glSurfaceView.getHeight();

                        final int mid_w = (int) (w * 0.5);
                        final int mid_h = (int) (h * 0.5);

                        // Horizontal bounds are checked before vertical ones. With a surface 1000
                        // wide and the view 1000 wide at scale 2, a move from mPosX 0 is rejected
                        // when dx < -1500 or dx > 500. A rejected move leaves mLastTouchX/Y
                        // unchanged, so the next delta is measured from the last accepted point.
                        if ((mPosX + dx + getWidth() * mScaleFactor) < mid_w || (mPosX + dx > mid_w)) {
                            // Out of view horizontally.
                        } else if ((mPosY - dy + getHeight() * mScaleFactor) < mid_h || (mPosY - dy > mid_h)) {
                            // Out of view vertically.
                        } else {
                            mPosX += dx;
                            mPosY -= dy;
                            invalidate();
                            mLastTouchX = x;
                            mLastTouchY = y;
                        }

                    } else {
                        // The scale gesture is in progress.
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
                    // Extracts which pointer went up from the action's index bits.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mLastTouchX = ev.getX(newPointerIndex);
                        mLastTouchY = ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }

            // Exact float comparison works because the clamp and resetOpenGL both store exactly
            // 1.0f.
            if (mScaleFactor == 1.f) {
                resetOpenGL();
            } else {
                glSurfaceView.setCoordinate(mPosX, mPosY);
                glSurfaceView.setScale(mScaleFactor, mScaleFactor);
            }
        }

        return false;
    }

    public void setRectangle(boolean isEnable) {
        if (isEnable) {
            rectangleView.setVisibility(View.VISIBLE);
        } else {
            rectangleView.setVisibility(View.GONE);
        }
    }

    /**
     * Removing any queued FADE_OUT first keeps only the newest deadline, so repeated calls extend
     * the visible time.
     */
    private void showOverlay(int timeout) {
        if (!isShowingOverlay) {
            isShowingOverlay = true;
            topLayout.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(FADE_OUT);
        handler.sendEmptyMessageDelayed(FADE_OUT, timeout);
    }

    /**
     * Pass true for an immediate hide (tap), false to play the platform fade-out first (timeout).
     */
    private void hideOverlay(boolean notAnimate) {
        isShowingOverlay = false;
        if (!notAnimate) {
            topLayout.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        }
        topLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The channel label comes from the path: the first seven characters are dropped, the text
     * after the first '/' is cut to four characters, and characters 2–3 are parsed as a number
     * plus one. Example: a remainder of cam/AB07x gives AB07, then 07, then CH8. A path that is
     * too short, or has non-digits there, throws before the stream is opened.
     */
    public void setDataSource(final String path, final String user, final String pd,
                              int id, final boolean isHd, int httpPort) {

        Log.i(TAG, " " + path);

        mPath = path;
        this.user = user;
        this.pd = pd;

        mID = id;

        this.httpPort = httpPort;

        channel = path;

        String channelStr = channel.substring(7);
        channelStr = channelStr.substring(channelStr.indexOf('/') + 1);
        channelStr = channelStr.substring(0, 4);
        channel = channelStr;
        String ch = channel.substring(2, 4);
        int idxChannel = Integer.parseInt(ch);
        videoTittle.setText("CH" + (idxChannel + 1));
        channel = "CH" + (idxChannel + 1);

        glSurfaceView.setVideoID(mID);

        // The GL view's setDataSource waits for the connection, so it runs off the UI thread.
        new Thread(new Runnable() {
            public void run() {

                final int ret = glSurfaceView.setDataSource(mPath, VideoView.this.user, VideoView.this.pd, isHd,
                        VideoView.this.httpPort);

                Log.e(TAG, "return value = " + ret + " " + mID);

                // The error image is shown, and the screen told, only if the view has not been
                // deallocated meanwhile.
                if (ret != 0 && !isDead) {
                    showCameraDisableImage();
                    handler.post(new Runnable() {
                        public void run() {
                            // Checked again because deAlloc may run between the post and its
                            // execution.
                            if (!isDead && context instanceof IResponseHandler) {
                                ((IResponseHandler) context).authError(ret, mID);
                                ((IResponseHandler) context).setResponseCode(ret, mID);
                            }
                        }
                    });
                }
            }
        }).start();
        updateTimeThread.start();
    }

    /**
     * Variant with video id 0 and no channel label; only a 401 result is reported, as an auth
     * error to MessoaActivity, and no error image is shown.
     */
    public void setDataSource(final String path, final String user, final String pd,
                              final boolean isHd, int httpPort) {

        mID = 0;

        mPath = path;
        this.user = user;
        this.pd = pd;
        this.httpPort = httpPort;

        videoTittle.setText("");
        // An empty channel makes captures save to the GL view's default folder.
        channel = "";

        glSurfaceView.setVideoID(0);
        new Thread(new Runnable() {
            public void run() {
                final int ret = glSurfaceView.setDataSource(mPath, VideoView.this.user, VideoView.this.pd, isHd,
                        VideoView.this.httpPort);
                if (ret == 401 && !isDead && context instanceof MessoaActivity) {
                    handler.post(new Runnable() {
                        public void run() {
                            ((MessoaActivity) context).authError("isAuthERROR");
                        }
                    });
                }
            }
        }).start();

        updateTimeThread.start();
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The stream is closed and rendering paused before isDead stops the clock loop and blocks any
     * later error callbacks.
     */
    public void deAlloc() {
        glSurfaceView.deAlloc();
        glSurfaceView.onPause();
        isDead = true;
    }

    public void drawBitmap(Bitmap bitmap) {
        glSurfaceView.drawBitmap(bitmap);
    }

    /**
     * Flags the GL view to save its next drawn frame under this view's channel label.
     */
    public void drawBitmap(boolean isBigsize) {
        glSurfaceView.drawBitmap(channel, isBigsize);
    }

    public void screenShot() {
        glSurfaceView.screenShot();
    }

    public boolean isSetUp() {
        return glSurfaceView.isSetUp();
    }

    /**
     * Restores scale 1 and zero pan in both this view and the GL view.
     */
    public void resetOpenGL() {
        mScaleFactor = 1.0f;
        glSurfaceView.setCoordinate(0, 0);
        glSurfaceView.setScale(mScaleFactor, mScaleFactor);
        mPosY = 0.0f;
        mPosX = 0.0f;
    }


    /**
     * Counts frames the GL view has received from its decoder; the counter is a plain field, not
     * synchronized.
     */
    public int getDecodeCount(){
        return  glSurfaceView.mDecodeCount;
    }
}
