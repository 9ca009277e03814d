/*
 * Shows a JSONArray of cameras as a list of block_ipcam rows, each displaying the object's
 * "chname" string. One position is marked as selected. setSelectedTarget changes that position and
 * triggers a rebind, and getView sets each row's selected state by comparing the row's position
 * with the stored index.
 */
package com.cybezo.rtsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybezo.rtsp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class LMTIPCamListAdapter extends BaseAdapter {

    private Context         mContext;
    private LayoutInflater  myLayoutInflater;
    private ViewGroup       mViewGroup;

    private JSONArray       mJSONArray          = null;
    /**
     * Index of the highlighted row. It starts at 0, so the first camera shows as selected until
     * setSelectedTarget is called.
     */
    private int             mIntSelectedTarget  = 0;

    public LMTIPCamListAdapter(Context context, JSONArray jsonArray) {

        mContext            = context;

        myLayoutInflater    = LayoutInflater.from(context);

        this.mJSONArray     = jsonArray;

    }

    @Override
    public int getCount() {

        return mJSONArray.length();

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

            convertView                         = myLayoutInflater.inflate(R.layout.block_ipcam, parent, false);

            viewHolder                          = new ViewHolder();

            viewHolder.mTextViewIPCAM           = convertView.findViewById(R.id.textView_ipcam);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        try {

            String ipcamName = mJSONArray.getJSONObject(position).getString("chname");

            viewHolder.mTextViewIPCAM.setText(ipcamName);

            // The state is set in both directions because views are recycled; without the else
            // branch a reused row could stay highlighted.
            if (this.mIntSelectedTarget == position) {

                viewHolder.mTextViewIPCAM.setSelected(true);

            } else {

                viewHolder.mTextViewIPCAM.setSelected(false);

            }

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

    public void setSelectedTarget(int intSelectedTarget) {

        this.mIntSelectedTarget = intSelectedTarget;

        // Makes the list rebind its visible rows so the old and new selections repaint.
        notifyDataSetChanged();

    }

    private static class ViewHolder {

        public TextView mTextViewIPCAM;

    }

}
