/*
 * Shows a JSONArray of call contacts as rows split at index base into two groups. A header appears
 * above the group starting at base, and an add button follows the last row while that group holds
 * fewer than five entries. Tapping a row opens the dialer with the row's content as the number
 * unless lock is set; header and add taps switch the home tab host instead. Dragging in a
 * DragSortListView reorders the shared array in place through drop.
 */
package com.cybezo.rtsp.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTCallsListAdapter extends BaseAdapter implements View.OnClickListener, DragSortListView.DropListener {
    int contact;
    private LayoutInflater myLayoutInflater;
    /**
     * The caller's array itself is held and reordered; getJSONArray returns this same instance.
     */
    private JSONArray mJSONArray = null;
    private ViewGroup mViewGroup;

    private Context mContext;
    /**
     * While true, row taps no longer dial, but header and add taps still switch tabs.
     */
    boolean lock = false;

    public LMTCallsListAdapter(Context context, JSONArray jsonArray, int base) {
        super();
        mContext = context;
        myLayoutInflater = LayoutInflater.from(mContext);
        mJSONArray = jsonArray;
        this.base = base;
    }

    public void lock(boolean mode) {
        this.lock = mode;
    }

    private static class ViewHolder {
        public ImageView mImageView;
        public TextView mTextViewName;
        public ImageView mImageViewbackground;
        public View mTextViewAlarm;
        public View relativeAlarm;
        public View frameAdd;
    }

    /**
     * Index of the first row of the second group; rows before it form the first group.
     */
    int base;
    @Override
    public void onClick(View src) {
        if (src.getId() == R.id.textView_alarm) {
            LMTHomeActivity.mTabHost.setCurrentTabByTag("CONTACT_MANAGE1");
        } else if (src.getId() == R.id.textView_add) {
            LMTHomeActivity.mTabHost.setCurrentTabByTag("CONTACT_MANAGE2");
        } else {
            if (lock) return;

            // getView tags each row background with that entry's "content" string, which becomes
            // the tel: number here.
            String number = (String) src.getTag();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
            // Without CALL_PHONE the tap also requests it (request code 199); ACTION_DIAL only
            // fills in the dialer, which needs no permission, so the dialer opens either way.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // 沒有權限 (第一次要求權限)
                ActivityCompat.requestPermissions((Activity) mContext, new String[] {Manifest.permission.CALL_PHONE}, 199);
                mContext.startActivity(intent);
            } else {
                // 有權限
                try {
                    mContext.startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        // The moved item is taken out, later entries shift up one slot from the end down to to,
        // and the item is written at to. Example: [A,B,C,D] with drop(3,1) removes D to give
        // [A,B,C]. The loop writes C at 3 and B at 2, giving [A,B,B,C], and putting D at 1 yields
        // [A,D,B,C].
        if (from != to) {
            try {
                JSONObject mObject = mJSONArray.getJSONObject(from);
                mJSONArray.remove(from);
                // shift the following entries back so the moved item is inserted, not overwritten
                for (int i = mJSONArray.length(); i > to; i--) {
                    mJSONArray.put(i, mJSONArray.get(i - 1));
                }
                mJSONArray.put(to, mObject);
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        // The row count follows the array length directly, so a reorder by drop shows once
        // notifyDataSetChanged runs.
        return mJSONArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        // Rows are inflated here from block_calls; a recycled row brings its holder in the tag.
        if (rowView == null) {
            rowView = myLayoutInflater.inflate(R.layout.block_calls, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mImageView = (ImageView) rowView.findViewById(R.id.imageView_icon);
            viewHolder.mTextViewName = (TextView) rowView.findViewById(R.id.textView_name);
            viewHolder.mImageViewbackground = (ImageView) rowView.findViewById(R.id.imageView_bg);
            viewHolder.relativeAlarm = rowView.findViewById(R.id.relativeLayout_alarm);
            viewHolder.mTextViewAlarm = rowView.findViewById(R.id.textView_alarm);
            viewHolder.frameAdd = rowView.findViewById(R.id.frameLayout_add);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        try {
            JSONObject jsonObject = mJSONArray.getJSONObject(position);
            Log.d("HsuCall", "list view position:" + position + ", base:" + base);
            viewHolder.mImageViewbackground.setTag(mJSONArray.getJSONObject(position).getString("content"));
            viewHolder.mImageViewbackground.setOnClickListener(this);
            // A single row gets the alone background and skips the header and add handling, so
            // those views keep their inflated or recycled visibility.
            if (getCount() == 1) {
                viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_alone);
            } else {
                if (position == base) {
                    viewHolder.relativeAlarm.setVisibility(View.VISIBLE);
                    viewHolder.mTextViewAlarm.setOnClickListener(this);
                } else {
                    viewHolder.relativeAlarm.setVisibility(View.GONE);
                }

                viewHolder.frameAdd.setVisibility(View.GONE);
                // && binds tighter than ||, so this matches row 0, or the base row when it is not
                // last. Example with 6 rows and base 3: row 0 first, 1 middle, 2 last (base - 1),
                // 3 first with header, 4 middle, 5 last. Because 6 - 3 = 3 is below 5, the add
                // button shows.
                if (position == 0 || position != getCount() - 1 && position == base) {
                    viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_first);
                } else if (position == getCount() - 1) {
                    Log.d("HsuCall", "position last");
                    // A base row that is also the last row, count - base == 1, stands alone.
                    if (getCount() - base == 1)
                        viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_alone);
                    else
                        viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_last);
                    if (getCount() - base < 5) {
                        Log.d("HsuCall", "add visible");
                        viewHolder.frameAdd.setVisibility(View.VISIBLE);
                        viewHolder.frameAdd.findViewById(R.id.textView_add).setOnClickListener(this);
                    }
                } else if (position == base - 1) {
                    viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s_last);
                } else {
                    viewHolder.mImageViewbackground.setImageResource(R.drawable.bg_text_s);
                }
            }
            // Subject and content fill two lines; the same content string is the number dialed on
            // tap.
            String name = jsonObject.getString("subject") + "\n" + mJSONArray.getJSONObject(position).getString("content");
            viewHolder.mTextViewName.setText(name);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    public JSONArray getJSONArray() {
        return mJSONArray;
    }
}
