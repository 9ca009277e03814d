/*
 * Stores app settings through static getters and setters over the default SharedPreferences,
 * fetched once from the first context passed and cached in sPreferences. Each setter writes with
 * apply, so the change is visible in memory at once and saved to disk in the background. It also
 * holds the key string that SecureUtils reads and writes.
 */
package com.veltazo.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtils {
	private static final String TAG = PreferenceUtils.class.getSimpleName();
	/**
	 * These strings are the names in the preference file; renaming one leaves the value saved
	 * under the old name unread.
	 */
	private final static String KEY_GUIDE_FINISHED = "guide";
	private final static String KEY_LEGACY_PREFERENCE_CONVERTED = "legacy_converted";
	private final static String KEY_VIDEO_COUNT = "video_count";
	private final static String KEY_PLAYBACK_TIME_MILLIS = "playback_millis";
	private final static String KEY_EVENT_FILTER = "event_filter";
	private final static String KEY_GCM_TOKEN = "token";
	private final static String KEY_SECRET_KEY = "magic";
	
	/**
	 * Null until the first call; every method calls ensurePreferences before using it.
	 */
	private static SharedPreferences sPreferences;
	
	public static void setSecretKey(Context context, String secretKey) {
		ensurePreferences(context);
		sPreferences.edit().putString(KEY_SECRET_KEY, secretKey).apply();
	}
	
	public static String getSecretKey(Context context) {
		ensurePreferences(context);
		// Returns null until SecureUtils stores a generated key on its first use.
		return sPreferences.getString(KEY_SECRET_KEY, null);
	}
	
	public static void setLegacyPreferenceConverted(Context context, boolean converted) {
		ensurePreferences(context);
		sPreferences.edit().putBoolean(KEY_LEGACY_PREFERENCE_CONVERTED, converted).apply();
	}
	
	public static boolean isLegacyPreferenceConverted(Context context) {
		ensurePreferences(context);
		return sPreferences.getBoolean(KEY_LEGACY_PREFERENCE_CONVERTED, false);
	}
	
	public static void setGuideFinished(Context context, boolean finished) {
		ensurePreferences(context);
		sPreferences.edit().putBoolean(KEY_GUIDE_FINISHED, finished).apply();
	}
	
	public static boolean isGuideFinished(Context context) {
		ensurePreferences(context);
		// Defaults to true, so an install that never stored the flag counts the guide as finished.
		return sPreferences.getBoolean(KEY_GUIDE_FINISHED, true);
	}
	
	private static void ensurePreferences(Context context) {
		if (sPreferences == null)
			sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private static void setProtectedPreference(Context context, String key, String value) {
		ensurePreferences(context);
		try {
			SharedPreferences.Editor editor = sPreferences.edit();
			if (TextUtils.isEmpty(value)) {
				editor.remove(key);
			}
			else {
				editor.putString(key, SecureUtils.encrypt(context, value));
			}
			editor.apply();
		}
		catch (Exception e) {}
	}
	
	private static String getProtectedPreference(Context context, String key) {
		ensurePreferences(context);
		String value = null;
		String encryptedValue = sPreferences.getString(key, null);
		if (!TextUtils.isEmpty(encryptedValue)) {
			try {
				value = SecureUtils.decrypt(context, encryptedValue);
			}
			catch (Exception e) {}
		}
		return value;
	}
	
	public static void setVideoCount(Context context, int videoCount) {
		ensurePreferences(context);
		sPreferences.edit().putInt(KEY_VIDEO_COUNT, videoCount).apply();
	}
	
	public static int getVideoCount(Context context) {
		ensurePreferences(context);
		// Defaults to 1 when nothing was stored.
		return sPreferences.getInt(KEY_VIDEO_COUNT, 1);
	}
	
	public static void setPlaybackMillis(Context context, long millis) {
		ensurePreferences(context);
		sPreferences.edit().putLong(KEY_PLAYBACK_TIME_MILLIS, millis).apply();
	}
	
	public static long getPlaybackMillis(Context context) {
		ensurePreferences(context);
		// With nothing stored, this returns the time of each call, so the value changes on every
		// read until it is set.
		return sPreferences.getLong(KEY_PLAYBACK_TIME_MILLIS, System.currentTimeMillis());
	}
	
	public static void setEventFilter(Context context, String filter) {
		// Empty or null input is ignored, so this cannot clear a stored filter.
		if (!TextUtils.isEmpty(filter)) {
			ensurePreferences(context);
			sPreferences.edit().putString(KEY_EVENT_FILTER, filter).apply();
		}
	}
	
	public static String getEventFilter(Context context) {
		ensurePreferences(context);
		// Null until a non-empty filter is stored.
		return sPreferences.getString(KEY_EVENT_FILTER, null);
	}
	
}
