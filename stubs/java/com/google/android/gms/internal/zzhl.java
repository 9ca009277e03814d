package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Play services internal helper (not served) that the code uses only to run a
 * Runnable on the main thread: at once when already there, else posted to the main looper.
 */
public final class zzhl {

    private zzhl() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
