/*
 * Feeds a list view of store rows built from JSON objects, with a text filter over the same list.
 * The constructor stores the caller's list as both keeps, the full set, and show, the visible set.
 * getCount, getItem and getStore read show, and the filter's publishResults swaps show for a
 * filtered list or back to keeps. getView lets ArrayAdapter inflate or reuse the row, caches its
 * views in a ViewHolder tag, and shades the background by position. It then binds the store name,
 * the alarm count and a click handler for the alarm button; isEditMode is kept for subclasses.
 */
package com.cybezo.rtsp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.listener.KbroList;
import com.cybezo.rtsp.listener.StoreListClick;
import com.cybezo.rtsp.view.KbroListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LMTStoresAllListAdapter extends ArrayAdapter<JSONObject> implements Filterable {

	/**
	 * Shared session handed to each StoreListClick created in getView.
	 */
	private LMTSession mLMTSession = null;

	/**
	 * Read by the favorite subclass when binding rows; change it through setEditMode so visible
	 * rows are redrawn.
	 */
	public boolean isEditMode = false;
	
	/**
	 * keeps is set only in the constructor here; show is the list currently drawn and is replaced
	 * by each filter pass.
	 */
	KbroList keeps, show;
	public String name;
	/**
	 * Passes resource 0, which selects the all-stores row layout.
	 */
	public LMTStoresAllListAdapter(String name, Context context, ArrayList<JSONObject> cameras, KbroListView kbroListview) {
		this(name, context, 0, cameras,kbroListview);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			// Runs on the filter's worker thread. A non-empty query keeps each entry whose JSON
			// text contains it, so "12" matches a store named "Shop12" and also one whose alarmqty
			// is 12. A null or empty query returns the full keeps list.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				CharSequence query = constraint == null ? null : constraint.toString();
				FilterResults filterResults = new FilterResults();
				if (query != null && query.toString().length() > 0) {
					KbroList filterList = new KbroList();
					for (int i = 0; i < keeps.size(); i++) {
						String keep = keeps.get(i).toString();
						if (keep.contains(query)) {
							filterList.add(keeps.get(i));
						}
					}
					filterResults.count = filterList.size();
					filterResults.values = filterList;
				} else {
					synchronized (this) {
						filterResults.values = keeps;
						filterResults.count = keeps.size();
					}
				}
				return filterResults;
			}

			// Runs on the UI thread and swaps show for the result list. It notifies a change when
			// any rows remain; when a query matches no store, show is empty and the data set is
			// invalidated.
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				show = (KbroList) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;

	}

	/**
	 * A resource of 0 picks block_store_all and any other value picks block_store_favorite;
	 * textView_name is the field ArrayAdapter fills.
	 */
	public LMTStoresAllListAdapter(String name, Context context,int resource, ArrayList<JSONObject> objects, KbroListView kbroListview) {
		super(context, resource == 0 ? R.layout.block_store_all :R.layout.block_store_favorite, R.id.textView_name, objects);
		this.name = name;
		// objects must actually be a KbroList, or this cast throws ClassCastException.
		show = keeps =   (KbroList)objects;
		mLMTSession = LMTSession.sharedSession(context);
		this.kbroListview = kbroListview;
	}
	KbroListView kbroListview;
	
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;

		notifyDataSetChanged();
	}
	
	public KbroList getStore(){
		return show;
	}

	/**
	 * Counts and items come from show rather than ArrayAdapter's own list, so filtering changes
	 * what is drawn.
	 */
	@Override
	public int getCount() {
		return show.size();
	}
	@Override
	public JSONObject getItem(int position) {
		return show.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ArrayAdapter inflates or recycles the row and fills textView_name through the overridden
		// getItem; that text is replaced with the formatted store name below.
		View view = super.getView(position, convertView, parent);

		final LMTStoresAllListAdapter.ViewHolder holder;
		// A fresh row has no tag yet, so its views are looked up once and kept in a ViewHolder;
		// recycled rows reuse the stored holder.
		if (view.getTag() == null) {

			holder = new LMTStoresAllListAdapter.ViewHolder();
			holder.mTextViewName = (TextView) view.findViewById(R.id.textView_name);
			holder.mTextViewAlarm = (TextView) view.findViewById(R.id.textView_alarm);
			holder.mImageViewbackground = (ImageView) view.findViewById(R.id.imageView_bg);
			holder.mButtonAlarm = view.findViewById(R.id.button_alarm);
			holder.mButtonDelete = view.findViewById(R.id.button_delete);
			holder.mButtonSort = view.findViewById(R.id.button_sort);
			view.setTag(holder);
		} else {
			holder = (LMTStoresAllListAdapter.ViewHolder) view.getTag();
		}
		// A single row uses the alone image. Otherwise row 0 is first, row getCount()-1 is last
		// and the rest are middle, so with three rows positions 0, 1 and 2 get first, middle and
		// last.
		if ((getCount() == 1)) {

			holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_alone);
		} else {
			if (position == 0) {
				holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_first);
			} else if (position == getCount() - 1) {
				holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_last);
			} else {
				holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs);
			}
		}

		try {
	
			JSONObject jsonObject = getItem(position);

			// Set the name
			String name;
			// A non-empty errmsg is appended in brackets, so storename "Main" with errmsg
			// "offline" reads "Main(offline)". A missing key throws JSONException, which skips the
			// rest of this row's binding.
			if (jsonObject.getString("errmsg").length() > 0) {
				name = jsonObject.getString("storename")+"("+jsonObject.getString("errmsg")+")";
			} else {
				name = jsonObject.getString("storename");
			}
			holder.mTextViewName.setText(name);
		
			
			// The badge shows alarms plus faults, e.g. 2 and 3 display "5"; a sum of 0 hides both
			// the count and the alarm button.
			int alarmqty = jsonObject.getInt("alarmqty")+jsonObject.getInt("faultqty");
			if (alarmqty > 0) {

				holder.mTextViewAlarm.setVisibility(View.VISIBLE);
				holder.mTextViewAlarm.setText(String.valueOf(alarmqty));
				holder.mButtonAlarm.setVisibility(View.VISIBLE);
			} else {
				holder.mTextViewAlarm.setVisibility(View.GONE);
				holder.mButtonAlarm.setVisibility(View.GONE);
			}
		
			// Set on every bind because rows are recycled and each must carry its own store's
			// JSON. The context must be an Activity; a failed cast lands in the generic catch
			// below.
			holder.mButtonAlarm.setOnClickListener(
					new StoreListClick((Activity) getContext(),mLMTSession, kbroListview, jsonObject) {
						
				
						// When StoreListClick calls apiFinish, the home activity moves to its
						// alarm view.
						@Override
						public void apiFinish() {
							Log.d("DbgStoreClick","apiFinish");
							LMTHomeActivity.getInstance().goToAlarm();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Caches a row's child views in its tag; mButtonDelete and mButtonSort are toggled by the
	 * favorite subclass in edit mode.
	 */
	static class ViewHolder {

		public TextView mTextViewName;
		public TextView mTextViewAlarm;
		public View mButtonDelete;
		public View mButtonSort;
		public View mButtonAlarm;
		public ImageView mImageViewbackground;
	}
}
