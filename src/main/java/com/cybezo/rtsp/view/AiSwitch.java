/*
 * Each switch records the cameras picked for AI alerts in the static CamIDs and Cams lists, which
 * AiSettingCheck sends on save. onTouchEvent refuses to turn a switch on once CountLimit cameras
 * are picked. onCheckedChanged keeps both lists free of duplicates by removing an entry before
 * re-adding it when checked. AiSettingCheck.One must exist before any visible switch changes
 * state.
 */
package com.cybezo.rtsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cybezo.rtsp.R;

import java.util.ArrayList;

public class AiSwitch extends Switch implements CompoundButton.OnCheckedChangeListener {
	public static interface Warning{
		public void warning();
	}
	public static Warning WARNING;
	public static ArrayList<String> CamIDs;

    public static ArrayList<Object> Cams;
    public AiSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnCheckedChangeListener(this);

    }
	
	
	public static int Count = 0;
	public static int CountLimit = 0;
	public static int AiFlag;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!this.isChecked()){
			if(CamIDs==null)
				CamIDs = new ArrayList<String>();
            if(Cams==null)
                Cams = new ArrayList<Object>();
            if(CamIDs!=null){

				// With CountLimit 3 and three IDs held, touching an unchecked switch calls WARNING
				// and returns false, so the switch stays off; with the default of 0, no switch can
				// be turned on by touch. Turning a switch off is never blocked.
				if(CamIDs.size()>=CountLimit){
					if(WARNING!=null){
						WARNING.warning();
					}
					return false;
				}
			}				
		}
		return super.onTouchEvent(event);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("HsuAiSwitch", "onCheckedhanged");
        if(buttonView.getVisibility() != View.VISIBLE)
            return;
        if(!AiSettingCheck.One.IsLock())
		    AiSettingCheck.One.setClickable(true);
		String code = (String) buttonView.getTag(R.id.textView_ipcam);
		if(CamIDs==null)
			CamIDs = new ArrayList<String>();
		if(Cams==null)
			Cams = new ArrayList<Object>();
		// Breaking right after the removal keeps the for-each loop from advancing over the changed
		// list, which would throw ConcurrentModificationException.
		for (String ipc : CamIDs){
            if(ipc.equals(code)){
                CamIDs.remove(ipc);
                break;
            }
        }
        Log.d("HsuAiSwitch", "onCheckedhanged 4");
        Object obj = (Object) buttonView.getTag(R.id.textView_name);
        if(obj!=null)
            Cams.remove(obj);

        if (isChecked){
			CamIDs.add(code);
            if(obj!=null)
                Cams.add(obj);

            Log.d("HsuAiSwitch", "Ipc1 "+CamIDs.size());
		}
		else{


			Log.d("HsuAiSwitch", "Ipc2 "+CamIDs.size());
		}		
	}

}
