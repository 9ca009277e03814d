package com.zenvivio.m2m;

/**
 * The host end of tunnels, as registered with ZenvivioP2PManager; told of each client coming in
 * and of notify messages.
 */
public class P2PHostManager {
    public interface ConnectResultListener {
        void onClientInComing(int p2pType, String peerAddress, String clientId);
        void onMsg(String msg);
    }

    public ConnectResultListener mConnectResultListener;
}
