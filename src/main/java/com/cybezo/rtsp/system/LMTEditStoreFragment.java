/*
 * Edits a store's name, enabled status, remark and organization. onCreateView parses the store
 * record passed as a JSON string argument into mJSONObject, fills the fields and builds an
 * organization picker dialog. Tapping the org row opens that dialog and loads the org tree, which
 * traverse flattens into leaf entries with ">"-joined path names, leaving out the store's current
 * orgid. Choosing an org writes its id and last name segment back into mJSONObject, so
 * setStoreDetailModify later sends that orgid along with the edited fields. A save with result 1
 * returns to the previous screen.
 */
package com.cybezo.rtsp.system;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.Org;
import com.cybezo.rtsp.api.StoreDetail;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMTEditStoreFragment extends Fragment {
	/**
	 * Keys for the organization name and id, read from and written back to mJSONObject.
	 */
	public static final String ORGNAME ="orgname";
	public static final String ORGID ="orgid";

	Org mOrgApi;
	StoreDetail mStoreDetailApi;

	private LMTSession mLMTSession = null;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SwipeRefreshLayout mDialogSwipeRefreshLayout;

	private View mButtonOK = null;
	private LinearLayout mLinearLayout = null;
	private TextView mTextViewOrg = null;
	private EditText mEditTextName = null;
	private TextView mTextViewStatus = null;
	private EditText mEditTextMark = null;

	private ImageView mSwitch = null;
	/**
	 * 1 shows as enabled and any other value as disabled; loaded from storestatus and sent back as
	 * storestatus.
	 */
	private int mIsSwitchOpen = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_lmtedit_store, container, false);

		mLinearLayout = (LinearLayout)layout.findViewById(R.id.linearLayoutAll);

		mTextViewOrg = (TextView)layout.findViewById(R.id.textView_content);
		mEditTextName = (EditText)layout.findViewById(R.id.editText_cotent0);
		mTextViewStatus = (TextView)layout.findViewById(R.id.textView_content1);
		mEditTextMark = (EditText)layout.findViewById(R.id.editText_cotent2);

		// The dialog is built on every view creation, but its list stays empty until getORGList
		// answers.
		mDialogFilter = new Dialog(getActivity(), R.style.TANCStyle);
		mDialogFilter.setContentView(R.layout.dialog_edit_org);

		mDialogListView = (ListView)mDialogFilter.findViewById(R.id.listView);
		mDialogViewOK = mDialogFilter.findViewById(R.id.button_ok);
		mDialogViewCancel = mDialogFilter.findViewById(R.id.button_cancel);
		setDialogListener();
		// The adapter starts with an empty array; setJSONArray replaces it once the org list
		// arrives.
		mLMTChooseOrgListAdapter = new LMTOrgManageFragment.LMTChooseOrgListAdapter(getActivity(),new JSONArray());
		mDialogListView.setAdapter(mLMTChooseOrgListAdapter);

		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// post queues the load to run later on the UI thread, after show() below has been
				// called, so each opening reloads the list.
				mDialogSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						onDialogSwipeToRefresh.onRefresh();
					}
				});

				mDialogFilter.show();
			}
		});
		mSwitch = (ImageView) layout.findViewById(R.id.button_switch);
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButton();
			}
		});

		mButtonOK = layout.findViewById(R.id.button_ok);
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStoreDetailModify();
			}
		});

		mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());
		mOrgApi = new Org(mLMTSession,getActivity());
		mStoreDetailApi = new StoreDetail(mLMTSession,getActivity());

		mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_orange_light);
		// Turned on while the arguments are parsed and turned off again at the end of this method.
		mSwipeRefreshLayout.setRefreshing(true);

		mDialogSwipeRefreshLayout = (SwipeRefreshLayout) mDialogFilter.findViewById(R.id.swipe_container);
		mDialogSwipeRefreshLayout.setOnRefreshListener(onDialogSwipeToRefresh);
		mDialogSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_orange_light);
		mDialogSwipeRefreshLayout.setRefreshing(true);

		Bundle bundle = getArguments();
		try{
			// The argument must be a JSON object string holding orgname, storename, storestatus,
			// storeremark, storeid and orgid; the first missing key stops the prefill there and
			// leaves the later fields unset.
			mJSONObject = new JSONObject(bundle.getString("JSONObject"));

			String orgName = mJSONObject.getString(ORGNAME);
			// A missing org may arrive as the text "null" in any case and is shown empty;
			// otherwise only the last ">" segment is shown, e.g. "HQ>North>Shop 3" shows "Shop 3".
			if(orgName != null && (orgName == null || !orgName.toLowerCase().equals("null"))){
				String[] split = orgName.split(">");
				orgName = split[split.length-1];
			}
			else{
				orgName = "";
			}

			mTextViewOrg.setText(orgName);
			mEditTextName.setText(mJSONObject.getString("storename"));
			// Integer.valueOf throws on non-numeric text, which skips the remark and the switch
			// display.
			mIsSwitchOpen = Integer.valueOf(mJSONObject.getString("storestatus"));
			mEditTextMark.setText(mJSONObject.getString("storeremark"));
			showButton();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		mSwipeRefreshLayout.setRefreshing(false);

		return layout;
	}

	private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh =
			new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Without getHaveAlarm the gesture only stops the spinner; with it, status is
					// reset to 0 (disabled) and the store is saved at once.
					if(!mLMTSession.getHaveAlarm()){ mSwipeRefreshLayout.setRefreshing(false); return; }
					mIsSwitchOpen = 0;
					setStoreDetailModify();
				}
			};

	private void setStoreDetailModify(){
		mSwipeRefreshLayout.setRefreshing(true);

		HashMap<String,Object> params = new HashMap<String,Object>();

		try {
			// storeid and orgid are taken from mJSONObject, so an org picked in the dialog, which
			// overwrites orgid there, is the one sent.
			params.put("storeid", mJSONObject.getString("storeid"));
			params.put("storename", mEditTextName.getText().toString());
			// Sent as the int switch value, not as the string that was read in.
			params.put("storestatus", mIsSwitchOpen);
			params.put("storeremark", mEditTextMark.getText().toString());
			params.put("orgid", mJSONObject.getString("orgid"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		mStoreDetailApi.setStoreDetailModify(params, new LMTCustomJsonHttpResponseHandler2(getContext()) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) throws Exception{
				mSwipeRefreshLayout.setRefreshing(false);
				Logger.e("setStoreDetailModify:" + response.toString());

				int result = response.getInt("result");
				if (result == 1) {
					getActivity().onBackPressed();
				}
			}

			@Override
			public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception{
				mSwipeRefreshLayout.setRefreshing(false);
				Logger.e("setStoreDetailModify:" + response.toString());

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

	private void switchButton(){
		// Flips between 1 and 0; any other loaded value becomes 1 on the first tap.
		mIsSwitchOpen = mIsSwitchOpen == 1?0:1;
		showButton();
	}
	private void showButton(){
		if(mIsSwitchOpen==1){
			mTextViewStatus.setText("啟用");
			mSwitch.setImageResource(R.drawable.btn_switch_on);
		}
		else {
			mTextViewStatus.setText("停用");
			mSwitch.setImageResource(R.drawable.btn_switch_off);
		}
	}


	/**
	 * Store record from the arguments, later updated with the org picked in the dialog.
	 */
	private JSONObject mJSONObject;
	/**
	 * Leaf orgs offered in the dialog, in traverse order minus the store's own org; indexed by the
	 * adapter's choosePos.
	 */
	private JSONArray mJSONArrayOrg;
	private void setDialogListener(){
		mDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Only marks the row; nothing is applied until OK is tapped.
				mLMTChooseOrgListAdapter.choosePos = position;
				mLMTChooseOrgListAdapter.notifyDataSetChanged();
			}
		});
		mDialogViewOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// If choosePos is out of range or the list has not loaded yet, the lookup
					// throws, the exception is printed and the dialog still closes with the old
					// org kept.
					mJSONObject.put("orgid",mJSONArrayOrg.getJSONObject(mLMTChooseOrgListAdapter.choosePos).get("orgid"));
					String s = (String)mJSONArrayOrg.getJSONObject(mLMTChooseOrgListAdapter.choosePos).get("orgname");
					// Entries hold full paths from traverse, so only the last segment is stored
					// and shown, e.g. "A>B" becomes "B".
					if (s.contains(">")) {
						String[] split = s.split(">");
						s = split[split.length-1];
					}
					mJSONObject.put("orgname",s);
					mTextViewOrg.setText(mJSONObject.getString("orgname"));
				}
				catch (Exception e){
					e.printStackTrace();
				}
				mDialogFilter.dismiss();
			}
		});
		mDialogViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFilter.dismiss();
			}
		});
	}
	private Dialog mDialogFilter = null;
	private ListView mDialogListView = null;
	private View mDialogViewOK = null;
	private View mDialogViewCancel = null;
	private LMTOrgManageFragment.LMTChooseOrgListAdapter mLMTChooseOrgListAdapter = null;

	/**
	 * Pulling inside the dialog reloads the org list; it is also triggered every time the dialog
	 * opens.
	 */
	private SwipeRefreshLayout.OnRefreshListener onDialogSwipeToRefresh =
			new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mDialogSwipeRefreshLayout.setRefreshing(true);
					getORGList();
				}
			};

	/**
	 * Collects the leaves that traverse finds; reset before each load.
	 */
	JSONArray mJsonArray = new JSONArray();
	/**
	 * Depth-first walk: a node with a children array recurses with its name added to the path, and
	 * a node without one is a leaf appended to mJsonArray with its full path. E.g. {orgname A,
	 * children [{orgname B, orgid 5}]} adds {orgid 5, orgname "A>B"}. A node with an empty
	 * children array adds nothing.
	 */
	private void traverse(JSONObject jsonObject ,String preOrgName){
		JSONArray jsonArray2 = new JSONArray();
		boolean isKeyworkd = false;
		try {
			// getJSONArray throws when "children" is absent, and that is how a leaf is detected.
			jsonArray2 = jsonObject.getJSONArray("children");
			isKeyworkd = true;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		String orgName = "";
		// These defaults remain if orgname or orgid is missing, so a leaf can be added with orgid
		// 0 or an empty name.
		int orgId = 0;
		try{
			orgName = jsonObject.getString("orgname");
			orgId = jsonObject.getInt("orgid");
		}catch (Exception e){
			e.printStackTrace();
		}
		if(isKeyworkd){
			for (int i = 0;i <jsonArray2.length();i++){
				try {
					// The root level passes "" so paths get no leading ">", e.g. "A" and then
					// "A>B".
					traverse(jsonArray2.getJSONObject(i),preOrgName.equals("")?orgName:preOrgName+">"+orgName);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		else {
			if(!preOrgName.equals("") ) orgName = preOrgName+">"+orgName;
			try{
				JSONObject o = new JSONObject();

				o.put("orgid",orgId);
				o.put("orgname",orgName);
				mJsonArray.put(o);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	private void getORGList(){
		mOrgApi.getORGList(new LMTCustomJsonHttpResponseHandler2(getContext()) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) throws Exception{
				mDialogSwipeRefreshLayout.setRefreshing(false);
				if(response.getInt("result") == 1){
					// Cleared before walking so that reopening the dialog does not duplicate
					// entries.
					mJsonArray = new JSONArray();

					JSONArray jsonArray = response.getJSONArray("List");
					try {
						List l = new ArrayList();

						for (int i = 0;i <jsonArray.length();i++){
							traverse(jsonArray.getJSONObject(i),"");
						}
						for(int i = 0;i <mJsonArray.length();i++){
							if(mJsonArray.getJSONObject(i).getInt("orgid") != mJSONObject.getInt("orgid")){//去除掉自己
								l.add(mJsonArray.getJSONObject(i));
							}
						}
						// Built from a fresh list on each load, so the adapter always gets the
						// current tree.
						mJSONArrayOrg = new JSONArray(l);
					}catch (Exception e){
						e.printStackTrace();
					}
					// If parsing failed on the first load the field is still null, and an empty
					// array keeps the adapter usable; after a later failure the previous list
					// remains.
					if(mJSONArrayOrg==null)mJSONArrayOrg = new JSONArray();
					mLMTChooseOrgListAdapter.setJSONArray(mJSONArrayOrg);

				}
			}

			// Same handling as the overload above, for the other Header type.
			@Override
			public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception{
				mDialogSwipeRefreshLayout.setRefreshing(false);
				if(response.getInt("result") == 1){
					mJsonArray = new JSONArray();

					JSONArray jsonArray = response.getJSONArray("List");
					try {
						List l = new ArrayList();

						for (int i = 0;i <jsonArray.length();i++){
							traverse(jsonArray.getJSONObject(i),"");
						}
						for(int i = 0;i <mJsonArray.length();i++){
							if(mJsonArray.getJSONObject(i).getInt("orgid") != mJSONObject.getInt("orgid")){//去除掉自己
								l.add(mJsonArray.getJSONObject(i));
							}
						}
						mJSONArrayOrg = new JSONArray(l);
					}catch (Exception e){
						e.printStackTrace();
					}
					if(mJSONArrayOrg==null)mJSONArrayOrg = new JSONArray();
					mLMTChooseOrgListAdapter.setJSONArray(mJSONArrayOrg);

				}
			}

			@Override
			public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
				mDialogSwipeRefreshLayout.setRefreshing(false);
				// Only logs; the dialog keeps whatever list it had before.
				Logger.e("getORGList successError, statusCode:" + statusCode + ", headers: " + headers + ", response:" + response.toString());
			}
		});
	}
}
