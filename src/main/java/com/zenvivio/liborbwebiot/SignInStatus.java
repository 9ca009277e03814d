package com.zenvivio.liborbwebiot;

/** A user's session as the back end reports it. */
public class SignInStatus {
    public String company;
    public String email;
    public String session_token;
    public String session_issued_at;
    public boolean is_verified;
    public boolean is_deleted;
}
