/*
 * Draws a 3-pixel blue outline around its own bounds, used as the selection border over a video.
 */
package com.veltazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectangleView extends View{
	private Paint mPaint = new Paint();
	private Context mContext;
	private float width, height; 
	public RectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void setDimension(int w, int h){
		width = w;
		height = h;
	}
	@Override
	public void onDraw(Canvas canvas) {
		// The paint is set up again on each draw; the stroke is centered on the edges, so part of
		// it lies outside the view and is clipped.
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(3);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
	}
}
