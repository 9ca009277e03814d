/*
 * A text view that registers itself as its own click listener and writes only a debug log line on
 * each tap.
 */
package com.kt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class TextTestView extends TextView implements View.OnClickListener {
    public TextTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("AppDev", "TextTestView onClick");
    }
}
