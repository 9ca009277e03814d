/*
 * Lists the accounts of the current store in pages fetched through UserDetailList, and opens the
 * account editor for a row. Every load goes through getUserDetailList, which is gated by canLoad
 * and tagged with a sequence number so that a success reply to an older request is not shown.
 * showPage then replaces the list for index 0 or appends later pages. A pull, the first layout and
 * each back-stack change reload from index 0, and scrolling to the last row asks for the next page
 * from the current row count.
 */
package com.cybezo.rtsp.system;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.UserDetailList;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "帳號管理" screen: the accounts of the current store, loaded page by page from
 * UserDetailList and shown through LMTAccountManageListAdapter. Pull-to-refresh reloads from the
 * first page; reaching the last row loads the next one.
 */
public class LMTAccountManageFragment extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext = null;
    private JSONArray mJSONArray = new JSONArray();
    private TextView mTextViewNoPerson = null;
    private ListView mListView = null;
    private LMTAccountManageListAdapter mLMTAccountManageListAdapter = null;
    UserDetailList api;
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;
    /**
     * Paging gate, as in the other lists here: set by a refresh, cleared while a request is out,
     * and set again only after a page of exactly 50 or 1 rows.
     */
    private boolean canLoad = false;
    /**
     * Counts requests; a success reply whose number is no longer the latest is dropped.
     */
    private int mRequestSeq = 0;

    public LMTAccountManageFragment() {

    }

    /**
     * Sets canLoad first, so a refresh is never blocked by a page request still out; that
     * request's success reply is then ignored through mRequestSeq.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            canLoad = true;
            mSwipeRefreshLayout.setRefreshing(true);
            getUserDetailList(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lmtaccount_manage, container, false);
        mContext = view.getContext();
        api = new UserDetailList(LMTSession.sharedSession(getActivity()), getActivity());
        mTextViewNoPerson = (TextView) view.findViewById(R.id.textView_noperson);
        mListView = (ListView) view.findViewById(R.id.listView);
        mLMTAccountManageListAdapter = new LMTAccountManageListAdapter(mContext, mJSONArray, mAccountManageListener);
        mListView.setAdapter(mLMTAccountManageListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for the page starting at the current row count, e.g. 50 rows loaded gives
                // index 50; getUserDetailList clears canLoad at once, so repeated scroll callbacks
                // send only one request.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && canLoad) {
                    getUserDetailList(mJSONArray.length());
                }
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Posted so the first load, with its spinner, runs once the view is attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onSwipeToRefresh.onRefresh();
            }
        });
        // Reloads from the first page whenever the back stack changes, as when the editor closes.
        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        onSwipeToRefresh.onRefresh();
                    }
                });
            }
        };
        // Opening the editor also changes the back stack, so that reloads the list too.
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mBackStackListener != null) {
            // Removed with the view, since the listener posts to mSwipeRefreshLayout and reloads
            // this fragment's list.
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Index 0 replaces the list and any other value appends to it. Does nothing while canLoad is
     * false.
     */
    private void getUserDetailList(final int index) {
        if (!canLoad) {
            return;
        }
        canLoad = false;
        // A refresh started while a page is loading bumps this counter, e.g. from 2 to 3, so the
        // success for request 2 is skipped and cannot append onto the reloaded list.
        final int requestSeq = ++mRequestSeq;
        api.getUserDetailList(index, 0, new LMTCustomJsonHttpResponseHandler2(getActivity()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                if (requestSeq != mRequestSeq) return;
                showPage(index, response);
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                if (requestSeq != mRequestSeq) return;
                showPage(index, response);
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                // After an error reply only the spinner stops; canLoad stays cleared, so further
                // pages wait for the next refresh.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showPage(int index, JSONObject response) throws Exception {
        mSwipeRefreshLayout.setRefreshing(false);
        JSONArray list = response.getJSONArray("List");
        if (list.length() == 50 || list.length() == 1) {
            canLoad = true;
        }
        // For index 0 the field now holds a different array from the one the old adapter was
        // given, so a new adapter is built over it and set on the list.
        if (index == 0) {
            mJSONArray = list;
            mLMTAccountManageListAdapter = new LMTAccountManageListAdapter(mContext, mJSONArray, mAccountManageListener);
            mListView.setAdapter(mLMTAccountManageListAdapter);
        } else {
            for (int i = 0; i < list.length(); i++) {
                mJSONArray.put(list.getJSONObject(i));
            }
            mLMTAccountManageListAdapter.notifyDataSetChanged();
        }
        // The no-account text shows only when the list is empty after the page is applied.
        mTextViewNoPerson.setVisibility((mJSONArray.length() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens LMTEditAccountFragment over the list with the displayed row's JSON as "JSONObject".
     */
    LMTAccountManageListAdapter.AccountManageListener mAccountManageListener = new LMTAccountManageListAdapter.AccountManageListener() {
        @Override
        public void edit(int position) {
            Fragment fragment = new LMTEditAccountFragment();
            Bundle args = new Bundle();
            // The item at the tapped position is passed as its JSON text, and the editor parses it
            // back.
            args.putString("JSONObject", mLMTAccountManageListAdapter.getItem(position).toString());
            fragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(android.R.id.tabcontent, fragment, "RecordDetail");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };
}
