/*
 * Shows each entry of a JSONArray by its "storename" in list rows that have a delete icon. The
 * caller's array is used directly. A tap on delete removes that entry from it and calls
 * GridListener.notifyData so the owner can redraw. getJSONArray returns that same array, now
 * holding fewer entries.
 */
package com.cybezo.rtsp.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.rtsp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class LMTEditAdapterGridStoreListAdapter extends BaseAdapter
{
    public interface GridListener
    {
        void notifyData();
    }

    private JSONArray mJSONArray = null;
    private LayoutInflater myLayoutInflater;

    GridListener mGridListener;

    public LMTEditAdapterGridStoreListAdapter(Context context, JSONArray orgs,GridListener gridListener)
    {
        myLayoutInflater = LayoutInflater.from(context);
        mJSONArray = orgs;
        mGridListener = gridListener;
    }

    /**
     * Swaps in a new backing array and redraws. getCount reads its length, so the array must not
     * be null.
     */
    public  void setJSONArray(JSONArray jsonArray)
    {
        mJSONArray = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mJSONArray.length();
    }

    @Override
    public Object getItem(int position)
    {
        try
        {
            // Returns null when the position is out of range or the entry is not an object.
            return mJSONArray.getJSONObject(position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView =  myLayoutInflater.inflate(R.layout.block_right_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewName = (TextView)convertView.findViewById(R.id.textView_name);
            holder.mImageViewDel = (ImageView) convertView.findViewById(R.id.button_del);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        try
        {
            // If "storename" is missing, the catch below leaves a recycled row showing stale text
            // and keeps its old delete listener.
            holder.mTextViewName.setText(mJSONArray.getJSONObject(position).getString("storename"));

            // The final position captured here is valid only until the array changes. For example,
            // removing index 0 from [X,Y] leaves [Y], so the redraw the listener triggers is
            // needed before another delete.
            holder.mImageViewDel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mJSONArray.remove(position);
                    mGridListener.notifyData();
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    public  JSONArray getJSONArray()
    {
        return mJSONArray;
    }

    /*viewholder避免每次都需要findViewById浪費資源*/
    private static class ViewHolder
    {
        public TextView mTextViewName;
        public ImageView mImageViewDel;
    }
}
