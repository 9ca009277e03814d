package me.leolin.shortcutbadger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for ShortcutBadger's 1.0.x with(ctx).count(n) form (the served 1.1.22 lacks it). The
 * count is written where a launcher would read it: the app's SharedPreferences file "badge", key
 * "count".
 */
public final class ShortcutBadger {

    private final Context context;

    private ShortcutBadger(Context context) {
        this.context = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    public void count(int badgeCount) {
        SharedPreferences prefs = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
        prefs.edit().putInt("count", badgeCount).apply();
    }
}
