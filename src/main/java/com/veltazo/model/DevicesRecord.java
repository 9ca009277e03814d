/*
 * Keeps an in-memory list of device records loaded from SharedPreferences in the constructor. Each
 * record maps the string-array titles to string values and also holds a boolean selection flag.
 * Callers read, add, edit, select and remove entries by list index, and nothing reaches storage
 * until writeBack rewrites the count and every record. One preferences file holds the record
 * count, and each record has its own file named with its index.
 */
package com.veltazo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cybezo.rtsp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesRecord {
	private final String SELECTED_KEY = "isSelected";
	
	/**
	 * Per-record file name prefix; record i lives in the file with i appended, e.g. index 2 uses
	 * "Device Infos 2".
	 */
	private final String DEVICE_PREFIX_KEY = "Device Infos ";
	private final String DEVICE_COUNT_KEY = "Device Count";
	private final String COUNT_KEY = "Count";
	private final String IMAGE_KEY = "image";
	private Context context;
	
	private List<Map<String, Object>> deviceData;
	private String[] deviceTittles;
	
	public DevicesRecord(Context context) {
		this.context = context;
		SharedPreferences countPreferences = context.getSharedPreferences(DEVICE_COUNT_KEY, Context.MODE_PRIVATE);
		int deviceCount = countPreferences.getInt(COUNT_KEY, 0);
		// The title array order is each record's field order, which the array indexes in
		// getDevice, addDevice and modifyDevice rely on.
		deviceTittles = context.getResources().getStringArray(R.array.device_tittles);

		deviceData = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> map;
		SharedPreferences detailPreferences;
		// A zero or missing count gives an empty list; a title absent from a record's file loads
		// as an empty string, and the selection flag always starts false.
		for(int i=0; i<deviceCount; i++){
			detailPreferences = context.getSharedPreferences(DEVICE_PREFIX_KEY+i, Context.MODE_PRIVATE);
			map = new HashMap<String, Object>();
			for(int j=0; j<deviceTittles.length; j++){
				map.put(deviceTittles[j], detailPreferences.getString(deviceTittles[j], ""));
			}
			map.put(SELECTED_KEY, false);
			deviceData.add(map);
		}
	}

	/**
	 * Builds fresh maps holding only titles 0 and 3 (the values getName and getHost read) plus a
	 * drawable resource id under "image", one map per record in list order.
	 */
	public List<Map<String, Object>> getNameHostDeviceMap(){
		List<Map<String, Object>> nameHostDeviceData = new ArrayList<Map<String,Object>>();
		Map<String, Object> map;
		for(int i=0; i<deviceData.size(); i++){
			map = new HashMap<String, Object>();
			map.put(deviceTittles[0], deviceData.get(i).get(deviceTittles[0]));
			map.put(deviceTittles[3], deviceData.get(i).get(deviceTittles[3]));
			map.put(IMAGE_KEY, R.drawable.expander_ic_minimized);
			nameHostDeviceData.add(map);
		}
		return nameHostDeviceData;
	}
	
	public List<Map<String, Object>> getNameHostMacDeviceMap(){
		
		List<Map<String, Object>> nameHostMacDeviceData = new ArrayList<Map<String,Object>>();
		Map<String, Object> map;
		for(int i=0; i<deviceData.size(); i++){		
				map = new HashMap<String, Object>();
				map.put(deviceTittles[10], deviceData.get(i).get(deviceTittles[10]));
				nameHostMacDeviceData.add(map);
		}
		return nameHostMacDeviceData;
	}
	
	public String getName(int idx){
		return (String) deviceData.get(idx).get(deviceTittles[0]);
	}
	
	public String getHost(int idx){
		return (String) deviceData.get(idx).get(deviceTittles[3]);
	}
	
	/**
	 * Toggles the record's selection flag in memory and returns the new state, so the first call
	 * on a record returns true.
	 */
	public boolean setEditingSelect(int idx){
		boolean isSelected = (boolean) deviceData.get(idx).get(SELECTED_KEY);
		deviceData.get(idx).put(SELECTED_KEY, !isSelected);
		return !isSelected;
	}
	
	public String[] getDevice(int idx){
		Map<String, Object> device = deviceData.get(idx);
		String[] deviceInfo = new String[deviceTittles.length];
		for(int i=0; i<deviceTittles.length; i++){
			deviceInfo[i] = (String)device.get(deviceTittles[i]);
		}
		return deviceInfo;
	}
	
	/**
	 * deviceInfo must hold at least one value per title, in title order; extra values are ignored,
	 * and the new record starts unselected.
	 */
	public void addDevice(String[] deviceInfo){
		Map<String, Object> map = new HashMap<String, Object>();
		for(int i=0; i<deviceTittles.length; i++){
			map.put(deviceTittles[i], deviceInfo[i]);
		}
		map.put(SELECTED_KEY, false);
		deviceData.add(map);
	}
	
	public void modifyDevice(int idx, String[] deviceInfo){
		Map<String, Object> device = deviceData.get(idx);
		Log.d("mytest","modifyDevice");
		for(int i=0; i<deviceTittles.length; i++){
			device.put(deviceTittles[i], deviceInfo[i]);
		}
	}
	
	public int getDeviceCount(){
		return deviceData.size();
	}
	
	public void removeSelectedDevices(){
		// Walks from the end so removing an entry never shifts the indexes still to be visited.
		for(int i=deviceData.size()-1; i>=0; i--){
			boolean isSelected = (boolean)deviceData.get(i).get(SELECTED_KEY);
			if(isSelected) deviceData.remove(i);
		}
	}
	
	public void deSelectedDevices(){
		for(int i=0; i<deviceData.size(); i++){
			deviceData.get(i).put(SELECTED_KEY, false);
		}
	}
	
	/**
	 * Writes the count first, then each record under its current list index, so records after a
	 * removed one are saved under new, lower file names. Files for indexes at or beyond the new
	 * count stay on disk but are not read back, since loading stops at the count.
	 */
	public void writeBack(){
		SharedPreferences countPreferences = context.getSharedPreferences(DEVICE_COUNT_KEY, Context.MODE_PRIVATE);
		countPreferences.edit().putInt(COUNT_KEY, deviceData.size()).commit();
		
		SharedPreferences detailPreferences;
		for(int i=0; i<deviceData.size(); i++){
			Map<String, Object> map = deviceData.get(i);
			detailPreferences = context.getSharedPreferences(DEVICE_PREFIX_KEY+i, Context.MODE_PRIVATE);
			for(int j=0; j<deviceTittles.length; j++){
				// Each field is committed in its own edit, one synchronous write per title.
				detailPreferences.edit().putString(deviceTittles[j], (String)map.get(deviceTittles[j])).commit();
			}
			detailPreferences.edit().putBoolean(SELECTED_KEY, (boolean)map.get(SELECTED_KEY)).commit();
		}
		
	}
}
