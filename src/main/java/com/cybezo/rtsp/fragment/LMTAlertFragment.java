/*
 * Lets a subscribed user raise or cancel an alarm through the shared session. After the same audio
 * teardown used by the alert radio fragment, onCreateView wires two buttons: send opens a modal
 * confirmation dialog whose OK button calls setAlarm with "1", while close calls setAlarm with "0"
 * directly. Both buttons first check getHaveAlarm and otherwise show a notice with no action.
 * setAlarm passes the state to the session and turns the JSON reply into a toast.
 */
package com.cybezo.rtsp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvetix.ipcam.NativeCalls;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.RecorderReciever;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LMTAlertFragment extends Fragment {

	private View mButtonAlertSend = null;
	private View mButtonAlertClose = null;

	private Context mContext = null;

	private LMTSession mLMTSession = null;
	
	private Dialog mDialogNotice = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (RecorderReciever.PlayAudio) {
			NativeCalls.stopSpeaker();
			NativeCalls.stopStreaming();
			if (RecorderReciever.SPPlay != null) {
				RecorderReciever.SPPlay.setMute();
				RecorderReciever.SPPlay = null;
			}
		}

		View view = inflater.inflate(R.layout.fragment_lmtalert, container,
				false);



		// The inflated view's context is kept so showDialogNotice can build its dialog later.
		mContext = view.getContext();
		
		// The session serves the subscription check, the alarm request, the toasts and the notice
		// dialog.
		mLMTSession = LMTSession.sharedSession(getActivity());
		
		mButtonAlertSend = view.findViewById(R.id.button_alert_send);
		mButtonAlertClose = view.findViewById(R.id.button_alert_close);

		mButtonAlertSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mLMTSession.getHaveAlarm())
				{
					showDialogNotice();
				}
				else
				{
					mLMTSession.showDialogNoticeNoAction(("尚未申購本服務"));
				}
			}
		});
		
		mButtonAlertClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mLMTSession.getHaveAlarm())
				{
					setAlarm("0");
				}
				else
				{
					mLMTSession.showDialogNoticeNoAction(("尚未申購本服務"));
				}
			}
		});

		return view;
	}

	/**
	 * Sends alarmState ("1" from the dialog, "0" from the close button) through the session; both
	 * success overloads, one per Header type, toast a fixed success text when result is 1 and
	 * otherwise the server's msg if present, so a reply with neither shows nothing.
	 */
	private void setAlarm(String alarmState) {

		mLMTSession.setAlarm(alarmState, new LMTCustomJsonHttpResponseHandler2(getActivity()) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
				Logger.e("setAlarm:" + response.toString());
				if (response.getInt("result") == 1)
					mLMTSession.showToast("發送成功");
				else if (response.has("msg"))
					mLMTSession.showToast(response.getString("msg"));
			}

			@Override
			public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
				Logger.e("setAlarm:" + response.toString());
				if (response.getInt("result") == 1)
					mLMTSession.showToast("發送成功");
				else if (response.has("msg"))
					mLMTSession.showToast(response.getString("msg"));
			}

			@Override
			public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {

			}
		});

	}
	
	/**
	 * Builds a fresh dialog on each call, reusing the logout layout with a replaced title; it is
	 * not cancelable, so only its two buttons close it.
	 */
	private void showDialogNotice() {
		mDialogNotice = new Dialog(mContext, R.style.TANCStyle);
		mDialogNotice.setContentView(R.layout.dialog_logout);

		Window window = mDialogNotice.getWindow();
		window.setGravity(Gravity.CENTER);

		mDialogNotice.setCancelable(false);
		
		View buttonCancel = mDialogNotice.findViewById(R.id.button_cancel);
		View buttonOK = mDialogNotice.findViewById(R.id.button_ok);
		
		TextView textViewTitle = (TextView) mDialogNotice.findViewById(R.id.textView_title);
		textViewTitle.setText("確定發送警報");
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogNotice.dismiss();
			}
		});

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so the reply's toast appears
				// with the dialog already gone.
				mDialogNotice.dismiss();

				setAlarm("1");
			}
		});

		mDialogNotice.show();
	}

}
