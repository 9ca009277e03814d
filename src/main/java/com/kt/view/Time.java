/*
 * A NumberPicker with its selection divider hidden, a one-line non-focusable 20dip input text, and
 * a record of its last scroll state. A second touch listener, set through setTouchListener2, sees
 * every touch before the picker handles it.
 */
package com.kt.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.cybezo.rtsp.R;

import java.lang.reflect.Field;

public class Time extends NumberPicker {
    View.OnTouchListener touchListener2;
    int scrollState = 0;

    public Time(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 隱藏分隔線
        if (Build.VERSION.SDK_INT >= 29) {
            setSelectionDividerHeight(0);
        } else {
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                Field field2 = pf;
                if (field2.getName().equals("mSelectionDivider")) {
                    field2.setAccessible(true);
                    try {
                        field2.set(this, new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops once the field is found; if it is absent, the divider is left
                    // unchanged.
                    break;
                }
            }
        }
        // The listener field is initialised before the constructor body runs, so it is not null
        // here.
        setOnScrollListener(listener);
    }

    OnScrollListener listener = new OnScrollListener() {
        @Override
        public void onScrollStateChange(NumberPicker numberPicker, int newState) {
            scrollState = newState;
        }
    };

    public void setTouchListener2(View.OnTouchListener touchListener2) {
        this.touchListener2 = touchListener2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchListener2 is called before the picker's own handling and its return value is
        // ignored, so it has to be set before the first touch.
        touchListener2.onTouch(this, event);
        return super.onTouchEvent(event);
    }

    @Override
    public void addView(View child) {
        // Each addView overload passes the new child to updateView, so an EditText is styled
        // whichever overload adds it.
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    private void updateView(View view) {
        // Making the EditText non-focusable means the value cannot be typed and can change only by
        // scrolling.
        if (view instanceof EditText) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            ((EditText) view).setMaxLines(1);
            ((EditText) view).setEllipsize(TextUtils.TruncateAt.END);
            ((EditText) view).setFocusable(false);
            ((EditText) view).setFocusableInTouchMode(false);
        }
    }

    /**
     * Returns the last state reported to onScrollStateChange, which is 0 (idle) until the first
     * change, so callers can tell whether the picker is still moving.
     */
    public int getScrollState() {
        return scrollState;
    }
}
