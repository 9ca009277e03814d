/*
 * A percent-based RelativeLayout that watches touches on their way to its children and intercepts
 * the up event of a horizontal move longer than 150 pixels. Every event reaching the intercept
 * method also goes to a scale detector whose callbacks take no action. The class exposes resource
 * ids for its child views, with the four divided_4x ids also collected in IDx4s in index order.
 */
package com.cybezo.rtsp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.cybezo.rtsp.R;

public class MyPercentRelativeLayout extends PercentRelativeLayout {
    /**
     * In pixels, since getX returns view coordinates in pixels.
     */
    static final int MIN_DISTANCE = 150;
    private float x1,x2;
    private OnMyGestureListener mGestureListener;
    public static int ID_x1 = R.id.divided_1x;
    public static int ID_x4_0 = R.id.divided_4x_0;
    public static int ID_x4_1 = R.id.divided_4x_1;
    public static int ID_x4_2 = R.id.divided_4x_2;
    public static int ID_x4_3 = R.id.divided_4x_3;
    /**
     * Index i holds divided_4x_i, so a position from 0 to 3 maps directly to its view id.
     */
    public static int[] IDx4s = {ID_x4_0, ID_x4_1, ID_x4_2, ID_x4_3};
    public class MyVideoMainLayout extends RelativeLayout {

        public MyVideoMainLayout(Context context,AttributeSet attrs) {
            super(context,attrs);
        }
    }
    public MyPercentRelativeLayout(Context context) {
        super(context);
        initScaleDetector(context);
    }
    public MyPercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScaleDetector(context);
    }
    public MyPercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleDetector(context);
    }
    private void initScaleDetector(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return false;
            }
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }
    public void setOnGestureListener(OnMyGestureListener mGestureListener) {
        this.mGestureListener = mGestureListener;
    }

    private ScaleGestureDetector mScaleDetector;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If no child consumes ACTION_DOWN, later events of that gesture bypass this method, so
        // the detector and the swipe check only see gestures that start on a touch-handling child.
        mScaleDetector.onTouchEvent(ev);
        // Let the ScaleGestureDetector inspect all events.
        int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case (MotionEvent.ACTION_DOWN):
                // Only the x position at touch down is kept; vertical movement plays no part.
                x1 = ev.getX();
                return false;
            case (MotionEvent.ACTION_UP):
                x2 = ev.getX();
                float deltaX = x2-x1;

                // x1 = 100 and x2 = 300 give deltaX 200 > 150, so the up event is intercepted and
                // the child receives ACTION_CANCEL instead, meaning its click does not fire. Moves
                // of 150 pixels or less pass through.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if(x2 > x1 ) {
                    }

                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    public interface OnMyGestureListener {

        public void onSwipeRight();
        public void onZoomIn();

        public void onSwipeLeft();

    }
}
