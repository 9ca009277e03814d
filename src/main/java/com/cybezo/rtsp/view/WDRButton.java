/*
 * Sends a WDR level for the selected camera channel when tapped. The level is the tag of the
 * tapped view, and the channel id is read from the LIVE fragment's camera JSON at the activity's
 * ipcamidx. Both go to LMTSession.setIpcamSetting with the setWDRByCH command. On a successful
 * reply the cached camera entry and the button highlights are updated, so the five WDR buttons act
 * as a single-choice group.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.fragment.LMTLiveFragment;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WDRButton extends Button implements View.OnClickListener {

    public WDRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setWDR(view);
    }

    public void setWDR(final View v) {
        Context c = this.getContext();
        // The button works only when its context is LMTHomeActivity; any other context makes the
        // tap do nothing.
        if(c==null || !(c instanceof LMTHomeActivity))
            return;
        final LMTHomeActivity act = (LMTHomeActivity)c;
        final LMTSession sharedSession = LMTSession.sharedSession(act);

        String chid = null;
        // A negative index means no camera is selected yet, so the user is asked to try again
        // later.
        if(act.ipcamidx < 0) {
            Toast.makeText(act, "請稍後執行", Toast.LENGTH_SHORT).show();
            return;
        }

        final LMTLiveFragment liveFragment = (LMTLiveFragment)act.getSupportFragmentManager().findFragmentByTag("LIVE");
        // Any failure here, such as no fragment tagged LIVE, a missing array or an index past its
        // end, is caught and leaves chid null, which leads to the same retry toast below.
        try {
            chid = liveFragment.mJSONArrayIPCAM.getJSONObject(act.ipcamidx).getString("chid");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(chid==null) {
            Toast.makeText(act, "請稍後執行", Toast.LENGTH_SHORT).show();
            return;
        }

        // The tapped view's tag must hold an integer string. The index is copied so the reply
        // updates the camera that was current at the tap, even if the selection changes while the
        // request runs.
        final Integer val = Integer.parseInt(v.getTag().toString());
        final int camIdx = act.ipcamidx;
        sharedSession.setIpcamSetting("setWDRByCH", val, chid, false, new LMTCustomJsonHttpResponseHandler2(act) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                Logger.e(response.toString());
                // A result of 1 means success. The level is stored as chWDR in the fragment's
                // cached camera object, all five WDR buttons reset to white and the tapped view
                // turns grey to mark the current level. Any other result shows the reply's msg
                // text.
                if (response.getInt("result") == 1) {
                    LMTLiveFragment liveFragment =
                            (LMTLiveFragment) act.getSupportFragmentManager().findFragmentByTag("LIVE");
                    liveFragment.mJSONArrayIPCAM.getJSONObject(camIdx).put("chWDR",val);

                    act.findViewById(R.id.setup_WDR1).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR2).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR3).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR4).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR5).setBackgroundColor(0xffffffff);

                    v.setBackgroundColor(0xffcccccc);
                    Toast.makeText(act, "已執行", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(act, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                Logger.e(response.toString());
                if (response.getInt("result") == 1) {
                    LMTLiveFragment liveFragment =
                            (LMTLiveFragment) act.getSupportFragmentManager().findFragmentByTag("LIVE");
                    liveFragment.mJSONArrayIPCAM.getJSONObject(camIdx).put("chWDR",val);

                    act.findViewById(R.id.setup_WDR1).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR2).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR3).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR4).setBackgroundColor(0xffffffff);
                    act.findViewById(R.id.setup_WDR5).setBackgroundColor(0xffffffff);

                    v.setBackgroundColor(0xffcccccc);
                    Toast.makeText(act, "已執行", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(act, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
            }
        });
    }
}
