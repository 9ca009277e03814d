/*
 * Binds a list of alarm-event JSON objects to rows of block_alarm, showing time, subject or memo,
 * content, a new-event badge and optional snapshot and video buttons. Rows reuse their child views
 * through a holder stored as the view tag. Tapping an underlined channel name switches the home
 * tab host to LIVE for that channel. The snapshot opens a viewer dialog, and the video button
 * pushes an event player fragment onto the back stack, using camera data held by the application.
 */
package com.cybezo.rtsp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.Mp4PlayTime;
import com.cybezo.rtsp.fragment.LMTEventPlayerFragment;
import com.cybezo.rtsp.fragment.LMTJpgViewer;
import com.cybezo.rtsp.fragment.LMTLiveFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTAlarmListAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Must be a FragmentActivity, because the snapshot click casts it to one to reach its fragment
     * manager.
     */
    Context mContext;
    /**
     * Manager into which the video player fragment is added; the caller chooses which one.
     */
    FragmentManager fragmentManager;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView mImageView;
        public TextView mTextViewName;
        public ImageView mImageViewbackground;
        public TextView mTextViewNew;
        View imgGroup;
        public ImageView mp4;
        public ImageView jpg;
        public TextView mTextViewMemo;
    }

    public LMTAlarmListAdapter(Context context,
                               ArrayList<JSONObject> object,
                               FragmentManager manager) {
        super(context, R.layout.block_alarm, R.id.textView_name, object);
        this.fragmentManager = manager;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super.getView inflates block_alarm or reuses convertView and fills textView_name with
        // the item's toString; that text is replaced further down.
        View rowView = super.getView(position, convertView, parent);
        final JSONObject jsonObject = getItem(position);

        ViewHolder viewHolder;
        // A row without a tag is freshly inflated; a recycled row already carries its holder.
        if (rowView.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.mImageView = (ImageView) rowView.findViewById(R.id.imageView_icon);
            viewHolder.mTextViewName = (TextView) rowView.findViewById(R.id.textView_name);
            viewHolder.mImageViewbackground = (ImageView) rowView.findViewById(R.id.imageView_bg);
            viewHolder.mTextViewNew = (TextView) rowView.findViewById(R.id.textView_new);
            viewHolder.mTextViewMemo = (TextView) rowView.findViewById(R.id.textView_memo);
            viewHolder.mp4 = rowView.findViewById(R.id.imageView2);
            viewHolder.jpg = rowView.findViewById(R.id.imageView3);
            viewHolder.imgGroup = rowView.findViewById(R.id.relativeLayout_custom);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The background is chosen by position so the list reads as one rounded block. A single
        // row gets the alone shape; otherwise rows get first, last or middle, e.g. with 3 rows: 0
        // first, 1 middle, 2 last.
        if (getCount() == 1) {
            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m_alone);
        } else if (position == 0) {
            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m_first);
        } else if (position == getCount() - 1) {
            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m_last);
        } else {
            viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_m);
        }

        // A missing key such as time, content, newid, subject when there is no memo, or chid when
        // chname exists, throws JSONException. The remaining steps are then skipped, so later
        // views keep whatever the recycled row held, and the row is still returned.
        try {
            StringBuffer content_sb = new StringBuffer();
            content_sb.append(jsonObject.getString("time") + "<br/>");
            // With a non-empty memo the subject is left out of the main text, since the memo gets
            // its own view further down; otherwise a non-empty subject becomes the second line.
            if (jsonObject.has("memo") &&
                jsonObject.getString("memo") != null &&
                jsonObject.getString("memo").length() > 0) {
            } else if (jsonObject.getString("subject").length() > 0) {
                content_sb.append(getItem(position).getString("subject") + "<br/>");
            }
            // Clears any listener left from a recycled row, so only rows with a channel name
            // respond to taps on the text.
            viewHolder.mTextViewName.setOnClickListener(null);
            if (jsonObject.getString("content").length() > 0) {
                // Every occurrence of chname in content is wrapped in <u> so Html.fromHtml
                // underlines it. The whole text view, not just the underlined name, then reacts to
                // taps.
                if (jsonObject.has("chname")) {
                    String sText = jsonObject.getString("content");
                    sText = sText.replace(jsonObject.getString("chname"), "<u>" + jsonObject.getString("chname") + "</u>");
                    content_sb.append(sText);
                    final String chid = jsonObject.getString("chid");
                    viewHolder.mTextViewName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LMTLiveFragment.SelectedCamID = chid;
                            LMTHomeActivity.mTabHost.setCurrentTabByTag("LIVE");
                        }
                    });
                } else {
                    content_sb.append(jsonObject.getString("content"));
                }
            }
            String name = content_sb.toString();

            // The badge is hidden when newid is "0", the text "null" or empty; getString on a JSON
            // null yields the string "null", hence that case. Any other value, e.g. "17", shows
            // it.
            if (String.valueOf(0).equals(jsonObject.getString("newid"))
                    || "null".equals(jsonObject.getString("newid"))
                    || "".equals(jsonObject.getString("newid"))) {
                viewHolder.mTextViewNew.setVisibility(View.GONE);
            } else {
                viewHolder.mTextViewNew.setVisibility(View.VISIBLE);
            }
            // fromHtml turns the <br/> separators into line breaks and renders the underline.
            viewHolder.mTextViewName.setText(Html.fromHtml(name));
            if (jsonObject.has("memo") &&
                jsonObject.getString("memo") != null &&
                jsonObject.getString("memo").length() > 0) {
                viewHolder.mTextViewMemo.setText(getItem(position).getString("memo"));
                viewHolder.mTextViewMemo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTextViewMemo.setVisibility(View.GONE);
            }
            // A missing or empty jpgurl hides the thumbnail; otherwise Glide loads the URL into it
            // asynchronously.
            if (!jsonObject.has("jpgurl")) {
                viewHolder.jpg.setVisibility(View.GONE);
            } else {
                if (jsonObject.getString("jpgurl").isEmpty()) {
                    viewHolder.jpg.setVisibility(View.GONE);
                } else {
                    viewHolder.jpg.setVisibility(View.VISIBLE);
                    final String jpjUrl = jsonObject.getString("jpgurl");
                    Glide.with(getContext())
                            .load(jpjUrl)
                            .into(viewHolder.jpg);

                    // The event time is captured here and passed to the viewer as its first
                    // argument.
                    final String chname = (jsonObject.getString("time"));
                    viewHolder.jpg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!jpjUrl.isEmpty() && !jpjUrl.equals("")) {
                                LMTJpgViewer jpgViewer = new LMTJpgViewer(chname,
                                                                          jpjUrl,
                                                                          "事件");
                                // The dialog goes on the activity's own fragment manager, not on
                                // fragmentManager. The cast throws if mContext is not a
                                // FragmentActivity.
                                jpgViewer.show(
                                       ((FragmentActivity) mContext).getSupportFragmentManager(), "jpg viewer");
                            }
                        }
                    });
                }
            }

            // A missing or empty mp4url hides the video button; time and chid are captured as
            // finals for the click handler.
            if (!jsonObject.has("mp4url")
                    || jsonObject.getString("mp4url").isEmpty()) {
                viewHolder.mp4.setVisibility(View.GONE);
            } else {
                final String chname = jsonObject.getString("time");
                final String chid = jsonObject.getString("chid");
                viewHolder.mp4.setVisibility(View.VISIBLE);

                viewHolder.mp4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // chmic is looked up at tap time in the application's camera list by
                        // matching chid. It stays 0 when no camera matches, and the last match
                        // wins if several do. A JSONException on one entry is logged and the scan
                        // continues.
                        JSONArray mArray = ((LMTApplication) getContext().getApplicationContext()).getCamList();
                        int chmic = 0;
                        for (int x = 0; x < mArray.length(); x++) {
                            try {
                                JSONObject object = mArray.getJSONObject(x);
                                if (object.getString("chid").equals(chid)) {
                                    chmic = object.getInt("chmic");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
  
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        LMTEventPlayerFragment mLMTEventPlayerFragment = new LMTEventPlayerFragment();
                        Bundle bundle = new Bundle();
                        // getItem returns the adapter's own object, so putting chmic also changes
                        // the list data, and the serialized JSON handed to the player carries it.
                        JSONObject mJSONObject = getItem(position);
                        try {
                            mJSONObject.put("chmic", chmic);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bundle.putString("IPCAM_JSON", mJSONObject.toString());
                        // The player gets a one-element URL array with index 0. If reading mp4url
                        // fails, the slot stays null and no filename is set.
                        String[] mURL = new String[1];
                        try {
                            mURL[0] = getItem(position).getString("mp4url");
                            bundle.putString("filename", "事件" + chname);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        bundle.putStringArray("IPCAM_URL", mURL);
                        bundle.putInt("IPCAM_URL_INDEX", 0);
                        bundle.putBoolean("IS_EVENT", true);
                        // Start and end times are read from static fields of Mp4PlayTime at tap
                        // time, not from the item.
                        bundle.putString("STARTTIME", Mp4PlayTime.mStringStartTime);
                        bundle.putString("ENDTIME", Mp4PlayTime.mStringEndTime);
                        mLMTEventPlayerFragment.setArguments(bundle);
                        // add rather than replace leaves the current fragment under the player,
                        // and addToBackStack lets Back pop the player to return to the list.
                        transaction.add(android.R.id.tabcontent, mLMTEventPlayerFragment, "RECORD_PLAYER");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
