/*
 * Loads the store's users page by page, keeps those whose contact flag is 1 as emergency contacts
 * in a drag-sortable list, and saves the chosen order to the server. onCreateView wires the views
 * and starts the first load through onSwipeToRefresh. getUserDetailList sends each request,
 * readJSON merges its reply, and the scroll listener asks for the next page when the end of the
 * list is reached. The flag canLoad lets only one page request run at a time. The shown list
 * emergencyPerdonList is the same object the adapter holds, so its drags and deletions are what
 * setStoreContact sends.
 */
package com.cybezo.rtsp.system;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.StoreDetail;
import com.cybezo.rtsp.api.UserDetailList;
import com.mobeta.android.dslv.DragSortListView;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTEmergencyContactPersonSettingFragment extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LMTSession mLMTSession = null;
    private Context mContext = null;
    private View mButtonOK = null;
    private View mButtonAdd = null;

    UserDetailList userDetailListApi;
    StoreDetail storeDetailApi;

    private JSONArray mJSONArrayEmergencyPerson = null;
    private JSONArray mJSONArrayEmergencyPersonTmp = null;
    ArrayList<JSONObject> emergencyPerdonList = new ArrayList<>();

    private TextView mTextViewNoPerson = null;
    private DragSortListView mListView = null;
    private LMTEmergencyContactPersonSettingListAdapter mLMTEmergencyPersonListAdapter = null;
    private Dialog mDialogNotice = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lmtemergency_contact_person_setting, container, false);
        // The context comes from the inflated view, so the dialog and adapter below use the
        // activity's themed context.
        mContext = v.getContext();
        mLMTSession = LMTSession.sharedSession(getActivity());
        storeDetailApi = new StoreDetail(mLMTSession, getActivity());
        userDetailListApi = new UserDetailList(mLMTSession, getActivity());

        mTextViewNoPerson = (TextView)v.findViewById(R.id.textView_noperson);
        mListView = (DragSortListView)v.findViewById(R.id.listView);
        mButtonOK = v.findViewById(R.id.button_ok);
        mButtonAdd = v.findViewById(R.id.button_add);

        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStoreContact();
            }
        });
        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new LMTAddEmergencyContactPersonFragment(), new Bundle());
            }
        });

        // Notice dialog with a fixed message; here it is only set up, and its cancel button
        // dismisses it.
        mDialogNotice = new Dialog(mContext, R.style.TANCStyle);
        mDialogNotice.setContentView(R.layout.dialog_notice);
        Window windowNotice = mDialogNotice.getWindow();
        windowNotice.setGravity(Gravity.CENTER);
        View ViewCancel = mDialogNotice.findViewById(R.id.button_cancel);
        TextView textView = (TextView)mDialogNotice.findViewById(R.id.textView_notice);
        textView.setText("您最多只能選擇四人");

        ViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogNotice.dismiss();
            }
        });

        canLoad = true;
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        // Pull-to-refresh is disabled for the user; the layout is only used for its spinner, and
        // loading starts from the direct onRefresh call at the end.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Posted so the spinner is set after the layout has been attached and measured.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // The shown list starts empty; readJSON replaces this adapter after the first page.
        mLMTEmergencyPersonListAdapter = new LMTEmergencyContactPersonSettingListAdapter(mContext, emergencyPerdonList);
        mListView.setAdapter(mLMTEmergencyPersonListAdapter);
        mListView.setDropListener(mLMTEmergencyPersonListAdapter);
        mListView.setDragEnabled(true);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last row is on screen. A count of zero is excluded, so the
                // listener never reads the raw array before a page has loaded.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0){
                    if(canLoad) {
                        // The offset is the number of raw rows held so far. For example, after one
                        // 50-row page the next request starts at 50.
                        getUserDetailList(mJSONArrayEmergencyPerson.length());
                    }
                }
            }
        });

        onSwipeToRefresh.onRefresh();
        return v;
    }

    /**
     * Sends one page request starting at idx. canLoad is cleared before the call and acts as an
     * in-flight guard: repeated scroll events are ignored until readJSON sets it again. On
     * successError it stays false, so paging stops until the next refresh.
     */
    private void getUserDetailList(final int idx){
        if(canLoad){
            canLoad = false;
            userDetailListApi.getUserDetailList(idx, 0, new LMTCustomJsonHttpResponseHandler2(getContext()) {
                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                    mSwipeRefreshLayout.setRefreshing(false);
                    readJSON(idx, response);
                }

                @Override
                public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                    mSwipeRefreshLayout.setRefreshing(false);
                    readJSON(idx, response);
                }

                @Override
                public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Logger.e("getUserDetailList successError, statusCode:" + statusCode + ", headers: " + headers + ", response:" + response.toString());
                }
            });

        }
    }

    /**
     * Starts again from page 0. canLoad is forced true first, so a request that failed earlier
     * does not block this one.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            canLoad = true;
            mSwipeRefreshLayout.setRefreshing(true);
            getUserDetailList(0);
        }
    };

    //打api給server
    private void setStoreContact(){
        // Ids are sent in the current list order, so drag reordering and deletions in the adapter
        // decide what is stored. A row that fails to parse stops the scan, but ids collected
        // before it are still sent.
        // Nothing has loaded yet, so there is no list to send.
        if (mJSONArrayEmergencyPerson == null)
            return;
        // Each row in the shown list was copied from a row with contact 1, so the check below
        // passes for every row unless that field has changed since.
        mSwipeRefreshLayout.setRefreshing(true);
        final ArrayList<String> storeContact = new ArrayList<>();
        try {
            for(int i = 0; i < emergencyPerdonList.size(); i++) {
                if(emergencyPerdonList.get(i).getInt("contact") == 1){
                    storeContact.add(emergencyPerdonList.get(i).getString("userid"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // The spinner stops on any reply. Only a result of 1 moves the home tab host to "CALLS";
        // any other value leaves the user on this screen.
        storeDetailApi.setStoreContact(storeContact, new LMTCustomJsonHttpResponseHandler2(getContext()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                if(response.getInt("result") == 1)
                    LMTHomeActivity.mTabHost.setCurrentTabByTag("CALLS");
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                if(response.getInt("result") == 1)
                    LMTHomeActivity.mTabHost.setCurrentTabByTag("CALLS");
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
                Logger.e("setStoreContact successError, statusCode:" + statusCode + ", headers: " + headers + ", response:" + response.toString());
            }
        });
    }

    /**
     * True when another page may be requested. It is cleared while a request is in flight and set
     * again only by onRefresh or by a full page in readJSON.
     */
    private boolean canLoad = false;

    /**
     * Any response whose result is not 1 is ignored. With idx 0 the shown list is rebuilt; a
     * higher idx appends to the raw rows, and the page's contacts to the shown list.
     */
    void readJSON(int idx, JSONObject response) throws JSONException {
        if (response.getInt("result") == 1) {
            // Only a page of exactly 50 or exactly 1 row allows a further request. For example, 50
            // rows keep paging and 30 rows stop it.
            if (response.getJSONArray("List").length() == 50 || response.getJSONArray("List").length() == 1)
                canLoad = true;
            if (idx == 0) {
                emergencyPerdonList.clear();


                // The raw array keeps every row, contacts or not, so the offsets for later pages
                // count all users.
                mJSONArrayEmergencyPerson = response.getJSONArray("List");
                JSONArray resultJSONArray = new JSONArray();

                    try {
                        ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();

                        for (int i = 0; i < mJSONArrayEmergencyPerson.length(); i++){
                            if (mJSONArrayEmergencyPerson.getJSONObject(i).getInt("contact") == 1) {
                                // Each row is copied by a string round trip, so the shown list and
                                // the raw array hold separate objects.
                                JSONObject jsonObject = new JSONObject(mJSONArrayEmergencyPerson.getJSONObject(i).toString());
                                arrayList.add(jsonObject);
                                emergencyPerdonList.add(jsonObject);

                            }
                        }
                        resultJSONArray = new JSONArray(arrayList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Only this page's contacts decide whether the empty-state text or the OK button
                // is shown.
                cloneArrayToTmp(resultJSONArray);

                // An empty result leaves the copy unset in cloneArrayToTmp, so an empty array is
                // put in its place here.
                if (mJSONArrayEmergencyPersonTmp == null)
                    mJSONArrayEmergencyPersonTmp = new JSONArray();


                // The adapter is built on this first-page path; later pages add to its list.
                mLMTEmergencyPersonListAdapter = new LMTEmergencyContactPersonSettingListAdapter(mContext, emergencyPerdonList);
                mListView.setAdapter(mLMTEmergencyPersonListAdapter);
            }else {
                // Rows are appended, so the length of the raw array keeps matching the server
                // offset for the next request.
                for (int i = 0; i < response.getJSONArray("List").length(); i++) {
                    mJSONArrayEmergencyPerson.put(response.getJSONArray("List").getJSONObject(i));
                }

                JSONArray resultJSONArray = new JSONArray();
                try {
                    ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();

                    // All raw rows are scanned again, so the contact array passed to
                    // cloneArrayToTmp covers every page, not just this one.
                    for (int i = 0; i < mJSONArrayEmergencyPerson.length(); i++) {
                        if (mJSONArrayEmergencyPerson.getJSONObject(i).getInt("contact") == 1) {
                            JSONObject jsonObject = new JSONObject(mJSONArrayEmergencyPerson.getJSONObject(i).toString());
                            arrayList.add(jsonObject);
                            // Rows from idx on are this page's: its contacts join the shown list.
                            if (i >= idx) emergencyPerdonList.add(jsonObject);
                        }
                    }
                    resultJSONArray = new JSONArray(arrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Because that array spans all pages, the OK button stays visible once any page
                // has had a contact.
                cloneArrayToTmp(resultJSONArray);
                mLMTEmergencyPersonListAdapter.notifyDataSetChanged();
            }
            // An empty shown list never scrolls, so the next page is requested from here.
            if (emergencyPerdonList.isEmpty() && canLoad)
                getUserDetailList(mJSONArrayEmergencyPerson.length());
        }
    }

    /**
     * With rows, this stores a copy, hides the no-contact text and shows OK. When the array is
     * empty or null, it shows that text and hides OK.
     */
    private void cloneArrayToTmp(JSONArray jsonArray){
        if(jsonArray != null && jsonArray.length() > 0){
            mJSONArrayEmergencyPersonTmp = cloneJsonArray(jsonArray);
            mTextViewNoPerson.setVisibility(View.GONE);
            mButtonOK.setVisibility(View.VISIBLE);
            if(mLMTEmergencyPersonListAdapter != null)
                mLMTEmergencyPersonListAdapter.notifyDataSetChanged();
        }else{
            mTextViewNoPerson.setVisibility(View.VISIBLE);
            mButtonOK.setVisibility(View.GONE);
        }
    }

    /**
     * Copies each object through its JSON text. If any element is not an object or fails to parse,
     * the exception is printed and null is returned.
     */
    private JSONArray cloneJsonArray(JSONArray jsonArray){
        JSONArray copyJsonArray = null;
        try {
            ArrayList<JSONObject> arrayList = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).toString());
                arrayList.add(jsonObject);
            }

            copyJsonArray = new JSONArray(arrayList);
        }catch(Exception e){
            e.printStackTrace();
        }

        return copyJsonArray;
    }


    /**
     * The new fragment is added over the tab content, not swapped in, so this one stays beneath
     * it. Because the transaction goes on the back stack, Back returns here. Any failure, such as
     * a missing fragment manager, is only printed.
     */
    public void switchFragment(Fragment fragment, Bundle data){
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            fragment.setArguments(data);
            ft.add(android.R.id.tabcontent, fragment, "RecordDetail");
            ft.addToBackStack(null);
            ft.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
