package com.zenvivio.liborbwebiot;

import java.util.Map;
import java.util.TreeMap;

/** A device's RTSP streams as it reports them over CGI (command 1004): channel ID to URL. */
public class CGIRtspInfo {
    public int MAX_Channels;
    public int STATUS;
    public Map<Integer, String> AliveUrls = new TreeMap<Integer, String>();
}
