/*
 * Lets the user rename an NVR. onCreateView reads a serializable parent record from the "parent"
 * fragment argument and prefills the name field with its nvrname. Both the OK button and the
 * pull-to-refresh gesture send the edit: the private setChannelModify puts the record's nvrid and
 * the typed name into a map, and the public overload wraps that map in a one-element channel list,
 * adds session credentials and posts it. A response with result 1 returns to the previous screen;
 * any other result, or an error response, only stops the spinner.
 */
package com.cybezo.rtsp.system;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LMTEditNVRFragment extends Fragment {
	private LMTSession mLMTSession = null;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private View mButtonOK = null;
	private EditText mEditTextName = null;
	/**
	 * Filled from the "parent" argument in onCreateView; if the bundle or argument is missing, the
	 * exception is printed and the field stays null.
	 */
	private LMTEquipmentManageFragment.Parent mParent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_lmtedit_nvr, container, false);
		mEditTextName = (EditText)layout.findViewById(R.id.editText_cotent0);

		mButtonOK = layout.findViewById(R.id.button_ok);
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChannelModify();
			}
		});

		mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());

		mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_orange_light);

		Bundle bundle = getArguments();
		// The cast and the prefill share one try block, so a missing or mistyped argument leaves
		// the name field empty instead of failing view creation.
		try{
			mParent = (LMTEquipmentManageFragment.Parent) bundle.getSerializable("parent");
			mEditTextName.setText(mParent.nvrname);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return layout;
	}

	/**
	 * Pulling down submits the edit, the same as tapping OK; nothing is reloaded.
	 */
	private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh =
			new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					setChannelModify();
				}
			};

	private void setChannelModify(){
		// Started here and stopped by whichever success or error callback the handler invokes.
		mSwipeRefreshLayout.setRefreshing(true);

		HashMap<String,Object> params = new HashMap<String,Object>();

		try {
			// nvrid comes from the parent record and the name from the text field at the moment of
			// submit.
			params.put("nvrid", mParent.nvrid);
			params.put("nvrname", mEditTextName.getText().toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		setChannelModify(params, new LMTCustomJsonHttpResponseHandler2(getContext()) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) throws Exception{
				mSwipeRefreshLayout.setRefreshing(false);
				Logger.e("setChannelModify:" + response.toString());

				// Only result 1 counts as saved; the spinner is already off either way.
				int result = response.getInt("result");
				if (result == 1) {
					getActivity().onBackPressed();
				}
			}

			// Same body as the overload above, for the other Header type that the handler base
			// class declares.
			@Override
			public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception{
				mSwipeRefreshLayout.setRefreshing(false);
				Logger.e("setChannelModify:" + response.toString());

				int result = response.getInt("result");
				if (result == 1) {
					getActivity().onBackPressed();
				}
			}

			@Override
			public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}
	/**
	 * The request sends channels as a list, so the single map is wrapped, e.g. {nvrid, nvrname}
	 * becomes [{nvrid, nvrname}].
	 */
	public void setChannelModify(HashMap<String,Object> channel, LMTCustomJsonHttpResponseHandler2 jsonHttpResponseHandler){
		List<Map<String, Object>> channelList = new ArrayList<Map<String, Object>>();
		channelList.add(channel);

		RequestParams params = new RequestParams();
		params.put("func", "ChannelModify");
		// sid, Userid and storeid are read from the shared session at send time, so they follow
		// whichever user and store are current.
		params.put("sid", mLMTSession.getUserToken());
		params.put("Userid", mLMTSession.getUid());
		params.put("storeid", mLMTSession.getStoreIDNow());
		params.put("channels", channelList);

		// params are not logged since they carry the session token
		Logger.e("ChannelModify:"+"https://store-api.example/store/api/app.php");
		mLMTSession.httpClient().post(getActivity(),"https://store-api.example/store/api/app.php",params,jsonHttpResponseHandler);
	}
}
