package com.zenvivio.liborbwebiot;

import com.zenvivio.m2m.P2PHostManager;
import com.zenvivio.m2m.P2PManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the tunnels that TunnelAPIs reports on: client tunnels to devices, by device ID and
 * manager type (7 for connection types 1, 2 and 4; 8 for type 8), and host tunnels, by ID.
 */
public class ZenvivioP2PManager {
    private static ZenvivioP2PManager instance;

    private final Map<String, P2PManager> managers = new HashMap<String, P2PManager>();
    private final Map<String, P2PHostManager> hostManagers = new HashMap<String, P2PHostManager>();

    public static synchronized ZenvivioP2PManager getInstance() {
        if (instance == null)
            instance = new ZenvivioP2PManager();
        return instance;
    }

    private static String key(String id, int type) {
        return id + "/" + type;
    }

    public synchronized void addP2PManager(String id, int type, P2PManager manager) {
        managers.put(key(id, type), manager);
    }

    public synchronized P2PManager getP2PManager(String id, int type) {
        return managers.get(key(id, type));
    }

    public synchronized void removeP2PManagerByID(String id, int type) {
        managers.remove(key(id, type));
    }

    public synchronized void addP2PHostManager(String id, P2PHostManager manager) {
        hostManagers.put(id, manager);
    }

    public synchronized P2PHostManager getP2PHostManager(String id) {
        return hostManagers.get(id);
    }
}
