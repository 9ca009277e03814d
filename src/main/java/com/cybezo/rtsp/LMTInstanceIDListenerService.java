package com.cybezo.rtsp;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LMTInstanceIDListenerService  extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called when the InstanceID token is updated; starts the registration service.
     */
    @Override
    public void onTokenRefresh() {
        // On token refresh, registration is handed off to LMTRegistrationIntentService instead of
        // running in this callback.
        Intent intent = new Intent(this, LMTRegistrationIntentService.class);
        startService(intent);
    }


}
