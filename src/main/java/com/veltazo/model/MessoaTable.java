/*
 * Queries a camera's HTTP interface with Basic authentication for its stream codecs and RTSP
 * ports, then builds an RTSP URL for each of three streams. The constructor takes a device record
 * array, and init must run before getPath, isRtspPathWell or getCodecType. init fetches codecs and
 * ports first because the path step reads both results. A failed request makes init return false
 * and leaves the paths null.
 */
package com.veltazo.model;

import android.content.Context;
import android.util.Base64;

import com.cybezo.rtsp.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MessoaTable {
	public static final String TAG = "VS/MessoaTable";
	private Context context;

	private final int H264_ID = 0;
	private final int MPEG4_ID = 1;
	private final int MJPEG_ID = 2;

	private String name;
	private String brand;
	private String model;
	private String host;
	private int httpPort;

	private String user;
	private String password;
	private String stream;

	private String[] codecTypes;

	/**
	 * Six ports parsed from the port response, indexed by their order there; initRTSPPATH picks
	 * them per stream and codec.
	 */
	private int[] rtspPorts = {-1, -1, -1, -1, -1, -1};

	/**
	 * URLs for the three streams in the order getPath indexes them; empty when the codec is OFF
	 * and null when the codec is not recognised.
	 */
	private String[] rtspPaths = {null, null, null};

	public MessoaTable(Context context, String[] info) {
		this.context = context;
		name = info[0];
		brand = info[1];
		model = info[2];
		host = info[3];
		httpPort = Integer.parseInt(info[4]);
		user = info[6];
		stream =info[8];
		// Password comes from the last element and the other fields from fixed positions, so the
		// array needs at least nine elements; index 4 must be numeric or parseInt throws.
		password = info[info.length - 1];
	}

	public boolean init(){
		if(!initCodec()) return false;
		if(!initRTSPPort()) return false;
		initRTSPPATH();
		return true;
	}

	public boolean isRtspPathWell(){
		// Returns false only when the selected stream's codec was OFF; a null path or an unknown
		// stream name returns true.
		if (stream.equals("Primary")){
			if (rtspPaths[0] != null && rtspPaths[0].equals("")) return false;
		}else if (stream.equals("Secondary")){
			if (rtspPaths[1] != null && rtspPaths[1].equals("")) return false;
		}else if (stream.equals("Third")){
			if (rtspPaths[2] != null && rtspPaths[2].equals("")) return false;
		}
		return true;
	}

	private boolean initCodec() {
		String codecResponse = getResponse(getURL(context.getString(R.string.url_codec)), user, password);
		if (codecResponse == null) return false;
		// Drops the prefix by its length, splits on "@", and cuts each entry at "(", e.g.
		// "H264(x)" becomes "H264".
		String intString = codecResponse.substring(context.getString(R.string.codecPrefix).length());
		codecTypes = intString.split("@");
		for (int i=0; i < codecTypes.length; i++){
			if (codecTypes[i].contains("(") && codecTypes[i].contains(")")){
				codecTypes[i] = codecTypes[i].substring(0, codecTypes[i].indexOf('('));
			}
		}
		return true;
	}

	private boolean initRTSPPort() {
		String rtspResponse = getResponse(getURL(context.getString(R.string.url_rtsp_port)), user, password);
		if (rtspResponse == null)return false;
		String[] rtspPorts = rtspResponse.split("=");
		for (int i=0, ret=0; i < 6 ; i++){
			// Reads parts 1 to 6 of the "=" split (ret always equals i here) and keeps the digits
			// before "RTSP"; a part lacking "RTSP" makes substring throw.
			this.rtspPorts[i] = Integer.parseInt(rtspPorts[ret+1].substring(0, rtspPorts[ret+1].indexOf("RTSP")));
			ret = i + 1;
		}
		return true;
	}

	private void initRTSPPATH() {
		if (codecTypes[0].equals("OFF")){
			rtspPaths[0] = "";
		}else if (codecTypes[0].equals("H264")){
			rtspPaths[0] = "rtsp://" + host + ":" + rtspPorts[5] + "/h264";
		}else if (codecTypes[0].equals("MPEG4")){
			rtspPaths[0] = "rtsp://" + host + ":" + rtspPorts[1] + "/mpeg4";
		}else if (codecTypes[0].equals("MJPEG")){
			rtspPaths[0] = "rtsp://" + host + ":" + rtspPorts[0] + "/mjpeg";
		}

		if (codecTypes[1].equals("OFF")){
			rtspPaths[1] = "";
		}else if (codecTypes[1].equals("H264")){
			rtspPaths[1] = "rtsp://" + host + ":" + rtspPorts[4] + "/h264";
		}else if (codecTypes[1].equals("MPEG4")){
			rtspPaths[1] = "rtsp://" + host + ":" + rtspPorts[2] + "/mpeg4";
		}

		if (codecTypes[2].equals("OFF")){
			rtspPaths[2] = "";
		}else if (codecTypes[2].equals("MJPEG")){
			rtspPaths[2] = "rtsp://" + host + ":" + rtspPorts[3] + "/mjpeg";
		}
	}

	public String getPath(int stream) {
		return rtspPaths[stream];
	}

	private String getResponse(String stringUrl, String user, String password) {
		StringBuilder response  = new StringBuilder();
		String basicAuthentication = user + ":" + password;
		HttpURLConnection connection = null;
		BufferedReader input = null;
		try{
			URL url = new URL(stringUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(context.getString(R.string.get));
			// NO_WRAP keeps the encoded "user:password" free of line breaks, which would otherwise
			// end up inside the header value.
			connection.setRequestProperty("Authorization", "Basic " +
	                Base64.encodeToString(basicAuthentication.getBytes("UTF-8"), Base64.NO_WRAP));
			connection.setConnectTimeout(2000);

			input = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String oneline;
			// readLine strips line endings, so lines are joined with no separator.
			while ((oneline = input.readLine()) != null) {
				response.append(oneline);
			}

		}catch (Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			if (input != null) {
				try { input.close(); } catch (Exception ignored) {}
			}
			if (connection != null) connection.disconnect();
		}

		return response.toString();
	}

	private String getURL(String path) {
		return context.getString(R.string.http) + host + ":" + httpPort + path;
	}

	/**
	 * Maps codec names to 0, 1 or 2, and returns -1 for OFF or any other value.
	 */
	public int getCodecType(int i){
		if (codecTypes[i].equals("H264")) return H264_ID;
		if (codecTypes[i].equals("MPEG4")) return MPEG4_ID;
		if (codecTypes[i].equals("MJPEG")) return MJPEG_ID;
		return -1;
	}
}
