/*
 * Java side of the native orbwebm2m tunnel library: native methods initialize it, set its
 * configuration, start and stop client and host connections, and add or remove port mappings. The
 * three public callback methods receive connection and message events; hostConnectionCB first
 * records the tunnel status, server ID and peer address on this instance. All three then forward
 * to one static listener shared by every instance. The listener uses the text before the first
 * underscore of an ID to find the matching P2PManager or P2PHostManager in the ZenvivioP2PManager
 * singleton and notifies its listener.
 */
package com.zenvivio.m2m;

import android.util.Log;

import com.zenvivio.liborbwebiot.ZenvivioP2PManager;

import org.json.JSONObject;

public class TunnelAPIs {
	private static final String TAG = "TunnelAPIs";
	private static final boolean DEBUG = true;
	
	static {
		// The static initializer loads the library once when the class is initialized, before any
		// native method can be called; if it cannot be found, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("orbwebm2m");
	}

	
	/**
	 * -1 until hostConnectionCB sets it to 0.
	 */
	public int m_ntunnelStatus = -1;
	public String m_strP2PServerID = null;
	public String m_strPeerAddress = null;
	
	private static final ConnectCBListener mConnectCBListener = new ConnectCBListener() {
		@Override
		public void clientDisConnectionCB(String strP2PClientID, String strP2PServerID, String strPeerAddress, int nP2PType) {
			if(DEBUG) Log.v(TAG, "clientDisConnectionCB: mConnectCBListener " + TunnelAPIs.mConnectCBListener);
			
			// The device ID is the text before the first underscore: "abc_1" gives "abc"; with no
			// underscore the whole string is used.
			String[] parts = strP2PServerID.split("_");
			int nManagerType = 0;
			String strID = parts != null ? parts[0] : "N/A";
			
			// connection types 1, 2 and 4 are tracked as manager type 7, type 8 as 8
			P2PManager manager;
			if (nP2PType == 1 || nP2PType == 2 || nP2PType == 4) {
				nManagerType = 7;
				manager = ZenvivioP2PManager.getInstance().getP2PManager(strID, 7);
			} else if (nP2PType == 8) {
				manager = ZenvivioP2PManager.getInstance().getP2PManager(strID, 8);
				nManagerType = 8;
			} else {
				// Any other connection type finds no manager, so the event is only logged.
				manager = null;
			}
			
			if(DEBUG) Log.v(TAG, "clientDisConnectionCB: " + strID + " " + nP2PType + "/" + nManagerType);
			
			if (manager != null) {
				// The manager is removed from the registry before its listener is told, so the
				// listener already sees it gone.
				ZenvivioP2PManager.getInstance().removeP2PManagerByID(strID, nManagerType);
				if (manager.mP2P_OnConnectionLostListener != null) {
					if(DEBUG) Log.v(TAG, "mP2P_OnConnectionLostListener:");
					manager.mP2P_OnConnectionLostListener.onConnectionLost(strID, nManagerType);
				}
			}
		}
		
		@Override
		public void hostConnectionCB(String strP2PClientID, String strP2PServerID, String strPeerAddress, int nP2PType) {
			if(DEBUG) Log.v(TAG, "hostConnectionCB: strP2PClientID " + strP2PClientID);
			if(DEBUG) Log.v(TAG, "hostConnectionCB: strP2PServerID " + strP2PServerID);
			if(DEBUG) Log.v(TAG, "hostConnectionCB: strPeerAddress " + strPeerAddress);
			if(DEBUG) Log.v(TAG, "hostConnectionCB: nP2PType " + nP2PType);
			
			// On the host side the client ID, not the server ID, supplies the prefix used to find
			// the host manager.
			String[] parts = strP2PClientID.split("_");
			String strID = parts != null ? parts[0] : "N/A";
			P2PHostManager hostManager = ZenvivioP2PManager.getInstance().getP2PHostManager(strID);
			if (hostManager != null && hostManager.mConnectResultListener != null) {
				hostManager.mConnectResultListener.onClientInComing(nP2PType, strPeerAddress, strP2PClientID);
			}
		}
		
		@Override
		public void notifyMsgCB(String strMsg) {
			if(DEBUG) Log.v(TAG, "notifyMsgCB: " + strMsg);
			try {
				// The message must be JSON with "SID" and "Msg"; {"SID":"abc","Msg":"hi"} delivers
				// "hi" to host manager "abc". A missing key or bad JSON throws, which is caught
				// below and only logged.
				JSONObject json = new JSONObject(strMsg);
				String strSID = json.getString("SID");
				String strContent = json.getString("Msg");
				if (strSID != null) {
					P2PHostManager hostManager = ZenvivioP2PManager.getInstance().getP2PHostManager(strSID);
					if (hostManager != null && hostManager.mConnectResultListener != null) {
						hostManager.mConnectResultListener.onMsg(strContent);
					}
				}
			} catch (Exception e) {
				if(DEBUG) Log.v(TAG, "notifyMsgCB Exception: " + e.toString());
			}
		}
	};
	
	public static abstract interface ConnectCBListener {
		public abstract void hostConnectionCB(String strP2PClientID, String strP2PServerID, String strPeerAddress, int nP2PType);
		public abstract void notifyMsgCB(String strMsg);
		public abstract void clientDisConnectionCB(String strP2PClientID, String strP2PServerID, String strPeerAddress, int nP2PType);
	}
	
	public native int init(String strPath);
	public native String getM2MVersion();
	public native int setConfigPath(String strPath);
	public native int setConfigType(int nConfigType);
	public native String startConnClient(int nConnectProtocol, String strLocalAddress, String strRemoteAddress);
	public native int stopConnClient(String strPeerAddress);
	public native int startConnHost(int nConnectProtocol, String strLocalAddress, String strPeerId);
	public native int stopConnHost(String strPeerId);
	public native int GetClientTunnelConnType(String strPeerId);
	public native String GetClientTunnelPeerAddress(String strPeerId);
	public native int addClientPortMapping(String strP2PClientID, int nlocalPort, int nPeerPort);
	public native int addHostPortMapping(String strP2PServerID, String strPeerAddress, int nLocalPort, int nPeerPort);
	public native int delClientPortMapping(String strPeerAddress, int nlocalPort);
	public native int delHostPortMapping(String strP2PServerID, String strPeerAddress, int nlocalPort);
  
	public TunnelAPIs() {
	}

	
	//CallBack function from C/C++ library
	public void hostConnectionCB(String strP2PClientID, String strP2PServerID, String strPeerAddress, int nP2PType){
		 if(DEBUG) Log.v(TAG, "hostConnectionCB " + strPeerAddress);
		 
		 // The fields are written before forwarding, so they always reflect the latest host
		 // connection.
		 m_ntunnelStatus=0;
		 m_strP2PServerID = strP2PServerID;
		 m_strPeerAddress = strPeerAddress;
		 
		 if(mConnectCBListener != null){
			 mConnectCBListener.hostConnectionCB(strP2PClientID, strP2PServerID, strPeerAddress, nP2PType);
		 }
	}
	 
	public void notifyMsgCB(String strMsg){
		if(DEBUG) Log.v(TAG, "notifyMsgCB " + strMsg);
		 
	   if(mConnectCBListener != null){
		   mConnectCBListener.notifyMsgCB(strMsg);
	   }
	}
	
	public void clientDisConnectionCB(String strP2PClientID, String strP2PServerID, String strPeerAddress, int nP2PType){
		if(DEBUG) Log.v(TAG, "clientDisConnectionCB " + strPeerAddress + " " + mConnectCBListener);
		
		if(mConnectCBListener != null){
			 mConnectCBListener.clientDisConnectionCB(strP2PClientID, strP2PServerID, strPeerAddress, nP2PType);
		}
	}

}
