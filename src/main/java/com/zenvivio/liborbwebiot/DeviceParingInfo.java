package com.zenvivio.liborbwebiot;

/** A pairing key from the back end, for pairing a new device with the user. */
public class DeviceParingInfo {
    public String error;
    public String pairing_key;
    public String created_at;
    public String expired_at;
}
