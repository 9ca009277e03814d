package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core.content.ContextCompat (not served), handed on to Context.
 */
public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
