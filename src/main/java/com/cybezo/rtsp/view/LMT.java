/*
 * Holds the API endpoint strings as constants on an interface so that any class can read them
 * without an instance.
 */
package com.cybezo.rtsp.view;

public interface LMT {
	public static final String APIURL_Dev = "http://api.example/store/api/app_dev.php";
    public static final String APIURL_Main = "https://api.example/store/api/app.php";
    public static final String APIURL2 = "https://api.example/store/api/app.php";

	public static final String APIURL = "https://api.example/store/api/app.php";
    public static final String APIURL_SystemManage = "https://api.example/store/api/app.php";
}
