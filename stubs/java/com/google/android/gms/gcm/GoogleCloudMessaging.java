package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the legacy play-services-gcm GoogleCloudMessaging (not served). Push is an outside
 * service: register() answers, with no network, a registration id made here once per process for
 * each set of sender ids.
 */
public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    private static final Map<String, String> sRegistrations = new HashMap<String, String>();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /** Blocking: must not be called on the main thread. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String key = Arrays.toString(senderIds);
        synchronized (sRegistrations) {
            String regId = sRegistrations.get(key);
            if (regId == null) {
                regId = UUID.randomUUID().toString();
                sRegistrations.put(key, regId);
            }
            return regId;
        }
    }
}
