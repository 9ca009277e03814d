/*
 * Shows how many cameras have both human detection and motion alerts on, followed by their names.
 * The view registers itself as ListText with AlertSwitchImageView and AlertSwitch so they can call
 * readStatus with fresh data.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cybezo.rtsp.LMTApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertListText extends TextView {
	public AlertListText(Context context, AttributeSet attrs) {
		super(context, attrs);
		AlertSwitchImageView.ListText = this;
    	AlertSwitch.ListText = this;
    	JSONArray array = ((LMTApplication)getContext().getApplicationContext()).getCamList();
    	if(array!=null)
    		readStatus(array);

	}
    
    public void readStatus(JSONArray array){
    	StringBuffer text = new StringBuffer();
    	int human = 0;
    	for(int i = 0 ; i < array.length() ; i++){
			JSONObject ipcam;
			try {
				ipcam = array.getJSONObject(i);
				// A camera counts only when human_detect is the string "1" and chMotion is 1. With
				// three cameras of which two match, the text is the count line with 2, then two
				// name lines; entries missing a key are skipped.
				if(ipcam.getString("human_detect").equals("1")){
					if(ipcam.getInt("chMotion")==1){
						human++;
						text.append("\r\n");
						text.append(ipcam.getString("chname"));						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	text.insert(0, "已開啟"+human+"支影像告警");
    	this.setText(text.toString());
    }
}
