/*
 * Shows a two-page dialog, a date picker followed by a time picker whose minute wheel moves in
 * 5-minute steps, and on confirm writes the choice into the static fields of Mp4PlayTime. The
 * context-taking factory stores the record detail fragment and the day limit in static fields,
 * which later instances also see. When the preference flag is set, the confirm handler clamps a
 * future time to the top of the current hour. It then hands the start to the record detail
 * fragment and asks it for a playback URL covering a 30-minute window. The OK button first
 * advances from the date page to the time page and confirms only on the second page.
 */
package com.veltazo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.Mp4PlayTime;
import com.cybezo.rtsp.fragment.LMTRecordDetailFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerFragment extends DialogFragment {
	private OnDateSetListener mListener;

	public interface OnDateSetListener {
		public void onDateSet(int year, int monthOfYear, int dayOfMonth,
				int hourOfDay, int minute, int code);
	}
	
	private static final String ARG_CODE = "code";
	private static final String ARG_MILLIS = "millis";
	private static final String ARG_SET_PREFERENCE = "preference";
	
	/**
	 * Static, so every instance shares the record detail fragment and day limit stored by the last
	 * call of the context-taking factory; the other factories leave them as they are.
	 */
	private static LMTRecordDetailFragment base_obj;
	/**
	 * Number of days before today that the date picker allows; 0 restricts it to today.
	 */
	private static int m_mindata = 0;
	
	private int mCode;
	private WrapContentViewPager mViewPager;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private PickerPagerAdapter mPickerPagerAdapter;
	private boolean mSetPreference;
	private Button mOkBtn, mCancelBtn;
	
	/**
	 * Page the pager shows, kept up to date by the page listener; 0 is the date page and 1 the
	 * time page.
	 */
	private int mCurrentIndex = 0;
	
	/**
	 * Labels for the twelve minute positions; the time picker's minute value is an index into this
	 * array, so index 3 shows "15".
	 */
	private String minarray[]={"00","05","10","15","20","25","30","35","40","45","50","55"};
	
	
	/**
	 * 此處會將時間依照使用者上次設定的時間進行restore.
	 */
	public static DateTimePickerFragment newInstance(Context context, int code, LMTRecordDetailFragment mbase_obj, int mindata) {
		base_obj = mbase_obj;
		m_mindata = mindata;
		Log.d("DevDTPFs","m_mindate :" + m_mindata);
		// Passes true for the preference flag, so confirming this dialog reaches the record detail
		// fragment stored above.
		return newInstance(code, PreferenceUtils.getPlaybackMillis(context), true);
	}

	public static DateTimePickerFragment newInstance(int code, long millis) {
		return newInstance(code, millis, false);
	}

	/**
	 * @param set_preference if true, the picked time is passed to the record detail fragment on confirm.
	 */
	public static DateTimePickerFragment newInstance(int code, long millis, boolean set_preference) {
		DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CODE, code);
		args.putLong(ARG_MILLIS, millis);
		args.putBoolean(ARG_SET_PREFERENCE, set_preference);
		dateTimePickerFragment.setArguments(args);
		return dateTimePickerFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPickerPagerAdapter = new PickerPagerAdapter();
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments the code stays 0 and the preference flag stays false.
			mCode = args.getInt(ARG_CODE);
			mSetPreference = args.getBoolean(ARG_SET_PREFERENCE);
		}
	}
	
	@Override
    public void onStart() {
	    super.onStart();
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_date_time_picker, container, false);
		
		// initialize view
		mViewPager = (WrapContentViewPager) view.findViewById(R.id.pager);
		mOkBtn = (Button) view.findViewById(R.id.okBtn);
		mCancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		
		mViewPager.setAdapter(mPickerPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				mCurrentIndex = pos;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the date page OK only moves to the time page; the result is read on the
				// second press.
				if (mCurrentIndex == 0) {
					mViewPager.setCurrentItem(1);
				} else {
					Mp4PlayTime.year = mDatePicker.getYear();
					Mp4PlayTime.monthOfYear = mDatePicker.getMonth();
					Mp4PlayTime.dayOfMonth = mDatePicker.getDayOfMonth();
					Mp4PlayTime.nhour = mTimePicker.getCurrentHour();
					// Both getters return wheel positions; the minute is a 0..11 index, hence the
					// multiply by 5 below, e.g. index 9 becomes 45.
					Mp4PlayTime.nminute = mTimePicker.getCurrentMinute();
					Mp4PlayTime.nminute = Mp4PlayTime.nminute*5;
					Mp4PlayTime.minute = Mp4PlayTime.minute*5;
					if (mSetPreference) {
						 Calendar calendar_st = Calendar.getInstance();
						 Calendar calendar_becp = Calendar.getInstance();
						 calendar_becp.set(Mp4PlayTime.year, Mp4PlayTime.monthOfYear, Mp4PlayTime.dayOfMonth, Mp4PlayTime.nhour, Mp4PlayTime.nminute, 0);
						 Calendar calendar_end = Calendar.getInstance();
						 // A moment after now is replaced by the start of the current hour: at
						 // 14:47 the first branch goes to 14:30 and then 14:00, and at 14:12 the
						 // second branch goes to 14:00. Seconds are not reset here.
						 if((calendar_becp.compareTo(calendar_end)) > 0) {	//invalid date
							 if((int)(calendar_end.get(Calendar.MINUTE)) / 30 == 1) {
								 calendar_end.add(Calendar.MINUTE, - (calendar_end.get(Calendar.MINUTE) %30));
								 calendar_end.add(Calendar.MINUTE, -30);
							 } else {
								 calendar_end.add(Calendar.MINUTE, - (calendar_end.get(Calendar.MINUTE) %30));
							 }
							 calendar_becp = calendar_end;
						 }
						 // str_time and mstr_Time are formatted before the 30 minutes are added,
						 // so they hold the start of the window.
						 SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						 base_obj.settime(calendar_becp);
						 String str_time = sf.format(calendar_becp.getTime());
						 LMTRecordDetailFragment.mstr_Time = sf.format(calendar_becp.getTime());
						 calendar_becp.add(Calendar.MINUTE, 30);
						 String end_time = sf.format(calendar_becp.getTime());
						 // If the window end lies after the time taken at the click, the URL uses
						 // the times already stored in Mp4PlayTime; picking 14:40 at 14:47 gives
						 // an end of 15:10 and takes this branch.
						 if((calendar_becp.compareTo(calendar_st)) > 0 ) {
							 base_obj.getPlayBackUrl(Mp4PlayTime.mStringStartTime, Mp4PlayTime.mStringEndTime);
						 } else {
							 base_obj.getPlayBackUrl(str_time, end_time);
						 }
						System.out.println("str_time -------" + str_time);
						System.out.println("end_time -------" + end_time);
					}
					dismiss();
				}
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		Activity activity = getActivity();
		LayoutInflater inflater1 = getLayoutInflater(savedInstanceState);
				
		// date page
		mDatePicker = (DatePicker) inflater1.inflate(R.layout.datepicker, null);
		
		Calendar cal = Calendar.getInstance();	//m_mindate is the number of days the server supports for the life recording; it limits how far back the user can search the history recording.
		if(Mp4PlayTime.year == 0 || Mp4PlayTime.dayOfMonth == 0) {	//the year, month, day variables are static and keep the last value; if no date is stored yet, start from the current date
			mDatePicker.setMaxDate(cal.getTimeInMillis());
			Log.d("DevDTPF", "setMinDate : " + m_mindata);
			// Subtracts days from the maximum set just above, so with m_mindata 7 the earliest
			// pickable date is seven days before now; the else branch sets the same range.
			cal.add(Calendar.DAY_OF_MONTH,-m_mindata);
			mDatePicker.setMinDate(cal.getTimeInMillis());
		}
		else {
			mDatePicker.setMaxDate(cal.getTimeInMillis());
			cal.add(Calendar.DAY_OF_MONTH,-m_mindata);
			mDatePicker.setMinDate(cal.getTimeInMillis());
			// Called after the range is set, and only when a stored date exists; otherwise the
			// picker stays on its default date.
			mDatePicker.init(Mp4PlayTime.year, Mp4PlayTime.monthOfYear, Mp4PlayTime.dayOfMonth, null);
		}
		
		if (Build.VERSION.SDK_INT >= 12) {
			mDatePicker.setCalendarViewShown(false);
		}
		
		// time page
		mTimePicker = new TimePicker(getActivity(), null, 3);	
		// Rewrites the minute wheel to twelve labelled positions, so the restore below must pass
		// minutes divided by 5.
		setNumberPickerTextSize(mTimePicker,minarray);
		
		// restore the stored time; the minute picker works in 5-minute steps
		if(LMTRecordDetailFragment.isFirst == false) {
			// Set once, so only the first dialog restores hour and minute; later dialogs take
			// nhour and nminute from the last confirm.
			LMTRecordDetailFragment.isFirst = true;
			mTimePicker.setCurrentHour(Mp4PlayTime.hour);
			mTimePicker.setCurrentMinute(Mp4PlayTime.minute / 5);			 
		}
		else {
			mTimePicker.setCurrentHour(Mp4PlayTime.nhour);
			mTimePicker.setCurrentMinute(Mp4PlayTime.nminute / 5);
		}
		return view;
	}
	
	// limits the minute picker to the values of data
	private void setNumberPickerTextSize( ViewGroup group, String[] data){
		// Only the picker whose toString carries the minute id gets the new range; with twelve
		// labels that range is 0..11 and each value shows its label.
		List<NumberPicker> npList = findNumberPicker(group);
		if(null != npList)
			for(NumberPicker np : npList){
				String npstring= np.toString();
				if (npstring.contains("id/minute")) {
					if (Build.VERSION.SDK_INT >= 11) {
	                    np.setMinValue(0);
	                    np.setMaxValue(data.length - 1);
	                    np.setDisplayedValues(data);
	                }
				}

			}
	}
	/**
	 * Collects the NumberPickers that are direct children; a LinearLayout child is searched
	 * recursively, and the first such child that holds any pickers returns its list at once,
	 * dropping pickers gathered so far.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if(null != viewGroup){
			for(int i = 0; i < viewGroup.getChildCount(); i++){
				child = viewGroup.getChildAt(i);
				if(child instanceof NumberPicker){
					npList.add((NumberPicker)child);
				}
				else if(child instanceof LinearLayout){
					List<NumberPicker> result = findNumberPicker((ViewGroup)child);
					if(result.size()>0){
						return result;
					}
				}
			}
		}
		return npList;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A target fragment that is not an OnDateSetListener throws, and the rethrown message
			// names the activity; an activity that implements the interface replaces the target
			// fragment as the listener.
			mListener = (OnDateSetListener) getTargetFragment();
			if (activity instanceof OnDateSetListener) {
				mListener = (OnDateSetListener) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDateSetListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	/**
	 * Two pages: position 0 adds the date picker and any other position adds the time picker.
	 */
	private class PickerPagerAdapter extends PagerAdapter {
		// Create the page for the given position
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				container.addView(mDatePicker, 0);
				return mDatePicker;
			} else {
				container.addView(mTimePicker, 1);
				return mTimePicker;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the container's first child whatever the position.
			container.removeViewAt(0);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	


}
