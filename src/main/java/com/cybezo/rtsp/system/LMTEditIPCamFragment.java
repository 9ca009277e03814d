/*
 * Edits one camera channel of an NVR: its name, status switch and detect switch. The caller passes
 * a Parent object and a child index through the fragment arguments, and onCreateView uses them to
 * fill the screen. Each switch keeps its state in the ImageView's selected flag, and
 * setSwitchStatus and setSwitchDetect keep the image and label in step with it. OK or a swipe
 * sends a "ChannelModify" POST with a one-element "channels" list. When the reply's result is 1,
 * the fragment goes back.
 */
package com.cybezo.rtsp.system;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LMTEditIPCamFragment extends Fragment
{
    private LMTSession mLMTSession = null;
    private LMTEquipmentManageFragment.Parent mParent;
    private int mChildPos;

    private View mButtonOK = null;

    private EditText mEditTextName = null;
    private LinearLayout mLinearLayoutAllDetect = null;
    private ImageView mSwitchDetect = null;
    private ImageView mSwitchStatus = null;
    private TextView mTextViewSwitchDetect = null;
    private TextView mTextViewSwitchStatus = null;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Here a swipe saves the current values instead of reloading them, just like OK.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            setChannelModify();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_lmtedit_ipcam, container, false);
        mEditTextName = (EditText) rootView.findViewById(R.id.editText_cotent0);

        mLinearLayoutAllDetect = (LinearLayout) rootView.findViewById(R.id.linearLayoutAll1);

        mSwitchDetect = (ImageView) rootView.findViewById(R.id.button_switch);
        mSwitchStatus = (ImageView) rootView.findViewById(R.id.button_switch2);

        mTextViewSwitchDetect = (TextView) rootView.findViewById(R.id.textView_content1);
        mTextViewSwitchStatus = (TextView) rootView.findViewById(R.id.textView_content2);

        // Only the layout is hidden when the session has no alarm. The detect switch's selected
        // state is still sent as chalert.
        if(LMTSession.sharedSession(getActivity()).getHaveAlarm())
            mLinearLayoutAllDetect.setVisibility(View.VISIBLE);
        else
            mLinearLayoutAllDetect.setVisibility(View.GONE);

        mSwitchDetect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Inverting the selected flag is the whole toggle. setSwitchDetect then updates
                // the image and label to match.
                setSwitchDetect(!mSwitchDetect.isSelected());
            }
        });
        mSwitchStatus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setSwitchStatus(!mSwitchStatus.isSelected());
            }
        });

        mButtonOK = rootView.findViewById(R.id.button_ok);
        mButtonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setChannelModify();
            }
        });
        mLMTSession = LMTSession.sharedSession(LMTApplication.getAppContext());

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(onSwipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        // If the arguments are missing or invalid, the catch leaves both switches unselected, the
        // name empty and mParent possibly null.
        Bundle bundle = getArguments();
        try
        {
            mParent = (LMTEquipmentManageFragment.Parent) bundle.getSerializable("parent");
            mChildPos = bundle.getInt("child");

            // Only a stored value of exactly 1 selects a switch. Any other value shows it as off.
            setSwitchStatus((mParent.childArray.get(mChildPos).chstatus == 1) ? true : false);
            setSwitchDetect((mParent.childArray.get(mChildPos).chalert == 1) ? true : false);

            mEditTextName.setText(mParent.childArray.get(mChildPos).chname);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }
    /**
     * Keeps the selected flag as the single source of state, and derives the image and label text
     * from it. The flag is what setChannelModify reads.
     */
    private void setSwitchDetect(boolean isSelected)
    {
        mSwitchDetect.setSelected(isSelected);
        mSwitchDetect.setImageResource(mSwitchDetect.isSelected() ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
        mTextViewSwitchDetect.setText(mSwitchDetect.isSelected() ? "啟用" : "停用");
    }

    private void setSwitchStatus(boolean isSelected)
    {
        mSwitchStatus.setSelected(isSelected);
        mSwitchStatus.setImageResource(mSwitchStatus.isSelected() ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
        mTextViewSwitchStatus.setText(mSwitchStatus.isSelected() ? "啟用" : "停用");
    }

    private void setChannelModify()
    {
        mSwipeRefreshLayout.setRefreshing(true);
        // If mParent is null, the first put throws into the catch, and the request goes out with
        // an empty channel map.
        HashMap<String, Object> data = new HashMap<String, Object>();
        try
        {
            data.put("nvrid", mParent.nvrid);
            data.put("nvrname", mParent.nvrname);
            data.put("chid", mParent.childArray.get(mChildPos).child);
            data.put("chname", mEditTextName.getText().toString());
            // A selected switch is sent as 1 and an unselected one as 0, the same encoding
            // onCreateView reads back.
            data.put("chstatus", mSwitchStatus.isSelected() ? 1 : 0);
            data.put("chalert", mSwitchDetect.isSelected() ? 1 : 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        setChannelModify(data, new LMTCustomJsonHttpResponseHandler2(getContext())
        {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception
            {
                mSwipeRefreshLayout.setRefreshing(false);
                Logger.e("setChannelModify:" + response.toString());
                // Only result 1 leaves the screen. Any other result just stops the spinner and
                // keeps the edits on screen.
                int result = response.getInt("result");
                if (result == 1)
                    getActivity().onBackPressed();
            }
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception
            {
                mSwipeRefreshLayout.setRefreshing(false);
                Logger.e("setChannelModify:" + response.toString());
                int result = response.getInt("result");
                if (result == 1)
                    getActivity().onBackPressed();
            }


            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Wraps the single channel map in a list sent under "channels", together with the session's
     * token, user id and store id.
     */
    public void setChannelModify(HashMap<String, Object> channelMap, LMTCustomJsonHttpResponseHandler2 jsonHttpResponseHandler)
    {
        List<HashMap<String, Object>> list = new ArrayList();
        list.add(channelMap);

        RequestParams params = new RequestParams();
        params.put("func", "ChannelModify");
        params.put("sid", mLMTSession.getUserToken());
        params.put("Userid", mLMTSession.getUid());
        params.put("storeid", mLMTSession.getStoreIDNow());
        params.put("channels", list);

        Logger.e("ChannelModify:https://api.example/store/api/app.php");
        mLMTSession.httpClient().post(getActivity(), "https://api.example/store/api/app.php", params, jsonHttpResponseHandler);

    }
}
