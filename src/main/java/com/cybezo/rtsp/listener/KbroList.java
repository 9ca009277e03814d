/*
 * Stamps each new list with the next value of a shared static counter.
 */
package com.cybezo.rtsp.listener;

import java.util.ArrayList;

import org.json.JSONObject;

public class KbroList extends ArrayList<JSONObject> {

	public static long ID;
	
	public long id;
	
	public KbroList(){
		id=ID++;
	}
	
}
