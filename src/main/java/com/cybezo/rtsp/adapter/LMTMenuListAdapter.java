/*
 * Renders a navigation menu from a list of MenuItem entries. Row 0 acts as a header that shows the
 * current store name from the shared LMTSession. Every other row shows its item's icon resource
 * and name. Rows are recycled through a ViewHolder kept in each view's tag.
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
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.data.MenuItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class LMTMenuListAdapter extends BaseAdapter {

    private Context             mContext;
    private LayoutInflater      myLayoutInflater;
    private ViewGroup           mViewGroup;

    private JSONArray           mJSONArray          = null;

    private ArrayList<MenuItem> mMenu;

    /**
     * The list is held by reference, so changes the caller makes to it appear on the next rebind.
     */
    public LMTMenuListAdapter(Context context, ArrayList<MenuItem> menu) {

        mContext            = context;

        myLayoutInflater    = LayoutInflater.from(context);

        this.mMenu          = menu;

    }

    @Override
    public int getCount() {

        return mMenu.size();

    }

    @Override
    public Object getItem(int position) {

        return mMenu.get(position);

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception during binding is printed and the row is still returned, possibly only
        // partly bound.
        try {

            final ViewHolder viewHolder;

            if (convertView == null) {

                convertView = myLayoutInflater.inflate(R.layout.block_menu, parent, false);

                viewHolder = new ViewHolder();


                viewHolder.mImageViewItem   = convertView.findViewById(R.id.imageView_item);
                viewHolder.mImageViewIcon   = convertView.findViewById(R.id.imageView_icon);
                viewHolder.mTextViewTitle   = convertView.findViewById(R.id.textView_title);
                viewHolder.mTextViewName    = convertView.findViewById(R.id.textView_name);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();

            }


            // Visibility is set for all four views in both branches because a recycled row may
            // have served as a header or as an item before; for example, a row reused from
            // position 0 must hide its title and show its icon.
            if (position == 0) {
                viewHolder.mImageViewItem.setVisibility(View.VISIBLE);
                viewHolder.mImageViewIcon.setVisibility(View.GONE);

                viewHolder.mTextViewTitle.setVisibility(View.VISIBLE);
                viewHolder.mTextViewName.setVisibility(View.INVISIBLE);

                // The header text comes from the session rather than from mMenu.get(0), so the
                // first MenuItem's name and icon are not displayed.
                viewHolder.mTextViewTitle.setText(LMTSession.sharedSession(mContext).getStoreNameNow());

            } else {
                viewHolder.mImageViewItem.setVisibility(View.INVISIBLE);
                viewHolder.mImageViewIcon.setVisibility(View.VISIBLE);
                // icon is a drawable resource id passed straight to setImageResource.
                viewHolder.mImageViewIcon.setImageResource(mMenu.get(position).icon);

                viewHolder.mTextViewTitle.setVisibility(View.GONE);
                viewHolder.mTextViewName.setVisibility(View.VISIBLE);

                viewHolder.mTextViewName.setText(mMenu.get(position).name);
            }

        } catch(NullPointerException npe) {

            npe.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return convertView;

    }

    public JSONArray getJSONArray() {

        return mJSONArray;

    }

    private static class ViewHolder {

        public ImageView mImageViewItem;
        public ImageView mImageViewIcon;

        public TextView  mTextViewTitle;
        public TextView  mTextViewName;

    }

}
