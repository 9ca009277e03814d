package com.zenvivio.liborbwebiot;

/** A device of the user: its name and its ID (sid). */
public class DeviceInfo {
    public String name;
    public String sid;
}
