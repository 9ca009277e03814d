/*
 * Shows a store's channels grouped under their parent entries in an expandable list, reloading
 * them when the view is created, on swipe-to-refresh, and whenever the fragment back stack
 * changes. Each refresh sets canLoad and calls the private getChannelList(int), which sends the
 * ChannelList request built by the public getChannelList from the session's token, user id and
 * current store id. On a result of 1 the flat "List" array is folded into Parent groups holding
 * Child entries, stored in mParentArray and handed to a new LMTEquipmentManageListAdapter. Edit
 * taps from the adapter come back through mStoreManageListener, which passes the chosen Parent to
 * an edit fragment through switchFragment.
 */
package com.cybezo.rtsp.system;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMTEquipmentManageFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();

    //check login data
    private LMTSession mLMTSession = null;

    private Context mContext=null;
    private JSONArray mJSONArray=null;
    private ArrayList<Parent> mParentArray=null;
    private SwipeRefreshLayout mSwipeRefreshLayout=null;
    /**
     * Single refresh entry point shared by the swipe gesture, the first load in onCreateView and
     * the back-stack listener; setting canLoad to true here is what lets getChannelList(int) send
     * a request, so every refresh path sends one.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            canLoad =true;
            getChannelList(0);
        }
    };

    private ExpandableListView mListView=null;
    private LMTEquipmentManageListAdapter mLMTEquipmentManageListAdapter = null;
    /**
     * Gate read only by getChannelList(int): it is cleared just before each request and set again
     * by the success handlers only when the reply has exactly 50 or exactly 1 entries.
     */
    private boolean canLoad =false;
    /**
     * Kept so onDestroyView can unregister the same instance that onCreateView registered.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_lmtequipment_manage, container,false);
        // This context is later used both for the HTTP post and for the adapter's inflater.
        mContext = fragmentView.getContext();

        mListView=fragmentView.findViewById(R.id.listView);
        // Hides the default expand arrow; getGroupView draws its own up/down image instead.
        mListView.setGroupIndicator(null);

        mLMTSession= LMTSession.sharedSession(getActivity());

        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        // 새로고침 진행상태를 보여줄 색상을 지정
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Starts the first load right away, with the refresh spinner showing until the reply
        // arrives.
        onSwipeToRefresh.onRefresh();

        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Posting to the view's queue runs the reload after the back-stack change has
                // finished, so the list reloads both when an edit fragment is pushed and when it
                // is popped.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        onSwipeToRefresh.onRefresh();
                    }
                });
            }
        };
        // A new listener is registered on each onCreateView, so it must be removed in
        // onDestroyView, otherwise it would keep refreshing a view that is gone.
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // The null check and reset keep the removal from running twice for one registration.
        if (mBackStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds the POST parameters from the session and leaves all reply handling to the given
     * handler; mLMTSession and mContext are set in onCreateView, so this must not be called before
     * it.
     */
    public void getChannelList(LMTCustomJsonHttpResponseHandler2 lmtCustomJsonHttpResponseHandler2){
        RequestParams lRequestParams = new RequestParams();
        lRequestParams.put("func","ChannelList");
        lRequestParams.put("sid",mLMTSession.getUserToken());
        lRequestParams.put("Userid",mLMTSession.getUid());
        lRequestParams.put("storeid",mLMTSession.getStoreIDNow());
        Logger.e("ChannelList:https://app-server.example/store/api/app.php?"+lRequestParams.toString());

        mLMTSession.httpClient().post(mContext, "https://app-server.example/store/api/app.php",lRequestParams,lmtCustomJsonHttpResponseHandler2);
    }

    private void getChannelList(int page) {
        if(canLoad){
            canLoad =false;

            // The handler overrides two success methods, one for each Header type, with the same
            // body, so the list is built whichever one LMTCustomJsonHttpResponseHandler2 invokes;
            // a change to one must be made to both.
            getChannelList(new LMTCustomJsonHttpResponseHandler2(getContext()) {
                @Override
                public void success(int statusCode, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
                    // The spinner is stopped before the result check, so a reply with a result
                    // other than 1 still ends the refresh while leaving the old list on screen.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Logger.e("getChannelList:"+jsonObject.toString());
                    if(jsonObject.getInt("result")==1){
                        //check if have more data
                        if(jsonObject.getJSONArray("List").length()==50||jsonObject.getJSONArray("List").length()==1){
                            // For example, a reply of 50 entries or of 1 entry reopens the gate,
                            // while 30 entries leaves it closed until the next refresh sets it.
                            canLoad =true;
                        }

                        //save all data
                        mJSONArray=jsonObject.getJSONArray("List");

                        //save temp data
                        ArrayList<LMTEquipmentManageFragment.Parent> mDatasTemp=new ArrayList<>();

                        //整理資料
                        for(int i=0;i<mJSONArray.length();i++){
                            LMTEquipmentManageFragment.Parent lParent=new Parent();
                            // A missing key makes getString or getInt throw a JSONException, which
                            // leaves success before mParentArray is replaced, so the previous list
                            // stays shown.
                            lParent.nvrid=mJSONArray.getJSONObject(i).getString("nvrid");
                            lParent.nvrname=mJSONArray.getJSONObject(i).getString("nvrname");
                            lParent.childArray=new ArrayList<>();
                            String nvrid=lParent.nvrid;
                            // Grouping relies on rows with the same nvrid being adjacent: for
                            // nvrids A, A, B the inner loop takes rows 0 and 1 into group A and
                            // stops at i=2, i-- makes it 1, the for loop's i++ returns to 2, and
                            // row 2 opens group B; if A rows are split by a B row, A becomes two
                            // separate groups.
                            while (i<mJSONArray.length()&&mJSONArray.getJSONObject(i).getString("nvrid").equals(nvrid)) {
                                nvrid=lParent.nvrid;

                                LMTEquipmentManageFragment.Child lChild=new Child();
                                lChild.child=mJSONArray.getJSONObject(i).getString("chid");
                                lChild.chname=mJSONArray.getJSONObject(i).getString("chname");
                                lChild.chalert=mJSONArray.getJSONObject(i).getInt("chalert");
                                lChild.chstatus=mJSONArray.getJSONObject(i).getInt("chstatus");
                                lParent.childArray.add(lChild);

                                i++;
                            }
                            //step back so the loop's i++ lands on the next NVR's first channel
                            i--;
                            mDatasTemp.add(lParent);
                        }

                        // mParentArray is replaced only after all groups are built, so the edit
                        // callbacks index the same list that the new adapter shows.
                        mParentArray=mDatasTemp;

                        // A new adapter is created on each refresh instead of updating the old
                        // one, so the list is rebuilt from the new data.
                        mLMTEquipmentManageListAdapter=new LMTEquipmentManageListAdapter(mContext, mParentArray,mStoreManageListener);
                        mListView.setAdapter(mLMTEquipmentManageListAdapter);
                    }
                }

                @Override
                public void success(int statusCode, Header[] headers, JSONObject jsonObject) throws Exception {
                    // Same body as the overload above, for the other Header type.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Logger.e("getChannelList:"+jsonObject.toString());
                    if(jsonObject.getInt("result")==1){
                        //check if have more data
                        if(jsonObject.getJSONArray("List").length()==50||jsonObject.getJSONArray("List").length()==1){
                            canLoad =true;
                        }

                        //save all data
                        mJSONArray=jsonObject.getJSONArray("List");

                        //save temp data
                        ArrayList<Parent> mDatasTemp=new ArrayList<>();

                        //整理資料
                        for(int i=0;i<mJSONArray.length();i++){
                            Parent lParent=new Parent();
                            lParent.nvrid=mJSONArray.getJSONObject(i).getString("nvrid");
                            lParent.nvrname=mJSONArray.getJSONObject(i).getString("nvrname");
                            lParent.childArray=new ArrayList<>();
                            String nvrid=lParent.nvrid;
                            while (i<mJSONArray.length()&&mJSONArray.getJSONObject(i).getString("nvrid").equals(nvrid)) {
                                nvrid=lParent.nvrid;

                                Child lChild=new Child();
                                lChild.child=mJSONArray.getJSONObject(i).getString("chid");
                                lChild.chname=mJSONArray.getJSONObject(i).getString("chname");
                                lChild.chalert=mJSONArray.getJSONObject(i).getInt("chalert");
                                lChild.chstatus=mJSONArray.getJSONObject(i).getInt("chstatus");
                                lParent.childArray.add(lChild);

                                i++;
                            }
                            //step back so the loop's i++ lands on the next NVR's first channel
                            i--;
                            mDatasTemp.add(lParent);
                        }

                        mParentArray=mDatasTemp;

                        mLMTEquipmentManageListAdapter=new LMTEquipmentManageListAdapter(mContext, mParentArray,mStoreManageListener);
                        mListView.setAdapter(mLMTEquipmentManageListAdapter);
                    }
                }

                @Override
                public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject jsonObject) throws Exception {
                    // On a server error only the spinner stops and mJSONArray is emptied;
                    // mParentArray and the shown list keep their previous contents, and canLoad
                    // stays false until the next refresh.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mJSONArray =new JSONArray();
                }

            });
        }
    }

    /**
     * Turns adapter button taps into edit screens; the positions it receives index mParentArray,
     * which matches the adapter's data because both are set together on each successful load.
     */
    LMTEquipmentManageListAdapter.StoreManageListener mStoreManageListener =new LMTEquipmentManageListAdapter.StoreManageListener() {
        @Override
        public void edit(int parent) {
            LMTEditNVRFragment lmtEditNVRFragment=new LMTEditNVRFragment();
            Bundle lBundle=new Bundle();
            // The whole Parent, with all its channels, goes into the Bundle, which is why Parent
            // and Child implement Serializable.
            lBundle.putSerializable("parent",mParentArray.get(parent));
            switchFragment(lmtEditNVRFragment,lBundle);
        }

        @Override
        public void edit(int parent, int child) {
            LMTEditIPCamFragment lmtEditIPCamFragment=new LMTEditIPCamFragment();
            Bundle lBundle=new Bundle();
            lBundle.putSerializable("parent",mParentArray.get(parent));
            // The channel is passed as an index into that Parent's childArray, not as the Child
            // object itself.
            lBundle.putInt("child",child);
            switchFragment(lmtEditIPCamFragment,lBundle);
        }
    };

    /**
     * Adds the fragment over android.R.id.tabcontent under the tag "RecordDetail" instead of
     * replacing, with a back-stack entry so Back removes it; any exception is printed and the
     * navigation is dropped.
     */
    public void switchFragment(Fragment fragment, Bundle bundle) {
        try {
            FragmentTransaction t = getFragmentManager().beginTransaction();

            fragment.setArguments(bundle);

            t.add(android.R.id.tabcontent, fragment, "RecordDetail");
            t.addToBackStack(null);
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One group row: an nvrid and nvrname plus its channels in the order the server listed them.
     */
    public static class Parent implements Serializable{
        public String nvrid;
        public String nvrname;

        public ArrayList<Child> childArray;
    }

    /**
     * One channel row: the field child holds the server's chid, and the adapter treats 1 in
     * chalert or chstatus as on.
     */
    public static class Child implements Serializable{
        public String child;
        public String chname;
        public int chalert,chstatus;
    }

}
