/*
 * Plain holder with public fields and no behaviour: the three lists start empty, not null, and the
 * strings and flags keep Java's defaults (null, false) until a parsed reply fills them.
 */
package com.zenvivio.liborbwebiot;

import java.util.ArrayList;

/** What a device tells of itself over CGI (command 1000). */
public class CGIDeviceInfo {
    public String DeviceType;
    public String DeviceName;
    public String SerialNum;
    public String HardwareVersion;
    public String SoftwareVersion;
    public ArrayList<String> PTZ = new ArrayList<String>();
    public ArrayList<String> VIDEO_QUALITY = new ArrayList<String>();
    public ArrayList<String> PICTURE_ADJUSTMENT = new ArrayList<String>();
    public boolean SUPPORT_NOTIFY;
    public boolean SUPPORT_PUSHTOTALK;
    public boolean SUPPORT_FISHEYE;
}
