/*
 * Binds a list of JSON history records to rows of the block_history layout, one row per record.
 * The base ArrayAdapter inflates or reuses each row, and getView then caches the row's child views
 * in a ViewHolder stored as the view's tag. It picks a rounded background piece from the row's
 * place in the list and copies six string fields from the record into the text views.
 */
package com.cybezo.rtsp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.cybezo.rtsp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LMTHistoryListAdapter extends ArrayAdapter<JSONObject> {

    FragmentManager fragmentManager;

    public LMTHistoryListAdapter(Context context, ArrayList<JSONObject> arrayHistory, FragmentManager fragmentManager) {

        // Passing textView_name makes ArrayAdapter fill that view with the item's toString on its
        // own; getView later overwrites it with the username.
        super(context, R.layout.block_history, R.id.textView_name, arrayHistory);

        this.fragmentManager = fragmentManager;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view       = super.getView(position, convertView, parent);
        final ViewHolder viewHolder;
        JSONObject object =getItem(position);

        // A null tag means the base adapter has just inflated this row, so the child views are
        // looked up once and cached; a recycled row already carries its holder.
        if (view.getTag() == null) {

            viewHolder = new ViewHolder();

            viewHolder.mTextViewName        = view.findViewById(R.id.textView_name);
            viewHolder.mTextViewTime        = view.findViewById(R.id.textView_time);
            viewHolder.mTextViewIP          = view.findViewById(R.id.textView_ip);
            viewHolder.mTextViewPlatform    = view.findViewById(R.id.textView_platform);
            viewHolder.mTextViewSubject     = view.findViewById(R.id.textView_subject);
            viewHolder.mTextViewContent     = view.findViewById(R.id.textView_content);
            viewHolder.mImageViewbackground = view.findViewById(R.id.imageView_bg);

            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();

        }


        // One item gets the standalone shape. Otherwise row 0 gets the top piece, row getCount()-1
        // the bottom piece and every row between them the middle piece, so with 3 items rows 0, 1
        // and 2 get first, middle and last.
        if (getCount() == 1) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m_alone);

        } else if (position == 0) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m_first);

        } else if (position == (getCount() - 1)) {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m_last);

        } else {

            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m);

        }

        try {

            // All six values are read before any text is set, so a record missing any key throws
            // JSONException here and every text view keeps what it showed before, from a recycled
            // row or the layout.
            JSONObject  jsonObject  = getItem(position);
            String      username    = jsonObject.getString("username");
            String      ip          = jsonObject.getString("ip");
            String      subject     = jsonObject.getString("subject");
            String      playform    = jsonObject.getString("platform");
            String      content     = jsonObject.getString("content");
            String      time        = jsonObject.getString("time");


            viewHolder.mTextViewName.setText(username);
            viewHolder.mTextViewIP      .setText(ip);
            viewHolder.mTextViewSubject .setText(subject);
            viewHolder.mTextViewPlatform.setText(playform);
            viewHolder.mTextViewContent .setText(content);
            viewHolder.mTextViewTime    .setText(time);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private static class ViewHolder {

        public ImageView    mImageViewbackground;
        public TextView     mTextViewName
                         ,  mTextViewTime
                         ,  mTextViewIP
                         ,  mTextViewPlatform
                         ,  mTextViewSubject
                         ,  mTextViewContent;

        View                imgGroup;

    }
}
