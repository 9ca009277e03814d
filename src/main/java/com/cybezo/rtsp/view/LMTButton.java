/*
 * A TextView that works as a button, switching its text color and background while pressed and
 * back on release. It registers itself as its own click listener and passes each click on to the
 * listener stored by setOnClickListener.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybezo.rtsp.R;

/**
 * 仿IOS的button(按下按鈕時會有亮度改變)
 */
public class LMTButton extends TextView implements View.OnClickListener {
    View.OnClickListener click ;

    public LMTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view with id button_ok gets the blue background, and every other view gets the plain
        // one; onTouchEvent restores the same choice on release.
        if (this.getId() == R.id.button_ok){
            this.setBackgroundResource(R.drawable.background_grid_button_blue);
        }else {
            this.setBackgroundResource(R.drawable.background_grid_button);
        }
        // Calls super so that this view stays the real listener, because the override below only
        // stores the caller's listener.
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        click = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_BUTTON_PRESS:
                // The text color is set only on touch, so before the first touch it keeps whatever
                // the layout gave it.
                setTextColor(Color.parseColor("#ff8c8c8c"));
                this.setBackgroundResource(R.drawable.background_grid_button_pressed);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                if (this.getId() == R.id.button_ok) {
                    setTextColor(Color.parseColor("#ff6F99FC"));
                    this.setBackgroundResource(R.drawable.background_grid_button_blue);
                }else {
                    setTextColor(Color.parseColor("#ffffffff"));
                    this.setBackgroundResource(R.drawable.background_grid_button);
                }
            break;
        }
        // Returning super's result keeps the default press and click handling, which is what
        // finally calls onClick.
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Forwards only when a listener was set, so a click with none set does nothing.
        if(click != null) {
            Log.d("WenLMTButton" , "onClick");
            click.onClick(v);
        }
    }
}
