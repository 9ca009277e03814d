/*
 * Calls onDoubleClick when a click comes within 300 ms of the previous one, and onSingleClick
 * otherwise, so clicks at 0, 200 and 400 ms give single, double, double.
 */
package com.cybezo.rtsp.common;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    long lastClickTime = 0;
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
            onDoubleClick(v);
        else
            onSingleClick(v);
        lastClickTime = clickTime;
    }
    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}
