/*
 * Shows favorite stores using the all-stores adapter with the favorite row layout, and adds
 * edit-mode controls. The constructor passes resource 1, so the base class picks
 * block_store_favorite. getView lets the base fully bind the row, then shows the delete and sort
 * buttons only while isEditMode is set.
 */
package com.cybezo.rtsp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.view.KbroListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class LMTStoresFavoriteListAdapter extends LMTStoresAllListAdapter {

	/**
	 * Separate from the parent's private session field, which this subclass cannot read.
	 */
	private LMTSession mLMTSession = null;

	public LMTStoresFavoriteListAdapter(String string,Context context, ArrayList<JSONObject> cameras, KbroListView kbroListView) {

		super(string,context,1, cameras, kbroListView);
		
		mLMTSession = LMTSession.sharedSession(context);
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	
		View view = super.getView(position, convertView, parent);

		// The base getView has already stored a ViewHolder with every view, including mButtonSort,
		// in the row's tag, so that holder is the one used here.
		final LMTStoresAllListAdapter.ViewHolder holder;
		if (view.getTag() == null) {

			holder = new LMTStoresAllListAdapter.ViewHolder();
			holder.mTextViewName = (TextView) view.findViewById(R.id.textView_name);
			holder.mTextViewAlarm = (TextView) view.findViewById(R.id.textView_alarm);
			holder.mButtonDelete = (View) view.findViewById(R.id.button_delete);
			holder.mButtonAlarm = (View) view.findViewById(R.id.button_alarm);
			holder.mImageViewbackground = (ImageView) view.findViewById(R.id.imageView_bg);
			view.setTag(holder);
		} else {
			holder = (LMTStoresAllListAdapter.ViewHolder) view.getTag();
		}
		
		
		if(isEditMode){
			holder.mButtonDelete.setVisibility(View.VISIBLE);
			holder.mButtonSort.setVisibility(View.VISIBLE);
		} else {
			holder.mButtonDelete.setVisibility(View.GONE);
			holder.mButtonSort.setVisibility(View.GONE);
		}

		return view;
	}

}
