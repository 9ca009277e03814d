/*
 * Shows account rows from a JSONArray in a ListView: name, account, status, role names, group tag,
 * e-mail and mobile. Each row has an edit button that reports the row position to an
 * AccountManageListener. Two references are kept: mJSONArrayForSearch is the full array given to
 * the constructor, and mJSONArray is what getCount and getView display. The Filter from getFilter
 * searches the full array and swaps mJSONArray for its matches, so positions passed to edit index
 * the filtered array.
 */
package com.cybezo.rtsp.system;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LMTAccountManageListAdapter extends BaseAdapter {

	private LayoutInflater myLayoutInflater = null;

	private JSONArray mJSONArray = null;

	/**
	 * The filter always searches this array. It is assigned only in the constructor, so a
	 * narrowing search never loses rows for the next one.
	 */
	private JSONArray mJSONArrayForSearch = null;

	public int contactPersonCount = 0;
	
	AccountManageListener mListener;

	public LMTAccountManageListAdapter(Context context, JSONArray jSONArray,AccountManageListener mListener) {
		myLayoutInflater = LayoutInflater.from(context);
		mJSONArray = jSONArray;
		// Both fields start as the same array, so before any filter runs the shown and searched
		// data are the same object.
		mJSONArrayForSearch = jSONArray;
		this.mListener=mListener;

	}

	@Override
	public int getCount() {
		return mJSONArray.length();
	}

	/**
	 * Returns null, rather than throwing, when the position is out of range or the entry is not an
	 * object.
	 */
	@Override
	public Object getItem(int position) {
		try {
			return mJSONArray.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = myLayoutInflater.inflate(
					R.layout.block_account_manage, parent, false);
			holder = new ViewHolder();
			holder.mLinearLayoutAll =(LinearLayout)convertView.findViewById(R.id.linearLayoutAll);
			holder.mTextViewName = ((TextView) convertView
					.findViewById(R.id.textView_name));
			holder.mTextViewAccount = ((TextView) convertView
					.findViewById(R.id.textView_account));
			holder.mTextViewStatus = ((TextView) convertView
					.findViewById(R.id.textView_status));
			holder.mTextViewRightName = ((TextView) convertView
					.findViewById(R.id.textView_rightname));
			holder.mTextViewAccountGroup = ((TextView) convertView
					.findViewById(R.id.textView_accountgroup));
			holder.mTextViewEmail = ((TextView) convertView
					.findViewById(R.id.textView_email));
			holder.mTextViewPhone = ((TextView) convertView
					.findViewById(R.id.textView_phone));
			holder.mImageViewEdit = ((ImageView) convertView
					.findViewById(R.id.button_edit));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Picks the row background by its place in the list. A single row gets the alone shape;
		// with 3 rows, positions 0, 1 and 2 get first, middle and last.
		if(this.getCount()==1)
			holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m_alone);
		else{
			if(position==0)
				holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m_first);
			else if(position==this.getCount()-1)
				holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m_last);
			else
				holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m);
		}
		try {
			// A new listener is set on every bind, so a recycled view reports its current position
			// rather than the one it was built for.
			holder.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mListener.edit(position);
				}
			});
			holder.mTextViewName.setText(mJSONArray.getJSONObject(position).getString("username"));
			holder.mTextViewAccount.setText(mJSONArray.getJSONObject(position).getString("useracc"));
			// A userstatus of 1 shows the enabled label; any other value shows the disabled one.
			holder.mTextViewStatus.setText(mJSONArray.getJSONObject(position).getInt("userstatus")==1?"啟用":"停用");
			JSONArray roleids=mJSONArray.getJSONObject(position).getJSONArray("roleids");
			String rolename="";
			// Role names are joined with newlines, so roles A and B give "A\nB", and an empty
			// roleids gives an empty string.
			for(int i=0;i<roleids.length();i++){
				if(i>0)
					rolename+="\n";
				rolename+=roleids.getJSONObject(i).getString("rolename");
			}
			holder.mTextViewRightName.setText(rolename);
			holder.mTextViewAccountGroup.setText(mJSONArray.getJSONObject(position).getString("tag"));
			holder.mTextViewEmail.setText(mJSONArray.getJSONObject(position).getString("email"));
			holder.mTextViewPhone.setText(mJSONArray.getJSONObject(position).getString("mobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	

	public JSONArray getJSONArray() {
		return mJSONArray;
	}

	/**
	 * A new Filter is built on each call, and each one reads the adapter's current fields.
	 */
	public android.widget.Filter getFilter() {
		android.widget.Filter oFilter = new android.widget.Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final FilterResults oReturn = new FilterResults();
				final JSONArray results = new JSONArray();

				// Both the constraint and each candidate are lowercased, so matching is a
				// case-insensitive substring test.
				String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
				System.err.println("filterString:" + filterString);
				for (int i = 0; i < mJSONArrayForSearch.length(); i++) {
					try {
						// The candidates are name, account, each role name and tag; e-mail and
						// mobile are not searched.
						ArrayList<String> searchItem=new ArrayList<String>();
						searchItem.add(mJSONArrayForSearch.getJSONObject(i).getString("username"));
						searchItem.add(mJSONArrayForSearch.getJSONObject(i).getString("useracc"));
						JSONArray roleids=mJSONArrayForSearch.getJSONObject(i).getJSONArray("roleids");
						for(int j=0;j<roleids.length();j++){
							searchItem.add(roleids.getJSONObject(j).getString("rolename"));
						}
						searchItem.add(mJSONArrayForSearch.getJSONObject(i).getString("tag"));
						// Breaking on the first matching candidate adds each row at most once,
						// even when several fields match.
						outerbreak:
						for(int j=0;j<searchItem.size();j++){
							String tempString =searchItem.get(j);
							if (tempString.toLowerCase().contains(filterString)) {
								results.put(mJSONArrayForSearch.getJSONObject(i));
								break outerbreak;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				oReturn.values = results;
				oReturn.count = results.length();
				// An empty or null constraint returns the full array itself. An empty string would
				// match every parsed row anyway, but this path also keeps rows skipped for missing
				// keys.
				if(constraint==null||constraint.length()==0){
					oReturn.values = mJSONArrayForSearch;
					oReturn.count = mJSONArrayForSearch.length();
				}
				return oReturn;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Android runs publishResults on the UI thread. Swapping the displayed array
				// changes what getCount and getView read before the list redraws.
				mJSONArray = (JSONArray) results.values;
				notifyDataSetChanged();
			}
		};
		return oFilter;
	}
	
	private static class ViewHolder {
		public LinearLayout mLinearLayoutAll;
		public TextView mTextViewName;
		public TextView mTextViewAccount;
		public TextView mTextViewStatus;
		public TextView mTextViewRightName;
		public TextView mTextViewAccountGroup;
		public TextView mTextViewEmail;
		public TextView mTextViewPhone;
		public ImageView mImageViewEdit;
	}

	public interface AccountManageListener{
		public void edit(int position);
	}
	
}
