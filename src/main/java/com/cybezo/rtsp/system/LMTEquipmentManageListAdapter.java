/*
 * Renders the fragment's Parent groups and their Child channels in an ExpandableListView, reusing
 * row views through view holders kept in each view's tag. Backgrounds are chosen by position so
 * the first, last and only group and the very last channel get their own drawables. Edit buttons
 * on group and child rows report their positions through StoreManageListener, leaving navigation
 * to the owner. The list is kept by the reference passed to the constructor, and ids are plain
 * positions with hasStableIds returning false.
 */
package com.cybezo.rtsp.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTSession;

import java.util.ArrayList;

public class LMTEquipmentManageListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Same list object as the fragment's mParentArray; the fragment swaps in a new adapter rather
     * than changing this list.
     */
    private ArrayList<LMTEquipmentManageFragment.Parent> mData;

    private StoreManageListener mStoreManageListener;

    public LMTEquipmentManageListAdapter(Context context, ArrayList<LMTEquipmentManageFragment.Parent> mData,StoreManageListener mStoreManageListener) {
        super();
        this.context = context;
        this.mData = mData;
        this.mStoreManageListener =mStoreManageListener;
    }

    @Override         //抓出資料
    public Object getChild(int parent, int child) {
        return this.mData.get(parent).childArray.get(child);
    }

    @Override        //抓出長度
    public int getChildrenCount(int parent) {
        return this.mData.get(parent).childArray.size();
    }

    @Override
    public View getChildView(int parent,final int child, boolean isLastChild, View convertView, ViewGroup parentView) {
        ViewHolderChild holderChild;
        // A new row is inflated and its views looked up once; a recycled row gets them back from
        // its tag instead.
        if (convertView==null){
            LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.block_equipment_manage_child, null);

            holderChild=new ViewHolderChild();

            holderChild.mLinearLayoutDetectStatus=convertView.findViewById(R.id.linearLayoutDetectStatus);
            holderChild.mTextViewName=convertView.findViewById(R.id.textView_name);
            holderChild.mTextViewPort=convertView.findViewById(R.id.textView_port);
            holderChild.mTextViewCamStatus=convertView.findViewById(R.id.textView_camstatus);
            holderChild.mTextViewDetectStatus=convertView.findViewById(R.id.textView_detectstatus);
            holderChild.mLinearLayoutAll=convertView.findViewById(R.id.linearLayoutAll);
            holderChild.mImageViewEdit=convertView.findViewById(R.id.button_edit);

            convertView.setTag(holderChild);
        } else {
            holderChild=(ViewHolderChild) convertView.getTag();
        }

        //背景處理
        if(parent==mData.size()-1&&isLastChild){
            //最後一個頻道
            holderChild.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s_last);
        }else{
            // Every other channel row, including the last channel of a group that is not last,
            // gets the middle background; with three groups only group 2's last channel gets
            // bg_text_s_last.
            holderChild.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s);
        }

        LMTEquipmentManageFragment.Child childObject = (LMTEquipmentManageFragment.Child) getChild(parent,child);
        holderChild.mTextViewName.setText(childObject.chname);
        holderChild.mTextViewPort.setText(childObject.child);
        // chstatus 1 shows the first of the two strings and any other value the second; the
        // chalert test is written inverted but maps 1 to the same first string.
        holderChild.mTextViewCamStatus.setText(childObject.chstatus == 1 ? "\u555f\u7528" : "\u505c\u7528");  //1 enabled, otherwise disabled
        holderChild.mTextViewDetectStatus.setText(childObject.chalert != 1 ? "\u505c\u7528" : "\u555f\u7528");   //1 enabled, otherwise disabled

        //移動偵測是否要顯示
        if(LMTSession.sharedSession(context).getHaveAlarm()==false){
            // Both branches set visibility because a recycled row may still carry the other state;
            // the detection row is hidden whenever the session reports no alarm.
            holderChild.mLinearLayoutDetectStatus.setVisibility(View.GONE);
        }else{
            holderChild.mLinearLayoutDetectStatus.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, replacing the one on a recycled button, so the
        // captured parent and child always match the row now shown.
        holderChild.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStoreManageListener.edit(parent,child);
            }
        });

        return convertView;
    }

    @Override
    public Object getGroup(int parent) {
        return this.mData.get(parent);
    }

    @Override
    public int getGroupCount() {
        return this.mData.size();
    }

    @Override
    public View getGroupView(int parent, boolean isExpanded, View convertView, ViewGroup parentView) {
        ViewHolderParent holderParent;
        if (convertView==null){
            LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.block_equipment_manage_parent,null);

            holderParent=new ViewHolderParent();

            holderParent.mTextViewName=convertView.findViewById(R.id.textView_name);
            holderParent.mTextViewNum=convertView.findViewById(R.id.textView_num);
            holderParent.mTextViewChannel=convertView.findViewById(R.id.textView_channel);
            holderParent.mImageViewEdit=convertView.findViewById(R.id.button_edit);
            holderParent.mImageViewUpdown=convertView.findViewById(R.id.ImageView_updown);
            holderParent.mLinearLayoutAll=convertView.findViewById(R.id.linearLayoutAll);

            convertView.setTag(holderParent);
        }else{
            holderParent=(ViewHolderParent)convertView.getTag();
        }

        //背景物件處理
        if(mData.size()==1){
            //只有一個NVR
            holderParent.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s_alone);
        }else if(parent==0){
            //頭
            holderParent.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s_first);
        }else if(parent==mData.size()-1){
            //最後一個NVR
            if(isExpanded && mData.get(parent).childArray.size()>0){
                // A lone group is caught first and always gets bg_text_s_alone; the last of
                // several groups uses the middle background only when it is expanded and has at
                // least one channel, so its channels continue below it, and otherwise closes the
                // list with bg_text_s_last.
                holderParent.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s);
            }else{
                holderParent.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s_last);
            }
        }else{
            holderParent.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s);
        }

        //button處理
        if(isExpanded){
            // The arrow follows isExpanded and is set in both branches so recycled rows show the
            // right one.
            holderParent.mImageViewUpdown.setImageResource(R.drawable.button_equipment_up);
        }else{
            holderParent.mImageViewUpdown.setImageResource(R.drawable.button_equipment_down);
        }

        LMTEquipmentManageFragment.Parent parentObject = (LMTEquipmentManageFragment.Parent)getGroup(parent);
        holderParent.mTextViewName.setText(parentObject.nvrname);
        holderParent.mTextViewNum.setText(parentObject.nvrid);
        // The count shown is the size of this group's childArray.
        holderParent.mTextViewChannel.setText(String.valueOf(getChildrenCount(parent)));

        holderParent.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStoreManageListener.edit(parent);
            }
        });

        return convertView;
    }

    @Override
    public long getChildId(int parent, int child) {
        // Ids are positions, so a child id is unique only within its group; hasStableIds returning
        // false keeps the list from relying on them across reloads.
        return child;
    }

    @Override
    public long getGroupId(int parent) {
        return parent;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int parent, int child) {
        return true;
    }

    /**
     * Implemented by the owner: edit(int) is called by a group's edit button and edit(int, int) by
     * a channel's, both with indices into the adapter's list.
     */
    public interface StoreManageListener {
         void edit(int parent);
         void edit(int parent,int child);
    }


    /**
     * Holds a row's views so they are looked up once at inflation; stored with setTag and read
     * back for recycled rows.
     */
    private static class ViewHolderParent {
        public TextView mTextViewName;
        public TextView mTextViewNum;
        public TextView mTextViewChannel;
        public ImageView mImageViewEdit;
        public ImageView mImageViewUpdown;
        public LinearLayout mLinearLayoutAll;
    }

    private static class ViewHolderChild {
        public LinearLayout mLinearLayoutDetectStatus;
        public TextView mTextViewName;
        public TextView mTextViewPort;
        public TextView mTextViewCamStatus;
        public TextView mTextViewDetectStatus;
        public ImageView mImageViewEdit;
        public LinearLayout mLinearLayoutAll;
    }
}
