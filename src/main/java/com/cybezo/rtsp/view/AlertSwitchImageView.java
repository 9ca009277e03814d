/*
 * Two image views act as a mutually exclusive pair of switches for motion alerts on cameras that
 * have human detection on. Each instance pairs with the one built just before it through the
 * static One, and each keeps the other in paired. readStatus decides from the app's camera list
 * which of the two may be tapped. A tap on the active view sends the value in its tag for the
 * first camera with human detection, then readResponse applies the result. On success it writes
 * that value into every camera, swaps which view is active and refreshes the other alert text
 * views if they exist.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybezo.rtsp.LMTApplication;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertSwitchImageView extends ImageView implements View.OnClickListener {

    /**
     * Holds the most recently constructed instance until it is detached, so the next one can pair
     * with it.
     */
    public static AlertSwitchImageView One;

    /**
     * The other view of the pair. It is set on both sides when an instance is constructed while
     * One still holds an earlier one; readStatus and readResponse dereference it without a check.
     */
    AlertSwitchImageView paired;

    public static AlertMsgText MsgText;
    public static AlertListText ListText;

    /**
     * Pairing works only in construction order: the second instance links with the first and then
     * replaces it in One, so a third would pair with the second.
     */
    public AlertSwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (One != null) {
            One.paired = this;
            this.paired = One;
        }

        One = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (One == this) {
            One = null;
        }
    }

    /**
     * Any camera with chMotion 1 sets isGot, and any with human_detect 1 sets isOn, so one
     * matching camera is enough. A JSONException on an entry skips the rest of that entry; a
     * missing chMotion means its human_detect is never read.
     */
    public void readStatus(JSONArray mJSONArrayIPCAM) {

        boolean isGot = false;
        boolean isOn = false;

        for (int i = 0; i < mJSONArrayIPCAM.length(); i++) {
            try {
                JSONObject mJSONObject = mJSONArrayIPCAM.getJSONObject(i);
                int chMotion = mJSONObject.getInt("chMotion");
                if (chMotion == 1)
                    isGot = true;

                int human_detect = mJSONObject.getInt("human_detect");
                if (human_detect == 1)
                    isOn = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Example: cameras with chMotion [0,1] and human_detect [0,1] give isOn and isGot both
        // true, so this view is opaque and clickable and its pair is dimmed to half alpha. With no
        // human_detect at all, both views are dimmed and unclickable.
        if (isOn) {
            if (isGot) {
                this.setAlpha(1f);
                this.setOnClickListener(this);
                paired.setAlpha(.5f);
                paired.setOnClickListener(null);

            } else {
                this.setAlpha(.5f);
                this.setOnClickListener(null);
                paired.setAlpha(1f);
                paired.setOnClickListener(paired);
            }
        } else {
            this.setAlpha(.5f);
            this.setOnClickListener(null);
            paired.setAlpha(.5f);
            paired.setOnClickListener(null);
        }
    }

    /**
     * Throws JSONException when result is missing, or when result is not 1 and msg is missing; the
     * exception goes back to the response handler.
     */
    void readResponse(final Context mContext,
                              final JSONArray mJSONArrayIPCAM,
                              final int sw,
                              final JSONObject response)throws JSONException {

        // {"result":1}
        int result = response.getInt("result");
        if (result == 1) {

            // Success makes the pair trade places: this view becomes inactive and the paired view
            // becomes clickable.
            this.setAlpha(.5f);
            this.setOnClickListener(null);
            paired.setAlpha(1f);
            paired.setOnClickListener(paired);

            // The value is written into every camera in the list, not only the one sent, so later
            // readStatus calls see the new state.
            for (int i = 0; i < mJSONArrayIPCAM.length(); i++) {
                JSONObject mJSONObject = mJSONArrayIPCAM.getJSONObject(i);
                mJSONObject.put("chMotion", sw);
            }
            Toast.makeText(mContext, "已執行", Toast.LENGTH_SHORT).show();

            if (AlertStatusText.StatusText != null) {
                AlertStatusText.StatusText.readStatus(mJSONArrayIPCAM);
            }
            if (ListText != null) {
                ListText.readStatus(mJSONArrayIPCAM);
            }
        } else {
            String msg = response.getString("msg");
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {

        final LMTSession session = LMTSession.sharedSession(getContext());

        // The tag must be a String that holds an integer. It is the value sent to the server and
        // then stored as chMotion.
        final int sw = Integer.parseInt((String) v.getTag());

        final LMTApplication mLMTApplication = (LMTApplication) getContext().getApplicationContext();
        final JSONArray mJSONArrayIPCAM = mLMTApplication.getCamList();
        if (mJSONArrayIPCAM == null)
            return;

        boolean isSent = false;
        String chid = "";

        // Only the chid of the first camera whose human_detect reads as "1" is kept. If there is
        // none, nothing is sent.
        for (int i = 0; i < mJSONArrayIPCAM.length(); i++) {
            try {
                JSONObject mJSONObject = mJSONArrayIPCAM.getJSONObject(i);
                if (!isSent && mJSONObject.getString("human_detect").equals("1")) {
                    isSent = true;
                    chid = mJSONObject.getString("chid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!isSent)
            return;

        // The view disables itself before the request so that repeated taps send nothing while it
        // is pending. Only successError turns it back on here; on success the pair is rearranged
        // instead.
        this.setAlpha(.5f);
        this.setOnClickListener(null);

        final Context mContext = getContext();

        session.setIpcamSetting("setMotionByCH", sw, chid, true, new LMTCustomJsonHttpResponseHandler2(mContext) {

            @Override
            public void success(int statusCode, Header[] headers, JSONObject response)throws Exception {
                readResponse(mContext, mJSONArrayIPCAM, sw, response);
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                readResponse(mContext, mJSONArrayIPCAM, sw, response);
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject errorResponse) throws Exception {
                AlertSwitchImageView.this.setAlpha(1f);
                AlertSwitchImageView.this.setOnClickListener(AlertSwitchImageView.this);
            }
        });
    }
}
