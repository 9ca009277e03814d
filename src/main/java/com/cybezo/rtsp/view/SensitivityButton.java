/*
 * A button that sets the motion sensitivity of the camera currently selected in LMTHomeActivity.
 * On click it finds the channel id at act.ipcamidx in the LIVE fragment's camera list and reads
 * the level from the clicked view's tag. It then sends setSensitivityByCH through the shared
 * LMTSession. On a result of 1, it writes the new level into the cached camera object and
 * highlights the clicked button among the four sensitivity buttons; otherwise it shows the
 * server's msg.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.graphics.Color;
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

public class SensitivityButton extends Button implements View.OnClickListener{

    public SensitivityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setSensitivity(view);
    }

    public void setSensitivity(final View view) {


        Context context = getContext();
        // Outside LMTHomeActivity a click does nothing.
        if(context != null && context instanceof LMTHomeActivity){
            final LMTHomeActivity act = (LMTHomeActivity) context;
            LMTSession mLMTSession = LMTSession.sharedSession(act);

            String chid = null;

            // A negative ipcamidx means no camera is selected yet, so the user gets a short toast
            // and nothing is sent.
            if(act.ipcamidx < 0){
                Toast.makeText(act, "請稍後執行", Toast.LENGTH_SHORT).show();
                return;
            }

            LMTLiveFragment lmtLiveFragment = (LMTLiveFragment) act.getSupportFragmentManager().findFragmentByTag("LIVE");

            // A missing LIVE fragment, camera list, index or chid key lands in a catch block and
            // leaves chid null. The next check turns that into the same toast.
            try {
                JSONObject jo = lmtLiveFragment.mJSONArrayIPCAM.getJSONObject(act.ipcamidx);
                chid = jo.getString("chid");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

            if(chid == null){
                Toast.makeText(act, "請稍後執行", Toast.LENGTH_SHORT).show();
                return;
            }

            // The tag must be the text of a whole number; for example, a tag of "3" sends level 3.
            final Integer val = Integer.parseInt(view.getTag().toString());
            // The index is copied now, so the reply updates the camera the request was sent for,
            // even if the selection changes before the reply.
            final int camIdx = act.ipcamidx;

            mLMTSession.setIpcamSetting("setSensitivityByCH", val, chid, false, new LMTCustomJsonHttpResponseHandler2(act) {

                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                    Logger.e(response.toString());

                    // The fragment is looked up again when the reply arrives, and the camera at
                    // camIdx gets the new chSensitivity. Later reads of the list see the level
                    // without another fetch. All four buttons are reset to white before the
                    // clicked one turns light grey, so one appears selected.
                    if (response.getInt("result") == 1) {
                        JSONObject jo = ((LMTLiveFragment) act.getSupportFragmentManager().findFragmentByTag("LIVE"))
                                .mJSONArrayIPCAM.getJSONObject(camIdx);

                        jo.put("chSensitivity", val);

                        act.findViewById(R.id.setup_Sensitivity1).setBackgroundColor(Color.WHITE);
                        act.findViewById(R.id.setup_Sensitivity2).setBackgroundColor(Color.WHITE);
                        act.findViewById(R.id.setup_Sensitivity3).setBackgroundColor(Color.WHITE);
                        act.findViewById(R.id.setup_Sensitivity4).setBackgroundColor(Color.WHITE);

                        view.setBackgroundColor(Color.LTGRAY);

                        Toast.makeText(act, "已執行", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }

                // This overload for the org.apache.http header type handles the reply exactly like
                // the one above.
                @Override
                public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                    Logger.e(response.toString());

                    if (response.getInt("result") == 1) {
                        JSONObject jo = ((LMTLiveFragment) act.getSupportFragmentManager().findFragmentByTag("LIVE"))
                                .mJSONArrayIPCAM.getJSONObject(camIdx);

                        jo.put("chSensitivity", val);

                        act.findViewById(R.id.setup_Sensitivity1).setBackgroundColor(Color.WHITE);
                        act.findViewById(R.id.setup_Sensitivity2).setBackgroundColor(Color.WHITE);
                        act.findViewById(R.id.setup_Sensitivity3).setBackgroundColor(Color.WHITE);
                        act.findViewById(R.id.setup_Sensitivity4).setBackgroundColor(Color.WHITE);

                        view.setBackgroundColor(Color.LTGRAY);

                        Toast.makeText(act, "已執行", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }

                // Replies that the handler passes here as errors are ignored, with no toast.
                @Override
                public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                }
            });
        }
    }
}
