/*
 * Edits one store account: the row's JSON fills the form, the on/off switch toggles a 1/0 status,
 * and saving posts the form through RoleList.setUserDetailModify. The OK button and a pull on the
 * swipe layout both run the same save, which first requires a non-blank name and shows the spinner
 * while the request is out. A successful reply stops the spinner and goes back, closing the
 * editor; an error reply or failure only stops the spinner and leaves the form open.
 */
package com.cybezo.rtsp.system;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.RoleList;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account editor, opened from a row of LMTAccountManageFragment with the row's JSON as the
 * "JSONObject" argument. The account and roles are shown; name, status, tag, e-mail and mobile are
 * edited and saved through RoleList.setUserDetailModify.
 */
public class LMTEditAccountFragment extends Fragment {
	private LMTSession mLMTSession = null;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RoleList mRoleListApi;
	private JSONObject mJSONObject;

	private EditText mEditTextName = null;
	private TextView mTextViewStatus = null;
	private ImageView mSwitch = null;
	private EditText mEditTextTag = null;
	private EditText mEditTextEmail = null;
	private EditText mEditTextMobile = null;
	/**
	 * The account status as sent back: 1 is on (啟用), any other value shows as off; it stays 0
	 * until the row's userstatus is read.
	 */
	private int mIsSwitchOpen = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_lmtedit_account, container, false);
		mEditTextName = (EditText)layout.findViewById(R.id.editText_name);
		mTextViewStatus = (TextView)layout.findViewById(R.id.textView_status);
		mEditTextTag = (EditText)layout.findViewById(R.id.editText_asignaccountgroup);
		mEditTextEmail = (EditText)layout.findViewById(R.id.editText_email);
		mEditTextMobile = (EditText)layout.findViewById(R.id.editText_phone);
		mSwitch = (ImageView) layout.findViewById(R.id.button_switch);
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between 1 and 0; a status other than these two becomes 1 on the first tap.
				mIsSwitchOpen = mIsSwitchOpen == 1?0:1;
				showButton();
			}
		});
		layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserDetailModify();
			}
		});

		// The shared session, taken from the application context, also shows the blank-name notice
		// below.
		mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());
		mRoleListApi = new RoleList(mLMTSession, getActivity());

		mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// As in the NVR editor, a pull saves the form as shown.
				setUserDetailModify();
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_orange_light);

		try{
			// The row as the list shows it: role names joined by newlines, userstatus 1 as on.
			mJSONObject = new JSONObject(getArguments().getString("JSONObject"));
			((TextView)layout.findViewById(R.id.textView_account)).setText(mJSONObject.getString("useracc"));
			JSONArray roleids = mJSONObject.getJSONArray("roleids");
			String rolename = "";
			for(int i=0;i<roleids.length();i++){
				if(i>0)
					rolename+="\n";
				rolename+=roleids.getJSONObject(i).getString("rolename");
			}
			((TextView)layout.findViewById(R.id.textView_rightname)).setText(rolename);
			mEditTextName.setText(mJSONObject.getString("username"));
			// If a field read before this one is missing, the exception skips the rest, so later
			// fields stay empty and the status stays 0.
			mIsSwitchOpen = mJSONObject.getInt("userstatus");
			mEditTextTag.setText(mJSONObject.getString("tag"));
			mEditTextEmail.setText(mJSONObject.getString("email"));
			mEditTextMobile.setText(mJSONObject.getString("mobile"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed, so the switch and label always match mIsSwitchOpen.
		showButton();

		return layout;
	}

	private void setUserDetailModify(){
		// Only a name that is blank after trimming is refused; the spinner is stopped because a
		// pull may already have turned it on.
		if(mEditTextName.getText().toString().trim().isEmpty()){
			mSwipeRefreshLayout.setRefreshing(false);
			mLMTSession.showDialogNoticeNoAction("請輸入姓名");
			return;
		}
		mSwipeRefreshLayout.setRefreshing(true);

		HashMap<String,Object> params = new HashMap<String,Object>();
		try {
			params.put("userid", mJSONObject.getString("userid"));
			// The name is sent untrimmed, as typed; the other fields may be empty.
			params.put("username", mEditTextName.getText().toString());
			// Sent as the int the switch holds, not as text.
			params.put("userstatus", mIsSwitchOpen);
			params.put("tag", mEditTextTag.getText().toString());
			params.put("email", mEditTextEmail.getText().toString());
			params.put("mobile", mEditTextMobile.getText().toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// A refusal's msg is shown by the handler's notice dialog.
		mRoleListApi.setUserDetailModify(params, new LMTCustomJsonHttpResponseHandler2(getActivity()) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) throws Exception{
				mSwipeRefreshLayout.setRefreshing(false);
				// Going back closes this editor; the list screen's back-stack listener then
				// reloads the accounts.
				getActivity().onBackPressed();
			}

			@Override
			public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception{
				mSwipeRefreshLayout.setRefreshing(false);
				getActivity().onBackPressed();
			}

			@Override
			public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
				// An error or failure keeps the form and its text so the user can save again.
				mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void failure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	private void showButton(){
		// Only 1 counts as on; 0 or any other value shows 停用 and the off image.
		if(mIsSwitchOpen==1){
			mTextViewStatus.setText("啟用");
			mSwitch.setImageResource(R.drawable.btn_switch_on);
		}
		else {
			mTextViewStatus.setText("停用");
			mSwitch.setImageResource(R.drawable.btn_switch_off);
		}
	}
}
