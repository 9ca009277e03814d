package com.orhanobut.logger;

import android.util.Log;

/**
 * Stand-in for com.orhanobut:logger (not served): the two calls the app makes, handed on to
 * android.util.Log.
 */
public final class Logger {
    private static final String TAG = "PRETTY_LOGGER";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
