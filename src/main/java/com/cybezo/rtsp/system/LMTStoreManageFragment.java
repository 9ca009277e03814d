/*
 * Shows a paged list of stores fetched through StoreDetail and opens LMTEditStoreFragment for the
 * tapped row. A refresh, from a swipe or any back-stack change, reloads from offset 0 and rebuilds
 * the adapter. Scrolling to the bottom appends the next page at offset mJSONArray.length().
 * canLoad lets only one request start at a time, and mRequestSeq makes stale success responses
 * return early. There is no search box, and an error response replaces the list with an empty one.
 */
package com.cybezo.rtsp.system;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.StoreDetail;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMTStoreManageFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LMTSession mLMTSession = null;
    private Context mContext = null;
    /**
     * Null until the first response assigns it. After that it holds every loaded row, and its
     * length is the offset for the next page.
     */
    private JSONArray mJSONArray = null;
    private ListView mListView = null;
    /**
     * Rebuilt on every offset-0 load and on every error response. Only appended pages reuse the
     * current instance.
     */
    private LMTOrgManageFragment.LMTStoreManageListAdapter mLMTStoreManageListAdapter = null;
    StoreDetail api;
    /**
     * True only while another request may start: after a refresh, or after a success page of
     * exactly 50 or exactly 1 rows. getStoreDetailList clears it before sending.
     */
    private boolean canLoad = false;
    /**
     * Incremented for every request sent. A success callback whose captured value is no longer the
     * latest returns early.
     */
    private int mRequestSeq = 0;
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = null;
    /**
     * The manager the listener was added to, kept so onDestroyView removes the listener from that
     * same instance.
     */
    private FragmentManager mBackStackFragmentManager = null;

    public LMTStoreManageFragment() {

    }

    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh restarts at offset 0. setRefreshing(true) is never called here, so a
            // refresh posted by the back-stack listener runs without a spinner.
            canLoad = true;
            getStoreDetailList(0);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No request is made during view creation. canLoad is still false, so the list stays empty
        // until a refresh.
        View view = inflater.inflate(R.layout.fragment_lmtstore_manage, container, false);
        mContext = view.getContext();
        mListView = (ListView) view.findViewById(R.id.listView);
        mLMTSession = LMTSession.sharedSession(getActivity());
        api = new StoreDetail(mLMTSession, getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The bottom is reached when the last visible row is the last item, and an empty
                // list never qualifies. Example: 50 rows loaded and rows 40-49 visible gives 40 +
                // 10 == 50, so the next request uses offset 50.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {

                    if (canLoad) {

                        getStoreDetailList(mJSONArray.length());
                    }
                }
            }
        });
        // Any change to the back stack, such as closing the store editor, reloads the list from
        // offset 0. post runs the reload from the view's message queue instead of inside the
        // callback.
        mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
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
        mBackStackFragmentManager = getFragmentManager();
        mBackStackFragmentManager.addOnBackStackChangedListener(mBackStackChangedListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super.onDestroyView(), and both references are then
        // cleared so that a repeated call does nothing.
        if (mBackStackFragmentManager != null && mBackStackChangedListener != null) {
            mBackStackFragmentManager.removeOnBackStackChangedListener(mBackStackChangedListener);
        }
        mBackStackChangedListener = null;
        mBackStackFragmentManager = null;
        super.onDestroyView();
    }

    private void getStoreDetailList(final int index) {

        if (canLoad) {
            canLoad = false;
            // Example: if page request #5 is pending and a refresh sends #6, the success for #5
            // fails the check and is discarded.
            final int requestSeq = ++mRequestSeq;
            api.getStoreDetailList(index, 0, new LMTCustomJsonHttpResponseHandler2(getContext()) {
                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                    // A stale response also leaves the spinner alone, because the return happens
                    // before setRefreshing(false).
                    if (requestSeq != mRequestSeq) return;

                    mSwipeRefreshLayout.setRefreshing(false);
                    // Every success response is written to the log at error level.
                    Logger.e("getStoreDetailList:" + response.toString());
                    if (response.getInt("result") == 1) {
                        // Exactly 50 or exactly 1 rows allows one more page. Any other count,
                        // including 0, stops paging until the next refresh.
                        if (response.getJSONArray("List").length() == 50 || response.getJSONArray("List").length() == 1) {

                            canLoad = true;
                        }
                        // Offset 0 replaces the rows and the adapter; any other offset appends
                        // into the existing array and notifies the current adapter.
                        if (index == 0) {

                            mJSONArray = response.getJSONArray("List");
                            mLMTStoreManageListAdapter = new LMTOrgManageFragment.LMTStoreManageListAdapter(mContext, mJSONArray, mStoreManageListener);
                            mListView.setAdapter(mLMTStoreManageListAdapter);

                        } else {

                            for (int i = 0; i < response.getJSONArray("List").length(); i++) {

                                mJSONArray.put(response.getJSONArray("List").getJSONObject(i));
                            }

                            mLMTStoreManageListAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                    // Same steps as the overload above, for the other Header type. This overload
                    // clears the spinner only at the end, so the spinner stays on if reading the
                    // response throws here.
                    if (requestSeq != mRequestSeq) return;

                    Logger.e("getStoreDetailList:" + response.toString());
                    if (response.getInt("result") == 1) {
                        if (response.getJSONArray("List").length() == 50 || response.getJSONArray("List").length() == 1) {

                            canLoad = true;
                        }
                        if (index == 0) {

                            mJSONArray = response.getJSONArray("List");
                            mLMTStoreManageListAdapter = new LMTOrgManageFragment.LMTStoreManageListAdapter(mContext, mJSONArray, mStoreManageListener);
                            mListView.setAdapter(mLMTStoreManageListAdapter);

                        } else {

                            for (int i = 0; i < response.getJSONArray("List").length(); i++) {

                                mJSONArray.put(response.getJSONArray("List").getJSONObject(i));
                            }

                            mLMTStoreManageListAdapter.notifyDataSetChanged();
                        }
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {

                    // No sequence check is made. An error response clears the spinner and replaces
                    // the list with an empty array and a new adapter, discarding the loaded rows
                    // whether this was a refresh or a page.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mJSONArray = new JSONArray();
                    mLMTStoreManageListAdapter = new LMTOrgManageFragment.LMTStoreManageListAdapter(mContext, mJSONArray, mStoreManageListener);
                    mListView.setAdapter(mLMTStoreManageListAdapter);
                }
            });
        }
    }

    /**
     * Row edit callback. The position indexes mJSONArray directly, and the row goes to the editor
     * as a JSON string under "JSONObject". If the lookup throws, the editor opens without that
     * entry.
     */
    LMTOrgManageFragment.LMTStoreManageListAdapter.StoreManageListener mStoreManageListener = new LMTOrgManageFragment.LMTStoreManageListAdapter.StoreManageListener() {
        @Override
        public void edit(int position) {

            LMTEditStoreFragment fragment = new LMTEditStoreFragment();
            Bundle args = new Bundle();

            try {
                args.putString("JSONObject", mJSONArray.getJSONObject(position).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            switchFragment(fragment, args);
        }
    };

    /**
     * Adds the fragment over the current view in android.R.id.tabcontent with a back-stack entry,
     * so Back returns here and also triggers a reload. Exceptions are printed and swallowed.
     */
    public void switchFragment(Fragment fragment, Bundle bundle) {

        try {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // pass the record we selected to the detail fragment
            fragment.setArguments(bundle);
            transaction.add(android.R.id.tabcontent, fragment, "RecordDetail");
            transaction.addToBackStack(null);
            transaction.commit();


        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
