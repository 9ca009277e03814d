package com.zenvivio.liborbwebiot;

/** What a device sends to register itself with a user. */
public class DeviceRegisterInfo {
    public String pairingKey;
    public String sid;
    public String macAddress;
    public String password;
    public String email;
}
