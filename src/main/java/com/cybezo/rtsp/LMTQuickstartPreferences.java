/*
 * String keys shared by the login screen for broadcasts and preferences.
 */
package com.cybezo.rtsp;

public class LMTQuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
