package androidx.multidex;

import android.content.Context;

/**
 * Stand-in for androidx.multidex.MultiDex (not served): this runtime loads all of the app's
 * classes itself, so there is nothing to install.
 */
public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
