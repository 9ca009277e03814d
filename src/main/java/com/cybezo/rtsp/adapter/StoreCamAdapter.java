/*
 * Builds the rows of a store and camera list, where each StoreCam is either a store header or a
 * camera with an on/off switch. A null chname marks a header, which shows only the store name.
 * Otherwise the camera layout shows chname and a switch whose checked state mirrors whether
 * AiSwitch.CamIDs holds the camera's chid.
 */
package com.cybezo.rtsp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.IPCamList;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.view.AiSettingCheck;
import com.cybezo.rtsp.view.AiSwitch;

import java.util.List;

public class StoreCamAdapter extends ArrayAdapter<StoreCam> {

	
	IPCamList api;
	public StoreCamAdapter(Context context, List<StoreCam> camList) {
		super(context, R.layout.block_store_cam, R.id.textView_name, camList);
		
		 // The context must be an Activity, or this cast throws ClassCastException.
		 api = new IPCamList(LMTSession.sharedSession(context), ((Activity)context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		StoreCam cam = getItem(position);
		// Each branch sets both layouts' visibility because a recycled row may switch between
		// header and camera.
		if(cam.chname ==null){
		 
			view.findViewById(R.id.relativeLayout_main).setVisibility(View.GONE);
			view.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
			TextView tv = (TextView) view.findViewById(R.id.textView_name);
			tv.setText(cam.storename);
			Log.d("DbgSCAdapter","storename : " + cam.storename);
		} else {
			view.findViewById(R.id.relativeLayout_main).setVisibility(View.VISIBLE);
			view.findViewById(R.id.relativeLayout).setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(R.id.textView_ipcam);
			tv.setText(cam.chname);
			 Log.d("DbgSCAdapter","chname : " + cam.chname);
		Switch s = (Switch) view.findViewById(R.id.switch0);
			// Keyed tags store the camera's name and chid on the switch, so code handling the
			// switch can read which camera it belongs to.
			s.setTag(R.id.switch0, cam.chname);
			s.setTag(R.id.textView_ipcam, cam.chid);
			 // Lock the state so setting the switch does not count as a user change
			 if(AiSwitch.CamIDs!=null &&  AiSwitch.CamIDs.contains(cam.chid) ){
				 AiSettingCheck.One.lockState(true);
				 s.setChecked(true);
				 AiSettingCheck.One.lockState(false);
				
			 } else {
				 AiSettingCheck.One.lockState(true);
				 s.setChecked(false);
				 AiSettingCheck.One.lockState(false);
			 }
		}
		
		return view;
	}	
}
