/*
 * Shows one level of an organisation tree and lets the user rename, reorder, delete and add orgs
 * at that level, sending each change through the Org API. A root instance fetches the whole tree
 * into the static JSONARRAY. Tapping a row pushes a new instance onto the back stack with an index
 * path, and that instance walks JSONARRAY along the path to reach its level. Each instance keeps
 * its level array as a baseline and gives a deep copy to LMTOrgManageListAdapter to edit, so
 * isChange can compare the two before leaving. After a save the tree is fetched again, and a back
 * stack listener makes every live instance re-read its level from the shared tree. The nested
 * store, role and choice adapters are public or package types that this fragment does not use
 * itself.
 */
package com.cybezo.rtsp.system;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.R;
import android.widget.Filter;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.Org;
import com.cybezo.rtsp.dynamiclistview.DynamicArrayAdapter;
import com.cybezo.rtsp.dynamiclistview.DynamicListView;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shows the children of one node. An instance counts as a child level only when the
 * back stack is non-empty and its arguments carry "index". Any other instance is a root that loads
 * the whole tree from the server.
 */
public class LMTOrgManageFragment extends Fragment {
    //** Activity **//
    private LMTSession mLMTSession = null;
    private Context mContext = null;
    /**
     * Org client built in onCreateView from the shared session; getORGList and setORGUpdate go
     * through it.
     */
    Org api; // API Class

    //** View **//
    private View mButtonBack = null;
    private View mButtonEdit = null;
    private View mButtonOK = null;
    private View mButtonAdd = null;
    /**
     * The level array found inside JSONARRAY, not a copy. It serves as the unedited baseline that
     * isChange compares against.
     */
    private JSONArray mJSONArrayEmergencyPerson = null;
    /**
     * Deep copy of mJSONArrayEmergencyPerson that the adapter shows and edits in place. Renames,
     * drag swaps and deletes all land here, and setORGUpdate sends its rows.
     */
    private JSONArray mJSONArrayEmergencyPersonTmp = null;
    private TextView mTextViewNoPerson = null;
    private TextView mTextViewPath = null;
    private DynamicListView mListView = null;
    /**
     * Created only after the level data is chosen, because its constructor takes the copy array.
     * Until then it is null, which cloneArrayToTmp checks for.
     */
    private LMTOrgManageListAdapter mLMTEmergencyPersonListAdapter = null;

    // Dialog
    private Dialog mDialogFilter = null;
    private View mDialogViewOK = null;
    private View mDialogViewCancel = null;
    private EditText mDialogEditTextContent = null;

    /**
     * Confirmation shown by the back button when isChange reports unsaved edits. Its OK button
     * leaves and drops the edits.
     */
    private Dialog mDialogFilterBack = null;
    private View mDialogViewBackOK = null;
    private View mDialogViewBackCancel = null;

    //** SwipeRefreshLayout **//
    private SwipeRefreshLayout mSwipeRefreshLayout;
    //** Var **//
    private ArrayList<Integer> mIndexList;
    /**
     * Breadcrumb text, built by appending ">" plus the tapped orgname at each level. For example,
     * the root gives "" and tapping "A" then "B" gives ">A>B".
     */
    private String mPath;
    /**
     * orgid of the node whose children this level shows, 0 for the root. setORGUpdate sends it as
     * the parent of every row.
     */
    private int mOrgid1;
    /**
     * Whole tree from the last successful getORGList. Being static, it is shared by every instance
     * on the back stack, so child levels read what the root fetched. A new root instance resets it
     * to an empty array.
     */
    private static JSONArray  JSONARRAY = null;
    /**
     * Kept so onDestroyView can unregister the same listener object.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    // Listener
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            getORGList();
        }
    };

    /**
     * Finds the views, builds both dialogs and wires the buttons, then decides between root and
     * child level before it creates the adapter. The adapter must come after that choice, because
     * it is built around mJSONArrayEmergencyPersonTmp as set by that point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Get View
        View view = inflater.inflate(R.layout.fragment_lmtorg_manage, container, false);

        // Get Activity
        mContext = view.getContext();
        mLMTSession = LMTSession.sharedSession(getActivity());
        api = new Org(mLMTSession, getActivity());
        //** Find View, Var, Listener **//
        // View
        mButtonBack = (View) view.findViewById(R.id.button_back);
        mTextViewNoPerson = (TextView) view.findViewById(R.id.textView_noperson);
        mTextViewPath = (TextView) view.findViewById(R.id.textView_path);
        mListView = (DynamicListView) view.findViewById(R.id.listView);
        mButtonEdit = (View) view.findViewById(R.id.button_edit);
        mButtonOK = (View) view.findViewById(R.id.button_ok);
        mButtonAdd = (View) view.findViewById(R.id.button_add);

        // Listener
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits the user has to confirm; the dialog's OK button then calls
                // onBackPressed itself.
                if (isChange()) {
                    // Pop dialog
                    mDialogFilterBack.show();
                }
                else {
                    getActivity().onBackPressed();
                }
            }
        });

        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode: the adapter shows edit fields, delete and sort handles, and
                // pull-to-refresh is turned off so a reload can't replace the copy being edited.
                mButtonEdit.setVisibility(View.GONE);
                mButtonOK.setVisibility(View.VISIBLE);
                mButtonAdd.setVisibility(View.GONE);
                mSwipeRefreshLayout.setEnabled(false);
                mLMTEmergencyPersonListAdapter.setIsEdit(true);
                mLMTEmergencyPersonListAdapter.notifyDataSetChanged();
            }
        });

        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode and saves. The spinner is turned on here, and the setORGUpdate
                // callbacks turn it off.
                mButtonEdit.setVisibility(View.VISIBLE);
                mLMTEmergencyPersonListAdapter.setIsEdit(false);
                mButtonOK.setVisibility(View.GONE);
                mButtonAdd.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(true);
                // Update
                setORGUpdate();
            }
        });

        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the dialog; the request is sent from the dialog's OK listener set in
                // setDialogListener.
                mDialogFilter.show();
            }
        });

        // Dialog
        mDialogFilter = new Dialog(getActivity(), R.style.TANCStyle);
        mDialogFilter.setContentView(R.layout.dialog_add_org);
        mDialogViewOK = (View) mDialogFilter.findViewById(R.id.button_ok);
        mDialogViewCancel = (View) mDialogFilter.findViewById(R.id.button_cancel);
        mDialogEditTextContent = (EditText) mDialogFilter.findViewById(R.id.editText_cotent);

        mDialogFilterBack = new Dialog(getActivity(), R.style.TANCStyle);
        mDialogFilterBack.setContentView(R.layout.dialog_notice_two_choose);
        TextView textView = (TextView) mDialogFilterBack.findViewById(R.id.textView_notice);
        // Notice text asking the user to confirm leaving while changes are unsaved.
        textView.setText("變動尚未儲存，確認返回？");
        mDialogViewBackOK = (View) mDialogFilterBack.findViewById(R.id.button_ok);
        mDialogViewBackCancel = (View) mDialogFilterBack.findViewById(R.id.button_cancel);

        // Must run after all four dialog buttons are found, since it sets listeners on those
        // fields.
        setDialogListener();

        // SwipeLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light
        );


        //** Get Count of BackStackEntry **//
        int count = getFragmentManager().getBackStackEntryCount();
        // Both start empty, so isChange and the adapter have arrays even when the child lookup
        // below fails or the root's fetch has not returned yet.
        mJSONArrayEmergencyPersonTmp = new JSONArray();
        mJSONArrayEmergencyPerson = new JSONArray();

        Log.d("Hsu", "BackStackEntry count " + count);
        Bundle data = getArguments();
        mIndexList = new ArrayList<Integer>();
        mPath = "";

        // Child level: arguments come from the row tap handler below, with "path", "orgid" and
        // "index".
        if (count != 0 && data.containsKey("index"))
        {
            // Get Path
            mPath = data.getString("path");
            // Get Index list
            mIndexList = data.getIntegerArrayList("index");
            // Set url
            mTextViewPath.setText(mPath);
            mTextViewPath.setVisibility(View.VISIBLE);
            mOrgid1 = data.getInt("orgid");

            try {
                // First index picks a node in JSONARRAY, and each later index picks a node inside
                // the previous "children". For example, [1, 3] reads JSONARRAY[1].children, then
                // element 3 of that, then its children. A missing node or a missing "children" key
                // throws, and the catch below handles it.
                JSONArray jsonArray = JSONARRAY.getJSONObject(mIndexList.get(0)).getJSONArray("children");
                if(mIndexList.size() > 1)
                {
                    for(int i = 1; i < mIndexList.size(); i++)
                    {
                        jsonArray = jsonArray.getJSONObject(mIndexList.get(i)).getJSONArray("children");
                    }
                }

                mJSONArrayEmergencyPerson = jsonArray;
                // The adapter does not exist yet, so this call only makes the copy and sets the
                // empty view and Edit button.
                cloneArrayToTmp(mJSONArrayEmergencyPerson);
            }
            catch ( Exception e ) {
                e.printStackTrace();
                mTextViewNoPerson.setVisibility(View.VISIBLE);
                mButtonEdit.setVisibility(View.GONE);
                mButtonOK.setVisibility(View.GONE);
            }

        }
        else
        {
            // Get JSONArray
            mOrgid1 = 0;
            mTextViewPath.setVisibility(View.GONE);
            JSONARRAY = new JSONArray();

            //Set the SwipeRefreshLayout Refreshing
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    onSwipeToRefresh.onRefresh();
                }
            });
        }

        // ListView
        mLMTEmergencyPersonListAdapter = new LMTOrgManageListAdapter(mContext, R.layout.block_system_manage, mJSONArrayEmergencyPersonTmp, changeJsonToList(mJSONArrayEmergencyPersonTmp));
        mLMTEmergencyPersonListAdapter.bindToListView(mListView);
        // Change Listeners

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment newFragment = new LMTOrgManageFragment();
                Bundle bundle = new Bundle();
                try {
                    // Path
                    String path = ">" + ((JSONObject)parent.getItemAtPosition(position)).getString("orgname");
                    bundle.putString("path", mPath + path);
                    bundle.putInt("orgid", ((JSONObject)parent.getItemAtPosition(position)).getInt("orgid"));
                    // Index list
                    ArrayList<Integer> indexList = new ArrayList<Integer>();
                    // The index list is copied so the child owns its own list, then the tapped
                    // position is appended. For example, [2] plus row 0 gives [2, 0].
                    for(int i = 0; i < mIndexList.size(); i++)
                    {
                        indexList.add(mIndexList.get(i));
                    }
                    indexList.add(new Integer(position));
                    bundle.putIntegerArrayList("index", indexList);
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }

                // Runs even if building the bundle threw; the bundle then holds only the keys
                // added before the failure.
                switchFragment(newFragment, bundle);
            }
        });


        // Add Listener
        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged()
            {
                refreshList();
            }
        };
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed so a destroyed view is not refreshed. getFragmentManager can be
        // null once the fragment is detached.
        if (mBackStackListener != null && getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        }
        mBackStackListener = null;
        super.onDestroyView();
    }

    // Check json array content is change
    private boolean isChange()
    {
        boolean is_change = false;

        int contentSize1 = mJSONArrayEmergencyPerson.length();
        int contentSize2 = mJSONArrayEmergencyPersonTmp.length();
        if(contentSize1 != contentSize2)
        {
            is_change = true;
        }
        else
        {
            try {
                for(int i = 0; i < mJSONArrayEmergencyPersonTmp.length(); i++)
                {
                    String tmp1 = mJSONArrayEmergencyPerson.getJSONObject(i).getString("orgname");
                    String tmp2 = mJSONArrayEmergencyPersonTmp.getJSONObject(i).getString("orgname");

                    if(!tmp1.equals(tmp2))
                    {
                        is_change = true;
                        break;
                    }
                }
            }
            catch ( Exception e ) {
                e.printStackTrace();
                is_change = false;
            }
        }

        return is_change;
    }

    //** API method **//
    // Get ORG List
    private void getORGList() {
        // Plain reload, used by pull-to-refresh.
        getORGList(false);
    }

    /**
     * Fetches the whole tree. When "result" is 1, it replaces JSONARRAY with "List" and rebuilds
     * this level from it. Any other result only stops the spinner.
     */
    private void getORGList(final boolean isShow) {

        api.getORGList(new LMTCustomJsonHttpResponseHandler2(getContext()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                int result = response.getInt("result");
                if (result == 1) {
                    JSONARRAY = response.getJSONArray("List");

                    // Refresh List
                    refreshList();
                }
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                int result = response.getInt("result");
                if (result == 1) {
                    JSONARRAY = response.getJSONArray("List");

                    // Refresh List
                    refreshList();
                }
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                Logger.e("getORGList successError, statusCode:" + statusCode
                        + ", headers: " + headers
                        + ", response:" + response.toString());
            }
        });
    }

    /**
     * Walks mIndexList through JSONARRAY the same way onCreateView does. For the root, the level
     * is JSONARRAY itself. A path that no longer fits the tree, for example after a deletion
     * shifted positions, gives an empty level. The copy is then rebuilt from the result.
     */
    private void refreshList()
    {
        if (mIndexList.size() > 0) {
            Log.d("Hsu", "Array : " + JSONARRAY.toString());
            try {
                JSONArray jsonArray = JSONARRAY.getJSONObject(mIndexList.get(0)).getJSONArray("children");
                if(mIndexList.size() > 1)
                {
                    for(int i = 1; i < mIndexList.size(); i++)
                    {
                        jsonArray = jsonArray.getJSONObject(mIndexList.get(i)).getJSONArray("children");
                    }
                }

                mJSONArrayEmergencyPerson = jsonArray;
            }
            catch ( Exception e ) {
                mJSONArrayEmergencyPerson = new JSONArray();
                e.printStackTrace();
            }

        } else {
            mJSONArrayEmergencyPerson = JSONARRAY;
        }

        cloneArrayToTmp(mJSONArrayEmergencyPerson);
    }

    // Set ORG Update
    private void setORGUpdate() {
        setORGUpdate(false);
    }

    /**
     * isShow false saves the edited level with order numbers. isShow true sends the existing rows
     * without orgseq, plus the dialog text as a new org.
     */
    private void setORGUpdate(final boolean isShow) {
        // All org List
        List<HashMap<String, Object>> params = new ArrayList<>();

        try {
            // Rows are read from the copy, so renames, swaps and deletes made in the adapter are
            // what gets sent.
            for(int i =0; i < mJSONArrayEmergencyPersonTmp.length(); i++) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("orgid", mJSONArrayEmergencyPersonTmp.getJSONObject(i).getString("orgid"));
                param.put("orgname", mJSONArrayEmergencyPersonTmp.getJSONObject(i).getString("orgname"));
                // Don't transfer when add new one
                if(!isShow)
                {
                    // Order is counted down from the end: for 3 rows, positions 0, 1, 2 get orgseq
                    // 2, 1, 0, so the top row has the highest number.
                    param.put("orgseq", mJSONArrayEmergencyPersonTmp.length() - 1 - i);
                }
                params.add(param);
            }

            // Add new one
            if(isShow)
            {
                // orgid 0 marks the new entry; it is appended after the existing rows and has no
                // orgseq.
                HashMap<String, Object> param = new HashMap<>();
                param.put("orgid", 0);
                param.put("orgname", mDialogEditTextContent.getText().toString());
                params.add(param);
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        // Rows go under parent mOrgid1. When "result" is 1 the whole tree is fetched again, and
        // refreshList then rebuilds this level and its copy.
        api.setORGUpdate(mOrgid1, params, new LMTCustomJsonHttpResponseHandler2(getContext()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                int result = response.getInt("result");
                if (result == 1) {
                    getORGList(true);
                }
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                int result = response.getInt("result");
                if (result == 1) {
                    getORGList(true);
                }
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                Logger.e("setORGUpdate successError, statusCode:" + statusCode
                        + ", headers: " + headers
                        + ", response:" + response.toString());
            }
        });
    }

    /**
     * The adapter always edits a deep copy, never the array the path points into, so isChange can
     * compare the two and JSONARRAY stays as the server sent it. For a null or empty array the
     * copy and the adapter are emptied and the empty view is shown.
     */
    private void cloneArrayToTmp(JSONArray jsonArray){
        if (jsonArray != null && jsonArray.length() > 0) {
            mJSONArrayEmergencyPersonTmp = cloneJsonArray(jsonArray);

            // The adapter is null when this runs from onCreateView; the adapter created there then
            // receives the new copy directly.
            if(mLMTEmergencyPersonListAdapter != null)
            {
                mLMTEmergencyPersonListAdapter.setJSONArray(mJSONArrayEmergencyPersonTmp);
                mLMTEmergencyPersonListAdapter.notifyDataSetChanged();
            }

            mTextViewNoPerson.setVisibility(View.GONE);

            // Edit mode is offered only when the level has rows.
            mButtonEdit.setVisibility(View.VISIBLE);
        }
        else
        {
            mJSONArrayEmergencyPersonTmp = new JSONArray();

            if(mLMTEmergencyPersonListAdapter != null)
            {
                mLMTEmergencyPersonListAdapter.setJSONArray(mJSONArrayEmergencyPersonTmp);
                mLMTEmergencyPersonListAdapter.notifyDataSetChanged();
            }

            mTextViewNoPerson.setVisibility(View.VISIBLE);
            mButtonEdit.setVisibility(View.GONE);
            mButtonOK.setVisibility(View.GONE);
        }
    }

    /**
     * Each element is written to text and parsed again, so nested "children" arrays are copied too
     * and edits to the copy leave JSONARRAY as it was. Every element must be an object; otherwise
     * the exception is caught and null is returned.
     */
    private JSONArray cloneJsonArray(JSONArray jsonArray){
        JSONArray returnJsonArray = null;
        try {
            ArrayList outputArray = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = new JSONObject(jsonArray.getJSONObject(i).toString());
                outputArray.add(obj);
            }
            returnJsonArray = new JSONArray(outputArray);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return returnJsonArray;
    }

    /**
     * Adds the target on top in tabcontent rather than replacing this view, and records the step
     * on the back stack. Pressing back pops it, and the back stack listener then refreshes the
     * instance underneath.
     */
    public void switchFragment(Fragment targetFragment, Bundle data) {
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            targetFragment.setArguments(data);
            transaction.add(android.R.id.tabcontent, targetFragment, "RecordDetail");
            transaction.addToBackStack(null);
            transaction.commit();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Wires the four dialog buttons created in onCreateView; it has to be called after those
     * fields are set.
     */
    private void setDialogListener() {
        // Event setting
        mDialogViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogEditTextContent.getText();

                // Set Org
                setORGUpdate(true);

                mDialogFilter.dismiss();
            }
        });
        mDialogViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFilter.dismiss();
            }
        });

        // Confirms leaving: the edits in the copy are dropped and the fragment is popped.
        mDialogViewBackOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFilterBack.dismiss();
                getActivity().onBackPressed();
            }
        });
        mDialogViewBackCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFilterBack.dismiss();
            }
        });
    }

    /**
     * Makes a List holding the same element objects as the array, not copies. A null array gives
     * an empty list, because the exception is caught.
     */
    private List<Object> changeJsonToList(JSONArray jsonArray)
    {
        List<Object> list = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.get(i));
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return list;
    }

    // ListAdapter
    public static class LMTSystemManageListAdapter extends BaseAdapter {
        // Activity
        private LayoutInflater myLayoutInflater;
        private JSONArray mJSONArray = null;

        public LMTSystemManageListAdapter(Context context, JSONArray jsonArray) {

            myLayoutInflater = LayoutInflater.from(context);
            mJSONArray = jsonArray;
        }

        @Override
        public int getCount() {
            return mJSONArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = myLayoutInflater.inflate(R.layout.block_system_manage, parent, false);
                holder = new ViewHolder();

                holder.mLinearLayoutAll = (LinearLayout) convertView.findViewById(R.id.linearLayoutAll);
                holder.mTextViewName = (TextView) convertView.findViewById(R.id.textView_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Layout for First or Last ListView object
            if(getCount() == 1) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs_alone);
            } else if (position == 0) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs_first);
            } else if (position == (getCount() - 1)) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs_last);
            } else {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_xs);
            }

            try {
                // Parser Name
                holder.mTextViewName.setText((String) mJSONArray.get(position));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            return convertView;
        }

        private static class ViewHolder
        {
            public TextView mTextViewName;

            public LinearLayout mLinearLayoutAll;
        }

        public JSONArray getJSONArray() {
            return mJSONArray;
        }
    }

    /**
     * Store rows with name, org, id, status, NVR and camera counts, and contact. The edit icon
     * reports the row position to the listener.
     */
    public static class LMTStoreManageListAdapter extends BaseAdapter {
        // Activity
        private LayoutInflater myLayoutInflater;
        private JSONArray mJSONArray = null;
        private Context mContext;
        StoreManageListener mListener;

        public LMTStoreManageListAdapter(Context context, JSONArray jsonArray, StoreManageListener listener) {

            mContext = context;
            myLayoutInflater = LayoutInflater.from(context);
            mJSONArray = jsonArray;
            mListener = listener;
        }

        @Override
        public int getCount() {
            return mJSONArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = myLayoutInflater.inflate(R.layout.block_store_manage, parent, false);
                holder = new ViewHolder();

                holder.mLinearLayoutAll = (LinearLayout) convertView.findViewById(R.id.linearLayoutAll);
                holder.mTextViewName = (TextView) convertView.findViewById(R.id.textView_name);
                holder.mTextViewOrg = (TextView) convertView.findViewById(R.id.textView_org);
                holder.mTextViewID = (TextView) convertView.findViewById(R.id.textView_id);
                holder.mTextViewStatus = (TextView) convertView.findViewById(R.id.textView_status);
                holder.mTextViewNVR = (TextView) convertView.findViewById(R.id.textView_nvr);
                holder.mTextViewCamera = (TextView) convertView.findViewById(R.id.textView_camera);
                holder.mTextViewContactPerson = (TextView) convertView.findViewById(R.id.textView_contactperson);
                holder.mImageViewEdit = (ImageView) convertView.findViewById(R.id.button_edit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Layout for First or Last ListView object
            if(getCount() == 1) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m_alone);
            } else if (position == 0) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m_first);
            } else if (position == (getCount() - 1)) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m_last);
            } else {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_m);
            }

            try {
                // Event
                holder.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.edit(position);
                    }
                });

                // Parser Name
                holder.mTextViewName.setText(mJSONArray.getJSONObject(position).getString("storename"));

                // Parser Org
                String org = mJSONArray.getJSONObject(position).getString("orgname");
                // The text "null", in any letter case, is shown as blank.
                if(org == null || (org != null && org.toLowerCase().equals("null")))
                {
                    org = "";
                }
                holder.mTextViewOrg.setText(org);

                // Parser ID
                holder.mTextViewID.setText(mJSONArray.getJSONObject(position).getString("subsid"));

                // Parser Status
                holder.mTextViewStatus.setText((mJSONArray.getJSONObject(position).getInt("storestatus") == 1)?"啟用":"停用");

                // Parser NVR
                holder.mTextViewNVR.setText(mJSONArray.getJSONObject(position).getString("nvrqty"));

                // Parser Camera
                holder.mTextViewCamera.setText(mJSONArray.getJSONObject(position).getString("chqty"));

                // Parser Contact
                holder.mTextViewContactPerson.setText(mJSONArray.getJSONObject(position).getString("contact"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            return convertView;
        }

        private static class ViewHolder
        {
            public TextView mTextViewName;
            public TextView mTextViewOrg;
            public TextView mTextViewID;
            public TextView mTextViewStatus;
            public TextView mTextViewNVR;
            public TextView mTextViewCamera;
            public TextView mTextViewContactPerson;
            public ImageView mImageViewEdit;

            public LinearLayout mLinearLayoutAll;
        }

        /**
         * edit receives the row position passed from getView, despite the parameter's name.
         */
        public interface StoreManageListener {
            public void edit(int id);
        }

        public JSONArray getJSONArray() {
            return mJSONArray;
        }
    }

    /**
     * Role rows with search. mJSONArrayForSearch keeps the full list, while mJSONArray is what is
     * currently shown and may be a filtered subset.
     */
    public static class LMTRightManageListAdapter extends BaseAdapter {
        // Activity
        private LayoutInflater myLayoutInflater;
        private JSONArray mJSONArray = null;
        private JSONArray mJSONArrayForSearch = null;
        AccountManageListener mListener;

        public LMTRightManageListAdapter(Context context, JSONArray jsonArray, AccountManageListener listener) {

            myLayoutInflater = LayoutInflater.from(context);
            mJSONArray = jsonArray;
            // Both start as the same array; filtering replaces only mJSONArray.
            mJSONArrayForSearch = jsonArray;
            mListener = listener;
        }

        @Override
        public int getCount() {
            return mJSONArray.length();
        }

        @Override
        public Object getItem(int position) {
            Object object;
            try
            {
                // Position refers to the currently shown, possibly filtered, list.
                object = mJSONArray.getJSONObject(position);
            }
            catch ( Exception e ) {
                e.printStackTrace();
                object = null;
            }

            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = myLayoutInflater.inflate(R.layout.block_right_manage, parent, false);
                holder = new ViewHolder();

                holder.mLinearLayoutAll = (LinearLayout) convertView.findViewById(R.id.linearLayoutAll);
                holder.mTextViewName = (TextView) convertView.findViewById(R.id.textView_name);
                holder.mTextViewStatus = (TextView) convertView.findViewById(R.id.textView_status);
                holder.mImageViewEdit = (ImageView) convertView.findViewById(R.id.button_edit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Layout for First or Last ListView object
            if(getCount() == 1) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s_alone);
            } else if (position == 0) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s_first);
            } else if (position == (getCount() - 1)) {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s_last);
            } else {
                holder.mLinearLayoutAll.setBackgroundResource(R.drawable.bg_text_s);
            }

            try {
                // Event
                holder.mImageViewEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.edit(position);
                    }
                });

                // Parser Name
                holder.mTextViewName.setText(mJSONArray.getJSONObject(position).getString("rolename"));

                // Parser Status
                holder.mTextViewStatus.setText((mJSONArray.getJSONObject(position).getInt("rolestatus") == 1)?"啟用":"停用");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            return convertView;
        }

        private static class ViewHolder
        {
            public TextView mTextViewName;
            public TextView mTextViewStatus;
            public ImageView mImageViewEdit;

            public LinearLayout mLinearLayoutAll;
        }

        public interface AccountManageListener {
            public void edit(int id);
        }

        public JSONArray getJSONArray() {
            return mJSONArray;
        }

        // Search
        public Filter getFilter(){
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence filterString) {

                    FilterResults results = new FilterResults();

                    JSONArray filterList = new JSONArray();
                    // Return complete list in case of empty search pattern (no pattern)
                    // Else return items where item.member matches the pattern

                    String filter = filterString == null ? "" : filterString.toString().toLowerCase();
                    System.err.println("filterString:" + filter);

                    // Filtering always reads the full list, so narrowing and widening the pattern
                    // both work. Rows whose rolename can't be read are left out.
                    for(int i = 0; i < mJSONArrayForSearch.length(); i++) {
                        try {
                            ArrayList<String> nameList = new ArrayList<String>();
                            nameList.add(mJSONArrayForSearch.getJSONObject(i).getString("rolename"));
                            // nameList holds only rolename; a row is kept once any name in it
                            // matches.
                            for(int j = 0; j < nameList.size(); j++) {
                                if (nameList.get(j).toLowerCase().contains(filter)) {
                                    filterList.put(mJSONArrayForSearch.getJSONObject(i));
                                    break;
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    results.values = filterList;
                    results.count = filterList.length();

                    // A null or empty pattern returns the full list object itself instead of the
                    // rebuilt copy.
                    if (filterString == null || filterString.length() == 0) {
                        results.values = mJSONArrayForSearch;
                        results.count = mJSONArrayForSearch.length();
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence filterString, FilterResults results) {
                    // Swaps the shown array; positions reported by the edit icon then refer to
                    // this filtered list.
                    mJSONArray = (JSONArray) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Drag-sortable org rows with a view mode (name only) and an edit mode (editable name, delete,
     * sort handle). Every edit is written straight into mJSONArray, which is the fragment's copy
     * array.
     */
    public static class LMTOrgManageListAdapter extends DynamicArrayAdapter<Object> {
        // Activity
        private Context mContext;
        private LayoutInflater myLayoutInflater;
        private DynamicListView listView;
        private JSONArray mJSONArray = null;
        private Dialog mDialogFilter = null;
        private View mDialogViewOK = null;
        private View mDialogViewCancel = null;
        private Dialog mDialogFilterNotify = null;
        private TextView mDialogNotifyTitle = null;
        private View mDialogViewNotifyCancel = null;

        /**
         * Set by the fragment's Edit and OK buttons; getView reads it, so notifyDataSetChanged
         * must follow a change.
         */
        private boolean mIsEdit = false;

        public LMTOrgManageListAdapter(Context context, int textViewResId,
                                        JSONArray jsonArray, List<Object> list) {
            super(context, textViewResId, list);
            this.mContext = context;
            myLayoutInflater = LayoutInflater.from(context);
            mJSONArray = jsonArray;

            // Dialog
            mDialogFilter = new Dialog(mContext, R.style.TANCStyle);
            mDialogFilter.setContentView(R.layout.dialog_notice_two_choose);
            mDialogViewOK = (View) mDialogFilter.findViewById(R.id.button_ok);
            mDialogViewCancel = (View) mDialogFilter.findViewById(R.id.button_cancel);

            mDialogViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogFilter.dismiss();
                }
            });

            // One-button notice dialog with a title view; its cancel button dismisses it.
            mDialogFilterNotify = new Dialog(mContext, R.style.TANCStyle);
            mDialogFilterNotify.setContentView(R.layout.dialog_notice);
            mDialogNotifyTitle = (TextView) mDialogFilterNotify.findViewById(R.id.textView_notice);
            mDialogViewNotifyCancel = (View) mDialogFilterNotify.findViewById(R.id.button_cancel);

            mDialogViewNotifyCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogFilterNotify.dismiss();
                }
            });
        }

        @Override
        protected void doItemSwap( final int oldPos, final int newPos )
        {
            try {
                Object o = mJSONArray.get(oldPos);
                mJSONArray.put(oldPos, mJSONArray.get(newPos));
                mJSONArray.put(newPos, o);
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return mJSONArray.length();
        }

        @Override
        public Object getItem(int position) {
            Object object;
            try
            {
                object = mJSONArray.get(position);
            }
            catch ( Exception e ) {
                e.printStackTrace();
                object = null;
            }

            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retView;
            retView = getEditView(position, convertView);

            return retView;
        }

        private View getEditView(final int position, View convertView)
        {
            ViewHolder holder;
            // A new row is inflated when there is no recycled view or when the recycled view's tag
            // is something other than this ViewHolder; && binds before ||.
            if (convertView == null || convertView.getTag() != null && !(convertView.getTag() instanceof ViewHolder)) {
                convertView = myLayoutInflater.inflate(R.layout.block_org_manage, null);
                holder = new ViewHolder();

                holder.mEditTextName = (EditText) convertView.findViewById(R.id.editText_content);
                holder.mButtonDelete = convertView.findViewById(R.id.button_delete);
                holder.mButtonSort = convertView.findViewById(R.id.button_sort);
                holder.mImageViewbackground = (ImageView) convertView.findViewById(R.id.imageView_bg);
                holder.mRelativeLayoutOrigin = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutOrigin);
                holder.mTextName = (TextView) convertView.findViewById(R.id.textView_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Edit Mode
            if(mIsEdit)
            {
                // If already have branch, don't delete !!
                if(canDelete(position))
                {
                    holder.mButtonDelete.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.mButtonDelete.setVisibility(View.INVISIBLE);
                }

                holder.mEditTextName.setVisibility(View.VISIBLE);
                holder.mButtonSort.setVisibility(View.VISIBLE);
                holder.mRelativeLayoutOrigin.setVisibility(View.GONE);
            }
            // View Mode
            else {
                holder.mButtonDelete.setVisibility(View.GONE);
                holder.mEditTextName.setVisibility(View.GONE);
                holder.mButtonSort.setVisibility(View.GONE);
                holder.mRelativeLayoutOrigin.setVisibility(View.VISIBLE);
            }

            // Listener
            holder.mButtonSort.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onRowDragViewTouch(position);
                }
            });

            // Layout for First or Last ListView object
            if (getCount() == 1) {
                holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_alone);
            } else if (position == 0) {
                holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_first);
            } else if (position == (getCount() - 1)) {
                holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs_last);
            } else {
                holder.mImageViewbackground.setImageResource(R.drawable.bg_text_xs);
            }

            try {
                // Drop the watcher of a recycled row so it doesn't write into its old position
                if (holder.mTextWatcher != null) {
                    holder.mEditTextName.removeTextChangedListener(holder.mTextWatcher);
                }

                // Parser Name
                holder.mTextName.setText(mJSONArray.getJSONObject(position).getString("orgname"));
                // The text is set before the new watcher is added, so filling the field does not
                // write back into the array.
                holder.mEditTextName.setText(mJSONArray.getJSONObject(position).getString("orgname"));

                // Edit name
                holder.mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // Each keystroke stores the current text as orgname of this row in the
                            // copy, which isChange and setORGUpdate read later.
                            mJSONArray.getJSONObject(position).put("orgname", s);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                holder.mEditTextName.addTextChangedListener(holder.mTextWatcher);

                //** Event **//

                // Delete / Show Dialog
                holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The OK listener is replaced on each tap, so the dialog removes the row
                        // whose delete was tapped last. Removing shifts later positions up by one
                        // before the redraw.
                        mDialogViewOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mJSONArray.remove(position);
                                notifyDataSetChanged();
                                mDialogFilter.dismiss();
                            }
                        });
                        mDialogFilter.show();
                    }
                });
            }
            catch ( JSONException e ) {
                e.printStackTrace();
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }

            return convertView;
        }

        // Check Can delete
        private boolean canDelete(int pos) {
            boolean rtn = true;

            // Check it has child
            try
            {
                mJSONArray.getJSONObject(pos).getJSONArray("children");
                // Cannot delete !!
                rtn = false;
            }
            catch (Exception e) {
                // No children, can delete
            }

            return rtn;
        }

        private static class ViewHolder
        {
            public TextView mTextName;

            public EditText mEditTextName;
            public View mButtonDelete;
            public View mButtonSort;
            public RelativeLayout mRelativeLayoutOrigin;

            public ImageView mImageViewbackground;

            public TextWatcher mTextWatcher;
        }

        private static class OriViewHolder
        {
            public TextView mTextViewName;
            public LinearLayout mLinearLayoutAll;
        }

        /**
         * Does not redraw; callers follow it with notifyDataSetChanged.
         */
        public void setJSONArray(JSONArray jsonArray)
        {
            mJSONArray = jsonArray;
        }

        public JSONArray getJSONArray() {
            return mJSONArray;
        }

        public void setIsEdit(boolean isEdit)
        {
            mIsEdit = isEdit;
        }

        /**
         * Keeps the list for drag handling and registers this adapter with it; it must be called
         * before a sort handle is touched.
         */
        public void bindToListView( final DynamicListView listView )
        {
            this.listView = listView;
            listView.setDynamicAdapter( this );
        }

        /**
         * Returns false when the list is not ready to hover a row, so the touch passes on.
         */
        private boolean onRowDragViewTouch( final int position )
        {
            if( listView.canHoverRows() )
            {
                listView.hoverRow( position );
                return true;
            }

            return false;
        }
    }

    /**
     * Rows of the choice dialogs built on dialog_edit_org: the name under nameKey and a tick on
     * the chosen rows. setJSONArray replaces the rows and redraws.
     */
    abstract static class ChooseListAdapter extends BaseAdapter {
        private LayoutInflater myLayoutInflater;
        private String mNameKey;
        JSONArray mJSONArray;

        ChooseListAdapter(Context context, JSONArray jsonArray, String nameKey) {
            myLayoutInflater = LayoutInflater.from(context);
            mJSONArray = jsonArray;
            mNameKey = nameKey;
        }

        /**
         * Decides per row whether getView shows the selected or the normal tick image.
         */
        abstract boolean isChosen(int position);

        public JSONArray getJSONArray() {
            return mJSONArray;
        }

        public void setJSONArray(JSONArray jsonArray) {
            mJSONArray = jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mJSONArray.length();
        }

        @Override
        public Object getItem(int position) {
            // optJSONObject returns null for an out-of-range or non-object element instead of
            // throwing.
            return mJSONArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = myLayoutInflater.inflate(R.layout.block_choose_item, parent, false);
                holder = new ViewHolder();
                holder.mTextViewName = (TextView) convertView.findViewById(R.id.textView_name);
                holder.mImageViewChoose = (ImageView) convertView.findViewById(R.id.button_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A missing or non-object row shows a blank name, and its tick still follows isChosen.
            JSONObject row = mJSONArray.optJSONObject(position);
            holder.mTextViewName.setText((row == null) ? "" : row.optString(mNameKey));
            holder.mImageViewChoose.setImageResource(isChosen(position) ? R.drawable.btn_win_sele_w_selected : R.drawable.btn_win_sele_w_normal);

            return convertView;
        }

        private static class ViewHolder
        {
            public TextView mTextViewName;
            public ImageView mImageViewChoose;
        }
    }

    /**
     * Single choice among the role presets or permission levels ({name} rows). mLayoutID is the
     * id of the row that opened the dialog; mChoosePos is the ticked row, -1 for none.
     */
    public static class LMTChooseRightListAdapter extends ChooseListAdapter {
        public int mChoosePos = -1;
        public int mLayoutID = 0;

        public LMTChooseRightListAdapter(Context context) {
            super(context, new JSONArray(), "name");
        }

        /**
         * Replaces the rows and remembers the opening row. mChoosePos is left as the caller set it.
         */
        public void setData(JSONArray jsonArray, int layoutID) {
            // mLayoutID is set before setJSONArray redraws, so any code running on that redraw
            // sees the new opening row.
            mLayoutID = layoutID;
            setJSONArray(jsonArray);
        }

        @Override
        boolean isChosen(int position) {
            return position == mChoosePos;
        }
    }

    /**
     * Single choice of the org a store belongs to ({orgid, orgname} rows). choosePos is the
     * ticked row, -1 for none; new rows clear it.
     */
    public static class LMTChooseOrgListAdapter extends ChooseListAdapter {
        public int choosePos = -1;

        public LMTChooseOrgListAdapter(Context context, JSONArray jsonArray) {
            super(context, jsonArray, "orgname");
        }

        @Override
        public void setJSONArray(JSONArray jsonArray) {
            // Cleared before the redraw in super.setJSONArray, so the new rows appear with no
            // tick.
            choosePos = -1;
            super.setJSONArray(jsonArray);
        }

        @Override
        boolean isChosen(int position) {
            return position == choosePos;
        }
    }

    /**
     * Multiple choice: mChoosePos holds one tick flag per row, set by the caller together with
     * the rows.
     */
    abstract static class MultiChooseListAdapter extends ChooseListAdapter {
        public ArrayList<Boolean> mChoosePos;

        MultiChooseListAdapter(Context context, JSONArray jsonArray, ArrayList<Boolean> choosePos, String nameKey) {
            super(context, jsonArray, nameKey);
            mChoosePos = choosePos;
        }

        @Override
        boolean isChosen(int position) {
            // Rows beyond the flag list show no tick. For example, with 3 flags and 5 rows, rows 3
            // and 4 stay unticked.
            return position < mChoosePos.size() && mChoosePos.get(position);
        }
    }

    /**
     * Orgs to assign to a role ({orgid, orgname} rows, orgname a path "A>B>C").
     */
    public static class LMTChooseAsignOrgListAdapter extends MultiChooseListAdapter {
        public LMTChooseAsignOrgListAdapter(Context context, JSONArray jsonArray, ArrayList<Boolean> choosePos) {
            super(context, jsonArray, choosePos, "orgname");
        }
    }

    /**
     * Stores to assign to a role (StoreDetailList rows, shown by storename).
     */
    public static class LMTChooseAsignStoreListAdapter extends MultiChooseListAdapter {
        public LMTChooseAsignStoreListAdapter(Context context, JSONArray jsonArray, ArrayList<Boolean> choosePos) {
            super(context, jsonArray, choosePos, "storename");
        }
    }
}
