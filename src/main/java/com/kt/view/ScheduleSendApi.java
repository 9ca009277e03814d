/*
 * Handles a click by gathering the schedule of every checked day, sending it to the server for one
 * camera or for all, and then updating the cached camera data on success. Day views are read from
 * the static DayOptionalView.Views list in day order, and each one appends its entries to a single
 * JSONArray. A non-cancellable progress dialog stays up until a response callback dismisses it. On
 * a result of 1, the same array is stored as ui_schedule on the cached camera objects. The
 * schedule timer is then refreshed for the current camera, the dialogs are closed and the static
 * view list is cleared.
 */
package com.kt.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.view.ScheduleTimer;
import com.cybezo.rtsp.view.SimpleScheduleData;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSendApi implements android.view.View.OnClickListener {
    Activity act;
    ScheduleClick click;
    Switch setAll;
    Dialog dialog;

    public ScheduleSendApi(Activity act, ScheduleClick click, Dialog dialog) {
        this.act = act;
        this.click = click;
        this.dialog = dialog;
    }

    /**
     * setAll is the switch that chooses between this camera and all cameras. The three-argument
     * constructor leaves it null, so every request from that form targets all cameras.
     */
    public ScheduleSendApi(Activity act, ScheduleClick click, Switch setAll, Dialog dialog) {
        this.act = act;
        this.click = click;
        this.setAll = setAll;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        JSONArray array = new JSONArray();
        // A one-element array lets the anonymous handler read the flag, since a captured local
        // must be effectively final.
        final boolean[] isSetAllCam = {false};
        if (setAll == null) {
            isSetAllCam[0] = true;
        } else {
            isSetAllCam[0] = setAll.isChecked();
        }

        int[] dayId = new int[]{R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};
        // Looping over days on the outside makes the array list days 0 to 6 in order, whatever
        // order the views were registered in. Unchecked days add nothing, so with no day checked
        // an empty array is sent.
        for (int i = 0; i < 7; i++) {
            int ID = dayId[i];
            for (DayOptionalView view : DayOptionalView.Views) {
                if (view.getId() == ID && view.isChecked()) {
                    try {
                        view.getJsData(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        final ProgressDialog mProgressDialog = new ProgressDialog(act, 3);
        mProgressDialog.setMessage("Sending...");
        // Cannot be dismissed with the back key while the request is pending.
        mProgressDialog.setCancelable(false); //不可以用"返回键"取消
        mProgressDialog.show();

        LMTCustomJsonHttpResponseHandler2 responseHandler = new LMTCustomJsonHttpResponseHandler2(act) {
            void readJson(JSONObject js) throws JSONException {
                if (js.getInt("result") == 1) {
                    // When all cameras are chosen, every cached camera gets the same array;
                    // otherwise only the one at position2 does.
                    if (isSetAllCam[0]) {
                        for (int i = 0; i < click.camArray.length(); i++) {
                            click.camArray.getJSONObject(i).put("ui_schedule", array);
                        }
                    } else {
                        click.camArray.getJSONObject(click.position2).put("ui_schedule", array);
                    }

                    // Only the camera whose chid equals camid is handed to the timer, which then
                    // re-checks its state.
                    if (ScheduleTimer.Timer != null) {
                        for (int i = 0; i < click.camArray.length(); i++) {
                            if (click.camArray.getJSONObject(i).getString("chid").equals(click.camid)) {
                                ScheduleTimer.Timer.setData(new SimpleScheduleData(click.camArray, i));
                                ScheduleTimer.Timer.check();
                            }
                        }
                    }

                    // Refreshes the cached object and schedule list for the selected camera, so
                    // the caller sees the saved values without reloading.
                    click.js = click.camArray.getJSONObject(click.position2);
                    click.schedules = array;
                    mProgressDialog.dismiss();
                    Toast.makeText(ScheduleSendApi.this.act, "已執行", Toast.LENGTH_SHORT).show();
                    ScheduleSendApi.this.dialog.dismiss();

                    DayOptionalView.Views.clear();
                } else {
                    mProgressDialog.dismiss();
                    Toast.makeText(ScheduleSendApi.this.act, js.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            // Each callback exists in two overloads, one per Header type. Both success forms route
            // to readJson, and the error and failure forms only close the progress dialog.
            @Override
            public void successError(int statusCode, Header[] headers, JSONObject js) throws Exception {
                mProgressDialog.dismiss();
            }

            @Override
            public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject js) throws Exception {
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject js) throws Exception {
                mProgressDialog.dismiss();
            }

            @Override
            public void success(int statusCode, Header[] headers, JSONObject js) throws Exception {
                readJson(js);
            }

            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject js) throws Exception {
                readJson(js);
            }
        };
        Log.d("AppSetSchedule", "camId : " + click.camid);
        Log.d("AppSetSchedule", "schedule : " + array.toString());
        // Sends the array as a string under setMDScheduleByCH, together with camid and the
        // all-cameras flag; the reply arrives in responseHandler.
        LMTSession.sharedSession(act).setIpcamSetting("setMDScheduleByCH", array.toString(), click.camid, isSetAllCam[0], responseHandler);
    }
}
