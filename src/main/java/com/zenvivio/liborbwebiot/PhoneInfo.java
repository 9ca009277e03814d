package com.zenvivio.liborbwebiot;

/** A phone of the user known to the back end (for push messages). */
public class PhoneInfo {
    public String uuid;
    public String platform;
    public String phone_name;
    public String pushtoken;
    public String created_date;
    public String updated_date;
    public String email;
    public String password;
}
