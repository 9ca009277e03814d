/*
 * Compound view that inflates a layout with two Time pickers for hour and minute and fills them
 * with zero-padded labels built from the static ranges. When a touch on either picker is released,
 * a background thread waits until both pickers stop scrolling and then reports the selection to
 * the listener on the UI thread, five times per release. setActivity and setOnTimeChangedListener
 * must be called before the user touches the view. A tag starting with "#" is parsed as a color
 * for four views of the layout.
 */
package com.kt.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cybezo.rtsp.R;

public class TimePicker extends LinearLayout {
	public interface OnTimeChangedListener{
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
		
	}	

	Time picker0 ,picker1;
	/**
	 * Each array is {min, max, step}: hours run 0 to 23 by 1 (24 labels), minutes 0 to 55 by 5 (12
	 * labels). The arrays are static, so changes affect every picker built afterwards.
	 */
	public static int[] Picker0 = {0,23,1};
	public static int[] Picker1 = {0,55,5};
	Activity activity;
	OnTimeChangedListener timeListener;
	String[] displayValue0,displayValue1;
	String setStringValue(int value)
	{
		// Pads to two digits: 5 gives "05", 12 stays "12".
		return (((value < 10)?"0":"")+Integer.toString(value));
	}
	void setPicker(NumberPicker picker, String[] data)
	{
		picker.setDisplayedValues(data);
		picker.setMinValue(0);
		picker.setMaxValue(data.length-1);
	}
	String[] getData(int min,int max,int step)
	{
		// Integer division drops a partial step: (55 - 0) / 5 + 1 = 12 labels, and a max that is
		// not on a step is left out.
		int length = ((max - min)/step) + 1;
		String o[] = new String[length];
		for (int i = 0 ; i < length ; i ++)
		{
			
			int value = min + i * step;
			o[i] = setStringValue(value);

		}
		return o;
	}
	OnTouchListener touchListener = new OnTouchListener(){
		public boolean onTouch(View view, MotionEvent motionEvent) {
			Log.d("HsuTimePicker","onTouch");

			if(motionEvent.getAction()==MotionEvent.ACTION_UP){
				// report the selection a few times once the pickers have stopped scrolling
				new Thread(new Runnable() {
					int repeat = 0;
					public void run() {
						// While either picker is scrolling the loop repeats without counting, so
						// it waits as long as scrolling lasts; after that each idle pass reports
						// once and sleeps another 100 ms.
						while( repeat < 5 ){
							try {
								Thread.sleep(100);
								if(picker0.getScrollState() != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE || picker1.getScrollState() != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) continue;
								repeat ++;
								activity.runOnUiThread(new Runnable() {
									public void run() {
										// UI code goes here
										int hourIndex = picker0.getValue();
										int minuteIndex = picker1.getValue();
										// Picker values are indexes, so the label is parsed back
										// to the real number; e.g. minute index 3 gives "15",
										// reported as 15.
										String s0 = displayValue0[hourIndex];
										String s1 = displayValue1[minuteIndex];
										// If the listener or activity was never set, this throws
										// NullPointerException.
										timeListener.onTimeChanged(TimePicker.this,Integer.parseInt(s0), Integer.parseInt(s1));
									}
								});
								Thread.sleep(100);

							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
				}
				}).start();
			}

		    // Returning true consumes every touch event on the pickers.
		    return true;
		}
	};
	public TimePicker(Context context, AttributeSet attr)
	{
		super(context,attr);
		
		
		LayoutInflater inflater=LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_timepicker, this);
		
		picker0 = (Time) findViewById(R.id.time0);
		picker1 = (Time) findViewById(R.id.time1);
		
		
		displayValue0 = getData(Picker0[0],Picker0[1],Picker0[2]);
		displayValue1 = getData(Picker1[0],Picker1[1],Picker1[2]);
		
		
		setPicker(picker0,displayValue0);
		setPicker(picker1,displayValue1);
		picker0.setTouchListener2(touchListener);
		picker1.setTouchListener2(touchListener);
		// During construction getTag returns the tag set in the layout XML, if any.
		if(getTag()!=null && ((String)getTag()).startsWith("#")){
			findViewById(R.id.view0).setBackgroundColor(Color.parseColor((String)getTag()));
			findViewById(R.id.view1).setBackgroundColor(Color.parseColor((String)getTag()));
			findViewById(R.id.view2).setBackgroundColor(Color.parseColor((String)getTag()));
			findViewById(R.id.view3).setBackgroundColor(Color.parseColor((String)getTag()));
		}
	}
	
	
	public void setHour(int value)
	{
		// The value is turned into an index by dividing by the step, which assumes the range
		// starts at 0; setMinute(37) selects 37 / 5 = 7, shown as "35". Values past the last label
		// are ignored.
		if(value/Picker0[2] < getData(Picker0[0],Picker0[1],Picker0[2]).length)
			picker0.setValue(value/Picker0[2]);
	}
	public void setMinute(int value)
	{
		if(value/Picker1[2] < getData(Picker1[0],Picker1[1],Picker1[2]).length)
			picker1.setValue(value/Picker1[2]);
	}

	/**
	 * Has no effect; the hour picker always shows 0 to 23.
	 */
	public void setIs24HourView(boolean value)
	{}
	
	public void setOnTimeChangedListener(OnTimeChangedListener listener)
	{
		timeListener = listener;
	}
	public void setActivity(Activity atvt)
	{
		activity = atvt;
	}
	public TimePicker follow;
	public void setFollow(TimePicker ti)
	{
		follow = ti;
	}
	/**
	 * Returns the index, not the hour; for minutes, index 7 means 35.
	 */
	public int getHourSelection()
	{
		return picker0.getValue();
	}
	public int getMinuteSelection()
	{
		return picker1.getValue();
	}
}
