/*
 * Shows live video for the IP cameras listed by the application, one camera per ViewPager page or
 * 4, 9 or 16 cameras per page, with a camera grid and a settings panel sharing one screen area.
 * onResume and setUserVisibleHint read the camera list and pass it to resume, which rebuilds the
 * page fragments through camView1x or camViewMulti according to mNowStatus. lastCf holds the
 * single page fragment whose stream is running, and each layout switch, page change, pause and
 * destroy cleans it up before another starts. Page fragments call back through CamSwitchTo1x and
 * CamSwitchToMulti to change layout, and onPageSelected refreshes the settings panel from the
 * selected camera's JSON.
 */
package com.cybezo.rtsp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.selvetix.ipcam.NativeCalls;
import com.kt.view.ScheduleClick;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTIPCamListAdapter;
import com.cybezo.rtsp.adapter.LMTLiveCameraAdapter;
import com.cybezo.rtsp.api.LMTChangeGridListener;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.RecorderReciever;
import com.cybezo.rtsp.braodcastreciever.VideoReceiver;
import com.cybezo.rtsp.common.AudioControll;
import com.cybezo.rtsp.common.CamCleanUp;
import com.cybezo.rtsp.common.CamStartLive;
import com.cybezo.rtsp.common.CamSwitch;
import com.cybezo.rtsp.common.SetME;
import com.cybezo.rtsp.view.AlertRadioGroup;
import com.cybezo.rtsp.view.LmtLiveCameraView;
import com.cybezo.rtsp.view.ScheduleSetting;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTLiveFragment extends Fragment implements AdapterView.OnItemClickListener,LMTChangeGridListener, ViewPager.OnPageChangeListener {
	/**
	 * Read once by resume in single-camera mode, where it is matched against each camera's "chid"
	 * to choose the starting page, then cleared.
	 */
	static public String SelectedCamID;
	private BroadcastReceiver mVideoReceiver;
	public ViewPager mViewPager;
	private LMTLiveCameraAdapter mLMTLiveCameraAdapter;
	long timeThread = 0;
	/**
	 * When false, grid taps show a toast instead of moving the pager.
	 */
	public boolean GridViewValid = true;

	private GridView mGridView                        = null;
	private Context mContext                          = null;
	private TextView mTextViewTitle                   = null;
	private LMTSession mLMTSession                    = null;
	private LMTIPCamListAdapter mLMTIPCamListAdapter  = null;
	public JSONArray mJSONArrayIPCAM                  = null;
	private CirclePageIndicator mCirclePageIndicator  = null;
	private ArrayList<Fragment> mArrayListFragment    = new ArrayList<Fragment>();
	private View mView                                = null;
	private View mViewNavBar                          = null;
	/**
	 * Layout codes stored in mNowStatus; camViewMulti receives 4, 9 or 16 through switches on
	 * these codes, not the codes themselves.
	 */
	final int Status16x = 4, Status9x = 3, Status4x = 2, Status1x = 1;
	/**
	 * Kept across rebuilds so resume restores the layout the user last chose.
	 */
	private int mNowStatus = Status1x;

	/**
	 * Cast to CamCleanUp, CamStartLive, AudioControll and SetME wherever it is used, so every page
	 * fragment must implement those interfaces.
	 */
	Fragment lastCf = null;
	CompoundButton lastButton = null;

	private boolean isVisible = false;
	/**
	 * Whether the settings panel, rather than the grid, is shown; flipped by the public setSetup
	 * and cleared by any non-null status.
	 */
	private boolean isSetup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is cached, so a recreated view reuses the same widgets and state.
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_lmtlive, container, false);
			
		}

		// Stops any audio playback started through RecorderReciever before live video is shown.
		if (RecorderReciever.PlayAudio) {
			NativeCalls.stopSpeaker();
			NativeCalls.stopStreaming();
			if (RecorderReciever.SPPlay != null) {
				RecorderReciever.SPPlay.setMute();
				RecorderReciever.SPPlay = null;
			}
		}
		if ( CamCleanUp.LastCCU[0] != null ) {
			CamCleanUp.LastCCU[0].cleanup();
			CamCleanUp.LastCCU[0] = null;
		}

		ViewGroup parent = (ViewGroup)mView.getParent();

		// A cached view still attached to an old parent is detached so it can be returned again;
		// init runs only when there is no parent, which covers the first inflation.
		if(parent != null){
			parent.removeView(mView);
		}else {
			init();
		}
		return mView;
	}

	private void init(){
		mCirclePageIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		mGridView            = (GridView) mView.findViewById(R.id.gridView);
		mViewPager           = (ViewPager) mView.findViewById(R.id.viewpager);
		mTextViewTitle       = (TextView) mView.findViewById(R.id.textView_title);
		mViewNavBar          = mView.findViewById(R.id.relativeLayout_nav);
		mContext             = mView.getContext();
		mLMTSession          = LMTSession.sharedSession(getActivity());
		mTextViewTitle.setText(mLMTSession.getStoreNameNow());

		// Starts with both grid and settings panel hidden until a layout is built.
		setSetup("INVISIBLE");
		mGridView.setOnItemClickListener(this);
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("HsuLLF", "LMTLiveFragment onPause");
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Pager views are dropped on pause only while the fragment is not the visible tab and
		// pages exist.
		if(!isVisible && mArrayListFragment.size() > 0) mViewPager.removeAllViews();
		if (lastCf != null) {
			((AudioControll)lastCf).closeAudio();
			((CamCleanUp)lastCf).cleanup();
			lastCf = null;
		}
		// Pairs with the registration in onResume, which creates a new receiver each time.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mVideoReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("HsuLLF", "onResume");
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LMTApplication lmt = (LMTApplication) getContext().getApplicationContext();
		try {
			// A missing or empty list skips resume, so no pages are built; any exception from
			// rebuilding is only logged.
			if(lmt.getCamList() != null && lmt.getCamList().length() > 0){
				resume(lmt.getCamList());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mVideoReceiver = new VideoReceiver(getActivity());
		IntentFilter intFil = new IntentFilter();
		intFil.addAction("NotificationRtspOpenConnectionSuccess");
		intFil.addAction("NotificationRtspOpenConnectionUNAUTHORIZED");
		intFil.addAction("NotificationRtspOpenConnectionTimeOut");
		intFil.addAction("NotificationAvsArchiveCompleted");
		intFil.addAction("NotificationRtspOpenConnectionInvalidData");
		intFil.addAction("NotificationGotDecodedVideo");

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mVideoReceiver, intFil);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (lastCf != null) {
			((CamCleanUp) lastCf).cleanup();
			lastCf = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("HsuLiveFragment", "onConfigurationChanged");
	    // Landscape hides the nav bar, indicator, grid and panel (setSetup("GONE") also clears
	    // isSetup); portrait restores them, showing grid or panel by isSetup in single mode and
	    // keeping the grid invisible in multi mode.
	    int orientation = newConfig.orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            	if(mView != null){
            		mViewNavBar.setVisibility(View.GONE);
            		mCirclePageIndicator.setVisibility(View.GONE);
            		setSetup("GONE");
            	}
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            	if(mView != null){
            		mViewNavBar.setVisibility(View.VISIBLE);
            		mCirclePageIndicator.setVisibility(View.VISIBLE);

					if (mNowStatus == Status1x)
						setSetup(null);
					else setSetup("INVISIBLE");
            	}
                break;
            default:
                break;
        }
	}

	/**
	 * Handed to each tile of a multi-camera page; index is the camera's position in
	 * mJSONArrayIPCAM, not within the page.
	 */
	class  CamSwitchTo1x implements CamSwitch {
		int index = 0;
		public CamSwitchTo1x(int index) {
			this.index = index;
		}
		public void callSwitch(String pos){
			Log.d("HsuLLF",   index +" cam Switch 1x "+pos);
			if ( lastCf != null ) {
				((CamCleanUp)lastCf).cleanup();
				lastCf = null;
			}
			mNowStatus = Status1x;
			camView1x();
			// A new adapter starts on page 0 and ViewPager reports no selection for the page it
			// already shows, so camera 0 is started here directly; other indices start through
			// onPageSelected.
			if ( index == 0) {
				lastCf = mArrayListFragment.get(0);
				((SetME)lastCf).isME(true);
				mLMTIPCamListAdapter.setSelectedTarget(0);
				((CamStartLive)lastCf).startLive("switch 1x");
			} else
				mViewPager.setCurrentItem(index);
		}
	}
	/**
	 * Handed to each single-camera page; status chooses the 4, 9 or 16 layout.
	 */
	class  CamSwitchToMulti implements CamSwitch {
		int status = 0;
		public CamSwitchToMulti(int status) {
			this.status = status;
		}
		public void callSwitch(String pos){
			Log.d("HsuLLF", "cam Switch 4x "+pos);
			if ( lastCf != null ) {
				((CamCleanUp)lastCf).cleanup();
				lastCf = null;
			}
			mNowStatus = status;
			switch(mNowStatus){
			case Status4x:
				camViewMulti(4);
				break;
			case Status9x:
				camViewMulti(9);
				break;
			case Status16x:
				camViewMulti(16);
				break;
			default:
				break;
			}
			// The rebuilt pager sits on page 0 without a selection event, so the first page is
			// started here.
			lastCf = mArrayListFragment.get(0);
			((CamStartLive)lastCf).startLive("switch");
		}
	}

	void camView1x(){
		mArrayListFragment.clear();
		CamSwitchToMulti lmp4x = new CamSwitchToMulti(Status4x);
		CamSwitchToMulti lmp9x = new CamSwitchToMulti(Status9x);
		CamSwitchToMulti lmp16x = new CamSwitchToMulti(Status16x);
		// A switch is offered only when there are enough cameras for it: with 4 cameras lmp4x is
		// kept while lmp9x and lmp16x are null; 10 or more keeps all three.
		if ( mJSONArrayIPCAM.length() < 2) lmp4x = null;
		if ( mJSONArrayIPCAM.length() < 5) lmp9x = null;
		if ( mJSONArrayIPCAM.length() < 10) lmp16x = null;
		for (int index = 0; index < mJSONArrayIPCAM.length(); index++) {
			try {
				mArrayListFragment.add(LMTSingleLiveCameraFragment.newInstance(String.valueOf(index), mJSONArrayIPCAM.getJSONObject(index).toString(), lmp4x, lmp9x, lmp16x));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Fills the settings panel for camera 0, the page the new adapter shows first.
		getIpcamSetting(0);
		((SetME)mArrayListFragment.get(0)).isME(true);
		
		mLMTLiveCameraAdapter = new LMTLiveCameraAdapter(getChildFragmentManager(), mArrayListFragment,this);
		mViewPager.setAdapter(mLMTLiveCameraAdapter);
		mCirclePageIndicator.setViewPager(mViewPager);
		// In landscape the grid and panel stay as onConfigurationChanged left them.
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setSetup(null);
		}
	}
	
	void camViewMulti(int multichannel){
		mArrayListFragment.clear();
		ArrayList<ArrayList<String>> listArray = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<Integer>> liveRayChannels = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<CamSwitch>> listCam = new ArrayList<ArrayList<CamSwitch>>();
		int qty = 0;

		// Example with 10 cameras and multichannel 4: indices 0, 4 and 8 start pages, so qty is 3
		// and the pages hold 4, 4 and 2 cameras; camera 9 lands on page 9/4 = 2.
		for (int index = 0; index < mJSONArrayIPCAM.length(); index++) {
			// start a new page every multichannel cameras
			if ( index % multichannel == 0 ) {
				listArray.add(new ArrayList<String>());

				liveRayChannels.add(new ArrayList<Integer>());
				listCam.add(new ArrayList<CamSwitch>());
				qty++;
			}
			try {
				// Adds the camera's JSON entry as text for the tile.
				listArray.get(index/multichannel).add(mJSONArrayIPCAM.getString(index));
				// Each tile gets its own channel value from LmtLiveCameraView.
				liveRayChannels.get(index/multichannel).add(LmtLiveCameraView.GetChanel());
				// The global index lets a tap on camera 9 on page 2 open single-camera page 9.
				CamSwitchTo1x stcc = new CamSwitchTo1x(index);
				listCam.get(index/multichannel).add(stcc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for (int index = 0; index < qty; index++) {
			mArrayListFragment.add(LMTFourLiveCameraFragment.newInstance(String.valueOf(index), listArray.get(index), liveRayChannels.get(index), listCam.get(index), multichannel));
		}

		((SetME)mArrayListFragment.get(0)).isME(true);
		mLMTLiveCameraAdapter = new LMTLiveCameraAdapter(getChildFragmentManager(), mArrayListFragment,this);
		mViewPager.setAdapter(mLMTLiveCameraAdapter);
		mCirclePageIndicator.setViewPager(mViewPager);
		// Multi mode keeps the grid invisible in portrait, and the non-null status also resets
		// isSetup.
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setSetup("INVISIBLE");
		}
	}
	
	@Override
	public void onChanged(int renew, int previous) {
	}

	/**
	 * Stops the running stream, installs the new list, rebuilds the grid adapter and then the
	 * pages for the current layout; the caller catches anything thrown.
	 */
	private void resume(JSONArray jsonArrayIPCAM) throws Exception {
		if (lastCf != null) {
			((CamCleanUp)lastCf).cleanup();
			lastCf = null;
		}
		mJSONArrayIPCAM = jsonArrayIPCAM;
		mLMTIPCamListAdapter = new LMTIPCamListAdapter(mContext, mJSONArrayIPCAM);

		mGridView.setAdapter(mLMTIPCamListAdapter);
		Log.d("HsuLCV", "resume "+mNowStatus) ;
		int selectedcam = 0;
		switch(mNowStatus){
		case Status1x:
		default:
			camView1x();
			if ( SelectedCamID != null ) {
				for (int gi = 0; gi < mJSONArrayIPCAM.length(); gi++) {
					// Example: if entry 3 has the matching chid, selectedcam becomes 3 and the
					// pager jumps to page 3 without animation, which fires onPageSelected to start
					// that stream; with no match it stays 0.
					if (mJSONArrayIPCAM.getJSONObject(gi).getString("chid").equals(SelectedCamID)) {
						selectedcam = gi;
						break;
					}
				}
				// Cleared so later resumes do not jump to the same camera again.
				SelectedCamID = null;
				mViewPager.setCurrentItem(selectedcam, false);
			}
			break;
		case Status4x:
			camViewMulti(4);
			break;
		case Status9x:
			camViewMulti(9);
			break;
		case Status16x:
			camViewMulti(16);
			break;
		}
		lastCf = mArrayListFragment.get(selectedcam);
		// Only page 0 needs a direct start; any other selected page was already started through
		// onPageSelected.
		if ( selectedcam == 0 ) ((CamStartLive)lastCf).startLive("resume");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(getView() != null && isVisibleToUser) {
			isVisible = true;

			LMTApplication lmt = (LMTApplication) getContext().getApplicationContext();
			try {
				if(lmt.getCamList() != null){
					resume(lmt.getCamList());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			isVisible = false;
		}
	}
	/**
	 * Stops the running stream and installs an empty adapter with a null listener, leaving the
	 * pager blank.
	 */
	public void removeViewPager(){

		if (lastCf != null) {
			((CamCleanUp)lastCf).cleanup();
			lastCf = null;
		}

		mArrayListFragment.clear();

		mLMTLiveCameraAdapter = new LMTLiveCameraAdapter(getChildFragmentManager(), mArrayListFragment,null);
		mViewPager.setAdapter(mLMTLiveCameraAdapter);
	}

	/**
	 * Highlights the button whose tag text equals the camera field: with chBrightness "3", a
	 * button tagged "3" turns light gray and every other listed button white.
	 */
	void setIpcam(JSONObject gIPCAM, int[] ids, String param) throws JSONException {
		for (int id : ids) {
			if (mView.findViewById(id).getTag().toString().equals(gIPCAM.getString(param))) {
				mView.findViewById(id).setBackgroundColor(Color.LTGRAY);
			} else mView.findViewById(id).setBackgroundColor(Color.WHITE);
		}
	}

	public void getIpcamSetting(final int position){
		// Records the selected camera on the home activity for other screens.
		LMTHomeActivity.getInstance().ipcamidx = position;
		try {
			JSONObject gIPCAM = mJSONArrayIPCAM.getJSONObject(position);

			Log.d("HsuLiveFragment", "setting : " + gIPCAM.toString());

			setIpcam(gIPCAM, new int[]{R.id.setup_Brightness1, R.id.setup_Brightness2, R.id.setup_Brightness3, R.id.setup_Brightness4, R.id.setup_Brightness5}, "chBrightness");
			// A chWDR value of -2 hides the WDR row instead of highlighting a level.
			if(gIPCAM.getInt("chWDR") == -2){
				mView.findViewById(R.id.setup_wdr).setVisibility(View.GONE);
			}else {
				mView.findViewById(R.id.setup_wdr).setVisibility(View.VISIBLE);
				setIpcam(gIPCAM, new int[]{R.id.setup_WDR1, R.id.setup_WDR2, R.id.setup_WDR3, R.id.setup_WDR4, R.id.setup_WDR5}, "chWDR");
			}

			LMTApplication lmt = (LMTApplication)getActivity().getApplicationContext();
			ScheduleClick.allowSetAll = true;
			mView.findViewById(R.id.setup_Detect_Switch).setVisibility(View.VISIBLE);
			String chid = gIPCAM.getString("chid");

			final AlertRadioGroup rg = mView.findViewById(R.id.radiogroup);

			rg.setPosition2(position);
			final TextView ds = mView.findViewById(R.id.txt_detect_status);
			// Every detection control is hidden first and re-shown below by alarm mode, so nothing
			// from the previously shown camera stays visible.
			ds.setVisibility(View.GONE);
			mView.findViewById(R.id.setup_Sensitivity).setVisibility(View.GONE);
			mView.findViewById(R.id.setup_Detect_Switch).setVisibility(View.GONE);
			mView.findViewById(R.id.setup_Detect_Schedule).setVisibility(View.GONE);
			rg.setVisibility(View.GONE);
			lastButton = null;
			// chMotion "2", "1" and any other value each select a different status text.
			if (gIPCAM.getString("chMotion").equals("2")) {
				ds.setText("目前狀態為依排程");
			} else if (gIPCAM.getString("chMotion").equals("1")) {
				ds.setText("目前狀態為開啟");
			} else {
				ds.setText("目前狀態為關閉");
			}
			if ("1".equals(gIPCAM.getString("human_detect"))) {
				mView.findViewById(R.id.image_schedule_on2).setVisibility(View.VISIBLE);
			} else{
				mView.findViewById(R.id.image_schedule_on2).setVisibility(View.INVISIBLE);
			}
			// check if has AI FUNC
			if(lmt.alarm() == 0) {
				if (mLMTSession.AI_func.equals("1")){
					if ("1".equals(gIPCAM.getString("human_detect"))) {
						mView.findViewById(R.id.setup_Detect_Switch).setVisibility(View.VISIBLE);
					}
					ds.setVisibility(View.VISIBLE);
				}
			} else if ( lmt.alarm() ==1) {
				ScheduleSetting st = (ScheduleSetting) mView.findViewById(R.id.settings_Sensitivity_schedule);
				mView.findViewById(R.id.setup_Sensitivity).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.setup_Detect_Switch).setVisibility(View.VISIBLE);
				setIpcam(gIPCAM, new int[]{R.id.setup_Sensitivity1, R.id.setup_Sensitivity2, R.id.setup_Sensitivity3, R.id.setup_Sensitivity4}, "chSensitivity");
				rg.setVisibility(View.VISIBLE);
				st.setPosition2(position);
				// The click listener is attached or set to null, so a schedule handler for another
				// camera is never left behind.
				if ("1".equals(gIPCAM.getString("schedule_func"))) {
					mView.findViewById(R.id.setup_Detect_Schedule).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.settings_Sensitivity_schedule).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.settings_Sensitivity_schedule).setOnClickListener(new ScheduleClick(getActivity(), (ContextThemeWrapper) getContext(), mJSONArrayIPCAM, position,chid));
				} else {
					mView.findViewById(R.id.setup_Detect_Schedule).setVisibility(View.GONE);
					mView.findViewById(R.id.settings_Sensitivity_schedule).setOnClickListener(null);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * from holds start hour, start minute, end hour and end minute, e.g. {"08","00","17","30"}
	 * gives "08:00~17:30" followed by the labels of the days set in week; the line is skipped when
	 * from[0] is null. Days set in more are listed after a second label; week and more follow the
	 * order of the Week array.
	 */
	void setScheduleText(String[] from,boolean[] week,boolean[] more) {
		String[] Week = { "週日","\u9031\u3127","週二","週三","週四","週五","週六"};
		String showtext= "";
		StringBuffer sb = new StringBuffer();
		if ( from[0] != null ) {
			sb.append(from[0]+":"+from[1]+"~"+from[2]+":" + from[3]);
			for ( int i=0; i<7; ++i ) {
				if ( week[i])
					sb.append(Week[i]);
			}
			sb.append("\r\n");
		}
		if ( more[0]|| more[1]|| more[2]|| more[3]|| more[4]|| more[5]|| more[6]  ) {
			sb.append("全日 ");
			for ( int i=0; i<7; ++i ) {
				if ( more[i])
					sb.append(Week[i]);
			}
		}
		showtext = sb.toString();
		TextView shtime = (TextView)mView.findViewById(R.id.textView4);
		shtime.setText(showtext);
	}

	/**
	 * Toggles between grid and settings panel and applies the new state.
	 */
	public void setSetup(){
		isSetup = !isSetup;
		setSetup(null);
	}

	/**
	 * A non-null status hides the panel and resets isSetup, using GONE for the grid only when
	 * status is "GONE" and INVISIBLE otherwise; null shows the panel or the grid according to
	 * isSetup.
	 */
	private void setSetup(String status){
		if(status != null){
			isSetup = false;
			if("GONE".equals(status)){
				mGridView.setVisibility(View.GONE);
			}else{
				mGridView.setVisibility(View.INVISIBLE);
			}
			mView.findViewById(R.id.setup_panel).setVisibility(View.GONE);
		}else{
			if(isSetup){
				mGridView.setVisibility(View.GONE);
				mView.findViewById(R.id.setup_panel).setVisibility(View.VISIBLE);
			}else{
				mGridView.setVisibility(View.VISIBLE);
				mView.findViewById(R.id.setup_panel).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(GridViewValid){
			Log.d("HsuLLF", "Grid Item Click "+position);
			((SetME)mArrayListFragment.get(position)).isME(true);
			mLMTIPCamListAdapter.setSelectedTarget(position);
			// Moving the pager fires onPageSelected, which starts the stream for this page.
			mViewPager.setCurrentItem(position, false);
		} else Toast.makeText(getActivity(), "載入中,請稍候~", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Drops page selections arriving while an earlier one's delayed start is pending; the worker
	 * thread resets it after 100 ms.
	 */
	boolean pageChanging = false;
	@Override
	public void onPageSelected(final int position) {
		if ( pageChanging == false ) {
			pageChanging = true;
			// The fragment is taken from the pager's current item rather than from position.
			Fragment cf = mArrayListFragment.get(mViewPager.getCurrentItem());
			Log.d("HsuLLF", "onPageSelected "+position+" "+(lastCf != null)+" "+(lastCf != cf));
			getIpcamSetting(position);
			// The old page's audio and stream are stopped only when the selection moves to a
			// different fragment.
			if ( lastCf != null && lastCf != cf) {
				((AudioControll)lastCf).closeAudio();
				((CamCleanUp)lastCf).cleanup();
				((SetME)lastCf).isME(false);
				lastCf = null;
			}
			lastCf = cf;

			((SetME)mArrayListFragment.get(position)).isME(true);

			mLMTIPCamListAdapter.setSelectedTarget(position);
			// Starts the stream after 100 ms on the UI thread, skipped if the fragment has no
			// activity; lastCf is read when the task runs, so a newer selection is started
			// instead.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
						Log.d("HsuLVF", "position:" + position);
						Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							public void run() {
								if ( lastCf != null ) ((CamStartLive)lastCf).startLive("pageSelect");
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pageChanging = false;
				}
			}).start();
		}
	}

	/**
	 * Not needed here; present only for the page-change listener interface.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Not needed here; present only for the page-change listener interface.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
