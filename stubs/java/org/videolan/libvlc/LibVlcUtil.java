package org.videolan.libvlc;

import android.os.Build;

/**
 * Stand-in for the old libvlc Java API's LibVlcUtil (not served): the platform version check.
 */
public final class LibVlcUtil {

    private LibVlcUtil() {
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
