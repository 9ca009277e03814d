/*
 * Keeps the live view and playback state in private shared preferences, one key per value. Each
 * setter commits its value at once, and each int or boolean getter returns a fixed default until a
 * value is saved.
 */
package com.veltazo.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the live view and playback state between the video screens: channel, cut count (1 or 4),
 * group of four, selected view, picked playback time and whether playback audio is on.
 */
public class PlaybackPreferenceHandler {
    /**
     * All keys live in this preference file, so renaming it leaves the values saved earlier
     * unread.
     */
    private static final String PREFERENCE_NAME = "PlaybackPreference";

    private static final String KEY_CURRENT_CHANNEL = "current_channel";
    private static final String KEY_CUT_COUNT = "cut_count";
    private static final String KEY_CURRENT_CUT_GROUP = "current_cut_group";
    private static final String KEY_VIEW_TARGET = "view_target";
    private static final String KEY_PICKED_DATE_TIME = "picked_date_time";
    private static final String KEY_AUDIO_ON = "audio_on";

    private final SharedPreferences preferences;

    public PlaybackPreferenceHandler(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public int getPlaybackCurrentChannel() {
        return preferences.getInt(KEY_CURRENT_CHANNEL, 0);
    }

    public void setPlaybackCurrentChannel(int channel) {
        // commit writes to storage on the calling thread before it returns, so a later read, even
        // from another screen, sees the new value.
        preferences.edit().putInt(KEY_CURRENT_CHANNEL, channel).commit();
    }

    public int getPlaybackCutCount() {
        // The default of 1 keeps the screens in one-cut mode until a cut count is saved.
        return preferences.getInt(KEY_CUT_COUNT, 1);
    }

    public void setPlaybackCutCount(int cutCount) {
        preferences.edit().putInt(KEY_CUT_COUNT, cutCount).commit();
    }

    public int getPlaybackCurrentCutGroup() {
        return preferences.getInt(KEY_CURRENT_CUT_GROUP, 0);
    }

    public void setPlaybackCurrentCutGroup(int group) {
        preferences.edit().putInt(KEY_CURRENT_CUT_GROUP, group).commit();
    }

    public int getPlaybackViewTarget() {
        return preferences.getInt(KEY_VIEW_TARGET, 0);
    }

    public void setPlaybackViewTarget(int target) {
        preferences.edit().putInt(KEY_VIEW_TARGET, target).commit();
    }

    /**
     * The picked playback start in milliseconds; the current time until one is picked.
     */
    public long getPlaybackPickedDateTime() {
        // Without this check getLong would return its default, 0, and playback would start at the
        // epoch rather than now.
        if (!preferences.contains(KEY_PICKED_DATE_TIME)) {
            return System.currentTimeMillis();
        }
        return preferences.getLong(KEY_PICKED_DATE_TIME, 0L);
    }

    public void setPlaybackPickedDateTime(long millis) {
        preferences.edit().putLong(KEY_PICKED_DATE_TIME, millis).commit();
    }

    public boolean isPlaybackAudioOn() {
        // Playback audio stays off until the user turns it on.
        return preferences.getBoolean(KEY_AUDIO_ON, false);
    }

    public void setPlaybackAudioOn(boolean isOn) {
        preferences.edit().putBoolean(KEY_AUDIO_ON, isOn).commit();
    }
}
