/*
 * A tab label that turns its text opaque white when selected and grey otherwise, and while
 * selected draws a thick white bar along its bottom edge.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TabText extends TextView {

    public TabText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void setSelected(boolean selected){
        super.setSelected(selected);
        if(selected){
            setTextColor(0xFFFFFFFF);
        } else {
            setTextColor(0xFF888888);
        }
    }

    @Override protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        int w = 0;
        int h = 0;

        w = getWidth(); h = getHeight();

        if(isSelected()) {
            Paint p = new Paint();
            p.setColor(0xFFFFFFFF); p.setStrokeWidth(12);
            // With stroke width 12 centred on y = h - 2, a height of 100 gives a bar from 92 to
            // 104, so only the part above the bottom edge shows.
            canvas.drawLine(0, (h - 2), w, (h - 2), p);
        }
    }
}
