/*
 * A text view that is its own click listener; each tap only writes a debug log entry and changes
 * nothing else.
 */
package com.cybezo.rtsp.view;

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
