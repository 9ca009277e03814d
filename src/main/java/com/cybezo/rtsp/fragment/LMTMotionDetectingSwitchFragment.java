/*
 * Shows a searchable list of stores and their camera channels, each channel with a detection
 * switch, above labels for trial and purchased channel counts. onCreateView wires the views,
 * resets the static AiSwitch state, clears storeCamList and requests the list through IPCamList
 * with a CamHandler. CamHandler.readResponse fills the count labels and calls readJson, which
 * flattens the nested store and channel JSON into storeCamList; it then sets a StoreCamAdapter and
 * appends an image footer. The search watcher rebuilds searchList from storeCamList on each
 * keystroke, so it relies on storeCamList keeping each store row directly before its own channel
 * rows. State is shared with other classes through static fields on AiSwitch and AiSettingCheck.
 */
package com.cybezo.rtsp.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.StoreCam;
import com.cybezo.rtsp.adapter.StoreCamAdapter;
import com.cybezo.rtsp.api.IPCamList;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.view.AiSettingCheck;
import com.cybezo.rtsp.view.AiSwitch;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTMotionDetectingSwitchFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Taken from LMTSession.sharedSession in onCreateView and used for notice dialogs and for
     * looking up messages by key.
     */
    private LMTSession mLMTSession = null;
    ListView storeCamListView;
    IPCamList camListApi;
    TextView camCountText, camTrialCount, camTotalCountText, trialExpiredDate;
    View trialActivated;
    View sendApi, content;
    WebView webView;

    /**
     * Flattened rows: each store adds one row with a null chname, followed by one row per channel.
     * readJson appends to it, and onCreateView clears it before the request.
     */
    ArrayList<StoreCam> storeCamList = new ArrayList<>();
    /**
     * Filtered copy of storeCamList, rebuilt from scratch on every text change and shown only when
     * it is non-empty.
     */
    ArrayList<StoreCam> searchList = new ArrayList<>();

    private EditText mEditTextSearch = null;
    private View mButtonClean = null;

    public static Fragment newInstance() {
        LMTMotionDetectingSwitchFragment _fragment = new LMTMotionDetectingSwitchFragment();
        return _fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("LMTChangeStoreFragment", "onCreateView");
        View _view = inflater.inflate(R.layout.fragment_lmtmd_switch,
                container, false);

        mEditTextSearch = (EditText) _view.findViewById(R.id.editText_search);
        mButtonClean = _view.findViewById(R.id.button_clean);
        storeCamListView = (ListView) _view.findViewById(R.id.listView);
        sendApi = _view.findViewById(R.id.textView5);

        View backButton = _view.findViewById(R.id.button_menu);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the WebView opened from the footer is showing, back hides it and brings
                // the content back instead of finishing the activity.
                if(webView!=null && webView.getVisibility()==View.VISIBLE ){
                    webView.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                } else{
                    getActivity().finish();
                }
            }
        });

        content = _view.findViewById(R.id.content);
        webView = _view.findViewById(R.id.webview);
        // Wide viewport together with overview mode makes loaded pages zoom out to fit the WebView
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        camTrialCount = (TextView) _view.findViewById(R.id.textView4);
        camTotalCountText = (TextView) _view.findViewById(R.id.textView2);
        camCountText = (TextView) _view.findViewById(R.id.textView6);
        trialExpiredDate = (TextView) _view.findViewById(R.id.textView3);
        // The footer is an ImageView built in code. ListView footers take
        // AbsListView.LayoutParams, so it spans the full width and its height wraps the image.
        trialActivated = new ImageView(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        );
        trialActivated.setLayoutParams(params);

        mLMTSession = LMTSession.sharedSession(getActivity());
        camListApi = new IPCamList(mLMTSession,getActivity());

        // Static callback, replaced each time this view is created, so the notice dialog it shows
        // goes through this fragment's session.
        AiSwitch.WARNING = new AiSwitch.Warning() {
            @Override
            public void warning() {
                mLMTSession.showDialogNotice("您已設定超過選購數量的鏡頭，請先取消再行設定", null, null);
            }
        };

        // The session's message for key H995 is handed to Glide as the footer's image source.
        // Tapping the footer loads the H996 message as a URL in the WebView and swaps the WebView
        // in for the content.
        Glide.with(this).load(mLMTSession.getErrorMesg("H995")).into((ImageView)trialActivated);
        trialActivated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                webView.loadUrl(mLMTSession.getErrorMesg("H996"));
            }
        });

        // The layout is stored statically in AiSettingCheck so that the response handlers can stop
        // its spinner. Pulling down here only stops the spinner and does not reload the list.
        final SwipeRefreshLayout swipeRefresh = _view.findViewById(R.id.swipe_container);
        AiSettingCheck.setRefreshLayout(swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);

            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Groups rows by store: a store row starts a new group, and a channel row joins it
                // if its name contains the text or the store name does. Example with rows [North,
                // Door, Hall, South, Gate] and text "Hall": the North group becomes [North, Hall]
                // and is kept, while South collects nothing. With text "South", North keeps only
                // its header and is dropped, and the South group becomes [South, Gate].
                String searchText = s.toString();
                Log.d("HsuMoDet", "searchText : " + searchText);
                ArrayList<StoreCam> body = new ArrayList<>();
                searchList.clear();
                // The shared switch counter is zeroed each time a new adapter is about to be set,
                // as onCreateView also does before loading.
                AiSwitch.Count = 0;
                boolean foundFirst = false;
                // store rows have no chname; a store is kept only together with at least one matching channel
                for(StoreCam cam:storeCamList){
                    if(cam.chname==null){
                        // A group larger than one means the previous store matched at least one
                        // channel. A store that matched by name but has no channels is never
                        // listed.
                        if(body.size()>1){
                            searchList.addAll(body);
                        }
                        body.clear();
                        body.add(cam);
                        foundFirst = cam.storename.contains(searchText);
                    } else if(cam.chname.contains(searchText) || foundFirst){
                        body.add(cam);
                    }
                }

                // Flushes the last store's group, because the loop only flushes a group when the
                // next store row appears.
                if(body.size()>1){
                    for(StoreCam cam:body){
                        searchList.add(cam);
                    }
                }

                // When nothing matches, the full list is shown instead of an empty one.
                if(searchList.size()>0){
                    storeCamListView.setAdapter(new StoreCamAdapter(getActivity(), searchList));
                } else{
                    storeCamListView.setAdapter(new StoreCamAdapter(getActivity(),storeCamList));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mButtonClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher with "", which every name contains, so every
                // store that has at least one channel is listed again.
                mEditTextSearch.setText("");
                mEditTextSearch.clearFocus();
            }
        });

        // CamIDs is nulled so that readJson creates a fresh list and collects enabled channel ids
        // only from the coming response.
        storeCamList.clear();
        AiSwitch.Count = 0;
        AiSwitch.CamIDs = null;
        camListApi.getAiIPCAMList(new CamHandler());
        // The getColor overload that takes a Theme exists only from API 23, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AiSettingCheck.One.setTextColor(getResources().getColor(R.color.gray, null));
        }
        return _view;
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i("onScrollStateChanged", "" + scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if(totalItemCount == 0){
            return;
        }
        // When the last row is visible, loadMoreData is posted to the UI thread. isLoading keeps
        // further scroll events from posting it again.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if(!isLoading){
                Log.d("Rainboygg", "onScroll:" + isLoading);
                isLoading = true;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadMoreData();
                    }
                });
            }
        }
    }

    private boolean isLoading;
    private void loadMoreData() {

    }

    /**
     * For each store, builds a header row holding storeid and storename, then one row per channel
     * that copies the store id and name and adds chid, chname and human_detect. Any channel whose
     * human_detect is "1" adds its chid to AiSwitch.CamIDs.
     */
    void readJson(JSONArray storeArray) {
        for (int i = 0; i < storeArray.length(); i++) {
            JSONObject storeObject = null;
            try {
                storeObject = storeArray.getJSONObject(i);
                JSONArray chList = storeObject.getJSONArray("ipcamlist");
                ArrayList<StoreCam> camBodyList = new ArrayList<>();
                StoreCam cam = new StoreCam();
                cam.storeid = storeObject.getString("storeid");
                cam.storename = storeObject.getString("storename");
                camBodyList.add(cam);
                // CamIDs is created on first use, because onCreateView sets it to null before each
                // load.
                if(AiSwitch.CamIDs == null) {
                    AiSwitch.CamIDs = new ArrayList<>();
                }
                for(int j=0;j<chList.length();j++){
                    JSONObject camObject = chList.getJSONObject(j);
                    StoreCam body = new StoreCam();
                    body.storeid = cam.storeid;
                    body.storename = cam.storename;
                    body.chid = camObject.getString("chid");
                    body.chname = camObject.getString("chname");
                    body.human_detedct = camObject.getString("human_detect");
                    camBodyList.add(body);
                    // getString throws when the key is missing, so the value compared here is
                    // never null.
                    if(body.human_detedct.equals("1")){
                        AiSwitch.CamIDs.add(body.chid);
                    }
                }

                // Rows are appended only after every channel has parsed, so one bad channel drops
                // the whole store from the list. Ids already added to CamIDs for that store stay
                // in it.
                for(StoreCam body:camBodyList){
                    storeCamList.add(body);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Both success overloads and both error overloads exist because the library calls back with
     * one of two Header types. Each pair runs the same code.
     */
    class CamHandler extends LMTCustomJsonHttpResponseHandler2 {

        public CamHandler() {
            super(getActivity());
        }

        void readResponse(JSONObject response) throws JSONException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AiSettingCheck.One.setTextColor(getResources().getColor(R.color.gray, null));
            }
            if (response.getInt("result") == 1) {
                int trialCount=0;
                int purchasedCount=0;
                // With AI_ipcam_num2 present, the limit is the sum of both counts: 2 trial plus 3
                // purchased gives 5. Without it, the limit is the trial count alone and the total
                // label is hidden.
                if(response.has("AI_ipcam_num2")){
                    trialCount = response.getInt("AI_ipcam_num");
                    purchasedCount = response.getInt("AI_ipcam_num2");
                    AiSwitch.CountLimit = response.getInt("AI_ipcam_num")
                            +response.getInt("AI_ipcam_num2");
                } else{
                    trialCount = response.getInt("AI_ipcam_num");
                    AiSwitch.CountLimit = response.getInt("AI_ipcam_num");
                    camTotalCountText.setVisibility(View.GONE);
                }

                // The total label stays visible only when both counts are above zero.
                if(trialCount>0 && purchasedCount>0){
                    camTotalCountText.setText("總可開啟支數：" + AiSwitch.CountLimit);
                } else{
                    camTotalCountText.setVisibility(View.GONE);
                }
                AiSwitch.AiFlag = response.getInt("AI_trial_flag");
                if(trialCount>0) {
                    camTrialCount.setVisibility(View.VISIBLE);
                    camTrialCount.setText("可體驗支數：" + trialCount);
                } else{
                    camTrialCount.setVisibility(View.GONE);
                    camTrialCount.setText("");
                }
                if(purchasedCount>0) {
                    camCountText.setVisibility(View.VISIBLE);
                    camCountText.setText("已購買支數：" + purchasedCount);
                } else{
                    camCountText.setVisibility(View.GONE);
                    camCountText.setText("");
                }
                // For flag "1", AI_trial_date is split on "-" into year, month and day, and the
                // deadline is set to 23:59 on that day. A month part of 5 becomes Calendar month
                // 4.
                if(response.getString("AI_trial_flag").equals("1")){
                    Calendar deadline = Calendar.getInstance();
                    String[] split = response.getString("AI_trial_date").split("-");
                    // Calendar months are zero-based
                    deadline.set(Integer.parseInt(split[0]),
                            Integer.parseInt(split[1]) - 1,
                            Integer.parseInt(split[2]),
                            23, 59);
                    Calendar now = Calendar.getInstance();
                    // Once the deadline has passed, both the expiry date and the trial count are
                    // hidden, even though the trial count was shown above.
                    if(deadline.after(now)){
                        trialExpiredDate.setText("到期日："+response.getString("AI_trial_date"));
                    } else{
                        trialExpiredDate.setVisibility(View.GONE);
                        camTrialCount.setVisibility(View.GONE);
                    }
                } else if(response.getString("AI_trial_flag").equals("0")){
                    trialExpiredDate.setVisibility(View.GONE);
                    camTrialCount.setVisibility(View.GONE);
                }else {
                    trialExpiredDate.setVisibility(View.GONE);
                    camTrialCount.setVisibility(View.GONE);
                }

                JSONArray storeArray = response.getJSONArray("storelist");
                readJson(storeArray);

            }

             // Runs for any result value. When result isn't 1, the adapter is built on whatever
             // storeCamList already holds.
             AiSettingCheck.RefreshLayout.setRefreshing(false);

            storeCamListView.setAdapter(new StoreCamAdapter(getActivity(),
                    storeCamList));

            storeCamListView.addFooterView(trialActivated);
        }

        @Override
        public void success(int statusCode, Header[] headers,
                            JSONObject response) throws Exception {
            readResponse(response);
        }

        @Override
        public void success(int statusCode, org.apache.http.Header[] headers,
                            JSONObject response) throws Exception {
            readResponse(response);
        }

        /**
         * The error path stops the spinner, hides sendApi and still adds the footer, so the footer
         * image can be tapped even when the list failed to load.
         */
        @Override
        public void successError(int statusCode, Header[] headers,
                                 JSONObject errorResponse) throws Exception {
             AiSettingCheck.RefreshLayout.setRefreshing(false);
            sendApi.setVisibility(View.INVISIBLE);
            storeCamListView.addFooterView(trialActivated);
        }

        @Override
        public void successError(int statusCode, org.apache.http.Header[] headers,
                                 JSONObject errorResponse) throws Exception {
            AiSettingCheck.RefreshLayout.setRefreshing(false);
            sendApi.setVisibility(View.INVISIBLE);
            storeCamListView.addFooterView(trialActivated);
        }
    }

    /**
     * Handles a request whose result is 1 by reloading the channel list with a new CamHandler.
     * Otherwise it stops the spinner and shows the server's msg in a dialog, with itself as the
     * click listener.
     */
    public class AiTrial extends LMTCustomJsonHttpResponseHandler2 implements View.OnClickListener {

        public AiTrial(){
            super(getActivity());
        }

        @Override
        public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
            if(response.getInt("result")==1){
                camListApi.getAiIPCAMList(new CamHandler());
            } else{
                AiSettingCheck.RefreshLayout.setRefreshing(false);
                mLMTSession.showDialogNotice(response.getString("msg"), null, this);
            }
        }

        @Override
        public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
            if(response.getInt("result")==1){
                camListApi.getAiIPCAMList(new CamHandler());
            } else{
                AiSettingCheck.RefreshLayout.setRefreshing(false);
                mLMTSession.showDialogNotice(response.getString("msg"), null, this);
            }
        }

        @Override
        public void successError(int statusCode, Header[] headers, JSONObject errorResponse) throws Exception {
            AiSettingCheck.RefreshLayout.setRefreshing(false);
        }

        @Override
        public void onClick(View v) {
            // Only the dialog's cancel button is handled, and it stops the spinner.
            if(v.getId() == R.id.button_cancel){
                AiSettingCheck.RefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject errorResponse) throws Exception {
        }
    }
}
