/*
 * Shows a fixed menu of two live-recording choices, labelled by the strings in mStringLive, using
 * block_record rows. The row count is the array length and backgrounds follow the position rule.
 * The arrow button is hidden on the first entry and shown on the others, so only the custom-period
 * entry has an arrow.
 */
package com.cybezo.rtsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.rtsp.R;

public class LMTRecordDetailLiveListAdapter extends BaseAdapter {

    private Context         mContext;
    private LayoutInflater  myLayoutInflater;
    private ViewGroup       mViewGroup;

    private boolean         isEditMode      = false;

    /**
     * The two labels are Chinese text for the most recent half hour and for a custom period made
     * of half-hour segments. Their order fixes the row positions, with index 0 being the row
     * without an arrow.
     */
    private String[] mStringLive    = {"最近半小時", "自訂時段（每段半小時）"};

    public LMTRecordDetailLiveListAdapter(Context context) {

        mContext = context;

        myLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {

        return mStringLive.length;

    }

    public Object getItem(int position) {

        return null;

    }

    public long getItemId(int position) {

        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {

            convertView         = myLayoutInflater.inflate(R.layout.block_record, parent, false);

            viewHolder          = new ViewHolder();


            viewHolder.mTextViewName = convertView.findViewById(R.id.textView_name);
            viewHolder.mImageViewbackground = convertView.findViewById(R.id.imageView_bg);
            viewHolder.mButtonArrow = convertView.findViewById(R.id.button_arrow);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }


        // With two entries, row 0 always gets the first piece and row 1 the last piece; the alone
        // and middle cases apply only if the array length changes.
        if (getCount() == 1) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_alone);

        } else if (position == 0) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_first);

        } else if (position == (getCount() - 1)) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_last);

        } else {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s);

        }
        if (position == 0) {

            viewHolder.mButtonArrow.setVisibility(View.GONE);

        } else {

            viewHolder.mButtonArrow.setVisibility(View.VISIBLE);

        }

        // Both the arrow and the label are set on every bind, so a recycled row never keeps the
        // other entry's state.
        viewHolder.mTextViewName.setText(mStringLive[position]);

        return convertView;

    }

    private static class ViewHolder {

        public ImageView    mImageViewbackground;
        public TextView     mTextViewName;
        public View         mButtonArrow;

    }

}
