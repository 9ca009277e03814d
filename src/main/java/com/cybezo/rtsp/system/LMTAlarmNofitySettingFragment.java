/*
 * Shows two on/off switches for app and SMS alarm notices for the session's current store, and
 * loads and saves them through one "StoreNotify" POST. Both values start at -1, and the private
 * getStoreNotify sends whatever the fields hold, so the call from onCreateView and a swipe refresh
 * (which resets to -1) send no values and just read the server's settings back. Tapping a switch
 * changes only the local field and image. OK then sends those 0/1 values. Each success callback
 * writes the returned app and sms values into the fields and switch images and reveals the OK
 * button and the three sections.
 */
package com.cybezo.rtsp.system;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LMTAlarmNofitySettingFragment extends Fragment
{
    private final String TAG = getClass().getSimpleName();

    private LMTSession mLMTSession = null;

    private View mButtonOK = null;

    private ImageView mSwitchApp = null;
    private ImageView mSwitchSms = null;

    /**
     * Three-state values: -1 means not loaded yet and is omitted from the request, 1 means on, and
     * 0 means off.
     */
    private int mIsAppOpen = -1, mIsSmsOpen = -1;

    private LinearLayout mLinearLayoutAll0, mLinearLayoutAll1, mLinearLayoutAll2;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Resetting both fields to -1 before the request means any unsaved switch taps are dropped
     * rather than sent; the reply then sets the fields and images again.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            if(mLMTSession.getHaveAlarm())
            {
                mIsAppOpen = -1;
                mIsSmsOpen = -1;
                getStoreNotify();
            }
            else
            {
                // Without an alarm nothing is requested, so only the spinner the gesture started
                // is cleared.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_lmtalarm_notify_setting, container, false);

        mSwitchApp = (ImageView) rootView.findViewById(R.id.switchApp);
        mSwitchSms = (ImageView) rootView.findViewById(R.id.switchSms);

        mSwitchApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any value other than 1 flips to 1, so a tap while the value is still -1 (not yet
                // loaded) turns the switch on, and the next OK sends app=1.
                if(mIsAppOpen == 1)
                {
                    mIsAppOpen = 0;
                    mSwitchApp.setImageResource(R.drawable.btn_switch_off);
                }
                else
                {
                    mIsAppOpen = 1;
                    mSwitchApp.setImageResource(R.drawable.btn_switch_on);
                }

            }
        });
        mSwitchSms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mIsSmsOpen == 1)
                {
                    mIsSmsOpen = 0;
                    mSwitchSms.setImageResource(R.drawable.btn_switch_off);
                }
                else
                {
                    mIsSmsOpen = 1;
                    mSwitchSms.setImageResource(R.drawable.btn_switch_on);
                }
            }
        });

        mButtonOK = rootView.findViewById(R.id.button_ok);
        // OK reuses the same request as loading; the fields now hold 0 or 1, so both values are
        // sent and the reply's values are shown again.
        mButtonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getStoreNotify();
            }
        });

        mLinearLayoutAll0 = (LinearLayout) rootView.findViewById(R.id.linearLayoutAll0);
        mLinearLayoutAll1 = (LinearLayout) rootView.findViewById(R.id.linearLayoutAll1);
        mLinearLayoutAll2 = (LinearLayout) rootView.findViewById(R.id.linearLayoutAll2);

        // Must be set before the getStoreNotify call below, because building the request reads the
        // token, user id and store id from this session.
        mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        // Clears the session's record-open flag each time this view is built.
        mLMTSession.setIsRecordOpen(false);
        getStoreNotify();

        return rootView;
    }


    /**
     * Builds the request from session values plus optional app/sms values, then posts it with the
     * caller's handler. getActivity() is passed as the request context.
     */
    public void getStoreNotify(int app,int sms, LMTCustomJsonHttpResponseHandler2 jsonHttpResponseHandler)
    {
        RequestParams params = new RequestParams();
        params.put("func", "StoreNotify");
        params.put("sid", mLMTSession.getUserToken());
        params.put("Userid", mLMTSession.getUid());
        params.put("storeid", mLMTSession.getStoreIDNow());

        // -1 means the value is left unchanged on the server
        if(app != -1)
            params.put("app", app);
        if(sms != -1)
            params.put("sms", sms);

        Logger.e("StoreNotify:https://api.example/store/api/app.php");
        mLMTSession.httpClient().post(getActivity(), "https://api.example/store/api/app.php", params, jsonHttpResponseHandler);

    }
    private void getStoreNotify()
    {
        // The spinner is started here and cleared only inside the handler callbacks, so each
        // outcome path below stops it.
        mSwipeRefreshLayout.setRefreshing(true);
        getStoreNotify(mIsAppOpen,mIsSmsOpen , new LMTCustomJsonHttpResponseHandler2(getContext())
        {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception
            {
                // The sections and OK button are revealed before the result code is checked, so
                // they appear even when result is not 1.
                mSwipeRefreshLayout.setRefreshing(false);
                mButtonOK.setVisibility(View.VISIBLE);
                mLinearLayoutAll0.setVisibility(View.VISIBLE);
                mLinearLayoutAll1.setVisibility(View.VISIBLE);
                mLinearLayoutAll2.setVisibility(View.VISIBLE);
                Logger.e("getVideoList:" + response.toString());

                // A missing "result" key makes getInt throw out of this method, skipping the field
                // updates.
                int result = response.getInt("result");
                if ( result == 1 )
                {
                    try
                    {
                        // A missing key counts as off. For example, {"result":1,"app":1} leaves
                        // app on and sms at 0 with the off image.
                        mIsAppOpen = response.has("app") ? response.getInt("app") : 0;

                        if(mIsAppOpen == 1)
                            mSwitchApp.setImageResource(R.drawable.btn_switch_on);
                        else
                            mSwitchApp.setImageResource(R.drawable.btn_switch_off);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        mIsSmsOpen = response.has("sms") ? response.getInt("sms") : 0;;

                        if(mIsSmsOpen == 1)
                            mSwitchSms.setImageResource(R.drawable.btn_switch_on);
                        else
                            mSwitchSms.setImageResource(R.drawable.btn_switch_off);
                    }
                    catch (Exception e)
                    {
                        // Reached only if getInt fails on a present "sms" value. The image is left
                        // as it was.
                        mIsSmsOpen = 1;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception
            {
                mSwipeRefreshLayout.setRefreshing(false);
                mButtonOK.setVisibility(View.VISIBLE);
                mLinearLayoutAll0.setVisibility(View.VISIBLE);
                mLinearLayoutAll1.setVisibility(View.VISIBLE);
                mLinearLayoutAll2.setVisibility(View.VISIBLE);
                Logger.e("getVideoList:" + response.toString());

                int result = response.getInt("result");
                if ( result == 1 )
                {
                    try
                    {
                        // Unlike the other overload, there is no has() check here, so a missing
                        // "app" key goes to the catch and mIsAppOpen keeps its previous value.
                        mIsAppOpen = response.getInt("app");

                        if(mIsAppOpen == 1)
                            mSwitchApp.setImageResource(R.drawable.btn_switch_on);
                        else
                            mSwitchApp.setImageResource(R.drawable.btn_switch_off);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // A missing "sms" key throws here, so the catch below sets mIsSmsOpen to 1
                        // without changing the image.
                        mIsSmsOpen = response.getInt("sms");

                        if(mIsSmsOpen == 1)
                            mSwitchSms.setImageResource(R.drawable.btn_switch_on);
                        else
                            mSwitchSms.setImageResource(R.drawable.btn_switch_off);
                    }
                    catch (Exception e)
                    {
                        mIsSmsOpen = 1;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception
            {
                // On an error reply, only the first section is made visible and OK is set to
                // INVISIBLE, so no save can be started from this state.
                mLinearLayoutAll0.setVisibility(View.VISIBLE);
                mButtonOK.setVisibility(View.INVISIBLE);

                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }
}
