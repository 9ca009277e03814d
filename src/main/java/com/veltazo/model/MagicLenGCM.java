/*
 * Checks Google Play services, then registers with Google Cloud Messaging on a background task and
 * caches the registration id in SharedPreferences tied to the app's version code. startGCM or
 * openGCM is the entry point: it reports the Play services state and, when no valid cached id
 * exists, starts registration, whose outcome later reaches the listener. The Activity and Context
 * fields are static, so every instance shares the ones passed to the latest constructor. Static
 * helpers also post local notifications.
 */
package com.veltazo.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class MagicLenGCM {
	/**
	 * Replace your own Project Number instead
	 */
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private MagicLenGCMListener listener;

	/**
	 * Outcome of openGCM; NEED_REGISTER means registration was just started and its result will
	 * arrive through gcmRegistered.
	 */
	public enum GCMState {
		PLAY_SERVICES_NEED_PLAY_SERVICE,
		PLAY_SERVICES_UNSUPPORT,
		NEED_REGISTER,
		AVAILABLE
	}
	
	public enum PlayServicesState {
		SUPPORT,
		NEED_PLAY_SERVICE,
		UNSUPPORT
	}
	
	private static Activity activity;	// only for the Play services error dialog; null when built from a plain Context
	private static Context context;
	
	/**
	 * Delegates with a null listener, so setMagicLenGCMListener must be called before startGCM for
	 * results to be reported.
	 */
	public MagicLenGCM(Activity _activity) {
		this(_activity, null);
		context = _activity;
	}
	
	/**
	 * Clears the shared activity, so later Play services checks show no error dialog.
	 */
	public MagicLenGCM(Context _context){
		context = _context;
		activity = null;
	}

	public MagicLenGCM(Activity _activity, MagicLenGCMListener _listener) {
		activity = _activity;
		context = _activity;
		setMagicLenGCMListener(_listener);
	}
	
	public Activity getActivity(){
		return activity;
	}
	

	/**
	 *	try open gcm and alert to activity if needed
	 *  please use this function first to know what to do next
	 */
	public GCMState startGCM() { return openGCM(); }

	/**
	 *	you can set MagicLenGCMListener to Activity
	 * 	otherwise setMagicLenGCMListener before this function called
	 */
	public void setMagicLenGCMListener(MagicLenGCMListener listener){
		this.listener = listener;
	}
	

	/**
	 *	try open gcm and alert to activity if needed
	 */
	public GCMState openGCM(){
		// Only SUPPORT goes on to the cached-id check; an empty result from getRegistrationId
		// starts a new background registration.
		switch(checkPlayServices()){
		case NEED_PLAY_SERVICE:
			return GCMState.PLAY_SERVICES_NEED_PLAY_SERVICE;
		case UNSUPPORT:
			return GCMState.PLAY_SERVICES_UNSUPPORT;
		case SUPPORT:
			if( getRegistrationId() == ""){
				registerInBackground();
				return GCMState.NEED_REGISTER;
			}else{
				return GCMState.AVAILABLE;
			}
		}
		// Reached for no enum value; the compiler needs a return after the switch.
		return GCMState.PLAY_SERVICES_UNSUPPORT;
	}

	public String getPushTitle(){
		String title = getPushDataPrederences().getString("txt", "");
		if( title == "")
			return "";
		return title;
	}

	public String getPushMac(){
		String mac = getPushDataPrederences().getString("mac", "");
		if( mac == "")
			return "";
		return mac;
	}

	// check have Gcm Register, if don't have, Gcm will register
	public String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if ("".equals(registrationId)) {
			return "";
		}
		
		// Integer.MIN_VALUE as default makes an id saved without a version never match the current
		// one.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

		// An id stored under another version code, e.g. after an app update, counts as missing, so
		// openGCM registers again.
		if (registeredVersion != getAppVersion()) {
			return "";
		}
		return registrationId;
	}

	public int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private SharedPreferences getGCMPreferences() {
		// The file is named after the context's runtime class, so ids stored through one Activity
		// class are not seen through another; the push data getter reads this same file.
		return context.getSharedPreferences(context.getClass().getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPushDataPrederences() {
		return context.getSharedPreferences(context.getClass().getSimpleName(),
				Context.MODE_PRIVATE);
	}
	
	public PlayServicesState checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			// Recoverable errors show the resolution dialog only when an Activity is held, using
			// PLAY_SERVICES_RESOLUTION_REQUEST as its request code.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if (activity != null) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
				return PlayServicesState.NEED_PLAY_SERVICE;
			}
			/* don't support */
			return PlayServicesState.UNSUPPORT;
		}
		return PlayServicesState.SUPPORT;
	}

	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private void registerInBackground() {
		AsyncTaskRegister mAsyncTaskRegister = new AsyncTaskRegister();
		mAsyncTaskRegister.execute();

	}

	private void storeRegistrationId(String regid) {
		final SharedPreferences prefs = getGCMPreferences();
		// Stores the version code with the id so getRegistrationId can detect a version change.
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regid);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();

		return;
	}

	// returns the registration id, or "" on failure
	private final class AsyncTaskRegister extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Stays empty if register throws IOException, so the task then reports failure.
			String regid = "";

			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				
				regid = gcm.register(MagicLenGCM.SENDER_ID);

				if (regid == null || regid == "") {
					return "";
				}

				// save to internal pref
				storeRegistrationId(regid);

				// send registerid to applicaiton server
				if (listener != null && ((boolean) listener.gcmSendRegistrationIdToAppServer(regid)) == false) {
					storeRegistrationId("");
					return "";
				}

			} catch (IOException ex) {
			}
			return regid;
		}
		
		/**
		 * Runs on the UI thread after doInBackground; an empty id is reported as failure, any
		 * other as success.
		 */
		@Override
		protected void onPostExecute(String message) {
			
			if( listener != null ){
				boolean success = (message == "") ? false : true;
				listener.gcmRegistered(success,message.toString());
			}
			return ;
		}
	}

	private static SharedPreferences getShared(String title, int flag) {
		return context.getSharedPreferences(
				context.getClass().getSimpleName(),
				Context.MODE_PRIVATE);
	}

	public static void storePushData(String title, String mac) {
		getPushDataPrederences();
	}

	// show local device notfication
	public static void sendLocalNotification(Context context, int code,
			int iconRes, String title, String text, String summary,
			String subText, boolean autoCancelEnable, PendingIntent pendingIntent) {
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(iconRes)
				.setContentTitle(title).setContentText(text)
				.setAutoCancel(autoCancelEnable)
				.setContentInfo(summary)
				.setDefaults(Notification.DEFAULT_VIBRATE);
		
		// Replaces the vibrate-only default set above with vibrate plus sound.
		notifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

		// Texts over 10 characters, e.g. 11, get the expandable big-text style so the full text
		// can be shown.
		if (text.length() > 10) {
			notifyBuilder.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(text));
		}
		int a =2;
		alertView(a,context);
		notifyBuilder.setContentIntent(pendingIntent);
		pendingIntent.getIntentSender().toString();
		
		// Posting with a code already in use replaces the notification shown under it.
		notificationManager.notify(code, notifyBuilder.build());
	}

	
	private static void alertView(int a,Context context ) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Message");
        dialog.setMessage("View Event Channel");
        Log.d("mytest","alertView");
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

	/**
	 * Registration callbacks: the first runs on the background thread with the new id and returns
	 * whether the app server accepted it; the second runs on the UI thread with the final outcome.
	 */
	public interface MagicLenGCMListener {
		/**
		 * 	you can set MagicLenGCMListener to Activity
		 */
		abstract public boolean gcmSendRegistrationIdToAppServer(String regId);
		abstract public void gcmRegistered(boolean success, String regId);
	}
}
