/*
 * When inflated with id button_alarm or textView_fault, this tab text stores itself in the static
 * Alarm or Fault field; any other id is not recorded.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cybezo.rtsp.R;

public class AlarmFunction extends TabText {
	public static AlarmFunction Fault;
	public static AlarmFunction Alarm;
	public AlarmFunction(Context context, AttributeSet attrs) {
		super(context, attrs);
		switch (this.getId()){
		case R.id.button_alarm:
			Alarm = this;
			break;
		case R.id.textView_fault:
			Fault = this;
			break;
		}
	}
}
