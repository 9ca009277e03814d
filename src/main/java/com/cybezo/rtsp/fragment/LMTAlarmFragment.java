package com.cybezo.rtsp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvetix.ipcam.NativeCalls;
import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.braodcastreciever.RecorderReciever;
import com.cybezo.rtsp.common.CamCleanUp;
import com.cybezo.rtsp.listener.StoreListClick;
import com.cybezo.rtsp.view.CallFilterButton;
import com.cybezo.rtsp.view.KbroListView;
import com.cybezo.rtsp.view.ReadAllButton;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Alarm and fault screen with five list views, exactly one of which is visible at a time through
 * switchView. The tab2 row (all, part, store, fav) is shown only under the alarm tab and only when
 * AI_func is "1".
 */
public class LMTAlarmFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();
    final boolean old = false;
    private LMTSession mLMTSession = null;
    KbroListView storeListView, favListView, alarmListView, alarmPartListView, faultListView;
    CallFilterButton filter;
    View readAll;
    View tab2 = null;
    private View mButtonAlarm = null;
    private View mButtonFault = null;
    private View mButtonAlarmAll = null;
    private View mButtonAlarmPart = null;
    private View mButtonAlarmStore = null;
    private View mButtonAlarmFav = null;
    final int SHOW_STORE = 0, SHOW_FAV = 1, SHOW_ALARM = 2, SHOW_ALARMPART = 3, SHOW_FAULT = 4;

    public TextView mTextViewAlarm = null;
    public TextView mTextViewFault = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with setAlarmAndFault in onCreateView. Passing nulls drops the activity's
        // references to this layout's badge views.
        Log.d("HsuAlarmFragment", "onDestroyView ");
        ((LMTHomeActivity) getActivity()).setAlarmAndFault(null, null);
    }

    /**
     * All lists are hidden and readAll and filter are reset to shown and clickable first. The
     * chosen tab then opts back in. A value outside the five constants leaves every list hidden.
     */
    void switchView(int tab) {

        storeListView.setVisibility(View.GONE);
        favListView.setVisibility(View.GONE);
        faultListView.setVisibility(View.GONE);
        alarmListView.setVisibility(View.GONE);
        alarmPartListView.setVisibility(View.GONE);

        readAll.setVisibility(View.VISIBLE);
        readAll.setClickable(true);
        filter.setVisibility(View.VISIBLE);
        filter.setClickable(true);

        switch (tab) {
            case SHOW_ALARM:
                alarmListView.setVisibility(View.VISIBLE);
                break;
            case SHOW_ALARMPART:
                alarmPartListView.setVisibility(View.VISIBLE);
                break;
            case SHOW_FAV:
                favListView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the space of readAll and filter, so the tab row
                // layout does not shift. Clickable is cleared too, so the hidden views take no
                // taps.
                readAll.setVisibility(View.INVISIBLE);
                readAll.setClickable(false);
                filter.setVisibility(View.INVISIBLE);
                filter.setClickable(false);
                break;
            case SHOW_FAULT:
                faultListView.setVisibility(View.VISIBLE);
                break;
            case SHOW_STORE:
                storeListView.setVisibility(View.VISIBLE);
                readAll.setVisibility(View.INVISIBLE);
                readAll.setClickable(false);
                filter.setVisibility(View.INVISIBLE);
                filter.setClickable(false);
                break;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // stop any camera stream that is still playing
        if (CamCleanUp.LastCCU[0] != null) {
            NativeCalls.stopSpeaker();
            NativeCalls.stopStreaming();
            CamCleanUp.LastCCU[0].cleanup();
            CamCleanUp.LastCCU[0] = null;
        }

        // Unlike the alert fragments, SPPlay is muted here whether or not PlayAudio is set.
        if (RecorderReciever.SPPlay != null) {
            RecorderReciever.SPPlay.setMute();
            RecorderReciever.SPPlay = null;
        }

        mLMTSession = LMTSession.sharedSession(getActivity());
        View view = inflater.inflate(R.layout.fragment_lmtalarm, container, false);

        tab2 = view.findViewById(R.id.linearLayout_tab2);
        mButtonAlarm = view.findViewById(R.id.button_alarm);
        mButtonFault = view.findViewById(R.id.button_fault);
        mButtonAlarmAll = view.findViewById(R.id.button_alarm_all);
        mButtonAlarmPart = view.findViewById(R.id.button_alarm_part);
        mButtonAlarmStore = view.findViewById(R.id.button_store);
        mButtonAlarmFav = view.findViewById(R.id.button_fav);

        filter = (CallFilterButton) view.findViewById(R.id.button_filter);
        filter.init(view);

        readAll = view.findViewById(R.id.textView4);

        storeListView = (KbroListView) view.findViewById(R.id.storeList);
        favListView = (KbroListView) view.findViewById(R.id.favList);
        alarmListView = (KbroListView) view.findViewById(R.id.alarmList);
        alarmPartListView = (KbroListView) view.findViewById(R.id.alarmPartList);
        faultListView = (KbroListView) view.findViewById(R.id.faultList);

        mTextViewAlarm = (TextView) view.findViewById(R.id.textView_alarm);
        mTextViewFault = (TextView) view.findViewById(R.id.textView_fault);

        ((LMTHomeActivity) getActivity()).setAlarmAndFault(mTextViewAlarm, mTextViewFault);
        // A count above 0 shows the number and exactly 0 hides the badge. A negative count leaves
        // the visibility as the layout set it.
        if (mTextViewAlarm != null) {
            if (mLMTSession.getNotReadAlarm() > 0) {
                mTextViewAlarm.setVisibility(View.VISIBLE);
                mTextViewAlarm.setText(String.valueOf(mLMTSession.getNotReadAlarm()));
            } else if (mLMTSession.getNotReadAlarm() == 0) {
                mTextViewAlarm.setVisibility(View.GONE);
            }
        }

        if (mTextViewFault != null) {
            if (mLMTSession.getNotReadFault() > 0) {
                mTextViewFault.setVisibility(View.VISIBLE);
                mTextViewFault.setText(String.valueOf(mLMTSession.getNotReadFault()));
            } else if (mLMTSession.getNotReadFault() == 0) {
                mTextViewFault.setVisibility(View.GONE);
            }
        }

        // The fault list is fetched in every mode. The alarm lists are fetched only in the first
        // two starting branches below.
        faultListView.getList(0);

        ((ReadAllButton) readAll).setHandler(new LMTCustomJsonHttpResponseHandler2(getActivity()) {

            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                done();
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                done();
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {

            }

            // Only the list behind the selected tab is reloaded. Under alarm with store or fav
            // selected, the badge is hidden but neither alarm list is fetched.
            void done() {
                if (mButtonAlarm.isSelected()) {
                    mTextViewAlarm.setVisibility(View.GONE);

                    if (mButtonAlarmAll.isSelected()) {
                        alarmListView.cleanList();
                    } else if (mButtonAlarmPart.isSelected()) {
                        alarmPartListView.cleanList();
                    }
                } else if (mButtonFault.isSelected()) {
                    mTextViewFault.setVisibility(View.GONE);
                    faultListView.cleanList();
                }
            }
        });
        ((ReadAllButton) view.findViewById(R.id.textView4)).setSession(mLMTSession);

        LMTApplication app = (LMTApplication) getActivity().getApplicationContext();
        // StoreFlag "2" makes the store button visible and clickable and preloads the store and
        // fav lists. Otherwise store and fav are INVISIBLE and unclickable.
        if (LMTApplication.StoreFlag.equals("2")) {
            mButtonAlarmStore.setVisibility(View.VISIBLE);
            mButtonAlarmStore.setClickable(true);
            storeListView.getList(0);
            favListView.getList(0);
        } else {
            mButtonAlarmStore.setVisibility(View.INVISIBLE);
            mButtonAlarmStore.setClickable(false);
            mButtonAlarmFav.setVisibility(View.INVISIBLE);
            mButtonAlarmFav.setClickable(false);
        }

        // The starting tab is chosen here. AI_func "1" wins over app.alarm() and opens the alarm
        // tab on the partial list with tab2 shown. app.alarm() == 1 opens the full alarm list with
        // tab2 hidden. Any other value opens the fault tab, and no alarm list is fetched.
        if (mLMTSession.AI_func.equals("1")) {
            mButtonAlarm.setSelected(true);
            mButtonFault.setSelected(false);
            tab2.setVisibility(View.VISIBLE);
            mButtonAlarmPart.setSelected(true);
            switchView(SHOW_ALARMPART);
            alarmListView.getList(0);
            alarmPartListView.getList(0);
        } else if (app.alarm() == 1) {
            mButtonAlarm.setSelected(true);
            mButtonFault.setSelected(false);

            mButtonAlarmAll.setSelected(true);
            mButtonAlarmPart.setSelected(false);
            mButtonAlarmStore.setSelected(false);
            mButtonAlarmFav.setSelected(false);
            tab2.setVisibility(View.GONE);
            switchView(SHOW_ALARM);
            alarmListView.getList(0);
            alarmPartListView.getList(0);
        } else {
            mButtonAlarm.setSelected(false);
            mButtonFault.setSelected(true);
            tab2.setVisibility(View.GONE);
            readAll.setVisibility(View.VISIBLE);
            readAll.setClickable(true);
            switchView(SHOW_FAULT);
        }

        // After the store API finishes, the view switches to the partial alarm list. All five
        // lists are emptied and the home activity rebuilds them.
        storeListView.setItemClickListener(new StoreListClick(getActivity(), mLMTSession, storeListView) {

            @Override
            public void apiFinish() {
                readAll.setVisibility(View.VISIBLE);
                readAll.setClickable(true);

                mButtonAlarmAll.setSelected(false);
                mButtonAlarmPart.setSelected(true);
                mButtonAlarmStore.setSelected(false);
                mButtonAlarmFav.setSelected(false);
                switchView(SHOW_ALARMPART);
                storeListView.cleanList();
                favListView.cleanList();
                alarmListView.cleanList();
                alarmPartListView.cleanList();
                faultListView.cleanList();
                LMTHomeActivity.Home.initListView();
            }
        });

        favListView.setItemClickListener(new StoreListClick(getActivity(), mLMTSession, favListView) {

            @Override
            public void apiFinish() {
                readAll.setVisibility(View.VISIBLE);
                readAll.setClickable(true);

                mButtonAlarmAll.setSelected(false);
                mButtonAlarmPart.setSelected(true);
                mButtonAlarmStore.setSelected(false);
                mButtonAlarmFav.setSelected(false);
                switchView(SHOW_ALARMPART);
                storeListView.cleanList();
                favListView.cleanList();
                alarmListView.cleanList();
                alarmPartListView.cleanList();
                faultListView.cleanList();
                LMTHomeActivity.Home.initListView();
            }
        });

        // Clicking an already selected alarm tab does nothing. With AI_func "1" it restores
        // whichever tab2 sub-tab is selected, and falls back to the store list when neither all
        // nor part is selected, which includes fav.
        mButtonAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mButtonAlarm.isSelected()) {
                    mButtonAlarm.setSelected(true);
                    mButtonFault.setSelected(false);
                    readAll.setVisibility(View.VISIBLE);
                    readAll.setClickable(true);
                    if (mLMTSession.AI_func.equals("1")) {
                        tab2.setVisibility(View.VISIBLE);

                        if (mButtonAlarmAll.isSelected()) {
                            switchView(SHOW_ALARM);
                            alarmListView.restore();
                        } else if (mButtonAlarmPart.isSelected()) {
                            switchView(SHOW_ALARMPART);
                            alarmPartListView.restore();
                        } else {
                            switchView(SHOW_STORE);
                        }
                    } else {
                        tab2.setVisibility(View.GONE);
                        switchView(SHOW_ALARM);
                        alarmListView.restore();
                        LMTApplication app = (LMTApplication) getActivity().getApplicationContext();
                        // app.alarm() == 0 is a case where onCreateView did not fetch
                        // alarmListView, so it is fetched here on every switch to this tab.
                        if (app.alarm() == 0)
                            alarmListView.getList(0);
                    }
                }
            }
        });
        mButtonFault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tab2 is hidden on every fault click, even when fault is already selected.
                tab2.setVisibility(View.GONE);
                if (!mButtonFault.isSelected()) {
                    mButtonFault.setSelected(true);
                    mButtonAlarm.setSelected(false);
                    switchView(SHOW_FAULT);
                    faultListView.restore();
                }
            }
        });

        mButtonAlarmAll.setOnClickListener(tab2Click);
        mButtonAlarmPart.setOnClickListener(tab2Click);
        mButtonAlarmStore.setOnClickListener(tab2Click);
        mButtonAlarmFav.setOnClickListener(tab2Click);

        return view;
    }

    /**
     * Exactly one of the four sub-tab buttons is left selected, which the alarm tab click relies
     * on to pick a list. This listener only switches visibility and fetches nothing.
     */
    View.OnClickListener tab2Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // switch for tab2
                case R.id.button_alarm_all:
                    mButtonAlarmAll.setSelected(true);
                    mButtonAlarmPart.setSelected(false);
                    mButtonAlarmStore.setSelected(false);
                    mButtonAlarmFav.setSelected(false);
                    switchView(SHOW_ALARM);
                    break;
                case R.id.button_alarm_part:
                    mButtonAlarmAll.setSelected(false);
                    mButtonAlarmPart.setSelected(true);
                    mButtonAlarmStore.setSelected(false);
                    mButtonAlarmFav.setSelected(false);
                    switchView(SHOW_ALARMPART);
                    break;
                case R.id.button_fav:
                    mButtonAlarmAll.setSelected(false);
                    mButtonAlarmPart.setSelected(false);
                    mButtonAlarmStore.setSelected(false);
                    mButtonAlarmFav.setSelected(true);
                    switchView(SHOW_FAV);
                    break;
                case R.id.button_store:
                    mButtonAlarmAll.setSelected(false);
                    mButtonAlarmPart.setSelected(false);
                    mButtonAlarmStore.setSelected(true);
                    mButtonAlarmFav.setSelected(false);
                    switchView(SHOW_STORE);
                    break;
            }
        }
    };

}
