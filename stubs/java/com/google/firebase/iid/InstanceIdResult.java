package com.google.firebase.iid;

/**
 * Stand-in for firebase-iid's InstanceIdResult (served only as an AAR): the push token of this
 * app install.
 */
public interface InstanceIdResult {
    String getToken();
}
