/*
 * Shows emergency contacts as rows that can be dragged into a new order or deleted. The list it
 * holds is the same object the fragment owns, so drop and the delete button change that list in
 * place. Each change calls notifyDataSetChanged so the rows are drawn again.
 */
package com.cybezo.rtsp.system;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LMTEmergencyContactPersonSettingListAdapter extends BaseAdapter implements DragSortListView.DropListener{
    ArrayList<JSONObject> list;
    private LayoutInflater myLayoutInflater;
    private Context mContext;
    private Dialog mDialogFilter = null;
    private View mDialogViewOK = null;
    private View mDialogViewCancel = null;

    /**
     * The list is kept by reference and never copied.
     */
    public LMTEmergencyContactPersonSettingListAdapter(Context context, ArrayList<JSONObject> list) {
        mContext = context;
        myLayoutInflater = LayoutInflater.from(context);
        this.list = list;

        // A two-button dialog is built for each adapter instance; its cancel button only dismisses
        // it.
        mDialogFilter = new Dialog(mContext, R.style.TANCStyle);
        mDialogFilter.setContentView(R.layout.dialog_notice_two_choose);
        mDialogViewOK = mDialogFilter.findViewById(R.id.button_ok);
        mDialogViewCancel = mDialogFilter.findViewById(R.id.button_cancel);
        mDialogViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFilter.dismiss();
            }
        });
    }

    @Override
    public void drop(int from, int to) {
        // The row is removed before it is inserted, so to is an index into the shortened list. For
        // example, [A,B,C] with a drop from 0 to 2 gives [B,C,A].
        if (from != to) {
            JSONObject item = list.get(from);
            list.remove(from);
            list.add(to, item);
            notifyDataSetChanged();
        }
}

    static private class ViewHolder {
        public TextView mTextViewName;
        public TextView mTextViewEmail;
        public TextView mTextViewPhone;
        public ImageView mImageViewChoose;
        public LinearLayout mLinearLayoutAll;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever rows move or are deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reused rows keep their views in a ViewHolder tag, which avoids repeated lookups.
        if(convertView==null) {
            convertView = myLayoutInflater.inflate(R.layout.block_add_contact_person, parent, false);

            holder = new ViewHolder();

            holder.mLinearLayoutAll = (LinearLayout)convertView.findViewById(R.id.linearLayoutAll);
            holder.mTextViewName = (TextView)convertView.findViewById(R.id.textView_name);
            holder.mTextViewEmail = (TextView)convertView.findViewById(R.id.textView_email);
            holder.mTextViewPhone = (TextView)convertView.findViewById(R.id.textView_phone);
            holder.mImageViewChoose = (ImageView)convertView.findViewById(R.id.button_choose);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The background depends on where the row sits. With 3 rows, 0 gets the first style, 1 the
        // middle style and 2 the last style; a single row gets the alone style.
        if(getCount() == 1) {
            holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs_alone);
        }else if(position == 0) {
            holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs_first);
        }else if(position == getCount()-1) {
            holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs_last);
        }else {
            holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs);
        }

        try{

            holder.mImageViewChoose.setImageResource(R.drawable.button_emergency_contact_person_delete);
            // The listener holds the position from this bind. notifyDataSetChanged redraws every
            // visible row, so each one gets the position it now has.
            holder.mImageViewChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(position);
                    LMTEmergencyContactPersonSettingListAdapter.this.notifyDataSetChanged();
                }
            });

            // A row missing one of these keys throws, and the fields after it keep what the reused
            // view last showed.
            holder.mTextViewName.setText(list.get(position).getString("username"));
            holder.mTextViewEmail.setText(list.get(position).getString("email"));
            holder.mTextViewPhone.setText(list.get(position).getString("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
