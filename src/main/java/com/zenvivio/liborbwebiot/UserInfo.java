package com.zenvivio.liborbwebiot;

import android.util.Log;

/** A user of the cloud back end: what the caller fills in, and what sign-in adds. */
public class UserInfo implements Cloneable {
    public String email;
    public String password;
    public String new_password;
    public String session_token;
    public String error;

    @Override
    public UserInfo clone() {
        try {
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the fields, the passwords only as whether they are set. */
    public void dump() {
        Log.v("UserInfo", "email " + email + ", password " + (password != null ? "***" : null)
                + ", new_password " + (new_password != null ? "***" : null)
                + ", session_token " + session_token + ", error " + error);
    }
}
