/*
 * A button sets the brightness of the camera now selected in the home activity, taking the level
 * from its tag. It finds the camera's chid through the LIVE fragment's camera list at the
 * activity's ipcamidx and sends the level to the server. When the server answers with result 1, it
 * stores chBrightness in that list and highlights this button among the five brightness buttons.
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

public class BrightnessButton extends Button implements View.OnClickListener {

    public BrightnessButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setBrightness(v);
    }
    /**
     * Does nothing unless the view's context is an LMTHomeActivity, because it reads ipcamidx and
     * the fragment from that activity.
     */
    public void setBrightness(final View v) {
        Context context = getContext();
        if(context == null || !(context instanceof LMTHomeActivity))
            return;

        final LMTSession session = LMTSession.sharedSession( getContext());
        final LMTHomeActivity act = (LMTHomeActivity) getContext();

        // A negative ipcamidx means no camera is selected yet, so the user gets a toast and no
        // request is sent.
        if ( act.ipcamidx < 0) {
            Toast.makeText(act, "請稍後執行", Toast.LENGTH_SHORT).show();
            return;
        }

        final LMTLiveFragment fragment = (LMTLiveFragment) act.getSupportFragmentManager().findFragmentByTag( "LIVE");

        String chid = null;
        // Any failure here leaves chid null: a missing fragment or camera list, an index past the
        // list's end, or an entry without chid. That case is then handled by the same toast as an
        // unselected camera.
        try {
            chid = fragment.mJSONArrayIPCAM.getJSONObject(act.ipcamidx).getString("chid");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(chid == null) {
            Toast.makeText(act, "請稍後執行", Toast.LENGTH_SHORT).show();
            return;
        }

        // The tag must hold an integer string; it is both the value sent and the value stored as
        // chBrightness.
        final Integer val = Integer.parseInt(v.getTag().toString());
        // The index is captured now, so the reply updates the camera that was tapped even if
        // ipcamidx changes before the server answers.
        final int camIdx = act.ipcamidx;

        session.setIpcamSetting("setBrightnessByCH", val, chid, false, new LMTCustomJsonHttpResponseHandler2(act) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                Logger.e(response.toString());
                int result = response.getInt("result");
                if (result == 1) {

                    fragment.mJSONArrayIPCAM.getJSONObject(camIdx).put("chBrightness", val);

                    // All five brightness buttons are reset to white, and then only the tapped
                    // view is shaded, so exactly one level shows as chosen.
                    act.findViewById(R.id.setup_Brightness1).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness2).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness3).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness4).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness5).setBackgroundColor(0xFFFFFFFF);
                    v.setBackgroundColor(0xFFCCCCCC);

                    Toast.makeText(act, "已執行", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = response.getString("msg");
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Same handling as the other overload, for the other Header type the handler can
            // deliver.
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                Logger.e(response.toString());
                int result = response.getInt("result");
                if (result == 1) {

                    fragment.mJSONArrayIPCAM.getJSONObject(camIdx).put("chBrightness", val);

                    act.findViewById(R.id.setup_Brightness1).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness2).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness3).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness4).setBackgroundColor(0xFFFFFFFF);
                    act.findViewById(R.id.setup_Brightness5).setBackgroundColor(0xFFFFFFFF);
                    v.setBackgroundColor(0xFFCCCCCC);

                    Toast.makeText(act, "已執行", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = response.getString("msg");
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                }
            }

            // An error reply changes nothing: no list update, no highlight and no toast.
            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject errorResponse) throws Exception {

            }
        });

    }

}
