/*
 * Resource ids for the dialog style and two layouts; the fields are public and not final, so an
 * assignment elsewhere changes which resource is used.
 */
package com.kt.view;

import com.cybezo.rtsp.R;

public class ViewSetting{
	public static int DialogStyle 					= R.style.DialogStyle;
	public static int DialogTimePickerLayout 		= R.layout.layout_dialog_timepicker;
	public static int DialogScheduleSettingPannel 	= R.layout.layout_timetable_pannel;
}
