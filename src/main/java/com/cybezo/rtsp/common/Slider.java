/*
 * A SeekBar that ignores touches starting near the current thumb position. All other touches
 * behave like a normal SeekBar.
 */
package com.cybezo.rtsp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class Slider extends SeekBar {
    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Slider(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean cancel = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            float i;
            float f = getWidth() - getPaddingLeft() - getPaddingRight();
            if (x < getPaddingLeft()) {
                i = 0;
            } else if (x > getWidth() - getPaddingRight()) {
                i = getMax();
            } else {
                // For example, width 300, padding 10 per side and x=150 give f=280 and
                // i=max*140/280, which is half of max.
                i = ((float) getMax() * ((x - getPaddingLeft()) / f)) + 0.0f;
            }
            // Ignore presses that land close to the current thumb position
            int maxTouchProgress = getMax() * 10/ 180;
            // With max 100 the threshold is 1000/180=5 in integer math. Any max below 18 gives 0,
            // so nothing is cancelled.
            if (Math.abs(i - getProgress()) < maxTouchProgress) {
                cancel = true;
            }

        }
        // Returning false on ACTION_DOWN makes the view skip the rest of that gesture.
        return cancel ? false : super.onTouchEvent(event);
    }
}
