/*
 * Lets the user pick a playback date and time for a device, then opens NvrPlaybackActivity.
 * onCreate reads the device array from the launching intent, binds the date picker and the 24-hour
 * time picker, and fills them with the last saved choice from PlaybackPreferenceHandler. On the
 * button click, the picked minute is saved back as epoch milliseconds, the playback screen starts
 * with the same device array, and this screen finishes.
 */
package com.veltazo.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cybezo.rtsp.R;
import com.veltazo.widget.PlaybackPreferenceHandler;

import java.util.Calendar;

public class PlaybackTimePickerActivity extends Activity
{
	/**
	 * Replaced in getBundleInfor by the array from the intent; element 3 is logged as the record
	 * URL.
	 */
	private String[] infos = { null, null, null, null, null, null, null, null, null, null, null, null };
	
	private DatePicker playbackDatePicker = null;
	private TimePicker playbackTimePicker = null;
	private PlaybackPreferenceHandler preferenceHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.playback_time_picker);
		preferenceHandler = new PlaybackPreferenceHandler(this);
		
		getBundleInfor();
		initUI();
		
		restorePickedTime();
	}
	
	/**
	 * Saved milliseconds are split in the default time zone. Calendar.MONTH and the picker's month
	 * are both zero-based, so no adjustment is needed.
	 */
	private void restorePickedTime()
	{
		long dateTimeInMillis = preferenceHandler.getPlaybackPickedDateTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTimeInMillis);
		
		playbackDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		playbackTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		playbackTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
	
	private void getBundleInfor()
	{
		Bundle bundle = this.getIntent().getExtras();
        infos = bundle.getStringArray(getString(R.string.device_info));
        
        Log.d("PlaybackTimePickActivity","(getBundleInfor)Record URL: " + infos[3]);
	}
	
	private void initUI()
	{
		playbackDatePicker = (DatePicker) findViewById(R.id.playback_datePicker);			
		playbackTimePicker = (TimePicker) findViewById(R.id.playback_timePicker);
		playbackTimePicker.setIs24HourView(true);
	}
	

	/** Click event
	 * */
	public void finishPickingTime(View button)
	{
		// Clearing focus first commits a value still being typed in a picker's text field, so the
		// pickers are read with that value.
		clearPickerFocus();
		launchNvrPlaybackActivity();
		finish();
	}
	
	private void clearPickerFocus()
	{
		playbackDatePicker.clearFocus();
		playbackTimePicker.clearFocus();
	}

	private void launchNvrPlaybackActivity()
	{
		Intent playbackIntent = new Intent();
		Bundle playbackBundle = new Bundle();

		Calendar calendar = getDateFromPickers(playbackDatePicker, playbackTimePicker);
		Log.d("PlaybackTimePickActivity","(launchNvrPlaybackActivity)Record URL: " + infos[3]);
		playbackBundle.putStringArray(getString(R.string.device_info), infos);
		// The picked time is saved before the playback screen starts, so the next opening of this
		// picker restores it.
		preferenceHandler.setPlaybackPickedDateTime(calendar.getTimeInMillis());
		playbackIntent.putExtras(playbackBundle);
		playbackIntent.setClass(this, NvrPlaybackActivity.class);
		startActivity(playbackIntent);
	}
	
	private Calendar getDateFromPickers(DatePicker datePicker, TimePicker timePicker)
	{
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds are zeroed so the saved value is the exact minute: hour 14 and
		// minute 5 give 14:05:00.000 on the picked day.
		calendar.set(year, month, day, hour, minute, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar;
	}
	
	
}
