/*
 * Shows a searchable, pull-to-refresh list of users and lets the user tick up to five of them as
 * emergency contacts, then saves the ticks and moves the home screen to its "CALLS" tab.
 * getUserDetailList fetches pages of users and hands each successful reply to readJSON, which
 * either rebuilds the list or appends a page. The fragment and its adapter share the same row
 * objects, so ticks made in the adapter are what setStoreContact later reads and sends. Paging is
 * held back by the canLoad flag, and replies from superseded requests are dropped by comparing
 * sequence numbers.
 */
package com.cybezo.rtsp.system;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.StoreDetail;
import com.cybezo.rtsp.api.UserDetailList;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTAddEmergencyContactPersonFragment extends Fragment {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LMTSession mLMTSession = null;
	private Context mContext = null;
	UserDetailList userDetailListApi;
	StoreDetail storeDetailApi;

	private View mButtonOK = null;
	private EditText mEditTextSearch = null;
	private View mButtonClean = null;

	/**
	 * Every row loaded so far, in server order; its length is the offset asked for when the next
	 * page is loaded.
	 */
	private JSONArray mJSONArrayUserDetailList = null;
	/**
	 * Copies of the rows kept for display (ticked, or with userstatus 1); the adapter is built on
	 * this same array, so its ticks change these objects and setStoreContact reads them from here.
	 */
	private JSONArray mJSONArrayUserDetailListTmp = null;
	private ListView mListView = null;
	private LMTAddEmergencyContactPersonListAdapter mLMTAddEmergencyContactPersonListAdapter = null;

	private Dialog mDialogNotice = null;

	/**
	 * Gate for loading: getUserDetailList clears it before each request, and only readJSON, a
	 * refresh or onCreateView set it again.
	 */
	private boolean canLoad = false;
	/**
	 * Raised by each request, so a reply can tell whether a newer request has been made since it
	 * was sent.
	 */
	private int mRequestSeq = 0;
	/**
	 * Number of rows the server already marks as contacts in the first page, handed to the new
	 * adapter as its starting tick count.
	 */
	private int count=0;

	@Override
	public void onResume() {
		super.onResume();
		// Setting the text fires the TextWatcher, which filters with an empty query, so the full
		// list shows again.
		if(mEditTextSearch!=null)
			mEditTextSearch.setText("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(
				R.layout.fragment_lmtemergency_contact_person_add, container,
				false);

		mContext = mView.getContext();

		mLMTSession = LMTSession.sharedSession(getActivity());
		userDetailListApi = new UserDetailList(mLMTSession,getActivity());
		storeDetailApi = new StoreDetail(mLMTSession,getActivity());

		mListView = (ListView) mView.findViewById(R.id.listView);
		mButtonOK = (View) mView.findViewById(R.id.button_ok);
		mEditTextSearch = (EditText) mView.findViewById(R.id.editText_search);
		mButtonClean = (View) mView.findViewById(R.id.button_clean);
		mDialogNotice = new Dialog(mContext, R.style.TANCStyle);
		mDialogNotice.setContentView(R.layout.dialog_notice);
		mDialogNotice.getWindow().setGravity(Gravity.CENTER);
		View mButtonCancel = mDialogNotice.findViewById(R.id.button_cancel);
		TextView mTextViewNotice = (TextView) mDialogNotice
				.findViewById(R.id.textView_notice);
		mTextViewNotice.setText("緊急聯絡人最多5人");
		mButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogNotice.dismiss();
			}
		});

		// Set before the first getUserDetailList(0) below, which would otherwise do nothing.
		canLoad = true;
		// Setup Pull to Refresh
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView
				.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		// Posted so that the spinner is turned on after the layout has been attached and measured.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});

		// Empty placeholder so that the list and the filter work before the first page arrives;
		// readJSON replaces it.
		mLMTAddEmergencyContactPersonListAdapter = new LMTAddEmergencyContactPersonListAdapter(
				mContext, new JSONArray(),mDialogNotice);
		mListView.setAdapter(mLMTAddEmergencyContactPersonListAdapter);

		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible; the check on totalItemCount keeps an empty
				// list from asking for more.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0) {
					if (canLoad) {
						// The offset is the number of rows loaded so far, e.g. 50 after one full
						// page.
						getUserDetailList(mJSONArrayUserDetailList.length());
					}
				}
			}
		});

		mButtonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				mSwipeRefreshLayout.setEnabled(true);
				setStoreContact();
			}
		});

		mEditTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (mLMTAddEmergencyContactPersonListAdapter != null) {
					// Filtering runs asynchronously; the adapter swaps its shown rows when the
					// result is published.
					mLMTAddEmergencyContactPersonListAdapter.getFilter().filter(s);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mButtonClean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditTextSearch.setText("");
				mLMTAddEmergencyContactPersonListAdapter.getFilter().filter("");
				mEditTextSearch.clearFocus();
			}
		});

		getUserDetailList(0);

		return mView;
	}

	/**
	 * A refresh sets canLoad even while a load is pending, so it always starts from offset 0; the
	 * newer sequence number makes the older reply be ignored.
	 */
	private OnRefreshListener onSwipeToRefresh = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			canLoad = true;
			mSwipeRefreshLayout.setRefreshing(true);
			getUserDetailList(0);
		}
	};

	void readJSON(int idx,JSONObject paramJSONObject) throws JSONException{
		// Any other result value leaves the list and canLoad untouched.
		if (paramJSONObject.getInt("result") == 1) {
			// Only a page of 50 or of 1 rows re-enables paging; with any other size canLoad stays
			// false until a refresh.
			if ((paramJSONObject.getJSONArray("List").length() == 50)
					|| (paramJSONObject.getJSONArray("List").length() == 1)) {
				canLoad = true;
			}
			JSONArray localJSONArray = ((paramJSONObject.getJSONArray("List")));
			// Offset 0 means a fresh load, so the rows replace the list instead of joining it.
			if (idx == 0) {
				// Clear List
				mJSONArrayUserDetailList = localJSONArray;

				try {
					ArrayList localArrayList = new ArrayList();
					count=0;
					for (int i = 0; i < mJSONArrayUserDetailList.length(); i++) {
						// The row is copied through its text form, so ticks made in the adapter
						// never reach the rows in mJSONArrayUserDetailList.
						JSONObject localJSONObject = new JSONObject(
								mJSONArrayUserDetailList.getJSONObject(i).toString());
						// Example: three rows with contact 1, two with only userstatus 1 and one
						// with neither give five shown rows and count 3.
						if (localJSONObject.getInt("contact")==1 ){
							localArrayList.add(localJSONObject);
							count++;
						}
						else if(localJSONObject.getInt("userstatus")==1 ){
							localArrayList.add(localJSONObject);
						}
					}
					mJSONArrayUserDetailListTmp = new JSONArray(localArrayList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A new adapter is built on the new rows, which also drops any filtered view the
				// old one held.
				mLMTAddEmergencyContactPersonListAdapter = new LMTAddEmergencyContactPersonListAdapter(
						mContext, mJSONArrayUserDetailListTmp, mDialogNotice);
				mLMTAddEmergencyContactPersonListAdapter.contactPersonCount=count;
				mListView.setAdapter(mLMTAddEmergencyContactPersonListAdapter);

			} else {
				// Appending to the full list makes the next offset grow by this page's size.
				for (int i = 0; i < localJSONArray.length(); i++) {
					mJSONArrayUserDetailList.put(localJSONArray
							.getJSONObject(i));
				}
				try {
					// This page's rows join the array the adapter shows, by the first page's rule,
					// so the ticks already made stay on their rows.
					for (int i = 0; i < localJSONArray.length(); i++) {
						JSONObject localJSONObject = new JSONObject(localJSONArray
								.getJSONObject(i).toString());
						if (localJSONObject.getInt("contact") == 1)
							mLMTAddEmergencyContactPersonListAdapter.contactPersonCount++;
						if (localJSONObject.getInt("contact") == 1
								|| localJSONObject.getInt("userstatus") == 1)
							mJSONArrayUserDetailListTmp.put(localJSONObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mLMTAddEmergencyContactPersonListAdapter.notifyDataSetChanged();
			}
			// The notice also appears when the server itself reports six or more ticked rows, e.g.
			// after a load whose page already holds six.
			if(mLMTAddEmergencyContactPersonListAdapter.contactPersonCount>=6)
				mDialogNotice.show();
		}

	}

	private void getUserDetailList(final int idx) {
		if (canLoad) {
			canLoad = false;
			// Captured so the callbacks below can compare it with mRequestSeq when the reply
			// arrives.
			final int requestSeq = ++mRequestSeq;


			userDetailListApi.getUserDetailList(idx,0,
					new LMTCustomJsonHttpResponseHandler2(getContext()) {


						@Override
						public void success(int statusCode, Header[] headers,
											JSONObject paramJSONObject2)
								throws Exception {
							// A newer request has started since this one was sent, so this reply
							// is ignored and the spinner is left to the newer one.
							if (requestSeq != mRequestSeq) return;
							mSwipeRefreshLayout.post(new Runnable() {
								@Override
								public void run() {
									mSwipeRefreshLayout.setRefreshing(false);
								}
							});
							// The spinner stop is posted, so readJSON has already run when the
							// spinner goes off.
							readJSON(idx,paramJSONObject2);
						}

						@Override
						public void success(int statusCode, org.apache.http.Header[] headers,
											JSONObject paramJSONObject2)
								throws Exception {
							if (requestSeq != mRequestSeq) return;
							mSwipeRefreshLayout.post(new Runnable() {
								@Override
								public void run() {
									mSwipeRefreshLayout.setRefreshing(false);
								}
							});
							readJSON(idx,paramJSONObject2);
						}



						@Override
						public void successError(int statusCode, org.apache.http.Header[] headers,
												 JSONObject paramJSONObject2)
								throws Exception {
							// On an error reply the spinner stops here and canLoad stays cleared;
							// a pull-to-refresh sets canLoad again.
							mSwipeRefreshLayout.setRefreshing(false);
							Logger.e("setStoreFavor successError, statusCode:"
									+ statusCode + ", headers: " + headers
									+ ", response:"
									+ paramJSONObject2.toString());
						}
					});
		}
	}

	/**
	 * Sends the user ids of every ticked row in the shown array, including rows hidden by the
	 * current search.
	 */
	private void setStoreContact() {
		// Nothing has loaded yet, so there are no ticks to send.
		if (mJSONArrayUserDetailListTmp == null)
			return;

		ArrayList<String> localArrayList = new ArrayList<>();
		try {
			for (int i = 0; i < mJSONArrayUserDetailListTmp.length(); i++)
				if (mJSONArrayUserDetailListTmp.getJSONObject(i).getInt(
						"contact") == 1)
					localArrayList.add(mJSONArrayUserDetailListTmp
							.getJSONObject(i).getString("userid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty list is sent as well when nothing is ticked.
		storeDetailApi.setStoreContact(localArrayList,
				new LMTCustomJsonHttpResponseHandler2(getContext()) {


					@Override
					public void success(int statusCode, Header[] headers,
										JSONObject paramJSONObject2)
							throws Exception {
						// Only a reply with result 1 moves the home screen to its "CALLS" tab;
						// other results leave the user on this screen.
						if (paramJSONObject2.getInt("result") == 1) {
							LMTHomeActivity.mTabHost
									.setCurrentTabByTag("CALLS");
						}
					}

					@Override
					public void success(int statusCode, org.apache.http.Header[] headers,
										JSONObject paramJSONObject2)
							throws Exception {
						if (paramJSONObject2.getInt("result") == 1) {
							LMTHomeActivity.mTabHost
									.setCurrentTabByTag("CALLS");
						}
					}

					@Override
					public void successError(int statusCode, org.apache.http.Header[] headers,
											 JSONObject paramJSONObject2)
							throws Exception {
						Logger.e("setStoreContact successError, statusCode:"
								+ statusCode + ", headers: " + headers
								+ ", response:" + paramJSONObject2.toString());
					}
				});

	}
}
