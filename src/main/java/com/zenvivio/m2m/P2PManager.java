package com.zenvivio.m2m;

/**
 * A client tunnel to a device, as registered with ZenvivioP2PManager; told when the tunnel is
 * lost.
 */
public class P2PManager {
    public interface P2P_OnConnectionLostListener {
        void onConnectionLost(String id, int managerType);
    }

    public P2P_OnConnectionLostListener mP2P_OnConnectionLostListener;
}
