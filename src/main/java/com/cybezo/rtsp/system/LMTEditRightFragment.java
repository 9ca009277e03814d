/*
 * Edits one role's permission levels in add or edit mode, lets the user assign organisations and
 * stores, and sends everything to the server in one modify request. All editable state lives in
 * the single JSONObject mJSONObject: each permission key holds an integer level that also indexes
 * a label array, and "orgids" and "storeids" hold the assigned lists. onCreateView binds the views
 * and builds four dialogs, setDialogListener wires them, and then either getRoleDetail fills the
 * object from the server or the add-mode defaults apply. The chooser dialogs write levels back
 * through setRightText or setTagByDefaultRight, which redraw checkboxes and labels, and the OK
 * button checks isOk before posting through setUserDetailModify.
 */
package com.cybezo.rtsp.system;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.ExpandableHeightGridView;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.Org;
import com.cybezo.rtsp.api.RoleList;
import com.cybezo.rtsp.api.StoreDetail;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every value that will be sent is kept in mJSONObject rather than read back from the views, and
 * the views are redrawn from it by setCheckBoxAndText. A new permission key therefore needs a put
 * in setTagByDefaultRight, a copy in getRoleDetail, a read in setUserDetailModify, and a line each
 * in setCheckBox and setRightText.
 */
public class LMTEditRightFragment extends Fragment {

    /**
     * Type codes passed to setTagByDefaultRight. Codes 0 to 2 equal the row positions of
     * DIALOG_RIGHT_SETTING, so choosing row 1 in the preset dialog applies the manager preset. The
     * value -1 selects no preset.
     */
    private static final int RIGHT_TYPE_DEFAULT = -1;
    private static final int RIGHT_TYPE_SUPERUSER = 0;
    private static final int RIGHT_TYPE_MANAGER = 1;
    private static final int RIGHT_TYPE_CLERK = 2;

    private static final int RIGHT_TYPE_RESET = 2;

    /**
     * Row labels for the preset chooser. Positions 0, 1 and 2 become the type codes above when the
     * dialog's OK is pressed.
     */
    private final String[] DIALOG_RIGHT_SETTING = {"Super User", "店長", "店員"};
    /**
     * Labels for the ordinary permission rows. A stored level is used directly as the index, so
     * these levels run from 0 to 4, and index 0 is the placeholder label shown while a level is 0.
     */
    private final String[] DIALOG_NORMAL_RIGHT_SETTING = {"請選擇", "查看", "查看/編輯", "查看/編輯/新增", "查看/編輯/新增/刪除"};
    /**
     * Labels for the live-video row only, which uses the key "Storeid_Player_v". This array has
     * four entries, so that level runs from 0 to 3, one less than the other rows.
     */
    private final String[] DIALOG_LIVE_VIDEO_RIGHT_SETTING = {"請選擇", "即時監控", "即時監控/影像回放", "即時監控/影像回放/截圖"};

    private TextView mTextViewTitle;
    private LinearLayout mLinearLayoutDefaultRight;
    private EditText mEditTextName;
    private TextView mTextViewStatus;
    private ImageView mSwitch;
    private RelativeLayout mRelativeLayoutSystemRightParent;
    private ImageView mImageViewUpdownSystemRight;
    private LinearLayout mLinearLayoutSystemRightChild;
    private LinearLayout mLinearLayoutOrgManage;
    private ImageView mImageViewOrgManageCheckbox;
    private TextView mTextViewOrgManage;
    private LinearLayout mLinearLayoutRightManage;
    private ImageView mImageViewRightManageCheckbox;
    private TextView mTextViewRightManage;
    private RelativeLayout mRelativeLayoutAccountManage;
    private ImageView mImageViewAccountManageCheckbox;
    private TextView mTextViewAccountManage;
    private EditText mEditTextAccountGroup;
    private LinearLayout mLinearLayoutOperationRecord;
    private ImageView mImageViewOperationRecordCheckbox;
    private TextView mTextViewOperationRecord;
    private RelativeLayout mRelativeLayoutStoreRightParent;
    private ImageView mImageViewUpdownStoreRight;
    private LinearLayout mLinearLayoutStoreRightChild;
    private LinearLayout mLinearLayoutLiveVideo;
    private ImageView mImageViewLiveVideoCheckbox;
    private TextView mTextViewLiveVideo;
    private LinearLayout mLinearLayoutRecordVideo;
    private ImageView mImageViewRecordVideoCheckbox;
    private TextView mTextViewRecordVideo;
    private LinearLayout mLinearLayoutStoreManage;
    private ImageView mImageViewStoreManageCheckbox;
    private TextView mTextViewStoreManage;
    private LinearLayout mLinearLayoutCamManage;
    private ImageView mImageViewCamManageCheckbox;
    private TextView mTextViewCamManage;
    private LinearLayout mLinearLayoutAlarmRecord;
    private ImageView mImageViewAlarmRecordCheckbox;
    private TextView mTextViewAlarmRecord;

    private LinearLayout mLinearLayoutAssignOrg;
    private LinearLayout mLinearLayoutAssignStore;
    private ExpandableHeightGridView mExpandableHeightGridViewOrg;
    private ExpandableHeightGridView mExpandableHeightGridViewStore;
    private LMTEditAdapterGridOrgListAdapter mLMTEditAdapterGridOrgListAdapter;
    private LMTEditAdapterGridStoreListAdapter mLMTEditAdapterGridStoreListAdapter;

    private View mButtonOK;

    /**
     * Role request client, used by getRoleDetail and setUserDetailModify.
     */
    RoleList api;
    /**
     * Working copy of the role. It holds "roleid" from the arguments, every permission level under
     * its server key, "Default_r", "status", "User_tag" and the "orgids" and "storeids" arrays.
     * All dialogs read from it and write to it.
     */
    private JSONObject mJSONObject;
    /**
     * This array and the two below wrap the label arrays as one {"name": label} object per
     * position, for the shared chooser dialog.
     */
    private JSONArray mJSONRightArray;
    private JSONArray mJSONNormalArray;
    private JSONArray mJSONLiveArray;
    private Dialog mDialogFilter;
    private ListView mDialogListView;
    private View mDialogViewOK;
    private View mDialogViewCancel;
    /**
     * Chooser adapter shared by every level row. Its mChoosePos holds the highlighted position,
     * and its mLayoutID holds the view id of the row that opened the dialog; the OK handler uses
     * that id to pick the key to write.
     */
    private LMTOrgManageFragment.LMTChooseRightListAdapter mLMTChooseListAdapter;
    /**
     * Snapshot of mJSONObject taken once the role detail has loaded. It is made through a string
     * round trip, so later edits to mJSONObject don't reach it.
     */
    private JSONObject mOriginJSONObject;
    private Dialog mDialogOrgFilter;
    private ListView mDialogOrgListView;
    private View mDialogOrgViewOK;
    private View mDialogOrgViewCancel;
    private LMTOrgManageFragment.LMTChooseAsignOrgListAdapter mLMTChooseAsignOrgListAdapter;
    private JSONArray mMyOrgJSONArray;
    private JSONArray mAllOrgJSONArray;
    private JSONArray mMyStoreJSONArray;
    /**
     * Accumulates every store page loaded into the store dialog, in row order, so it runs parallel
     * to the store adapter's check list.
     */
    private JSONArray mJSONStoreArray;

    private LMTSession mLMTSession = null;
    /**
     * The org dialog's pull gesture is disabled in onCreateView, so this runs only when the
     * assign-org row posts it. It shows the spinner and reloads the whole org tree.
     */
    private SwipeRefreshLayout.OnRefreshListener onDialogOrgSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mDialogOrgSwipeRefreshLayout.setRefreshing(true);
            getOrgList();
        }
    };
    Org api2;
    /**
     * Both layouts are looked up again in setDialogListener from the dialogs built in
     * onCreateView; they are the same views whose gesture was disabled there.
     */
    private SwipeRefreshLayout mDialogOrgSwipeRefreshLayout;
    private SwipeRefreshLayout mDialogStoreSwipeRefreshLayout;
    StoreDetail api3;
    private Dialog mDialogStoreFilter;
    private ListView mDialogStoreListView;
    private View mDialogStoreViewOK;
    private View mDialogStoreViewCancel;
    private LMTOrgManageFragment.LMTChooseAsignStoreListAdapter mLMTChooseAsignStoreListAdapter;
    private boolean mIsAddRight;
    /**
     * Starts a fresh store load. canLoad is forced true first because getStoreDetailList returns
     * at once while it is false, and offset 0 makes the response replace the list rather than
     * extend it.
     */
    private SwipeRefreshLayout.OnRefreshListener onDialogStoreSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mDialogStoreSwipeRefreshLayout.setRefreshing(true);
            canLoad = true;
            getStoreDetailList(0);
        }
    };
    /**
     * Gate for store paging. It is false while a request is in flight and after a page of any size
     * other than 50 or 1. It becomes true after a page of exactly 50 or exactly 1 row, and the
     * scroll listener loads more only while it is true.
     */
    private boolean canLoad = false;
    /**
     * Number of the most recent store request. A success handler compares its own number with this
     * one and returns without touching the list if a newer request has started.
     */
    private int mRequestSeq = 0;
    private Dialog mDialogAlertFilter;
    private View mDialogViewAlertOK;
    private TextView mTextViewAlert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lmtadd_right, container, false);

        mTextViewTitle = rootView.findViewById(R.id.textView_title);
        mLinearLayoutDefaultRight = rootView.findViewById(R.id.linearLayoutDefaultRight);
        mEditTextName = rootView.findViewById(R.id.editText_name);
        mTextViewStatus = rootView.findViewById(R.id.textView_status);
        mSwitch = rootView.findViewById(R.id.button_switch);
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the switch and its status label together. In add mode the switch is
                // disabled further down, so a new role keeps status 1.
                mSwitch.setSelected(!mSwitch.isSelected());
                mTextViewStatus.setText((mSwitch.isSelected()) ? "啟用" : "停用");
            }
        });
        mRelativeLayoutSystemRightParent = rootView.findViewById(R.id.relativeLayoutSystemRightParent);
        mImageViewUpdownSystemRight = rootView.findViewById(R.id.button_updownsystemright);
        mLinearLayoutSystemRightChild = rootView.findViewById(R.id.linearLayout_systemright);
        mLinearLayoutOrgManage = rootView.findViewById(R.id.linearLayoutOrgManage);
        mImageViewOrgManageCheckbox = rootView.findViewById(R.id.ImageView_orgmanage_select);
        mTextViewOrgManage = rootView.findViewById(R.id.textViewOrgManage);
        mLinearLayoutRightManage = rootView.findViewById(R.id.linearLayoutRightManage);
        mImageViewRightManageCheckbox = rootView.findViewById(R.id.ImageView_right_select);
        mTextViewRightManage = rootView.findViewById(R.id.textViewRightManage);
        mRelativeLayoutAccountManage = rootView.findViewById(R.id.relativeLayoutAccountManage);
        mImageViewAccountManageCheckbox = rootView.findViewById(R.id.ImageView_account_select);
        mTextViewAccountManage = rootView.findViewById(R.id.textViewAccountManage);
        mEditTextAccountGroup = rootView.findViewById(R.id.editText_asignaccountgroup);
        mLinearLayoutOperationRecord = rootView.findViewById(R.id.linearLayoutOperationRecord);
        mImageViewOperationRecordCheckbox = rootView.findViewById(R.id.ImageView_operationrecord_select);
        mTextViewOperationRecord = rootView.findViewById(R.id.textViewOperationRecord);
        mRelativeLayoutStoreRightParent = rootView.findViewById(R.id.relativeLayoutStoreRightParent);
        mImageViewUpdownStoreRight = rootView.findViewById(R.id.button_updownstoreright);
        mLinearLayoutStoreRightChild = rootView.findViewById(R.id.linearLayout_storeright);
        mLinearLayoutLiveVideo = rootView.findViewById(R.id.linearLayoutInstantVideo);
        mImageViewLiveVideoCheckbox = rootView.findViewById(R.id.ImageView_instantvideo_select);
        mTextViewLiveVideo = rootView.findViewById(R.id.textViewInstantVideo);
        mLinearLayoutRecordVideo = rootView.findViewById(R.id.linearLayoutRecordVideo);
        mImageViewRecordVideoCheckbox = rootView.findViewById(R.id.ImageView_recordvideo_select);
        mTextViewRecordVideo = rootView.findViewById(R.id.textViewRecordVideo);
        mLinearLayoutStoreManage = rootView.findViewById(R.id.linearLayoutStoreManage);
        mImageViewStoreManageCheckbox = rootView.findViewById(R.id.ImageView_storemanage_select);
        mTextViewStoreManage = rootView.findViewById(R.id.textViewStoreManage);
        mLinearLayoutCamManage = rootView.findViewById(R.id.linearLayoutCamManage);
        mImageViewCamManageCheckbox = rootView.findViewById(R.id.ImageView_cammanage_select);
        mTextViewCamManage = rootView.findViewById(R.id.textViewCamManage);
        mLinearLayoutAlarmRecord = rootView.findViewById(R.id.linearLayoutAlarmRecord);
        mImageViewAlarmRecordCheckbox = rootView.findViewById(R.id.ImageView_alarmrecord_select);
        mTextViewAlarmRecord = rootView.findViewById(R.id.textViewAlarmRecord);
        mLinearLayoutAssignOrg = rootView.findViewById(R.id.linearLayoutAssignOrg);
        mExpandableHeightGridViewOrg = rootView.findViewById(R.id.ExpandableHeightGridView_org);
        mLinearLayoutAssignStore = rootView.findViewById(R.id.linearLayoutAssignStore);
        mExpandableHeightGridViewStore = rootView.findViewById(R.id.ExpandableHeightGridView_store);
        // Both grid adapters start with empty arrays. getRoleDetail, or the OK button of an assign
        // dialog, later gives them their real lists.
        mLMTEditAdapterGridOrgListAdapter = new LMTEditAdapterGridOrgListAdapter(getActivity(), new JSONArray(),
                mGridOrgListener);
        mLMTEditAdapterGridStoreListAdapter = new LMTEditAdapterGridStoreListAdapter(getActivity(), new JSONArray(),
                mGridStoreListener);
        mExpandableHeightGridViewOrg.setAdapter(mLMTEditAdapterGridOrgListAdapter);
        mExpandableHeightGridViewStore.setAdapter(mLMTEditAdapterGridStoreListAdapter);
        mExpandableHeightGridViewOrg.setExpanded(true);
        mExpandableHeightGridViewStore.setExpanded(true);

        // All rows and checkboxes share mOnClickListener, which dispatches on the view id. A view
        // added here needs a matching case there.
        mLinearLayoutDefaultRight.setOnClickListener(mOnClickListener);
        mRelativeLayoutSystemRightParent.setOnClickListener(mOnClickListener);
        mRelativeLayoutStoreRightParent.setOnClickListener(mOnClickListener);
        mLinearLayoutOrgManage.setOnClickListener(mOnClickListener);
        mLinearLayoutRightManage.setOnClickListener(mOnClickListener);
        mRelativeLayoutAccountManage.setOnClickListener(mOnClickListener);
        mLinearLayoutOperationRecord.setOnClickListener(mOnClickListener);
        mLinearLayoutLiveVideo.setOnClickListener(mOnClickListener);
        mLinearLayoutRecordVideo.setOnClickListener(mOnClickListener);
        mLinearLayoutStoreManage.setOnClickListener(mOnClickListener);
        mLinearLayoutCamManage.setOnClickListener(mOnClickListener);
        mLinearLayoutAlarmRecord.setOnClickListener(mOnClickListener);
        mImageViewOrgManageCheckbox.setOnClickListener(mOnClickListener);
        mImageViewRightManageCheckbox.setOnClickListener(mOnClickListener);
        mImageViewAccountManageCheckbox.setOnClickListener(mOnClickListener);
        mImageViewOperationRecordCheckbox.setOnClickListener(mOnClickListener);
        mImageViewLiveVideoCheckbox.setOnClickListener(mOnClickListener);
        mImageViewRecordVideoCheckbox.setOnClickListener(mOnClickListener);
        mImageViewStoreManageCheckbox.setOnClickListener(mOnClickListener);
        mImageViewCamManageCheckbox.setOnClickListener(mOnClickListener);
        mImageViewAlarmRecordCheckbox.setOnClickListener(mOnClickListener);
        mLinearLayoutAssignOrg.setOnClickListener(mOnClickListener);
        mLinearLayoutAssignStore.setOnClickListener(mOnClickListener);

        // Level chooser dialog. Its swipe layout is disabled because the label lists are fixed and
        // never reload.
        mDialogFilter = new Dialog(getActivity(), R.style.TANCStyle);
        mDialogFilter.setContentView(R.layout.dialog_edit_org);
        SwipeRefreshLayout swipeRefreshLayout = mDialogFilter.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setEnabled(false);
        mDialogListView = mDialogFilter.findViewById(R.id.listView);
        TextView notice = mDialogFilter.findViewById(R.id.textView_notice);
        notice.setText("選擇預設權限");
        mDialogViewOK = mDialogFilter.findViewById(R.id.button_ok);
        mDialogViewCancel = mDialogFilter.findViewById(R.id.button_cancel);

        // Alert shown by the OK button when isOk fails. isOk sets the alert text before the alert
        // is shown.
        mDialogAlertFilter = new Dialog(getActivity(), R.style.TANCStyle);
        mDialogAlertFilter.setContentView(R.layout.dialog_notice);
        mDialogViewAlertOK = mDialogAlertFilter.findViewById(R.id.button_cancel);
        mTextViewAlert = mDialogAlertFilter.findViewById(R.id.textView_notice);


        // Org assignment dialog. It uses the same layout as the chooser, and getOrgList fills its
        // list.
        mDialogOrgFilter = new Dialog(getActivity(), R.style.TANCStyle);
        mDialogOrgFilter.setContentView(R.layout.dialog_edit_org);
        SwipeRefreshLayout swipeRefreshLayout2 = mDialogOrgFilter.findViewById(R.id.swipe_container);
        swipeRefreshLayout2.setEnabled(false);
        mDialogOrgListView = mDialogOrgFilter.findViewById(R.id.listView);
        TextView notice2 = mDialogOrgFilter.findViewById(R.id.textView_notice);
        notice2.setText("指定組織");
        mDialogOrgViewOK = mDialogOrgFilter.findViewById(R.id.button_ok);
        mDialogOrgViewCancel = mDialogOrgFilter.findViewById(R.id.button_cancel);

        // Store assignment dialog. getStoreDetailList fills its list page by page.
        mDialogStoreFilter = new Dialog(getActivity(), R.style.TANCStyle);
        mDialogStoreFilter.setContentView(R.layout.dialog_edit_org);
        SwipeRefreshLayout swipeRefreshLayout3 = mDialogStoreFilter.findViewById(R.id.swipe_container);
        swipeRefreshLayout3.setEnabled(false);
        mDialogStoreListView = mDialogStoreFilter.findViewById(R.id.listView);
        TextView notice3 = mDialogStoreFilter.findViewById(R.id.textView_notice);
        notice3.setText("指定店點");
        mDialogStoreViewOK = mDialogStoreFilter.findViewById(R.id.button_ok);
        mDialogStoreViewCancel = mDialogStoreFilter.findViewById(R.id.button_cancel);

        mJSONRightArray = new JSONArray();
        mJSONNormalArray = new JSONArray();
        mJSONLiveArray = new JSONArray();
        // Each label is wrapped at the same index, so a chooser position equals the level it
        // stands for; for example, position 2 of mJSONNormalArray is the label for level 2. An
        // exception from put is caught and logged, and leaves the arrays only partly built.
        try {
            for (int i = 0; i < DIALOG_RIGHT_SETTING.length; i++) {
                JSONObject temp = new JSONObject().put("name", DIALOG_RIGHT_SETTING[i]);
                mJSONRightArray.put(i, temp);
            }

            for (int i = 0; i < DIALOG_NORMAL_RIGHT_SETTING.length; i++) {
                JSONObject temp = new JSONObject().put("name", DIALOG_NORMAL_RIGHT_SETTING[i]);
                mJSONNormalArray.put(i, temp);
            }

            for (int i = 0; i < DIALOG_LIVE_VIDEO_RIGHT_SETTING.length; i++) {
                JSONObject temp = new JSONObject().put("name", DIALOG_LIVE_VIDEO_RIGHT_SETTING[i]);
                mJSONLiveArray.put(i, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after all three dialogs exist, because it attaches adapters and listeners to their
        // views.
        setDialogListener();

        mButtonOK = rootView.findViewById(R.id.button_ok);
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOk returns false only for an empty name. In that case the alert shows the
                // message isOk set, and nothing is sent.
                if (isOk()) {
                    setUserDetailModify();
                } else {
                    mDialogAlertFilter.show();
                }
            }
        });

        // The three API clients share one session, taken from the application context.
        mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());
        api = new RoleList(mLMTSession, getActivity());
        api2 = new Org(mLMTSession, getActivity());
        api3 = new StoreDetail(mLMTSession, getActivity());

        mJSONObject = new JSONObject();
        mOriginJSONObject = new JSONObject();
        try {
            // In edit mode the caller passes the role as a JSON string under "JSONObject", holding
            // at least "rolename" and "roleid". If any step here throws (no arguments, a missing
            // key, or text that does not parse), the catch chooses add mode.
            Bundle bundle = this.getArguments();
            mJSONObject = new JSONObject(bundle.getString("JSONObject"));
            mEditTextName.setText(mJSONObject.getString("rolename"));
            mTextViewTitle.setText("編輯權限");
            // getRoleDetail only starts the request. When its success handler runs, it writes the
            // server values over the zeros that setTagByDefaultRight(-1) puts in at the end of
            // this method.
            getRoleDetail();
            mIsAddRight = false;
        } catch (Exception e) {
            e.printStackTrace();
            mIsAddRight = true;
        }

        // In add mode a new role gets status 1 and the switch is disabled, so it can't be
        // submitted as disabled. No "roleid" is present, so setUserDetailModify sends 0 as the id.
        if (mIsAddRight) {
            try {
                mJSONObject.put("status", 1);
                mSwitch.setEnabled(false);
                mSwitch.setSelected((mJSONObject.getInt("status") == 1) ? true : false);
                mTextViewStatus.setText((mSwitch.isSelected()) ? "啟用" : "停用");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs in both modes. It sets "Default_r" to -1 and every level to 0, then redraws; in
        // edit mode the role detail response later replaces these values.
        setTagByDefaultRight(-1);

        return rootView;
    }

    /**
     * Opens the shared chooser with the given labels. It preselects the position equal to the
     * current value under tagName and records layoutID, so OK knows which key to write. If tagName
     * is missing, getInt throws and the dialog does not open.
     */
    private void setDialogData(JSONArray jsonArray, int layoutID, String tagName) {
        TextView notice = mDialogFilter.findViewById(R.id.textView_notice);
        // The title depends on whether the preset row or a single permission row opened the
        // chooser.
        notice.setText((layoutID == R.id.linearLayoutDefaultRight) ? "選擇預設權限" : "選擇權限");
        try {
            mLMTChooseListAdapter.mChoosePos = mJSONObject.getInt(tagName);
            mLMTChooseListAdapter.setData(jsonArray, layoutID);
            mDialogFilter.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs right after a checkbox is toggled. Unticking sets the level to 0 and shows label 0.
     * Ticking changes neither, so the level keeps its old value until a value is chosen in the
     * dialog.
     */
    private void resetRightText(ImageView imageView, TextView textView, String[] arrText, String tagName) {
        try {
            if (!imageView.isSelected()) {
                mJSONObject.put(tagName, 0);
                textView.setText(arrText[mJSONObject.getInt(tagName)]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a whole preset into mJSONObject and redraws. Type 1 sets the four system keys to 0,
     * "Storeid_Player_v" to 3 (the last live-video label) and the other store keys to 4 (the last
     * normal label). Type 2 sets every store key to 1, and -1 or any other value sets every key to
     * 0. The type is also stored under "Default_r", so reopening the preset dialog highlights it.
     */
    private void setTagByDefaultRight(int type) {
        try {
            mJSONObject.put("Default_r", type);
            if (type == RIGHT_TYPE_SUPERUSER) {
                // Superuser gets the top level on every key. The live-video key gets 3 because its
                // label array ends at index 3.
                mJSONObject.put("Org_v", 4);
                mJSONObject.put("Role_v", 4);
                mJSONObject.put("User_v", 4);
                mJSONObject.put("Storeid_LOG_Operation_v", 4);
                mJSONObject.put("Storeid_Player_v", 3);
                mJSONObject.put("Storeid_Download_v", 4);
                mJSONObject.put("Storeid_Store_v", 4);
                mJSONObject.put("Storeid_Channel_v", 4);
                mJSONObject.put("Storeid_LOG_Alarm_v", 4);
            } else if (type == RIGHT_TYPE_MANAGER) {
                mJSONObject.put("Org_v", 0);
                mJSONObject.put("Role_v", 0);
                mJSONObject.put("User_v", 0);
                mJSONObject.put("Storeid_LOG_Operation_v", 0);
                mJSONObject.put("Storeid_Player_v", 3);
                mJSONObject.put("Storeid_Download_v", 4);
                mJSONObject.put("Storeid_Store_v", 4);
                mJSONObject.put("Storeid_Channel_v", 4);
                mJSONObject.put("Storeid_LOG_Alarm_v", 4);
            } else if (type == RIGHT_TYPE_CLERK) {
                mJSONObject.put("Org_v", 0);
                mJSONObject.put("Role_v", 0);
                mJSONObject.put("User_v", 0);
                mJSONObject.put("Storeid_LOG_Operation_v", 0);
                mJSONObject.put("Storeid_Player_v", 1);
                mJSONObject.put("Storeid_Download_v", 1);
                mJSONObject.put("Storeid_Store_v", 1);
                mJSONObject.put("Storeid_Channel_v", 1);
                mJSONObject.put("Storeid_LOG_Alarm_v", 1);
            } else {
                mJSONObject.put("Org_v", 0);
                mJSONObject.put("Role_v", 0);
                mJSONObject.put("User_v", 0);
                mJSONObject.put("Storeid_LOG_Operation_v", 0);
                mJSONObject.put("Storeid_Player_v", 0);
                mJSONObject.put("Storeid_Download_v", 0);
                mJSONObject.put("Storeid_Store_v", 0);
                mJSONObject.put("Storeid_Channel_v", 0);
                mJSONObject.put("Storeid_LOG_Alarm_v", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setCheckBoxAndText();
    }

    /**
     * Gathers the role from mJSONObject and from the name, switch and account-group views, then
     * sends it with setRoleModify. optInt gives 0 for a missing key, so add mode sends role id 0.
     * Org ids are read from "id" and store ids from "storeid", which are the shapes the assign
     * dialogs and getRoleDetail write. If a lookup throws, the request still goes out with the
     * values gathered up to that point.
     */
    private void setUserDetailModify() {
        int rolID = 0;
        int Org_v = 0;
        int Role_v = 0;
        int User_v = 0;
        int Storeid_LOG_Operation_v = 0;
        int Storeid_Player_v = 0;
        int Storeid_Download_v = 0;
        int Storeid_Store_v = 0;
        int Storeid_Channel_v = 0;
        int Storeid_LOG_Alarm_v = 0;
        ArrayList<String> orgid = new ArrayList<String>();
        ArrayList<String> storeid = new ArrayList<String>();

        try {
            rolID = mJSONObject.optInt("roleid");
            Org_v = mJSONObject.optInt("Org_v");
            Role_v = mJSONObject.optInt("Role_v");
            User_v = mJSONObject.optInt("User_v");
            Storeid_LOG_Operation_v = mJSONObject.optInt("Storeid_LOG_Operation_v");
            Storeid_Player_v = mJSONObject.optInt("Storeid_Player_v");
            Storeid_Download_v = mJSONObject.optInt("Storeid_Download_v");
            Storeid_Store_v = mJSONObject.optInt("Storeid_Store_v");
            Storeid_Channel_v = mJSONObject.optInt("Storeid_Channel_v");
            Storeid_LOG_Alarm_v = mJSONObject.optInt("Storeid_LOG_Alarm_v");

            JSONArray mRightOrg = mJSONObject.optJSONArray("orgids");
            // A missing list becomes an empty one, so the request carries an empty id list rather
            // than failing.
            if (mRightOrg == null) {
                mRightOrg = new JSONArray();
            }
            for (int i = 0; i < mRightOrg.length(); i++) {
                orgid.add(i, mRightOrg.getJSONObject(i).getString("id"));
            }

            JSONArray mRightStore = mJSONObject.optJSONArray("storeids");
            if (mRightStore == null) {
                mRightStore = new JSONArray();
            }
            for (int i = 0; i < mRightStore.length(); i++) {
                storeid.add(i, mRightStore.getJSONObject(i).getString("storeid"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status is sent as 1 when the switch is selected and as 0 otherwise.
        api.setRoleModify(rolID, mEditTextName.getText().toString(), (mSwitch.isSelected()) ? 1 : 0,
                Org_v, Role_v, User_v, Storeid_LOG_Operation_v, Storeid_Player_v, Storeid_Download_v,
                Storeid_Store_v, Storeid_Channel_v, Storeid_LOG_Alarm_v, mEditTextAccountGroup.getText().toString(),
                orgid, storeid, new LMTCustomJsonHttpResponseHandler2(getContext()) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                        int result = response.getInt("result");
                        // Only result 1 leaves the screen, through onBackPressed. Any other result
                        // keeps the screen open and shows no message.
                        if (result == 1) {
                            getActivity().onBackPressed();
                        }
                    }

                    // Same body as the overload above, for the other Header type the handler can
                    // report.
                    @Override
                    public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                        int result = response.getInt("result");
                        if (result == 1) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject errorResponse) throws Exception {
                        Logger.e("setRoleModify successError, statusCode:" + statusCode + ", headers: " +
                                headers + ", response:" + errorResponse.toString());
                    }
                });
    }

    /**
     * Fails only when the name field is empty, and only in that case does it set the alert text.
     */
    private boolean isOk() {
        boolean isok = true;
        String notice = "";
        if (mEditTextName.length() < 1) {
            notice = "名稱必須填寫";
            isok = false;
        } else {
            notice = "資料填寫有誤";
        }

        if (!isok) {
            mTextViewAlert.setText(notice);
        }

        return isok;
    }

    /**
     * Wires item clicks and OK/Cancel for the chooser, org and store dialogs, and the alert's
     * button. Item clicks change only the adapters' selection state. mJSONObject changes only on
     * OK, so Cancel leaves it as it was.
     */
    private void setDialogListener() {
        mLMTChooseListAdapter = new LMTOrgManageFragment.LMTChooseRightListAdapter(getActivity());
        mDialogListView.setAdapter(mLMTChooseListAdapter);
        mDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long col) {
                // Single choice: the tapped position replaces the previous one.
                mLMTChooseListAdapter.mChoosePos = pos;
                mLMTChooseListAdapter.notifyDataSetChanged();
            }
        });
        mDialogViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLayoutID is the id of the row that opened the dialog, set in setDialogData. The
                // switch maps it to a key and a label array; an id with no case only dismisses the
                // dialog.
                int rightType = mLMTChooseListAdapter.mLayoutID;
                switch (rightType) {
                    case R.id.linearLayoutDefaultRight:
                        setTagByDefaultRight(mLMTChooseListAdapter.mChoosePos);
                        break;
                    case R.id.linearLayoutOrgManage:
                        setRightText(mImageViewOrgManageCheckbox, mTextViewOrgManage, DIALOG_NORMAL_RIGHT_SETTING, "Org_v");
                        break;
                    case R.id.linearLayoutRightManage:
                        setRightText(mImageViewRightManageCheckbox, mTextViewRightManage, DIALOG_NORMAL_RIGHT_SETTING, "Role_v");
                        break;
                    case R.id.relativeLayoutAccountManage:
                        setRightText(mImageViewAccountManageCheckbox, mTextViewAccountManage, DIALOG_NORMAL_RIGHT_SETTING, "User_v");
                        break;
                    case R.id.linearLayoutOperationRecord:
                        setRightText(mImageViewOperationRecordCheckbox, mTextViewOperationRecord, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_LOG_Operation_v");
                        break;
                    case R.id.linearLayoutInstantVideo:
                        setRightText(mImageViewLiveVideoCheckbox, mTextViewLiveVideo, DIALOG_LIVE_VIDEO_RIGHT_SETTING, "Storeid_Player_v");
                        break;
                    case R.id.linearLayoutRecordVideo:
                        setRightText(mImageViewRecordVideoCheckbox, mTextViewRecordVideo, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_Download_v");
                        break;
                    case R.id.linearLayoutStoreManage:
                        setRightText(mImageViewStoreManageCheckbox, mTextViewStoreManage, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_Store_v");
                        break;
                    case R.id.linearLayoutCamManage:
                        setRightText(mImageViewCamManageCheckbox, mTextViewCamManage, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_Channel_v");
                        break;
                    case R.id.linearLayoutAlarmRecord:
                        setRightText(mImageViewAlarmRecordCheckbox, mTextViewAlarmRecord, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_LOG_Alarm_v");
                        break;
                }
                mDialogFilter.dismiss();
            }
        });
        mDialogViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFilter.dismiss();
            }
        });

        mDialogOrgSwipeRefreshLayout = (SwipeRefreshLayout) mDialogOrgFilter.findViewById(R.id.swipe_container);
        mDialogOrgSwipeRefreshLayout.setOnRefreshListener(onDialogOrgSwipeToRefresh);
        mDialogOrgSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        mLMTChooseAsignOrgListAdapter = new LMTOrgManageFragment.LMTChooseAsignOrgListAdapter(getActivity(), new JSONArray(), new ArrayList<Boolean>());
        mDialogOrgListView.setAdapter(mLMTChooseAsignOrgListAdapter);
        mDialogOrgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long col) {
                // Multiple choice: each tap flips that row's flag in mChoosePos, which runs
                // parallel to the adapter's array.
                boolean isCheck = mLMTChooseAsignOrgListAdapter.mChoosePos.get(pos);
                mLMTChooseAsignOrgListAdapter.mChoosePos.set(pos, isCheck = !isCheck);
                mLMTChooseAsignOrgListAdapter.notifyDataSetChanged();
            }
        });
        mDialogOrgViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Rebuilds orgids from the checked rows only. Each entry keeps the id under
                    // "id" and only the last segment of the flattened name; for example, a row
                    // "A>B>C" with orgid 7 becomes {"id":7,"name":"C"}. The whole tree is always
                    // loaded, so any org not checked here drops out of the assignment.
                    JSONArray newJSONArray = new JSONArray();
                    for (int i = 0; i < mLMTChooseAsignOrgListAdapter.mChoosePos.size(); i++) {
                        if (mLMTChooseAsignOrgListAdapter.mChoosePos.get(i)) {
                            JSONObject newOrgJSONObject = new JSONObject();
                            newOrgJSONObject.put("id", mLMTChooseAsignOrgListAdapter.getJSONArray().getJSONObject(i).getInt("orgid"));
                            String name = mLMTChooseAsignOrgListAdapter.getJSONArray().getJSONObject(i).getString("orgname");
                            if (name.contains(">")) {
                                String[] tempStr = name.split(">");
                                name = tempStr[(tempStr.length-1)];
                            }
                            newOrgJSONObject.put("name", name);
                            newJSONArray.put(newOrgJSONObject);
                        }
                    }
                    // Replaces orgids as a whole. The grid is then given the new list, and
                    // invalidateViews redraws its visible cells.
                    mJSONObject.put("orgids", newJSONArray);
                    mLMTEditAdapterGridOrgListAdapter.setJSONArray(mJSONObject.getJSONArray("orgids"));
                    mLMTEditAdapterGridOrgListAdapter.notifyDataSetChanged();
                    mExpandableHeightGridViewOrg.invalidateViews();
                    mDialogOrgFilter.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDialogOrgViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogOrgFilter.dismiss();
            }
        });

        mDialogStoreSwipeRefreshLayout = (SwipeRefreshLayout) mDialogStoreFilter.findViewById(R.id.swipe_container);
        mDialogStoreSwipeRefreshLayout.setOnRefreshListener(onDialogStoreSwipeToRefresh);
        mDialogStoreSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        mLMTChooseAsignStoreListAdapter = new LMTOrgManageFragment.LMTChooseAsignStoreListAdapter(getActivity(), new JSONArray(), new ArrayList<Boolean>());
        mDialogStoreListView.setAdapter(mLMTChooseAsignStoreListAdapter);
        mDialogStoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long col) {
                boolean isCheck = mLMTChooseAsignStoreListAdapter.mChoosePos.get(pos);
                mLMTChooseAsignStoreListAdapter.mChoosePos.set(pos, isCheck = !isCheck);
                mLMTChooseAsignStoreListAdapter.notifyDataSetChanged();
            }
        });
        // Loads the next store page when the list is scrolled to its end.
        mDialogStoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //當所有之Item數=最後一個之Item
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // canLoad becomes true only in a success that has also set mJSONStoreArray, or
                    // just before the refresh call that sets it false again, so the array exists
                    // when its length is read here. The length is the next offset: after 50 rows,
                    // the next request starts at 50.
                    if (canLoad) {
                        getStoreDetailList(LMTEditRightFragment.this.mJSONStoreArray.length());
                    }
                }
            }
        });
        mDialogStoreViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each checked loaded row becomes a {"storeid","storename"} entry, with the
                    // name cut after its last ">"; for example, "A>B" becomes "B".
                    JSONArray newJSONArray = new JSONArray();
                    for (int i = 0; i < mLMTChooseAsignStoreListAdapter.mChoosePos.size(); i++) {
                        if (mLMTChooseAsignStoreListAdapter.mChoosePos.get(i)) {
                            JSONObject temp = new JSONObject();
                            temp.put("storeid", mLMTChooseAsignStoreListAdapter.getJSONArray().getJSONObject(i).getInt("storeid"));
                            String name = mLMTChooseAsignStoreListAdapter.getJSONArray().getJSONObject(i).getString("storename");
                            if (name.contains(">")) {
                                String[] tempStr = name.split(">");
                                name = tempStr[(tempStr.length-1)];
                            }
                            temp.put("storename", name);
                            newJSONArray.put(temp);
                        }
                    }
                    // Assigned stores that are not loaded in the dialog are kept as they are.
                    JSONArray oldStoreArray = mJSONObject.optJSONArray("storeids");
                    // Example: assigned stores 3, 9 and 120, with stores 1 to 50 loaded, 9 checked
                    // and 3 unchecked. The result is 9 from the checked rows, then 120 kept
                    // because it was never loaded; 3 is dropped.
                    for (int k = 0; oldStoreArray != null && k < oldStoreArray.length(); k++) {
                        if (!isStoreLoaded(oldStoreArray.getJSONObject(k).getInt("storeid"))) {
                            newJSONArray.put(oldStoreArray.getJSONObject(k));
                        }
                    }
                    // Replaces the whole list. Loaded stores not checked in the dialog are
                    // dropped.
                    mJSONObject.put("storeids", newJSONArray);
                    // The store grid switches to the new list at once, and invalidateViews redraws
                    // its visible cells.
                    mLMTEditAdapterGridStoreListAdapter.setJSONArray(mJSONObject.getJSONArray("storeids"));
                    mLMTEditAdapterGridStoreListAdapter.notifyDataSetChanged();
                    mExpandableHeightGridViewStore.invalidateViews();
                    mDialogStoreFilter.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDialogStoreViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogStoreFilter.dismiss();
            }
        });

        // The alert's only button just closes it.
        mDialogViewAlertOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogAlertFilter.dismiss();
            }
        });
    }

    /**
     * Dispatches on the view id. Section headers toggle their child list and arrow. Checkbox taps
     * toggle the box and then reset the level through resetRightText. Permission rows open the
     * chooser for their key and label array, and the assign rows open their dialog and reload it.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.relativeLayoutSystemRightParent:
                    // The arrow follows the new visibility: the up arrow when expanded, the drop
                    // arrow when collapsed.
                    mLinearLayoutSystemRightChild.setVisibility((mLinearLayoutSystemRightChild.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                    mImageViewUpdownSystemRight.setImageResource((mLinearLayoutSystemRightChild.getVisibility() == View.VISIBLE) ? R.drawable.button_up_arrow : R.drawable.button_drop_arrow);
                    break;
                case R.id.relativeLayoutStoreRightParent:
                    mLinearLayoutStoreRightChild.setVisibility((mLinearLayoutStoreRightChild.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                    mImageViewUpdownStoreRight.setImageResource((mLinearLayoutStoreRightChild.getVisibility() == View.VISIBLE) ? R.drawable.button_up_arrow : R.drawable.button_drop_arrow);
                    break;
                case R.id.ImageView_orgmanage_select:
                    mImageViewOrgManageCheckbox.setSelected(!mImageViewOrgManageCheckbox.isSelected());
                    resetRightText(mImageViewOrgManageCheckbox, mTextViewOrgManage, DIALOG_NORMAL_RIGHT_SETTING, "Org_v");
                    break;
                case R.id.ImageView_right_select:
                    mImageViewRightManageCheckbox.setSelected(!mImageViewRightManageCheckbox.isSelected());
                    resetRightText(mImageViewRightManageCheckbox, mTextViewRightManage, DIALOG_NORMAL_RIGHT_SETTING, "Role_v");
                    break;
                case R.id.ImageView_account_select:
                    mImageViewAccountManageCheckbox.setSelected(!mImageViewAccountManageCheckbox.isSelected());
                    resetRightText(mImageViewAccountManageCheckbox, mTextViewAccountManage, DIALOG_NORMAL_RIGHT_SETTING, "User_v");
                    break;
                case R.id.ImageView_operationrecord_select:
                    mImageViewOperationRecordCheckbox.setSelected(!mImageViewOperationRecordCheckbox.isSelected());
                    resetRightText(mImageViewOperationRecordCheckbox, mTextViewOperationRecord, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_LOG_Operation_v");
                    break;
                case R.id.ImageView_instantvideo_select:
                    mImageViewLiveVideoCheckbox.setSelected(!mImageViewLiveVideoCheckbox.isSelected());
                    resetRightText(mImageViewLiveVideoCheckbox, mTextViewLiveVideo, DIALOG_LIVE_VIDEO_RIGHT_SETTING, "Storeid_Player_v");
                    break;
                case R.id.ImageView_recordvideo_select:
                    mImageViewRecordVideoCheckbox.setSelected(!mImageViewRecordVideoCheckbox.isSelected());
                    resetRightText(mImageViewRecordVideoCheckbox, mTextViewRecordVideo, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_Download_v");
                    break;
                case R.id.ImageView_storemanage_select:
                    mImageViewStoreManageCheckbox.setSelected(!mImageViewStoreManageCheckbox.isSelected());
                    resetRightText(mImageViewStoreManageCheckbox, mTextViewStoreManage, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_Store_v");
                    break;
                case R.id.ImageView_cammanage_select:
                    mImageViewCamManageCheckbox.setSelected(!mImageViewCamManageCheckbox.isSelected());
                    resetRightText(mImageViewCamManageCheckbox, mTextViewCamManage, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_Channel_v");
                    break;
                case R.id.ImageView_alarmrecord_select:
                    mImageViewAlarmRecordCheckbox.setSelected(!mImageViewAlarmRecordCheckbox.isSelected());
                    resetRightText(mImageViewAlarmRecordCheckbox, mTextViewAlarmRecord, DIALOG_NORMAL_RIGHT_SETTING, "Storeid_LOG_Alarm_v");
                    break;
                case R.id.linearLayoutDefaultRight:
                    ((TextView) mDialogFilter.findViewById(R.id.textView_notice)).setText("選擇預設權限");
                    // The preset row uses mJSONRightArray and the key "Default_r", whose value
                    // setTagByDefaultRight keeps up to date.
                    setDialogData(mJSONRightArray, v.getId(), "Default_r");
                    break;
                case R.id.linearLayoutOrgManage:
                    setDialogData(mJSONNormalArray, v.getId(), "Org_v");
                    break;
                case R.id.linearLayoutRightManage:
                    setDialogData(mJSONNormalArray, v.getId(), "Role_v");
                    break;
                case R.id.relativeLayoutAccountManage:
                    setDialogData(mJSONNormalArray, v.getId(), "User_v");
                    break;
                case R.id.linearLayoutOperationRecord:
                    setDialogData(mJSONNormalArray, v.getId(), "Storeid_LOG_Operation_v");
                    break;
                case R.id.linearLayoutInstantVideo:
                    // The live-video row uses the shorter live label array, matching the 0 to 3
                    // range of "Storeid_Player_v".
                    setDialogData(mJSONLiveArray, v.getId(), "Storeid_Player_v");
                    break;
                case R.id.linearLayoutRecordVideo:
                    setDialogData(mJSONNormalArray, v.getId(), "Storeid_Download_v");
                    break;
                case R.id.linearLayoutStoreManage:
                    setDialogData(mJSONNormalArray, v.getId(), "Storeid_Store_v");
                    break;
                case R.id.linearLayoutCamManage:
                    setDialogData(mJSONNormalArray, v.getId(), "Storeid_Channel_v");
                    break;
                case R.id.linearLayoutAlarmRecord:
                    setDialogData(mJSONNormalArray, v.getId(), "Storeid_LOG_Alarm_v");
                    break;
                case R.id.linearLayoutAssignOrg:
                    // The dialog is shown first, and the refresh is posted to the layout's queue,
                    // so it runs after show() returns. Each opening reloads the whole org tree.
                    mDialogOrgFilter.show();
                    mDialogOrgSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            onDialogOrgSwipeToRefresh.onRefresh();
                        }
                    });
                    break;
                case R.id.linearLayoutAssignStore:
                    // Each opening restarts at offset 0 through the refresh listener, which
                    // replaces any pages loaded before.
                    mDialogStoreFilter.show();
                    mDialogStoreSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            onDialogStoreSwipeToRefresh.onRefresh();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Callback given to the org grid adapter. It re-notifies the adapter and redraws the grid's
     * visible cells.
     */
    LMTEditAdapterGridOrgListAdapter.GridListener mGridOrgListener = new LMTEditAdapterGridOrgListAdapter.GridListener() {
        @Override
        public void notifyData() {
            mLMTEditAdapterGridOrgListAdapter.notifyDataSetChanged();
            mExpandableHeightGridViewOrg.invalidateViews();
        }
    };

    /**
     * Same as the org grid callback above, for the store grid.
     */
    LMTEditAdapterGridStoreListAdapter.GridListener mGridStoreListener = new LMTEditAdapterGridStoreListAdapter.GridListener() {
        @Override
        public void notifyData() {
            mLMTEditAdapterGridStoreListAdapter.notifyDataSetChanged();
            mExpandableHeightGridViewStore.invalidateViews();
        }
    };

    /**
     * Applies the chooser's position as the new level: it stores the position, shows the matching
     * label and ticks the checkbox. Position 0 is stored as well, so choosing the placeholder
     * leaves the box ticked with level 0 until setCheckBox next runs.
     */
    private void setRightText(ImageView imageView, TextView textView, String[] arrText, String tagName) {
        try {
            mJSONObject.put(tagName, mLMTChooseListAdapter.mChoosePos);
            // The put runs first, so an out-of-range position is still stored even though the
            // label and the checkbox stay as they were.
            textView.setText(arrText[mJSONObject.getInt(tagName)]);
            imageView.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the store dialog's current rows for storeId. getInt also reads a numeric
     * string, so an id stored as a string by getRoleDetail still matches. A row without "storeid"
     * throws, which stops the store OK handler inside its try.
     */
    private boolean isStoreLoaded(int storeId) throws Exception {
        JSONArray loaded = mLMTChooseAsignStoreListAdapter.getJSONArray();
        for (int i = 0; i < loaded.length(); i++) {
            if (loaded.getJSONObject(i).getInt("storeid") == storeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the role by its "roleid", or 0 if that key is missing. On result 1 it copies each
     * field into mJSONObject, renames the store entries, takes the snapshot, and redraws the
     * switch, the account group, both grids and all levels. "Default_r" is not set here, so it
     * keeps the -1 from onCreateView.
     */
    private void getRoleDetail() {
        int id = 0;
        try {
            id = mJSONObject.getInt("roleid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.getRoleDetail(id, new LMTCustomJsonHttpResponseHandler2(getContext()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                int result = response.getInt("result");
                if (result == 1) {
                    // optInt and optString give 0 or "" for a missing field, so a sparse response
                    // resets those levels to 0 rather than keeping earlier values. If "storeids"
                    // is absent, put with null removes the key, getJSONArray below throws, and the
                    // rest of the updates are skipped.
                    mJSONObject.put("name", response.optString("name"));
                    mJSONObject.put("status", response.optInt("status"));
                    mJSONObject.put("Org_v", response.optInt("Org_v"));
                    mJSONObject.put("Role_v", response.optInt("Role_v"));
                    mJSONObject.put("User_v", response.optInt("User_v"));
                    mJSONObject.put("User_tag", response.optString("User_tag"));
                    mJSONObject.put("Storeid_LOG_Operation_v", response.optInt("Storeid_LOG_Operation_v"));
                    mJSONObject.put("Storeid_Player_v", response.optInt("Storeid_Player_v"));
                    mJSONObject.put("Storeid_Download_v", response.optInt("Storeid_Download_v"));
                    mJSONObject.put("Storeid_Store_v", response.optInt("Storeid_Store_v"));
                    mJSONObject.put("Storeid_Channel_v", response.optInt("Storeid_Channel_v"));
                    mJSONObject.put("Storeid_LOG_Alarm_v", response.optInt("Storeid_LOG_Alarm_v"));
                    mJSONObject.put("orgids", response.optJSONArray("orgids"));
                    mJSONObject.put("storeids", response.optJSONArray("storeids"));

                    // Store entries sent as {"id","name"} are renamed in place to
                    // {"storeid","storename"}, the shape that the store dialog and
                    // setUserDetailModify read. For example, {"id":12,"name":"X"} becomes
                    // {"storeid":"12","storename":"X"}; optString turns the number into a string.
                    // Entries that already use "storeid" are left as they are, and org entries are
                    // kept as sent.
                    mMyStoreJSONArray = mJSONObject.getJSONArray("storeids");
                    for (int i = 0; i < mMyStoreJSONArray.length(); i++) {
                        String oldID = mMyStoreJSONArray.getJSONObject(i).optString("id", "");
                        if (!oldID.equals("")) {
                            mMyStoreJSONArray.getJSONObject(i).put("storeid", oldID);
                            mMyStoreJSONArray.getJSONObject(i).remove("id");
                        }
                        String oldStoreName = mMyStoreJSONArray.getJSONObject(i).optString("name", "");
                        if (!oldStoreName.equals("")) {
                            mMyStoreJSONArray.getJSONObject(i).put("storename", oldStoreName);
                            mMyStoreJSONArray.getJSONObject(i).remove("name");
                        }
                    }
                    mJSONObject.put("storeids", mMyStoreJSONArray);

                    // The toString-then-parse round trip gives a copy that shares no objects with
                    // mJSONObject.
                    mOriginJSONObject = new JSONObject(mJSONObject.toString());

                    mEditTextAccountGroup.setText(mJSONObject.getString("User_tag"));
                    mSwitch.setSelected((mJSONObject.getInt("status") == 1) ? true : false);
                    mTextViewStatus.setText((mSwitch.isSelected()) ? "啟用" : "停用");
                    mLMTEditAdapterGridOrgListAdapter.setJSONArray(mJSONObject.getJSONArray("orgids"));
                    mLMTEditAdapterGridStoreListAdapter.setJSONArray(mJSONObject.getJSONArray("storeids"));
                    setCheckBoxAndText();
                }
            }

            // Same body as the overload above, for the other Header type.
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                int result = response.getInt("result");
                if (result == 1) {
                    mJSONObject.put("name", response.optString("name"));
                    mJSONObject.put("status", response.optInt("status"));
                    mJSONObject.put("Org_v", response.optInt("Org_v"));
                    mJSONObject.put("Role_v", response.optInt("Role_v"));
                    mJSONObject.put("User_v", response.optInt("User_v"));
                    mJSONObject.put("User_tag", response.optString("User_tag"));
                    mJSONObject.put("Storeid_LOG_Operation_v", response.optInt("Storeid_LOG_Operation_v"));
                    mJSONObject.put("Storeid_Player_v", response.optInt("Storeid_Player_v"));
                    mJSONObject.put("Storeid_Download_v", response.optInt("Storeid_Download_v"));
                    mJSONObject.put("Storeid_Store_v", response.optInt("Storeid_Store_v"));
                    mJSONObject.put("Storeid_Channel_v", response.optInt("Storeid_Channel_v"));
                    mJSONObject.put("Storeid_LOG_Alarm_v", response.optInt("Storeid_LOG_Alarm_v"));
                    mJSONObject.put("orgids", response.optJSONArray("orgids"));
                    mJSONObject.put("storeids", response.optJSONArray("storeids"));

                    mMyStoreJSONArray = mJSONObject.getJSONArray("storeids");
                    for (int i = 0; i < mMyStoreJSONArray.length(); i++) {
                        String oldID = mMyStoreJSONArray.getJSONObject(i).optString("id", "");
                        if (!oldID.equals("")) {
                            mMyStoreJSONArray.getJSONObject(i).put("storeid", oldID);
                            mMyStoreJSONArray.getJSONObject(i).remove("id");
                        }
                        String oldStoreName = mMyStoreJSONArray.getJSONObject(i).optString("name", "");
                        if (!oldStoreName.equals("")) {
                            mMyStoreJSONArray.getJSONObject(i).put("storename", oldStoreName);
                            mMyStoreJSONArray.getJSONObject(i).remove("name");
                        }
                    }
                    mJSONObject.put("storeids", mMyStoreJSONArray);

                    mOriginJSONObject = new JSONObject(mJSONObject.toString());

                    mEditTextAccountGroup.setText(mJSONObject.getString("User_tag"));
                    mSwitch.setSelected((mJSONObject.getInt("status") == 1) ? true : false);
                    mTextViewStatus.setText((mSwitch.isSelected()) ? "啟用" : "停用");
                    mLMTEditAdapterGridOrgListAdapter.setJSONArray(mJSONObject.getJSONArray("orgids"));
                    mLMTEditAdapterGridStoreListAdapter.setJSONArray(mJSONObject.getJSONArray("storeids"));
                    setCheckBoxAndText();
                }
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject errorResponse) throws Exception {
                Logger.e("getRoleDetail successError, statusCode:" + statusCode + ", headers: " +
                        headers + ", response:" + errorResponse.toString());
            }
        });
    }

    /**
     * Parallel output lists of traverse: index i holds a leaf's full path name and its orgid. Both
     * are cleared at the start of each org load.
     */
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<Integer> ids = new ArrayList<Integer>();

    // Flattens the org tree into leaf entries named "parent>child>leaf"
    private void traverse(JSONObject node, String inheritedName) {
        // Depth-first. A node with a "children" array passes its path down; a node without one
        // (getJSONArray throws) is recorded as a leaf. Example: A(1) with children B(2) and C(3),
        // where B has the child D(4), yields "A>B>D"/4 and "A>C"/3; A and B are not listed
        // themselves. A node with an empty children array adds nothing.
        boolean isPass = false;
        JSONArray children = new JSONArray();
        try {
            children = node.getJSONArray("children");
            isPass = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String name = "";
        int nodeId = 0;
        // If "orgname" is missing, the id lookup is skipped too, so the leaf is recorded with ""
        // and 0.
        try {
            name = node.getString("orgname");
            nodeId = node.getInt("orgid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isPass) {
            for (int i = 0; i < children.length(); i++) {
                try {
                    // Root nodes start from "", so no path begins with ">".
                    traverse(children.getJSONObject(i), (inheritedName.equals("")) ? name : inheritedName + ">" + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String fullName = "";
            if (!inheritedName.equals(""))
                fullName = inheritedName + ">" + name;
            else
                fullName = name;
            names.add(fullName);
            ids.add(nodeId);
        }
    }

    /**
     * Loads the full org tree in one request with no paging, flattens it with traverse, and
     * rebuilds the dialog rows. A row's check flag is set when its orgid equals some "id" in the
     * current orgids. mChoosePos and the array are replaced together so they stay the same length,
     * which the OK handler's index loop relies on.
     */
    private void getOrgList() {
        api2.getORGList(new LMTCustomJsonHttpResponseHandler2(getContext()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                // The spinner stops on every reply, whether or not result is 1.
                mDialogOrgSwipeRefreshLayout.setRefreshing(false);
                int result = response.getInt("result");
                if (result == 1) {
                    mAllOrgJSONArray = response.getJSONArray("List");
                    mMyOrgJSONArray = mJSONObject.optJSONArray("orgids");
                    if (mMyOrgJSONArray == null) {
                        mMyOrgJSONArray = new JSONArray();
                    }
                    ArrayList<Boolean> boolArray = new ArrayList<Boolean>();

                    names.clear();
                    ids.clear();

                    for (int i = 0; i < mAllOrgJSONArray.length(); i++) {
                        traverse(mAllOrgJSONArray.getJSONObject(i), "");
                    }

                    JSONArray newJSONArray = new JSONArray();
                    for (int i = 0; i < names.size(); i++) {
                        JSONObject newOrgJSONObject = new JSONObject();
                        newOrgJSONObject.put("orgname", names.get(i));
                        newOrgJSONObject.put("orgid", ids.get(i));
                        boolean isChecked = false;
                        for (int k = 0; k < mMyOrgJSONArray.length(); k++) {
                            // ids.get(i) is an Integer that is unboxed for ==, so the ids are
                            // compared by value.
                            if (ids.get(i) == mMyOrgJSONArray.getJSONObject(k).getInt("id")) {
                                isChecked = true;
                                break;
                            }
                        }
                        boolArray.add(isChecked);

                        newJSONArray.put(newOrgJSONObject);
                    }
                    mLMTChooseAsignOrgListAdapter.mChoosePos = boolArray;
                    mLMTChooseAsignOrgListAdapter.setJSONArray(newJSONArray);
                }
            }

            // Same body as the overload above, for the other Header type.
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                mDialogOrgSwipeRefreshLayout.setRefreshing(false);
                int result = response.getInt("result");
                if (result == 1) {
                    mAllOrgJSONArray = response.getJSONArray("List");
                    mMyOrgJSONArray = mJSONObject.optJSONArray("orgids");
                    if (mMyOrgJSONArray == null) {
                        mMyOrgJSONArray = new JSONArray();
                    }
                    ArrayList<Boolean> boolArray = new ArrayList<Boolean>();

                    names.clear();
                    ids.clear();

                    for (int i = 0; i < mAllOrgJSONArray.length(); i++) {
                        traverse(mAllOrgJSONArray.getJSONObject(i), "");
                    }

                    JSONArray newJSONArray = new JSONArray();
                    for (int i = 0; i < names.size(); i++) {
                        JSONObject newOrgJSONObject = new JSONObject();
                        newOrgJSONObject.put("orgname", names.get(i));
                        newOrgJSONObject.put("orgid", ids.get(i));
                        boolean isChecked = false;
                        for (int k = 0; k < mMyOrgJSONArray.length(); k++) {
                            if (ids.get(i) == mMyOrgJSONArray.getJSONObject(k).getInt("id")) {
                                isChecked = true;
                                break;
                            }
                        }
                        boolArray.add(isChecked);

                        newJSONArray.put(newOrgJSONObject);
                    }
                    mLMTChooseAsignOrgListAdapter.mChoosePos = boolArray;
                    mLMTChooseAsignOrgListAdapter.setJSONArray(newJSONArray);
                }
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject errorResponse) throws Exception {
                // The spinner also stops on an error reply; the rows shown before the error
                // remain.
                mDialogOrgSwipeRefreshLayout.setRefreshing(false);
                Logger.e("getORGList successError, statusCode:" + statusCode + ", headers: " +
                        headers + ", response:" + errorResponse.toString());
            }
        });
    }

    /**
     * loadCount is the offset: 0 for a fresh load that replaces the list, otherwise the number of
     * rows already loaded, and that page is appended. canLoad is cleared before sending so that
     * scroll events during the request can't start another one; only a success or a new refresh
     * turns it back on. Example: pages of 50, 50 and 12 rows use offsets 0, 50 and 100, and after
     * the 12-row page paging stays off until the next refresh.
     */
    private void getStoreDetailList(final int loadCount) {
        if (canLoad) {
            canLoad = false;
            // Each request takes a new number. A refresh started while a page request is pending
            // makes that page's success return early.
            final int requestSeq = ++mRequestSeq;
            api3.getStoreDetailList(loadCount, 0, new LMTCustomJsonHttpResponseHandler2(getContext()) {
                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                    if (requestSeq != mRequestSeq) return;
                    mDialogStoreSwipeRefreshLayout.setRefreshing(false);
                    Logger.e("getStoreDetailList:" + response.toString());
                    int result = response.getInt("result");
                    if (result == 1) {
                        // A full page of 50, or a page of exactly 1 row, turns paging back on. Any
                        // other size, including 0, ends it.
                        if (response.getJSONArray("List").length() == 50 || response.getJSONArray("List").length() == 1) {
                            canLoad = true;
                        }

                        mMyStoreJSONArray = mJSONObject.optJSONArray("storeids");
                        if (mMyStoreJSONArray == null) {
                            mMyStoreJSONArray = new JSONArray();
                        }

                        if (loadCount == 0) {
                            // A fresh load uses the response array itself as the list, and later
                            // pages are appended to that same array.
                            mJSONStoreArray = response.getJSONArray("List");
                        } else {
                            for (int k = 0; k < response.getJSONArray("List").length(); k++) {
                                mJSONStoreArray.put(response.getJSONArray("List").getJSONObject(k));
                            }
                        }

                        // When a further page is appended, rows already shown keep their current
                        // check state. New rows, and every row on a fresh load, are checked from
                        // the saved storeids.
                        ArrayList<Boolean> newPosList = new ArrayList<Boolean>();
                        for (int k = 0; k < mJSONStoreArray.length(); k++) {
                            // Example: 50 rows are loaded and the user ticks row 10, then a 50-row
                            // page arrives. Rows 0 to 49 keep their flags, including row 10, and
                            // rows 50 to 99 are flagged from the saved storeids. The saved list is
                            // read anew from mJSONObject on each response, so it reflects the last
                            // OK press.
                            if (loadCount != 0 && k < mLMTChooseAsignStoreListAdapter.mChoosePos.size()) {
                                newPosList.add(mLMTChooseAsignStoreListAdapter.mChoosePos.get(k));
                                continue;
                            }
                            boolean isNew = false;
                            for (int kk = 0; kk < mMyStoreJSONArray.length(); kk++) {
                                // The flag is true when this row's storeid appears among the saved
                                // storeids. getInt reads the string ids written by getRoleDetail
                                // as numbers.
                                if (mMyStoreJSONArray.getJSONObject(kk).getInt("storeid") == mJSONStoreArray.getJSONObject(k).getInt("storeid")) {
                                    isNew = true;
                                    break;
                                }
                            }
                            newPosList.add(isNew);
                        }
                        // mChoosePos and the array are replaced together so their lengths match
                        // for the OK handler and isStoreLoaded.
                        mLMTChooseAsignStoreListAdapter.mChoosePos = newPosList;
                        mLMTChooseAsignStoreListAdapter.setJSONArray(mJSONStoreArray);
                    }
                }

                // Same body as the overload above, for the other Header type.
                @Override
                public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                    if (requestSeq != mRequestSeq) return;
                    mDialogStoreSwipeRefreshLayout.setRefreshing(false);
                    Logger.e("getStoreDetailList:" + response.toString());
                    int result = response.getInt("result");
                    if (result == 1) {
                        if (response.getJSONArray("List").length() == 50 || response.getJSONArray("List").length() == 1) {
                            canLoad = true;
                        }

                        mMyStoreJSONArray = mJSONObject.optJSONArray("storeids");
                        if (mMyStoreJSONArray == null) {
                            mMyStoreJSONArray = new JSONArray();
                        }

                        if (loadCount == 0) {
                            mJSONStoreArray = response.getJSONArray("List");
                        } else {
                            for (int k = 0; k < response.getJSONArray("List").length(); k++) {
                                mJSONStoreArray.put(response.getJSONArray("List").getJSONObject(k));
                            }
                        }

                        ArrayList<Boolean> newPosList = new ArrayList<Boolean>();
                        for (int k = 0; k < mJSONStoreArray.length(); k++) {
                            if (loadCount != 0 && k < mLMTChooseAsignStoreListAdapter.mChoosePos.size()) {
                                newPosList.add(mLMTChooseAsignStoreListAdapter.mChoosePos.get(k));
                                continue;
                            }
                            boolean isNew = false;
                            for (int kk = 0; kk < mMyStoreJSONArray.length(); kk++) {
                                if (mMyStoreJSONArray.getJSONObject(kk).getInt("storeid") == mJSONStoreArray.getJSONObject(k).getInt("storeid")) {
                                    isNew = true;
                                    break;
                                }
                            }
                            newPosList.add(isNew);
                        }
                        mLMTChooseAsignStoreListAdapter.mChoosePos = newPosList;
                        mLMTChooseAsignStoreListAdapter.setJSONArray(mJSONStoreArray);
                    }
                }

                @Override
                public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject errorResponse) throws Exception {
                    mDialogStoreSwipeRefreshLayout.setRefreshing(false);

                    // On error the list gets a new empty adapter and the field now points to it,
                    // so OK adds no store and keeps the ones already assigned. canLoad stays false
                    // until the next refresh.
                    mJSONStoreArray = new JSONArray();
                    mLMTChooseAsignStoreListAdapter = new LMTOrgManageFragment.LMTChooseAsignStoreListAdapter(getActivity(), mJSONStoreArray, new ArrayList<Boolean>());
                    mDialogStoreListView.setAdapter(mLMTChooseAsignStoreListAdapter);
                }
            });
        }
    }

    /**
     * Redraws all nine permission rows from mJSONObject, checkboxes first and then labels.
     */
    private void setCheckBoxAndText() {
        setCheckBox();
        setRightText();
    }

    private void setCheckBox() {
        try {
            // A row's checkbox is ticked when its level is non-zero; RIGHT_TYPE_SUPERUSER is 0 and
            // serves here only as that zero. A missing key throws, and the boxes after it keep
            // their old state.
            mImageViewOrgManageCheckbox.setSelected((mJSONObject.getInt("Org_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewRightManageCheckbox.setSelected((mJSONObject.getInt("Role_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewAccountManageCheckbox.setSelected((mJSONObject.getInt("User_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewOperationRecordCheckbox.setSelected((mJSONObject.getInt("Storeid_LOG_Operation_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewLiveVideoCheckbox.setSelected((mJSONObject.getInt("Storeid_Player_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewRecordVideoCheckbox.setSelected((mJSONObject.getInt("Storeid_Download_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewStoreManageCheckbox.setSelected((mJSONObject.getInt("Storeid_Store_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewCamManageCheckbox.setSelected((mJSONObject.getInt("Storeid_Channel_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
            mImageViewAlarmRecordCheckbox.setSelected((mJSONObject.getInt("Storeid_LOG_Alarm_v") == RIGHT_TYPE_SUPERUSER) ? false : true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRightText() {
        try {
            // Each level indexes its label array directly; for example, "Org_v" set to 2 shows
            // DIALOG_NORMAL_RIGHT_SETTING[2], and "Storeid_Player_v" uses the live-video array. A
            // level outside its array's range throws, the catch logs it, and the rows after that
            // one keep their old labels.
            mTextViewOrgManage.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("Org_v")]);
            mTextViewRightManage.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("Role_v")]);
            mTextViewAccountManage.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("User_v")]);
            mTextViewOperationRecord.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("Storeid_LOG_Operation_v")]);
            mTextViewLiveVideo.setText(DIALOG_LIVE_VIDEO_RIGHT_SETTING[mJSONObject.getInt("Storeid_Player_v")]);
            mTextViewRecordVideo.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("Storeid_Download_v")]);
            mTextViewStoreManage.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("Storeid_Store_v")]);
            mTextViewCamManage.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("Storeid_Channel_v")]);
            mTextViewAlarmRecord.setText(DIALOG_NORMAL_RIGHT_SETTING[mJSONObject.getInt("Storeid_LOG_Alarm_v")]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
