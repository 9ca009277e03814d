package com.cybezo.rtsp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.adapter.LMTRecordDetailEventListAdapter;
import com.cybezo.rtsp.adapter.LMTRecordDetailLiveListAdapter;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.common.Mp4PlayTime;
import com.veltazo.view.DateTimePickerFragment;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recordings of one camera, opened by LMTRecordFragment with the camera's JSON under "IPCAM_JSON".
 * "最近半小時" plays the last full half hour; "自訂時段" picks a day (back to the store's recday)
 * and a time in DateTimePickerFragment, which calls getPlayBackUrl. Below, the camera's events
 * over the store's recording days (VideoList, pages of 50); an event with a clip ("content") plays
 * it. Playback is LMTRecordPlayerFragment, added over the tab content with the tag
 * "RECORD_PLAYER" and the back stack.
 */
public class LMTRecordDetailFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * Start of the slot last picked in DateTimePickerFragment, "yyyy-MM-dd HH:mm".
     */
    public static String mstr_Time = "";

    /**
     * False until DateTimePickerFragment first opens on this screen: that first time it starts
     * from Mp4PlayTime.hour/minute, later from the time picked before.
     */
    public static boolean isFirst = false;

    private static LMTRecordDetailFragment mLMRF = null;

    private LMTSession mLMTSession = null;

    private String mStringIPCAMJSON = null;
    private String mStringIPCAMID = "";
    private String mStringIPCAMName = "";

    /**
     * End of the half-hour slot on show. The pickers and the playback controllers move it through
     * the object they get from gettime and hand to settime.
     */
    private Calendar mCalendarTime = null;

    private ListView mListViewEvent = null;
    private TextView mTextViewEmpty = null;
    private LMTRecordDetailEventListAdapter mLMTRecordDetailEventListAdapter = null;
    private JSONArray mJSONArrayEvent = new JSONArray();
    private String mStringEventStart = "";
    private String mStringEventEnd = "";
    private boolean mCanLoadEvent = false;
    private boolean mIsLoadingEvent = false;

    public LMTRecordDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The detail screen now open, or null when there is none.
     */
    public static LMTRecordDetailFragment getLMRF() {
        return mLMRF;
    }

    public Calendar gettime() {
        return mCalendarTime;
    }

    public void settime(Calendar calendar) {
        mCalendarTime = calendar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLMRF = this;
        isFirst = false;
        mLMTSession = LMTSession.sharedSession(getActivity());
        mCalendarTime = Calendar.getInstance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mStringIPCAMJSON = bundle.getString("IPCAM_JSON");
        }
        try {
            JSONObject jsonObject = new JSONObject(mStringIPCAMJSON);
            mStringIPCAMID = jsonObject.getString("chid");
            mStringIPCAMName = jsonObject.optString("chname");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The event list covers the store's recording days: from the start of the day recday days
        // back until now.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        mStringEventEnd = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -mLMTSession.getRecordDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        mStringEventStart = sdf.format(calendar.getTime());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLMRF == this) {
            mLMRF = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lmtrecord_detail, container, false);

        ((TextView) view.findViewById(R.id.textView_title)).setText(mStringIPCAMName);

        ListView listViewLive = (ListView) view.findViewById(R.id.listView_live);
        listViewLive.setAdapter(new LMTRecordDetailLiveListAdapter(getActivity()));
        listViewLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // the last full half hour, e.g. 10:00-10:30 at 10:47
                    settime(Mp4PlayTime.SetTime());
                    getPlayBackUrl(Mp4PlayTime.mStringStartTime, Mp4PlayTime.mStringEndTime);
                } else {
                    // The picker falls back to the Mp4PlayTime slot when the picked one is not
                    // over yet, so that slot is brought up to date first.
                    Mp4PlayTime.SetTime();
                    DateTimePickerFragment.newInstance(getActivity(), 0, LMTRecordDetailFragment.this,
                            mLMTSession.getRecordDay()).show(getFragmentManager(), "date_time_picker");
                }
            }
        });

        mTextViewEmpty = (TextView) view.findViewById(R.id.textView_empty);
        mListViewEvent = (ListView) view.findViewById(R.id.listView_event);
        mLMTRecordDetailEventListAdapter = new LMTRecordDetailEventListAdapter(getActivity(), mJSONArrayEvent);
        mListViewEvent.setAdapter(mLMTRecordDetailEventListAdapter);
        mListViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playEvent(position);
            }
        });
        mListViewEvent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the next page once the last row shows and the last page was full
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mCanLoadEvent && !mIsLoadingEvent) {
                    getVideoList(mJSONArrayEvent.length());
                }
            }
        });

        if (mJSONArrayEvent.length() == 0) {
            getVideoList(0);
        } else {
            mListViewEvent.setEmptyView(mTextViewEmpty);
        }
        return view;
    }

    /**
     * Asks for the events from index idx on and adds them to the list.
     */
    private void getVideoList(int idx) {
        mIsLoadingEvent = true;
        mLMTSession.getVideoList(idx, mStringEventStart, mStringEventEnd, mStringIPCAMID,
                new LMTCustomJsonHttpResponseHandler2(getActivity()) {

            void readVideoList(JSONObject response) throws JSONException {
                JSONArray jsonArray = response.getJSONArray("List");
                for (int i = 0; i < jsonArray.length(); i++) {
                    mJSONArrayEvent.put(jsonArray.getJSONObject(i));
                }
                mCanLoadEvent = (jsonArray.length() >= LMTSession.QUERY_SIZE);
                done();
            }

            void done() {
                mIsLoadingEvent = false;
                if (mListViewEvent != null) {
                    mListViewEvent.setEmptyView(mTextViewEmpty);
                    mLMTRecordDetailEventListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                readVideoList(response);
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                readVideoList(response);
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                done();
            }

            @Override
            public void failure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) throws Exception {
                done();
            }
        });
    }

    /**
     * Plays the event's clip, with the clips of the other listed events for next and previous.
     * An event without a clip does nothing.
     */
    private void playEvent(int position) {
        ArrayList<String> urls = new ArrayList<String>();
        int index = -1;
        for (int i = 0; i < mJSONArrayEvent.length(); i++) {
            JSONObject jsonObject = mJSONArrayEvent.optJSONObject(i);
            String content = (jsonObject == null) ? "" : jsonObject.optString("content");
            if (content.length() > 0) {
                if (i == position) {
                    index = urls.size();
                }
                urls.add(content);
            }
        }
        if (index < 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("IPCAM_JSON", mStringIPCAMJSON);
        bundle.putStringArray("IPCAM_URL", urls.toArray(new String[urls.size()]));
        bundle.putInt("IPCAM_URL_INDEX", index);
        bundle.putBoolean("IS_EVENT", true);
        openPlayer(bundle, false);
    }

    /**
     * Plays the camera's recording from start to end, each "yyyy-MM-dd HH:mm" or
     * "yyyyMMddHHmmss".
     */
    public void getPlayBackUrl(String start, String end) {
        requestPlayBackUrl(start, end, false);
    }

    /**
     * As getPlayBackUrl, in place of the recording on show.
     */
    public void getPlayBackUrl_two(String start, String end) {
        requestPlayBackUrl(start, end, true);
    }

    private void requestPlayBackUrl(String start, String end, final boolean replace) {
        final Date dateStart;
        final Date dateEnd;
        try {
            dateStart = parseTime(start);
            dateEnd = parseTime(end);
        } catch (ParseException e) {
            Log.d(TAG, "getPlayBackUrl: no time in [" + start + "]-[" + end + "]");
            return;
        }
        final SimpleDateFormat sdfMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final SimpleDateFormat sdfSecond = new SimpleDateFormat("yyyyMMddHHmmss");

        mLMTSession.getPlayBackUrl(sdfMinute.format(dateStart), sdfMinute.format(dateEnd), mStringIPCAMID,
                new LMTCustomJsonHttpResponseHandler2(getActivity()) {

            void readPlayBackUrl(JSONObject response) throws JSONException {
                Bundle bundle = new Bundle();
                bundle.putString("IPCAM_JSON", mStringIPCAMJSON);
                bundle.putStringArray("IPCAM_URL", new String[]{response.getString("url")});
                bundle.putInt("IPCAM_URL_INDEX", 0);
                bundle.putBoolean("IS_EVENT", false);
                bundle.putString("STARTTIME", sdfSecond.format(dateStart));
                bundle.putString("ENDTIME", sdfSecond.format(dateEnd));
                bundle.putString("STARTTIME2", sdfMinute.format(dateStart));
                bundle.putString("ENDTIME2", sdfMinute.format(dateEnd));
                openPlayer(bundle, replace);
            }

            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                readPlayBackUrl(response);
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                readPlayBackUrl(response);
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
            }
        });
    }

    private static Date parseTime(String time) throws ParseException {
        if (time == null) {
            throw new ParseException("null", 0);
        }
        if (time.indexOf('-') >= 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        }
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
    }

    /**
     * Adds the player over the tab content. With replace, a player on show is taken off first.
     */
    private void openPlayer(Bundle bundle, boolean replace) {
        if (!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (replace && fragmentManager.findFragmentByTag("RECORD_PLAYER") != null) {
            fragmentManager.popBackStack();
        }
        LMTRecordPlayerFragment mLMTRecordPlayerFragment = new LMTRecordPlayerFragment();
        mLMTRecordPlayerFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.tabcontent, mLMTRecordPlayerFragment, "RECORD_PLAYER");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        mLMTSession.setIsRecordOpen(true);
    }
}
