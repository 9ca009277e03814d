/*
 * Shows a paged, searchable list of roles fetched through RoleList and opens LMTEditRightFragment
 * to add or edit one. A refresh, from a swipe or from any back-stack change, requests offset 0 and
 * replaces both mJSONArray and the adapter. Scrolling to the bottom requests the next page at
 * offset mJSONArray.length() and appends it. The canLoad flag lets only one page request start at
 * a time, and mRequestSeq makes success callbacks from superseded requests return early. The
 * search text is applied again as a filter after every load, because a freshly built adapter
 * starts unfiltered.
 */
package com.cybezo.rtsp.system;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.RoleList;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMTRightManageFragment extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LMTSession mLMTSession = null;
    private Context mContext = null;
    private RelativeLayout mRelativeLayoutSearch;
    private View mButtonAdd = null;
    private EditText mEditTextSearch = null;
    private View mButtonClean = null;
    /**
     * Rows loaded so far, in the order received. Its length is the offset for the next page
     * request. It is replaced on each offset-0 load and appended to on later pages.
     */
    private JSONArray mJSONArray = null;
    private TextView mTextViewNoPerson = null;
    private ListView mListView = null;
    /**
     * Supplies the Filter used by the search box and the row lookup in the edit callback. It
     * therefore has to be set before the user can type, which is why onCreateView installs an
     * empty one.
     */
    private LMTOrgManageFragment.LMTRightManageListAdapter mLMTRightManageListAdapter = null;
    RoleList api;
    /**
     * True only while another request may start. A refresh sets it, and so does a successful page
     * of exactly 50 or exactly 1 rows. getRoleList clears it before sending, so repeated
     * bottom-of-list scroll events during a request do nothing.
     */
    private boolean canLoad = false;
    /**
     * Incremented for every request sent. A success callback whose captured number is no longer
     * the latest returns without touching the views.
     */
    private int mRequestSeq = 0;
    /**
     * Kept so onDestroyView can unregister the same instance it registered.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    public LMTRightManageFragment() {

    }


    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always starts again at offset 0. Setting canLoad first lets it go ahead
            // even while an earlier request is still pending. That earlier request's success
            // response is then dropped by the sequence check.
            canLoad = true;
            // The spinner is turned on explicitly because the back-stack listener calls onRefresh
            // directly, with no swipe gesture to show it.
            mSwipeRefreshLayout.setRefreshing(true);
            getRoleList(0);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No load starts during view creation. canLoad is still false here, so the list stays
        // empty until the first refresh runs.
        View view = inflater.inflate(R.layout.fragment_lmtright_manage, container, false);
        mContext = view.getContext();
        mLMTSession = LMTSession.sharedSession(getActivity());
        api = new RoleList(mLMTSession, getActivity());
        mRelativeLayoutSearch = (RelativeLayout) view.findViewById(R.id.relativeLayout_search);
        mTextViewNoPerson = (TextView) view.findViewById(R.id.textView_noperson);
        mListView = (ListView) view.findViewById(R.id.listView);
        mButtonAdd = view.findViewById(R.id.button_add);
        mEditTextSearch = (EditText) view.findViewById(R.id.editText_search);
        mButtonClean = view.findViewById(R.id.button_clean);
        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with an empty Bundle, that is, without the "JSONObject" entry
                // that the row edit callback passes.
                LMTEditRightFragment fragment = new LMTEditRightFragment();
                Bundle args = new Bundle();
                switchFragment(fragment, args);
            }
        });
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text events that arrive before the adapter is assigned at the end of setup are
                // ignored. Each load applies the current text again afterwards.
                if (mLMTRightManageListAdapter != null) {
                    mLMTRightManageListAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mButtonClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text shows all rows again; focus is then taken off the search
                // field.
                mEditTextSearch.setText("");
                mLMTRightManageListAdapter.getFilter().filter("");
                mEditTextSearch.clearFocus();
            }
        });
        // Placeholder adapter over an empty array, so the search listener and clear button have a
        // filter to call before any data arrives. The first offset-0 response replaces it.
        mLMTRightManageListAdapter = new LMTOrgManageFragment.LMTRightManageListAdapter(mContext, new JSONArray(), mAccountManageListener);
        mListView.setAdapter(mLMTRightManageListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last visible row is the last item. The totalItemCount != 0 check
                // keeps an empty list from counting as the bottom. Example: 50 rows loaded and
                // rows 42-49 visible gives 42 + 8 == 50, so the next page is requested at offset
                // 50.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // onScroll keeps firing while the list rests at the bottom. canLoad is cleared
                    // by the first request, so only one request goes out.
                    if (canLoad) {
                        getRoleList(mJSONArray.length());
                    }
                }
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        mJSONArray = new JSONArray();
        // Any push or pop on this manager's back stack triggers a full reload, including opening
        // and closing the editor. post queues the refresh on the view's message queue instead of
        // running it inside the callback.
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
        // Registered on the same manager that switchFragment adds the editor to, so returning from
        // the editor is seen here.
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops a later back-stack change from posting a refresh to views that no
        // longer exist.
        if (mBackStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
    }

    private void getRoleList(final int index) {

        // Calls are ignored unless canLoad is set. Clearing it before sending means only a refresh
        // can start a second request while one is pending.
        if (canLoad) {
            canLoad = false;
            // Example: page request #3 is pending and the user swipes, so request #4 is sent. When
            // #3's success arrives, 3 != 4 and the response is ignored.
            final int requestSeq = ++mRequestSeq;
            // The call passes the offset and 0. The handler overrides two success overloads that
            // differ only in the Header type and run the same steps, so the outcome does not
            // depend on which one is invoked.
            api.getRoleList(index, 0, new LMTCustomJsonHttpResponseHandler2(getContext()) {
                @Override
                public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                    if (requestSeq != mRequestSeq) return;

                    mSwipeRefreshLayout.setRefreshing(false);
                    if (response.getInt("result") == 1) {

                        // canLoad is re-enabled only when the page holds exactly 50 rows or
                        // exactly 1 row. Any other count, including 0, leaves it false, so
                        // scrolling stops requesting until the next refresh. Example: 50 rows
                        // allows another page; 37 rows ends paging.
                        if (response.getJSONArray("List").length() == 50 || response.getJSONArray("List").length() == 1) {

                            canLoad = true;
                        }

                        // Offset 0 means a refresh. The response array becomes mJSONArray and a
                        // new adapter is built around it.
                        if (index == 0) {

                            mJSONArray = response.getJSONArray("List");
                            mLMTRightManageListAdapter = new LMTOrgManageFragment.LMTRightManageListAdapter(mContext, mJSONArray, mAccountManageListener);
                            mListView.setAdapter(mLMTRightManageListAdapter);

                        } else {

                            // Later pages are appended one object at a time into the existing
                            // mJSONArray, and then the current adapter is notified.
                            for (int i = 0; i < response.getJSONArray("List").length(); i++) {

                                mJSONArray.put(response.getJSONArray("List").getJSONObject(i));
                            }

                            mLMTRightManageListAdapter.notifyDataSetChanged();
                        }

                        // The current search text is applied again here. This matters after an
                        // offset-0 load, whose new adapter starts unfiltered.
                        if (!mEditTextSearch.getText().toString().equals("")) {

                            mLMTRightManageListAdapter.getFilter().filter(mEditTextSearch.getText().toString());
                        }

                        // An empty result shows the "no person" text and hides the search bar, and
                        // a non-empty one does the reverse. Because this runs after both branches,
                        // a refresh that comes back empty also hides search.
                        if (mJSONArray != null && mJSONArray.length() > 0) {

                            mTextViewNoPerson.setVisibility(View.GONE);
                            mRelativeLayoutSearch.setVisibility(View.VISIBLE);

                        } else {

                            mTextViewNoPerson.setVisibility(View.VISIBLE);
                            mRelativeLayoutSearch.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                    // Same handling as the overload above, for the other Header type.
                    if (requestSeq != mRequestSeq) return;

                    mSwipeRefreshLayout.setRefreshing(false);
                    if (response.getInt("result") == 1) {

                        if (response.getJSONArray("List").length() == 50 || response.getJSONArray("List").length() == 1) {

                            canLoad = true;
                        }

                        if (index == 0) {

                            mJSONArray = response.getJSONArray("List");
                            mLMTRightManageListAdapter = new LMTOrgManageFragment.LMTRightManageListAdapter(mContext, mJSONArray, mAccountManageListener);
                            mListView.setAdapter(mLMTRightManageListAdapter);

                        } else {

                            for (int i = 0; i < response.getJSONArray("List").length(); i++) {

                                mJSONArray.put(response.getJSONArray("List").getJSONObject(i));
                            }

                            mLMTRightManageListAdapter.notifyDataSetChanged();
                        }

                        if (!mEditTextSearch.getText().toString().equals("")) {

                            mLMTRightManageListAdapter.getFilter().filter(mEditTextSearch.getText().toString());
                        }

                        if (mJSONArray != null && mJSONArray.length() > 0) {

                            mTextViewNoPerson.setVisibility(View.GONE);
                            mRelativeLayoutSearch.setVisibility(View.VISIBLE);

                        } else {

                            mTextViewNoPerson.setVisibility(View.VISIBLE);
                            mRelativeLayoutSearch.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {

                    // Only stops the spinner and logs; there is no sequence check here. canLoad
                    // was cleared when the request was sent, so paging stays off and the existing
                    // rows remain until the next refresh.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Logger.e("getRoleList successError, statusCode:" + statusCode + ", headers: " + headers + ", response:" + response.toString());
                }

            });
        }
    }

    /**
     * Row edit callback. The position indexes the rows the adapter shows (filtered by the search
     * box), and the row is passed as a JSON string under "JSONObject". If the lookup throws, the
     * editor opens without that argument.
     */
    LMTOrgManageFragment.LMTRightManageListAdapter.AccountManageListener mAccountManageListener = new LMTOrgManageFragment.LMTRightManageListAdapter.AccountManageListener() {
        @Override
        public void edit(int position) {

            LMTEditRightFragment fragment = new LMTEditRightFragment();
            Bundle args = new Bundle();

            try {
                args.putString("JSONObject", mLMTRightManageListAdapter.getItem(position).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            switchFragment(fragment, args);
        }
    };

    /**
     * Adds the fragment over the current view in android.R.id.tabcontent rather than replacing it,
     * and records the transaction on the back stack so Back removes it. That back-stack change
     * also reloads this list. Any exception is printed and swallowed, which leaves the current
     * screen in place.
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
