/*
 * Stores app settings in the default SharedPreferences through static getter and setter pairs.
 * Each method calls ensurePreferences before it touches sPreferences. That method caches the
 * preferences in a static field on first use, so later Context arguments are ignored. Setters use
 * apply(): the in-memory value changes at once and the disk write happens in the background, so a
 * get right after a set sees the new value. Getters return a default when the key was never
 * written. Most defaults are fixed, but getPlaybackMillis falls back to the current time.
 */
package com.selvetix.ipcam.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Silences, among others, the deprecation warning from android.preference.PreferenceManager.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class PreferenceUtils {
	private static final String TAG = PreferenceUtils.class.getSimpleName();
	// The string values are the names stored on disk. Changing one leaves values saved under the
	// old name unreadable by these methods.
	private static final String KEY_SECRET_KEY = "magic";

    private static final String KEY_EVENT_FILTER = "event_filter";
	
	private static final String KEY_WIFI_DIRECT_NAME = "KEY_WIFI_DIRECT_NAME";
	private static final String KEY_WIFI_DIRECT_HOST_NAME= "KEY_WIFI_DIRECT_HOST_NAME";
	private static final String KEY_WIFI_DIRECT_USER_ACCOUNT= "KEY_WIFI_DIRECT_USER_ACCOUNT";
	private static final String KEY_WIFI_DIRECT_User_Password= "KEY_WIFI_DIRECT_User_Password";
	private static final String KEY_WIFI_DIRECT_Rtsp_Port= "KEY_WIFI_DIRECT_Rtsp_Port";
	private static final String KEY_WIFI_DIRECT_Http_Port= "KEY_WIFI_DIRECT_Http_Port";
	private static final String KEY_WIFI_DIRECT_Is_Online= "KEY_WIFI_DIRECT_Is_Online";

	
	private static final String KEY_LANGUAGE_IDNEX = "KEY_LANGUAGE_IDNEX";
	
	private static final String CustomNotificationSoundPath = "CustomNotificationSoundPath";
	private static final String KEY_HasDoneDatebaseMigrate = "KEY_HasDoneDatebaseMigrate";

	private static final String is_Force_4_3 = "_is_Force_4_3";

	private static final String KEY_PLAYBACK_TIME_MILLIS = "playback_millis";

    private static final String UserPickedPlaybackHour = "UserPickedPlaybackHour";
    private static final String UserPickedPlaybackMinute = "UserPickedPlaybackMinute";

	private static SharedPreferences sPreferences;

	public static void setSecretKey(Context context, String secretKey) {
		ensurePreferences(context);
		sPreferences.edit().putString(KEY_SECRET_KEY, secretKey).apply();
	}

	public static String getSecretKey(Context context) {
		ensurePreferences(context);
		// Returns null when nothing was saved.
		return sPreferences.getString(KEY_SECRET_KEY, null);
	}
	
	
	public static void setKeyWifiDirectName(Context context, String Name) {
		ensurePreferences(context);
		sPreferences.edit().putString(KEY_WIFI_DIRECT_NAME, Name).apply();
	}
	
	public static String getKeyWifiDirectName(Context context) {
		ensurePreferences(context);
		// With nothing saved, returns a fixed default. Host, account, password and the two ports
		// below work the same way, with RTSP 554 and HTTP 80.
		return sPreferences.getString(KEY_WIFI_DIRECT_NAME, "WiFi Adhoc");
	}
	
	
	
	public static void setKeyWifiDirectHostName(Context context, String HostName) {
		ensurePreferences(context);
		sPreferences.edit().putString(KEY_WIFI_DIRECT_HOST_NAME, HostName).apply();
	}
	
	public static String getKeyWifiDirectHostName(Context context) {
		ensurePreferences(context);
		return sPreferences.getString(KEY_WIFI_DIRECT_HOST_NAME, "10.1.1.2");
	}
	
	
	public static void setKeyWifiDirectUserAccount(Context context, String UserAccount) {
		ensurePreferences(context);
		sPreferences.edit().putString(KEY_WIFI_DIRECT_USER_ACCOUNT, UserAccount).apply();
	}
	
	public static String getKeyWifiDirectUserAccount(Context context) {
		ensurePreferences(context);
		return sPreferences.getString(KEY_WIFI_DIRECT_USER_ACCOUNT, "Admin");
	}
	
	
	public static void setKeyWifiDirectUserPassword(Context context, String Password) {
		ensurePreferences(context);
		sPreferences.edit().putString(KEY_WIFI_DIRECT_User_Password, Password).apply();
	}
	
	public static String getKeyWifiDirectUserPassword(Context context) {
		ensurePreferences(context);
		return sPreferences.getString(KEY_WIFI_DIRECT_User_Password, "11111111");	
	}
	
	
	public static void setKeyWifiDirectRtspPort(Context context, int Port) {
		ensurePreferences(context);
		sPreferences.edit().putInt(KEY_WIFI_DIRECT_Rtsp_Port, Port).apply();
	}
	
	public static int getKeyWifiDirectRtspPort(Context context) {
		ensurePreferences(context);
		return sPreferences.getInt(KEY_WIFI_DIRECT_Rtsp_Port, 554);	
	}
	
	public static void setKeyWifiDirectHttpPort(Context context, int Port) {
		ensurePreferences(context);
		sPreferences.edit().putInt(KEY_WIFI_DIRECT_Http_Port, Port).apply();
	}
	
	public static int getKeyWifiDirectHttpPort(Context context) {
		ensurePreferences(context);
		return sPreferences.getInt(KEY_WIFI_DIRECT_Http_Port, 80);	
	}
	
	public static void setKeyWifiDirectIsOnline(Context context, boolean IsOnline) {
		ensurePreferences(context);
		sPreferences.edit().putBoolean(KEY_WIFI_DIRECT_Is_Online, IsOnline).apply();
	}
	
	// Returns false until a value has been saved.
	public static boolean getKeyWifiDirectIsOnline(Context context) {
		ensurePreferences(context);
		return sPreferences.getBoolean(KEY_WIFI_DIRECT_Is_Online, false);	
	}	


	
	// Stores the language index. The getter returns 0 when none was saved.
	public static void setKeyLanguageIdnex(Context context, int IsOnline) {
		ensurePreferences(context);
		sPreferences.edit().putInt(KEY_LANGUAGE_IDNEX, IsOnline).apply();
	}
	
	public static int getKeyLanguageIdnex(Context context) {
		ensurePreferences(context);
		return sPreferences.getInt(KEY_LANGUAGE_IDNEX, 0);	
	}	
	
	
	
	
	
	
	
	private static void ensurePreferences(Context context) {
		if (sPreferences == null) {
			sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	public static void setCustomNotificationSoundPath(Context context, String soundPath) {
		ensurePreferences(context);
		sPreferences.edit().putString(CustomNotificationSoundPath, soundPath).apply();
	}

	public static String getCustomNotificationSoundPath(Context context) {
		ensurePreferences(context);
		// Returns the string "Default" when no path was saved.
		return sPreferences.getString(CustomNotificationSoundPath, "Default");
	}
	
	
	
	
	
	
    // Null or empty input is ignored and the previous value stays, so this method cannot clear a
    // saved filter.
    public static void setEventFilter(Context context, String strevent) {
        if (!TextUtils.isEmpty(strevent)) {
            ensurePreferences(context);
            sPreferences.edit().putString(KEY_EVENT_FILTER, strevent).apply();
        }
    }

    public static String getEventFilter(Context context) {
        ensurePreferences(context);
        // Returns null until setEventFilter has stored a non-empty string.
        return sPreferences.getString(KEY_EVENT_FILTER, null);
    }

    public static void setPlaybackMillis(Context context, long millis) {
        ensurePreferences(context);
        sPreferences.edit().putLong(KEY_PLAYBACK_TIME_MILLIS, millis).apply();
    }

    public static long getPlaybackMillis(Context context) {
        ensurePreferences(context);
        // With nothing saved, returns the time of this call, so repeated calls give different
        // values until setPlaybackMillis runs.
        return sPreferences.getLong(KEY_PLAYBACK_TIME_MILLIS, System.currentTimeMillis());
    }



    public static void setIsForce4_3(Context context, boolean force) {
		ensurePreferences(context);
		sPreferences.edit().putBoolean(is_Force_4_3, force).apply();
	}

	public static boolean getIsForce4_3(Context context) {
		ensurePreferences(context);
		return sPreferences.getBoolean(is_Force_4_3, false);
	}
	public static void setHasDoneDatebaseMigrate(Context context, boolean done) {
		ensurePreferences(context);
		sPreferences.edit().putBoolean(KEY_HasDoneDatebaseMigrate, done).apply();
	}


	public static boolean hasDoneDatebaseMigrate(Context context) {
		ensurePreferences(context);
		// Returns false until setHasDoneDatebaseMigrate has saved a value.
		return sPreferences.getBoolean(KEY_HasDoneDatebaseMigrate, false);
	}

    // Hour and minute are stored as given, with no range check. Both read 0 by default.
    public static void setUserPickedPlaybackHour(Context context, int hour) {
        ensurePreferences(context);
        sPreferences.edit().putInt(UserPickedPlaybackHour, hour).apply();
    }

    public static int getUserPickedPlaybackHour(Context context) {
        ensurePreferences(context);
        return sPreferences.getInt(UserPickedPlaybackHour, 0);
    }

    public static void setUserPickedPlaybackMinute(Context context, int minute) {
        ensurePreferences(context);
        sPreferences.edit().putInt(UserPickedPlaybackMinute, minute).apply();
    }

    public static int getUserPickedPlaybackMinute(Context context) {
        ensurePreferences(context);
        return sPreferences.getInt(UserPickedPlaybackMinute, 0);
    }
}
