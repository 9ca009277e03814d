/*
 * Backs the list with a JSONArray of user rows: it draws each row with a tick image and toggles a
 * row's "contact" value when the image is tapped, keeping contactPersonCount between 0 and 5. A
 * Filter narrows the shown rows by matching the search text against several fields. The unfiltered
 * array is kept for searching, while the shown array is swapped by each filter pass. Because both
 * arrays hold the same row objects, a tick made while filtered is also kept in the full list.
 */
package com.cybezo.rtsp.system;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import android.widget.Filter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTAddEmergencyContactPersonListAdapter extends BaseAdapter
		implements View.OnClickListener {

	/**
	 * The rows shown now: either the array passed in or the result of the last filter pass.
	 */
	private JSONArray mJSONArray = null;
	/**
	 * The full array passed to the constructor; every search runs over it.
	 */
	private JSONArray mJSONArrayForSearch = null;
	/**
	 * Ticked-row count; the fragment sets it after building the adapter, and onClick keeps it in
	 * step with the ticks.
	 */
	public int contactPersonCount = 0;
	Dialog dialog;

	private LayoutInflater myLayoutInflater;

	public LMTAddEmergencyContactPersonListAdapter(Context paramContext,
			JSONArray paramJSONArray, Dialog d) {
		myLayoutInflater = LayoutInflater.from(paramContext);
		mJSONArray = paramJSONArray;
		mJSONArrayForSearch = paramJSONArray;
		dialog = d;
	}

	public void onClick(View paramView) {
		// The tag is the row's position in the shown array, as set in getView, so it indexes the
		// filtered view.
		int i = (Integer) paramView.getTag();
		try {
			JSONObject item = (JSONObject) getItem(i);
			if (item.getInt("contact") == 1) {
				// A ticked row is unticked only while the count is above zero, so the count never
				// goes negative.
				if (contactPersonCount > 0) {
					contactPersonCount = contactPersonCount - 1;
					item.put("contact", 0);
				}
			} else {
				// Example: with five ticked rows, tapping an unticked row shows the dialog and
				// changes nothing.
				if (contactPersonCount < 5) {
					contactPersonCount = contactPersonCount + 1;
					item.put("contact", 1);
				} else {
					if (dialog != null)
						dialog.show();
				}
			}
			// Redraws the rows so that the tick images follow the new "contact" values.
			notifyDataSetChanged();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public int getCount() {
		return mJSONArray.length();
	}

	/**
	 * An out-of-range position gives null; onClick then fails on the null item and its catch
	 * swallows the error.
	 */
	public Object getItem(int paramInt) {
		try {
			return mJSONArray.getJSONObject(paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		View localView;
		ViewHolder localViewHolder;
		if (paramView == null) {
			localView = myLayoutInflater.inflate(
					R.layout.block_add_contact_person, paramViewGroup, false);
			localViewHolder = new ViewHolder();
			localViewHolder.mLinearLayoutAll = ((LinearLayout) localView
					.findViewById(R.id.linearLayoutAll));
			localViewHolder.mTextViewName = ((TextView) localView
					.findViewById(R.id.textView_name));
			localViewHolder.mTextViewEmail = ((TextView) localView
					.findViewById(R.id.textView_email));
			localViewHolder.mTextViewPhone = ((TextView) localView
					.findViewById(R.id.textView_phone));
			localViewHolder.mImageViewChoose = ((ImageView) localView
					.findViewById(R.id.button_choose));
			localView.setTag(localViewHolder);
		} else {
			localView = paramView;
			localViewHolder = (ViewHolder) localView.getTag();
		}
		// The background depends on the row's place: a single-row list, the first row, the last
		// row, or a middle row.
		if (getCount() == 1)
			localViewHolder.mLinearLayoutAll
					.setBackgroundResource(R.drawable.bg_text_xs_alone);
		else if (paramInt == 0)
			localViewHolder.mLinearLayoutAll
					.setBackgroundResource(R.drawable.bg_text_xs_first);
		else if (paramInt == getCount() - 1)
			localViewHolder.mLinearLayoutAll
					.setBackgroundResource(R.drawable.bg_text_xs_last);
		else
			localViewHolder.mLinearLayoutAll
					.setBackgroundResource(R.drawable.bg_text_xs);
		try {
			if (mJSONArray.getJSONObject(paramInt).getInt("contact") == 1)
				localViewHolder.mImageViewChoose
						.setImageResource(R.drawable.btn_win_sele_w_selected);
			else {
				localViewHolder.mImageViewChoose
						.setImageResource(R.drawable.btn_win_sele_w_normal);
			}
			// Stores the current position, since a recycled view may have held a different row.
			localViewHolder.mImageViewChoose.setTag(Integer.valueOf(paramInt));
			localViewHolder.mImageViewChoose.setOnClickListener(this);
			localViewHolder.mTextViewName.setText(mJSONArray.getJSONObject(
					paramInt).getString("username"));
			localViewHolder.mTextViewEmail.setText(mJSONArray.getJSONObject(
					paramInt).getString("email"));
			localViewHolder.mTextViewPhone.setText(mJSONArray.getJSONObject(
					paramInt).getString("mobile"));

		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		return localView;
	}

	public JSONArray getJSONArray() {
		return mJSONArray;
	}

	/**
	 * A new Filter is made on each call, so no filter state carries over between searches.
	 */
	public Filter getFilter() {
		Filter localFilter = new Filter() {
			protected Filter.FilterResults performFiltering(
					CharSequence paramAnonymousCharSequence) {
				FilterResults localFilterResults = new FilterResults();
				JSONArray localJSONArray = new JSONArray();
				// The query is lowercased, so the match ignores case.
				String str = paramAnonymousCharSequence == null ? "" : paramAnonymousCharSequence.toString()
						.toLowerCase();
				System.err.println("filterString:" + str);
				for (int i = 0; i < mJSONArrayForSearch.length(); i++)
					try {
						String str1 = mJSONArrayForSearch.getJSONObject(i)
								.getString("username");
						String str2 = mJSONArrayForSearch.getJSONObject(i)
								.getString("useracc");
						String str3 = mJSONArrayForSearch.getJSONObject(i)
								.getString("mobile");
						// Example: query "Ann" becomes "ann" and matches username "Joanna"; a row
						// is added at most once, by the first field that matches.
						if ((str1.toLowerCase().contains(str))
								|| (str1.toLowerCase().contains(str))) {
							localJSONArray.put(mJSONArrayForSearch
									.getJSONObject(i));
						} else if ((str2.toLowerCase().contains(str))
								|| (str2.toLowerCase().contains(str))) {
							localJSONArray.put(mJSONArrayForSearch
									.getJSONObject(i));
						} else if ((str3.toLowerCase().contains(str))
								|| (str3.toLowerCase().contains(str))) {
							localJSONArray.put(mJSONArrayForSearch
									.getJSONObject(i));
						}
					} catch (JSONException localJSONException) {
						localJSONException.printStackTrace();
					}
				localFilterResults.values = localJSONArray;
				localFilterResults.count = localJSONArray.length();
				// A null or empty query returns the full array itself, not a copy, so later
				// appends to it show up in the list.
				if ((paramAnonymousCharSequence == null)
						|| (paramAnonymousCharSequence.length() == 0)) {
					localFilterResults.values = mJSONArrayForSearch;
					localFilterResults.count = mJSONArrayForSearch.length();
				}
				return localFilterResults;
			}

			protected void publishResults(
					CharSequence paramAnonymousCharSequence,
					FilterResults paramAnonymousFilterResults) {
				// Runs on the UI thread once filtering ends and swaps in the filtered rows;
				// onClick and getView then use the new positions.
				mJSONArray = ((JSONArray) paramAnonymousFilterResults.values);
				notifyDataSetChanged();
			}

		};
		return localFilter;
	}

	private static class ViewHolder {
		public ImageView mImageViewChoose;
		public LinearLayout mLinearLayoutAll;
		public TextView mTextViewEmail;
		public TextView mTextViewName;
		public TextView mTextViewPhone;
	}
}
