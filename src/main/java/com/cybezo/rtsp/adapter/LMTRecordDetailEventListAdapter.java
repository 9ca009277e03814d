/*
 * Lists the events of a record from a JSONArray, one block_record_detail_enent row each. A row
 * shows the "subject", an optional "memo", a play marker when "content" is non-empty and a
 * thumbnail loaded with Glide from "jpgurl". Tapping the thumbnail opens an LMTJpgViewer dialog
 * with the subject and the image URL. Backgrounds follow the first/middle/last/alone rule by
 * position, and views are recycled through a tagged ViewHolder.
 */
package com.cybezo.rtsp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.fragment.LMTJpgViewer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTRecordDetailEventListAdapter extends BaseAdapter {

    private Context         mContext;
    private LayoutInflater  myLayoutInflater;
    Dialog imgDialog;
    private ViewGroup       mViewGroup;

    private JSONArray       mJSONArray      = null;

    private boolean         isEditMode      = false;

    public LMTRecordDetailEventListAdapter(Context context, JSONArray jsonArray) {

        mContext = context;

        myLayoutInflater = LayoutInflater.from(context);

        this.mJSONArray = jsonArray;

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

            convertView         = myLayoutInflater.inflate(R.layout.block_record_detail_enent, parent, false);

            viewHolder          = new ViewHolder();


            viewHolder.mTextViewName            = convertView.findViewById(R.id.textView_name);
            viewHolder.mTextViewMemo            = convertView.findViewById(R.id.textView_memo);
            viewHolder.mImageViewbackground     = convertView.findViewById(R.id.imageView_bg);
            viewHolder.jpg                      = convertView.findViewById(R.id.image);
            viewHolder.play                     = convertView.findViewById(R.id.button_play);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }


        // One event uses the standalone shape; with four events, rows 0 to 3 get first, middle,
        // middle and last.
        if (getCount() == 1) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_alone);

        } else if (position == 0) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_first);

        } else if (position == (getCount() - 1)) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_last);

        } else {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs);

        }

        try {

            final JSONObject jsonObject = mJSONArray.getJSONObject(position);

            final String event = jsonObject.getString("subject");

            viewHolder.mTextViewName.setText(event);

            // The memo view is shown only when the key exists and holds a non-empty string.
            // Otherwise it is hidden, so a recycled row does not keep another event's memo.
            if (jsonObject.has("memo") && mJSONArray.getJSONObject(position).getString("memo").length() > 0) {

                viewHolder.mTextViewMemo.setText(jsonObject.getString("memo"));
                viewHolder.mTextViewMemo.setVisibility(View.VISIBLE);

            } else {

                viewHolder.mTextViewMemo.setVisibility(View.GONE);

            }

            // Unlike "memo", the keys "jpgurl" and "content" are read with getString, so a record
            // missing either key throws here and the rest of the row goes unbound.
            final String jpjUrl = jsonObject.getString("jpgurl");
            String video = jsonObject.getString("content");

            // The play marker only reflects whether content is non-empty; no click handler is
            // attached to it here.
            if (video.isEmpty() || video.equals("")) {
                viewHolder.play.setVisibility(View.GONE);
            } else {
                viewHolder.play.setVisibility(View.VISIBLE);
            }

            if (jpjUrl.isEmpty() || jpjUrl.equals("")) {
                // Clearing the listener matters for recycled rows, which may still carry a click
                // handler for another event's image.
                viewHolder.jpg.setOnClickListener(null);
                viewHolder.jpg.setVisibility(View.GONE);

            } else {

                Glide.with(mContext).load(jpjUrl).into(viewHolder.jpg);
                viewHolder.jpg.setVisibility(View.VISIBLE);
                viewHolder.jpg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL captured when the row was bound is checked again and then used.
                        // The viewer is shown through the activity's support fragment manager, so
                        // mContext must be a FragmentActivity or the cast throws inside the click.
                        if (!jpjUrl.isEmpty() && !jpjUrl.equals("")) {
                            LMTJpgViewer lMTJpgViewer = new LMTJpgViewer(event, jpjUrl,"事件");

                            lMTJpgViewer.show(((FragmentActivity)mContext).getSupportFragmentManager(), "jpg viewer");

                        }
                    }
                });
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
    private static class ViewHolder {

        public ImageView    mImageViewbackground;
        public TextView     mTextViewName;
        public ImageView    jpg;
        public ImageView    play;
        public TextView     mTextViewMemo;

    }

}
