/*
 * A percent-based RelativeLayout that watches touches on their way to its children and turns them
 * into listener calls. A horizontal move of more than 150 pixels between down and up becomes
 * onSwipeRight or onSwipeLeft. A pinch that spreads beyond 1.05 times its starting span becomes
 * onZoomIn. A listener must be set through setOnGestureListener before such gestures arrive,
 * because it is called without a null check.
 */
package com.cybezo.rtsp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.MotionEventCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

public class MyPercentRelativeLayout2 extends PercentRelativeLayout {
    static final int MIN_DISTANCE = 150;
    private float x1,x2;
    private OnMyGestureListener mGestureListener;
    public MyPercentRelativeLayout2(Context context) {
        super(context);
        initScaleDetector(context);
    }
    public MyPercentRelativeLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScaleDetector(context);
    }
    public MyPercentRelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleDetector(context);
    }
    private void initScaleDetector(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                double mScale = detector.getScaleFactor();
                // Because onScale returns false, the factor stays relative to the gesture start.
                // Fingers moving from 200 to 215 pixels apart give 1.075, and onZoomIn then fires
                // on each further scale event while the spread stays above 1.05.
                if (mScale>1.05) mGestureListener.onZoomIn();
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
        // swipes and pinches are only reported when they start on a touch-handling child.
        mScaleDetector.onTouchEvent(ev);
        // Let the ScaleGestureDetector inspect all events.
        int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case (MotionEvent.ACTION_DOWN):
                x1 = ev.getX();
                return false;
            case (MotionEvent.ACTION_UP):
                x2 = ev.getX();
                float deltaX = x2-x1;

                // x1 = 300 and x2 = 100 give deltaX -200, whose magnitude exceeds 150, so
                // onSwipeLeft runs and the up event is intercepted, sending ACTION_CANCEL to the
                // child. A move of exactly 150 or less lets the up event pass through.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if(x2 > x1 ) {
                         mGestureListener.onSwipeRight();
                    }else{
                         mGestureListener.onSwipeLeft();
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
