package androidx.core.view;

import android.view.MotionEvent;

/**
 * Stand-in for androidx.core.view.MotionEventCompat (not served), handed on to MotionEvent.
 */
public final class MotionEventCompat {
    private MotionEventCompat() {
    }

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
