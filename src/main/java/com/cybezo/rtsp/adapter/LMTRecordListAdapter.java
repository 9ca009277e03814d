/*
 * Lists IP cameras for recording from a JSONArray using block_record rows. Each row's text
 * combines the object's "chname" and "chid" with Chinese labels on two lines. Its background piece
 * depends on its position, as in the other lists, and views are recycled through a ViewHolder tag.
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

import org.json.JSONArray;
import org.json.JSONException;

public class LMTRecordListAdapter extends BaseAdapter {

    private Context         mContext;
    private LayoutInflater  myLayoutInflater;
    private ViewGroup       mViewGroup;

    private JSONArray       mJSONArray      = null;

    private boolean         isEditMode      = false;

    public LMTRecordListAdapter(Context context, JSONArray jsonArray) {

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

            convertView         = myLayoutInflater.inflate(R.layout.block_record, parent, false);

            viewHolder          = new ViewHolder();


            // The layout's arrow button is not touched here, so its visibility stays as the layout
            // defines it.
            viewHolder.mTextViewName            = convertView.findViewById(R.id.textView_name);
            viewHolder.mImageViewbackground     = convertView.findViewById(R.id.imageView_bg);


            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }


        // One camera uses the alone shape. Otherwise row 0 is the top, the last index is the
        // bottom and the rest are middle, so five cameras give first, middle, middle, middle and
        // last.
        if (getCount() == 1) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_alone);

        } else if (position == 0) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_first);

        } else if (position == (getCount() - 1)) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_last);

        } else {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s);

        }

        try {

            // Builds two lines, the name and then the ID, split by the newline. If either key is
            // missing, getString throws, the exception is printed and the row keeps its previous
            // text.
            String ip = "IP Cam 名稱：" + mJSONArray.getJSONObject(position).getString("chname") + "\nIP Cam ID：" + mJSONArray.getJSONObject(position).getString("chid");

            viewHolder.mTextViewName.setText(ip);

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

    private static class ViewHolder {

        public ImageView    mImageViewbackground;
        public TextView     mTextViewName,
                            mTextViewAlarm;

    }

}
