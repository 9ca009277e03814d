/*
 * Sends the cameras chosen through AiSwitch toggles to the server as the AI alert camera set, then
 * reloads the camera list. The constructor publishes the instance as the static One and empties
 * AiSwitch's shared CamIDs and Cams lists. AiSwitch fills those lists as switches change, and
 * onClick reads them. setRefreshLayout must run after construction, because it attaches One as the
 * refresh listener; the response handlers started by onClick stop that layout's spinner.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.IPCamList;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AiSettingCheck extends TextView implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener  {
	/**
	 * lockState stores its argument here only while changeable is true and otherwise clears the
	 * flag; AiSwitch reads it through IsLock to decide whether a toggle may re-enable this view.
	 */
	boolean lock;
	public boolean IsLock(){
		return One.lock;
	}
	/**
	 * Holds the most recently constructed instance. setRefreshLayout and AiSwitch reach the view
	 * only through this field, so it must be set before either is used.
	 */
	public static AiSettingCheck One;
	boolean changeable = false;
    boolean threadRun = false;
	public static SwipeRefreshLayout RefreshLayout;
	LMTSession mLMTsession;

	/**
	 * Turns the spinner on as soon as the layout is attached; only the set-alert response handlers
	 * in onClick turn it off again.
	 */
	public static void setRefreshLayout(SwipeRefreshLayout ptr){
		RefreshLayout = ptr;
		RefreshLayout.setOnRefreshListener(One);
		RefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
		RefreshLayout.setRefreshing(true);
	}

	public AiSettingCheck(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		One = this;
		if(AiSwitch.CamIDs!=null)
			AiSwitch.CamIDs.clear();
		if(AiSwitch.Cams!=null)
			AiSwitch.Cams.clear();
		mLMTsession = LMTSession.sharedSession(context);

		if(changeable)
			this.setClickable(false);
		this.setOnClickListener(this);
		if (changeable) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.setTextColor(this.getResources().getColor(R.color.white, null));
			}
		}
	}
	public void lockState(boolean val){
		if(changeable)
			lock = val;
		else
			lock = false;
	}
	@Override
	public void onClick(View v) {
		if(AiSwitch.CamIDs!=null){
			// Joins the selected IDs with commas: ["3","7","9"] gives "3,7,9", and an empty list
			// sends an empty string.
			StringBuffer sb = new StringBuffer();
			if(AiSwitch.CamIDs.size()>0){
				 sb.append(AiSwitch.CamIDs.get(0).toString());
			}
			for (int i=1; i < AiSwitch.CamIDs.size(); i++){
				sb.append("," + AiSwitch.CamIDs.get(i).toString());
			}
			// getContext() must be an Activity here, or the cast throws.
			final IPCamList api = new IPCamList(LMTSession.sharedSession(this.getContext()), (Activity) this.getContext());
			// Parses the reloaded camera list only when the server reports result 1; the two
			// success overloads, one for each Header type, do the same work.
			final LMTCustomJsonHttpResponseHandler2 camHandler = new LMTCustomJsonHttpResponseHandler2(getContext()) {
				@Override
				public void success(int statusCode,Header[] headers, JSONObject response) throws Exception {
					if(response.getInt("result") == 1){
						api.readCamListResponse(response);
					}
				}

				@Override
				public void success(int statusCode,org.apache.http.Header[] headers, JSONObject response) throws Exception {
					if(response.getInt("result") == 1) {
						api.readCamListResponse(response);
					}
				}
				@Override
				public void successError(int statusCode,org.apache.http.Header[] headers, JSONObject response) throws Exception {

				}
			};
			api.setAiIPCAM(sb.toString(), new LMTCustomJsonHttpResponseHandler2(getContext()) {
				@Override
				public void success(int statusCode,Header[] headers, JSONObject response) throws Exception {
					if(changeable) {
						setClickable(false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							setTextColor(getResources().getColor(R.color.gray, null));
						}
					}
					RefreshLayout.setRefreshing(false);
					Toast.makeText(getContext(), "已設定影像告警成功",Toast.LENGTH_SHORT).show();
					// After a successful save, the camera list for the current store is fetched
					// again through camHandler.
					api.getIPCAMList(mLMTsession.getStoreIDNow(), camHandler);
				}

				@Override
				public void success(int statusCode,org.apache.http.Header[] headers, JSONObject response) throws Exception {
					if(changeable) {
						setClickable(false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							setTextColor(getResources().getColor(R.color.gray, null));
						}
					}
					RefreshLayout.setRefreshing(false);
					Toast.makeText(getContext(), "已設定影像告警成功",Toast.LENGTH_SHORT).show();
					api.getIPCAMList(mLMTsession.getStoreIDNow(), camHandler);
				}

				@Override
				public void successError(int statusCode,org.apache.http.Header[] headers, JSONObject response) throws Exception {
					// On a server-side error the spinner stops and the server's msg text is shown
					// in a dialog.
					RefreshLayout.setRefreshing(false);
					mLMTsession.showDialogNotice(response.getString("msg"), null, null);
				}

			});
		}
	}
	@Override
	public void onRefresh() {
		// A pull only keeps the spinner on; it starts no request.
		RefreshLayout.setRefreshing(true);
	}
}
