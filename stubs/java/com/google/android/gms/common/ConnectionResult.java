package com.google.android.gms.common;

/**
 * Stand-in for play-services-base's ConnectionResult (served only as an AAR): the result code of
 * the Play services check.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
