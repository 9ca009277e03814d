/*
 * Lists alarm messages from the last five minutes as colored HTML rows. The constructor registers
 * the view as MsgText with AlertSwitchImageView and AlertSwitch, then asks AlarmList for the first
 * 50 type 1 alarms with empty time bounds. A result of 1 starts a worker thread that filters and
 * formats the rows. Those rows are appended to list on the UI thread, and MsgAdapter renders each
 * row's HTML.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.rtsp.api.AlarmList;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertMsgText extends ListView {
	ArrayList<String> list;
	Context mContext;
	MsgAdapter adapter;
	public AlertMsgText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Unwraps ContextWrapper layers until an Activity is found, since the AlarmList
		// constructor and runOnUiThread below need one; if the chain ends without an Activity, the
		// cast that follows throws.
		while(!(mContext instanceof Activity) && mContext instanceof ContextWrapper){
			mContext = ((ContextWrapper)mContext).getBaseContext();
		}
		AlertSwitchImageView.MsgText = this;
		AlertSwitch.MsgText = this;
		list = new ArrayList<String>();
		this.setDivider(null);
        this.setAdapter(adapter = new MsgAdapter(context, list));
		AlarmList api = new AlarmList((Activity)mContext, LMTSession.sharedSession(context));
		api.getAlarmList(0, 50, 1, "", "", new LMTCustomJsonHttpResponseHandler2(context){

			void read(JSONObject response) throws JSONException, ParseException {
				Log.d("HsuAlarmList","readJson");
				if(response.getInt("result") == 1){
					final JSONArray array = response.getJSONArray("List");
					new Thread(new Runnable(){

						@Override
						public void run() {
							// An empty array posts nothing to the UI thread.
							if(array.length()>0) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Calendar current = Calendar.getInstance();
								// The cutoff is now minus five minutes: at 12:10:00, an alert
								// stamped 12:06:00 is kept and one stamped 12:04:00 fails the
								// test.
								current.add(Calendar.MINUTE, -5);
								final ArrayList<String> rows = new ArrayList<String>();
								try {

									// only alerts from the last five minutes are listed
									for (int i = 0; i < array.length(); i++) {

										JSONObject json = array.getJSONObject(i);
										String strDate = json.getString("time");
										Date date = sdf.parse(strDate);
										Calendar alert = Calendar.getInstance();
										alert.setTime(date);

										if (alert.after(current)) {
											String alertText = json.getString("time") + "<br/>" + json.getString("content");
											String memo = json.getString("memo");
											// A non-empty memo is appended in red inside white
											// brackets; otherwise the whole row is white.
											if(memo!=null&&!memo.isEmpty()) {
												alertText = "<font color=\"#FFFFFF\">" + alertText + " [</font><font color=\"#FF0000\">" + memo + "</font><font color=\"#FFFFFF\">]</font>";
												rows.add(alertText);
											}
											else{
												alertText = "<font color=\"#FFFFFF\">" + alertText + "</font>";
												rows.add(alertText);
											}


										} else {
											// The loop ends at the first alert not newer than the
											// cutoff, so later entries are not examined even if
											// they are newer.
											break;
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (ParseException e) {
									e.printStackTrace();
								}
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The adapter wraps list itself, so notifyDataSetChanged
										// is enough to show the appended rows.
										list.addAll(rows);
										adapter.notifyDataSetChanged();
									}
								});
							}
						}

					}).start();

				}
			}
			@Override
			public void success(int statusCode,Header[] headers, JSONObject response) throws Exception {
				read(response);
			}
			@Override
			public void success(int statusCode,org.apache.http.Header[] headers, JSONObject response) throws Exception {
				read(response);
			}

			@Override
			public void successError(int statusCode,org.apache.http.Header[] headers, JSONObject arg0) throws Exception {

			}
		});
	}

	class MsgAdapter extends ArrayAdapter<String> {

		public MsgAdapter(Context context, ArrayList<String> objects) {
			super(context, android.R.layout.simple_list_item_1, android.R.id.text1, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			// Html.fromHtml turns the font tags and <br/> built above into colors and a line break
			// in the row.
			text.setText(Html.fromHtml(getItem(position)));
			return view;
		}		
	}
}
