/*
 * Plain data record for one store or camera row, plus a static shared ID list.
 */
package com.cybezo.rtsp.adapter;

import java.util.ArrayList;

public class StoreCam {

	public static ArrayList<String> CamIDs;
	public String chname;
	public String storename;
	public String chid;
	public String storeid;
	public String human_detedct;
}
