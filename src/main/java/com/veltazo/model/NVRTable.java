/*
 * Models one networked recorder: it builds HTTP and RTSP addresses from the IP, ports and
 * credentials, reads channel data from the device, and turns it into stream URLs. The constructors
 * set the addresses. parseXML then fetches device_info.xml, stores one map per CH_INFO element in
 * menuItems and sets chanCount. getRtspURL and parseStreamResolution both depend on that state, so
 * parseXML must succeed first. parseStreamResolution fills two per-channel Rect lists that
 * getChannelResolution and setChannelResolution read and update. Playback URLs, the MAC lookup and
 * the reachability probe stand alone and use only the constructor fields.
 */
package com.veltazo.model;

import android.graphics.Rect;
import android.util.Log;
import android.webkit.URLUtil;

import com.veltazo.xmlparser.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NVRTable {

	public static final String TAG = "VS/NVRTable";
	static final String KEY_CH_INFO = "CH_INFO";
	static final String KEY_ID = "ID";
	static final String KEY_TYPE = "TYPE";
	static final String STREAM_NUM = "STREAM_NUM";
	static final String KEY_URI = "URI";
	static final String KEY_URI1 = "URI1";
	static final String KEY_URI2 = "URI2";
	static final String KEY_PTZ = "PTZ";
	/**
	 * Minutes added to a playback start time to form the end of the requested window; a start of
	 * 10:00:00 gives an end of 10:04:00.
	 */
	static final int RECORD_BUFFER_LENGTH = 4;
	
	/**
	 * Rtsp_Port is set only by the five-argument constructor; while it is null, getRtspURL leaves
	 * the ":port" part out of live URLs.
	 */
	private String IP_Address = null;
	private String Http_Port = null;
	private String Rtsp_Port = null;
	private String Account = null;
	private String Password = null;
	
	private String Device_URL = null;
	private String Image_URL = null;
	private String Connection_URL_With_Account = null;
	private String Connection_URL = null;
	private String XML_Content = null;
	
	private XMLParser parser = new XMLParser();
	private Document doc = null;
	/**
	 * Holds one map per CH_INFO element in document order, so a list index is the channel index
	 * used by getRtspURL; the map field below is replaced on each parse iteration.
	 */
	private ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled by parseStreamResolution with one Rect per channel (main stream here, secondary
	 * stream in secResolutionList), indexed like menuItems.
	 */
	private ArrayList<Rect> mainResolutionList = new ArrayList<Rect>();
	private ArrayList<Rect> secResolutionList = new ArrayList<Rect>();
	private int chanCount = 0;
	private HashMap<String, String> map;
	/**
	 * Holds a single listener; each call to addhttpComplete replaces the previous one.
	 */
	private httpComplete mhttpComplete = null;
	
	/**
	 * Leaves every address null, so the request methods need one of the constructors that take
	 * ports and credentials.
	 */
	public NVRTable(){
		
	}
	public NVRTable(String ipAddress){
	}
	/**
	 * Constructor
	 * @param ipAddr - ip address
	 * @param httpPort - http port
	 * @param acc - account
	 * @param pw - password
	 */
	public NVRTable(String ipAddr, String httpPort, String acc, String pw){
		IP_Address = ipAddr;
		Http_Port = httpPort;
		Account = acc;
		Password = pw;
		Device_URL = "http://" + IP_Address + ":" + Http_Port + "/device_info.xml";
		Image_URL = "http://" + IP_Address + ":" + Http_Port + "/param.cgi?action=list&group=Image";
		Connection_URL = "rtsp://" + IP_Address;
		Connection_URL_With_Account = "rtsp://" + Account + ":" + Password + "@" + IP_Address + "/";
	}
	
	public NVRTable(String ipAddr, String httpPort, String rtspPort, String acc, String pw){
		IP_Address = ipAddr;
		Account = acc;
		Password = pw;
		Http_Port = httpPort;
		Rtsp_Port = rtspPort;
		Device_URL = "http://" + IP_Address + ":" + Http_Port + "/device_info.xml";
		Image_URL = "http://" + IP_Address + ":" + Http_Port + "/param.cgi?action=list&group=Image";
		Connection_URL = "rtsp://" + IP_Address;
		Connection_URL_With_Account = "rtsp://" + Account + ":" + Password + "@" + IP_Address + "/";
	}
	
	public String getDvrIP(){
		return IP_Address;
	}
	
	public String getAccount(){
		return Account;
	}
	
	public String getPassword(){
		return Password;
	}

	public int getChanCount(){
		return chanCount;
	}
	
	public String getRtspURL(int i){
		return Connection_URL + (Rtsp_Port != null ? ":" + Rtsp_Port : "") + "/" + menuItems.get(i).get(KEY_URI2);
	}
	
	/**
	 * The main stream uses the channel's URI1 value and the secondary stream uses URI2; the path
	 * rules match the one-argument overload.
	 */
	public String getRtspURL(int i,boolean main){
		String rtspURL;
		if(main){
			rtspURL = Connection_URL + (Rtsp_Port != null ? ":" + Rtsp_Port : "") + "/" + menuItems.get(i).get(KEY_URI1);
		}else{
			rtspURL = Connection_URL + (Rtsp_Port != null ? ":" + Rtsp_Port : "") + "/" + menuItems.get(i).get(KEY_URI2);
		}		
		Log.d(TAG, "RtspURL: "+rtspURL);
		return rtspURL;
	}
	
	/**
	 * Requests a recording window from startTime to startTime plus RECORD_BUFFER_LENGTH minutes;
	 * channel 3 on the main stream gives ".../ch03/0/<start>-<end>.3gp", and the secondary stream
	 * uses "/1/".
	 */
	public String getRtspPlaybackUrl(int channel, boolean main, Calendar startTime) {
		Calendar endTime = getRecordEndTime(startTime);
		String playbackUrl = "";
		
		if (main) {
			playbackUrl =  Connection_URL + ":" + Rtsp_Port + "/ch" + getTwoDigitDecimal(channel) + "/0/" 
							+ dateToString(startTime) + "-" + dateToString(endTime) + ".3gp";
		} else {
			playbackUrl = Connection_URL + ":" + Rtsp_Port + "/ch" + getTwoDigitDecimal(channel) + "/1/" 
					+ dateToString(startTime) + "-" + dateToString(endTime) + ".3gp";
		}
		Log.d(TAG, "playbackUrl: "+playbackUrl);
		return playbackUrl;
	}

	private Calendar getRecordEndTime(Calendar startTime){
		Calendar endTime = Calendar.getInstance();
		// The copy is made through the millisecond value so that adding minutes never changes the
		// caller's Calendar.
		endTime.setTimeInMillis(startTime.getTimeInMillis());
		endTime.add(Calendar.MINUTE, RECORD_BUFFER_LENGTH);
		
		return endTime;
	}
	
	private String dateToString(Calendar time){
		String timePeriod = time.get(Calendar.YEAR) + "";
		// Calendar.MONTH counts from zero, hence the +1; a four-digit year gives a 14-digit
		// yyyyMMddHHmmss string.
		timePeriod += getTwoDigitDecimal(time.get(Calendar.MONTH)+1);
		timePeriod += getTwoDigitDecimal(time.get(Calendar.DAY_OF_MONTH));
		timePeriod += getTwoDigitDecimal(time.get(Calendar.HOUR_OF_DAY));
		timePeriod += getTwoDigitDecimal(time.get(Calendar.MINUTE));
		timePeriod += getTwoDigitDecimal(time.get(Calendar.SECOND));
		
		return timePeriod;
	}
	
	private String getTwoDigitDecimal(int i){
		// The "00" pattern only sets a minimum of two digits: 7 becomes "07" and 123 stays "123".
		DecimalFormat myFormat = new DecimalFormat("00");
		return myFormat.format(Double.valueOf(i));
	}
	
	public boolean parseXML(){
		// If fetching or parsing yields no Document, the method returns false and leaves chanCount
		// and menuItems as they were.
		XML_Content = parser.getXmlFromUrl(Device_URL);
		doc = parser.getDomElement(XML_Content);
		
		if(doc == null)
			return false;
		
		NodeList nl = doc.getElementsByTagName(KEY_CH_INFO);
        // Counts every CH_INFO element anywhere in the document; parseStreamResolution uses this
        // count as its loop bound.
        chanCount = nl.getLength();
        
        // Entries are appended, and menuItems is never cleared, so calling this again adds a
        // second set of maps while chanCount shows only the latest count.
        for (int i = 0; i < nl.getLength(); i++) {
			// creating new HashMap
			map = new HashMap<String, String>();
			Element e = (Element) nl.item(i);
			
			map.put(KEY_ID, parser.getValue(e, KEY_ID));
			map.put(KEY_TYPE, parser.getValue(e, KEY_TYPE));
			map.put(STREAM_NUM, parser.getValue(e, STREAM_NUM));
			// The two URI values saved here are what getRtspURL reads: URI1 for the main stream
			// and URI2 for the secondary one.
			map.put(KEY_URI1, parser.getValue(e, KEY_URI, 1));
	        map.put(KEY_URI2, parser.getValue(e, KEY_URI, 2));
	        map.put(KEY_PTZ, parser.getValue(e, KEY_PTZ));
	        
	        menuItems.add(map);
		}

		return true;	
	}
	
	/**
	 * Callback contract with one success path that carries the result string, plus separate cancel
	 * and fail notifications.
	 */
	public interface httpComplete{
		public void finish(String result);
		public void cancel();
		public void fail();
	}
	
	public void addhttpComplete(httpComplete obj){
		mhttpComplete = obj;
	}
	
	/**
	 * Turns a raw Network-group reply into a MAC string or a status word. A null reply or text
	 * without "MACAddress=" gives "devNoNetwork", unless the text contains "400", which gives
	 * "400". Otherwise the text between the first "MACAddress=" and the next "\nNetwork" is
	 * returned, so "MACAddress=00:11:22:33:44:55\nNetwork.IP=..." yields "00:11:22:33:44:55". If
	 * no "\nNetwork" follows, the whole remainder is returned.
	 */
	private String checkResponese(String macAddress){
		String result = macAddress;
		
		if(result == null){
			result = "devNoNetwork";
		}
		
		if(result.indexOf("MACAddress=") == -1) {
			if(result.indexOf("400") != -1) {
				result = "400";
			} else {
				result = "devNoNetwork";
			}
		} else {
			result = result.split("MACAddress=")[1];
			result = result.split("\nNetwork")[0];
		}		
		
		return result;
	}
	
	/**
	 * Sends one GET for the Network parameter group through a new client that is shut down before
	 * returning; on a non-200 reply an IOException is raised and caught right here.
	 */
	public String parseNetwork_MAC() {
		String result = null;
		Log.i(TAG, "parseNetwork_MAC: " + Image_URL);
		String http = "http://" + IP_Address + ":" + Http_Port;
		String url = http + "/param.cgi?action=list&group=Network";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(url);
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(Account, Password);
            // Adds the Basic Authorization header before the request is sent, so no 401 challenge
            // round trip is needed; the false argument marks it as a server header, not a proxy
            // header.
            httpRequest.addHeader(BasicScheme.authenticate(creds,"UTF-8", false));			
			HttpResponse response = httpClient.execute(httpRequest);
			StatusLine status = response.getStatusLine();

			if (status.getStatusCode() != 200) {
				Log.e(TAG, "response error code: " + status.getStatusCode());
				// Closing the entity stream frees the connection before the exception leaves the
				// try block.
				response.getEntity().getContent().close();
				throw new IOException(status.getReasonPhrase());
			}
			
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			response.getEntity().writeTo(ostream);
			result = ostream.toString();
			ostream.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		httpClient.getConnectionManager().shutdown();
		// a failed request leaves result null, reported as "devNoNetwork"
		return checkResponese(result);
	}
	
	/**
	 * Requires parseXML first, because the loop runs getChanCount() times; with zero channels it
	 * returns true and adds nothing. It returns false only when the first fetch fails or is empty.
	 * Otherwise, for each channel, it reads "Image.I<n>.Stream0.Resolution=" and
	 * "Image.I<n>.Stream1.Resolution=" from the reply. When a key is missing it fetches the reply
	 * again, and it falls back to 1920x1080 for the main stream and 640x360 for the secondary
	 * stream.
	 */
	public boolean parseStreamResolution(){
		String result = null;
		Log.i(TAG, "parseStreamResolution: " + Image_URL);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(Image_URL);
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(Account, Password);
            httpRequest.addHeader(BasicScheme.authenticate(creds,"UTF-8", false));			
			HttpResponse response = httpClient.execute(httpRequest);
			StatusLine status = response.getStatusLine();

			if (status.getStatusCode() != 200) {
				Log.e(TAG, "response error code: " + status.getStatusCode());
				response.getEntity().getContent().close();
				throw new IOException(status.getReasonPhrase());
			}
			
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			response.getEntity().writeTo(ostream);
			ostream.close();
			result = ostream.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The client is shut down on this early-return path too, since the normal shutdown comes
		// only after the loop.
		if(result == null || result.equals("")) {
			httpClient.getConnectionManager().shutdown();
			return false;
		}
		
		int resolutionKeyIndex;
		int resolutionValueStartIndex;
		int resolutionXIndex;
		int resolutionEndIndex;
		String filterString;
		int widthHeight[] = new int[2];
		
		// Each iteration that completes appends exactly one Rect to each list, keeping list
		// positions aligned with channel numbers; the lists are not cleared between calls.
		for(int i=0; i<getChanCount(); i++){
			filterString = String.format("Image.I%d.Stream0.Resolution=", i);
			resolutionKeyIndex = result.indexOf(filterString);
			if(resolutionKeyIndex != -1){
				resolutionValueStartIndex = resolutionKeyIndex + filterString.length();
				// For channel 0 and the reply line "Image.I0.Stream0.Resolution=1280x720\n", the
				// width is the text between '=' and 'x' (1280) and the height runs from after 'x'
				// to the newline (720); without a newline after the value, the default is used.
				resolutionXIndex = result.indexOf('x', resolutionValueStartIndex);
				resolutionEndIndex = result.indexOf('\n', resolutionValueStartIndex);
				if((resolutionXIndex != -1) && (resolutionEndIndex != -1)){
					widthHeight[0] = Integer.valueOf(result.substring(resolutionValueStartIndex, resolutionXIndex));
					widthHeight[1] = Integer.valueOf(result.substring(resolutionXIndex+1, resolutionEndIndex));	
				}else{
					widthHeight[0] = 1920;
					widthHeight[1] = 1080;
				}
			}
			else {
					
				filterString = String.format("%s.I%d.Stream0", Image_URL, i);
				try {
					HttpGet httpRequest = new HttpGet(Image_URL);
					UsernamePasswordCredentials creds = new UsernamePasswordCredentials(Account, Password);
		            httpRequest.addHeader(BasicScheme.authenticate(creds,"UTF-8", false));			
					// A second fetch of the same Image URL replaces result, so the Stream1 lookup
					// and all later channels read the new text; if that fetch fails, result keeps
					// the earlier reply.
					HttpResponse response = httpClient.execute(httpRequest);
					StatusLine status = response.getStatusLine();

					if (status.getStatusCode() != 200) {
						Log.e(TAG, "response error code: " + status.getStatusCode());
						response.getEntity().getContent().close();
						throw new IOException(status.getReasonPhrase());
					}
					
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					response.getEntity().writeTo(ostream);
					ostream.close();
					result = ostream.toString();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				filterString = String.format("Image.I%d.Stream0.Resolution=", i);
				resolutionKeyIndex = result.indexOf(filterString);
				if(resolutionKeyIndex != -1){
					resolutionValueStartIndex = resolutionKeyIndex + filterString.length();
					resolutionXIndex = result.indexOf('x', resolutionValueStartIndex);
					resolutionEndIndex = result.indexOf('\n', resolutionValueStartIndex);
					if((resolutionXIndex != -1) && (resolutionEndIndex != -1)){
						widthHeight[0] = Integer.valueOf(result.substring(resolutionValueStartIndex, resolutionXIndex));
						widthHeight[1] = Integer.valueOf(result.substring(resolutionXIndex+1, resolutionEndIndex));	
					}else{
						widthHeight[0] = 1920;
						widthHeight[1] = 1080;
						}
						
					}
					else{
						widthHeight[0] = 1920;
						widthHeight[1] = 1080;
					}
			}
			mainResolutionList.add(new Rect(0, 0, widthHeight[0], widthHeight[1]));
			
			filterString = String.format("Image.I%d.Stream1.Resolution=", i);
			resolutionKeyIndex = result.indexOf(filterString);
			if(resolutionKeyIndex != -1){
				resolutionValueStartIndex = resolutionKeyIndex + filterString.length();
				resolutionXIndex = result.indexOf('x', resolutionValueStartIndex);
				resolutionEndIndex = result.indexOf('\n', resolutionValueStartIndex);
				if((resolutionXIndex != -1) && (resolutionEndIndex != -1)){
					widthHeight[0] = Integer.valueOf(result.substring(resolutionValueStartIndex, resolutionXIndex));
					widthHeight[1] = Integer.valueOf(result.substring(resolutionXIndex+1, resolutionEndIndex));	
				}
				else{
					// The secondary stream defaults to 640x360 when its value cannot be split at
					// 'x' and a newline.
					widthHeight[0] = 640;
					widthHeight[1] = 360;
					}
			}else{
					filterString = String.format("%s.I%d.Stream1", Image_URL, i);
					try {
						HttpGet httpRequest = new HttpGet(Image_URL);
						UsernamePasswordCredentials creds = new UsernamePasswordCredentials(Account, Password);
			            httpRequest.addHeader(BasicScheme.authenticate(creds,"UTF-8", false));			
						HttpResponse response = httpClient.execute(httpRequest);
						StatusLine status = response.getStatusLine();

						if (status.getStatusCode() != 200) {
							Log.e(TAG, "response error code: " + status.getStatusCode());
							response.getEntity().getContent().close();
							throw new IOException(status.getReasonPhrase());
						}
						
						ByteArrayOutputStream ostream = new ByteArrayOutputStream();
						response.getEntity().writeTo(ostream);
						ostream.close();
						result = ostream.toString();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					filterString = String.format("Image.I%d.Stream1.Resolution=", i);
					resolutionKeyIndex = result.indexOf(filterString);
					if(resolutionKeyIndex != -1){
						resolutionValueStartIndex = resolutionKeyIndex + filterString.length();
						resolutionXIndex = result.indexOf('x', resolutionValueStartIndex);
						resolutionEndIndex = result.indexOf('\n', resolutionValueStartIndex);
						if((resolutionXIndex != -1) && (resolutionEndIndex != -1)){
							widthHeight[0] = Integer.valueOf(result.substring(resolutionValueStartIndex, resolutionXIndex));
							widthHeight[1] = Integer.valueOf(result.substring(resolutionXIndex+1, resolutionEndIndex));	
						}
						else{
							widthHeight[0] = 640;
							widthHeight[1] = 360;
						}
					}else{
						widthHeight[0] = 640;
						widthHeight[1] = 360;
					}
			}
							
			secResolutionList.add(new Rect(0, 0, widthHeight[0], widthHeight[1]));
			}
			
			httpClient.getConnectionManager().shutdown();
			return true;
			}
	
	

			
	/**
	 * Returns the stored Rect instance itself, so changes made by the caller alter the stored
	 * entry. For a channel past the end of a list it returns a new 1920x1080 Rect for both
	 * streams, unlike the 640x360 parse default for the secondary stream.
	 */
	public Rect getChannelResolution(int channel, boolean mainStream){
		Rect rect = new Rect(0, 0, 1920, 1080);
		if(mainStream){
			if(mainResolutionList.size() > channel)
				rect = mainResolutionList.get(channel);
		}
		else{
			if(secResolutionList.size() > channel)
				rect = secResolutionList.get(channel);
		}
		return rect;
	}
	
	/**
	 * Replaces only an existing entry, leaves the lists unchanged for a channel past the end, and
	 * returns the given rect in every case.
	 */
	public Rect setChannelResolution(int channel, boolean mainStream, Rect rect){
		if(mainStream){
			if(mainResolutionList.size() > channel)
				mainResolutionList.set(channel, rect);
		}
		else{
			if(secResolutionList.size() > channel)
				secResolutionList.set(channel, rect);
		}
		return rect;
	}
	
	/**
	 * Reports true only when device_info.xml answers with HTTP 200, allowing 1 s to connect and 30
	 * s to read. A non-http address, a connection error or any other status gives false, and the
	 * finally block disconnects even on the early return.
	 */
	public boolean isAddressAvailable() {
		try {
			URL deviceUrl = new URL(Device_URL);
			if (URLUtil.isHttpUrl(Device_URL)) {
				HttpURLConnection urlConn = (HttpURLConnection) deviceUrl.openConnection();
				try {
					urlConn.setRequestProperty("User-agent", "IE/6.0");
					urlConn.setConnectTimeout(1000);
					urlConn.setReadTimeout(30000);  //milliseconds
					urlConn.connect();
					if (urlConn.getResponseCode() == 200) { 
						return true;
					}
				} finally {
					urlConn.disconnect();
				}
			} else {
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	public String getRtspPlaybackUrlByTime(int channel, boolean main, int playerRecordTime){
		String playbackUrl = "";
		
		if (main) {
			// Channel 5 on the main stream gives ".../ch05/0/UTC-<playerRecordTime>.3gp"; the time
			// is written as a plain decimal integer.
			playbackUrl = Connection_URL + ":" + Rtsp_Port + "/ch" + getTwoDigitDecimal(channel) + "/0/UTC-"+playerRecordTime+".3gp";
		} else {
			playbackUrl = Connection_URL + ":" + Rtsp_Port + "/ch" + getTwoDigitDecimal(channel) + "/1/UTC-"+playerRecordTime+".3gp";
		}
		Log.d(TAG, "getRtspPlaybackUrlByTime: "+playbackUrl);
		return playbackUrl;
	}
}
