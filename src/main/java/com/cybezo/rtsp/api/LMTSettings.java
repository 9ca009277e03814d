/*
 * Keeps the app's user and session settings as one lazily created singleton, mirrored in a private
 * SharedPreferences file. The constructor calls load to fill the fields, setters change only
 * memory, and saveToLocalSpace (through either save overload) or the narrower saveTargetID and
 * saveTwitterToken write values back. resetData and restSharedPreferences clear the file and
 * reload defaults. Weight and height are held in one unit scale and converted in their accessors
 * according to mDistanceUnit, while profile photos are cut into round bitmaps on demand, two of
 * them cached until a photo setter or getPhoto clears the cache.
 */
package com.cybezo.rtsp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.cybezo.rtsp.LMTApplication;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMTSettings {
	public static final int USER_GUEST = 0;
	public static final int USER_ACCOUNT = 1;
	public static final int USER_STORE = 2;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	private static volatile LMTSettings mInstance;
	private SharedPreferences mSettings = null;
	private String mAccount = null;
	private String mName = null;
	private Date mBirthday = null;
	private int mGender;
	private int mCafeID;
	private float mWeight;
	private float mHeight;
	private int mDistanceUnit;
	private Bitmap mPhoto = null;
	private Bitmap mPhotoSelectUser = null;
	private Bitmap mPhotoUserNav = null;
	private Bitmap mPhotoUser = null;
	private String mAccessToken = null;
	private String mAccessTokenSecret = null;
	/**
	 * mUid and mSessionKey live only in memory: neither load nor saveToLocalSpace touches them, so
	 * they start empty and lose any set value when the process ends.
	 */
	private String mUid = "";
	private String mSessionKey = "";
	private Date mLastUpdateTime = null;

	private int mStepStatus = 0;
	private String mBluetoothName = null;
	private String mBluetoothAddress = null;
	private boolean mTimeOut = false;
	private ADSettingsSyncCallback mADSettingsSyncCallback = null;
	private int mTargetUserID = 0;

	private HashMap<String, String> mHashMapSelectStore = new HashMap<String, String>();

	private String mPushToken = null;
	private boolean mNotification = false;

	private int mUserType = 0;// 0 訪客 1 會員 2 商家
	private String mAccountID = null;
	private String mStoreID = null;
	private String mChat = null;

	private ArrayList<Integer> mArrayListSelectedID = new ArrayList<Integer>();

	/**
	 * Only a mDistanceUnit equal to this value (0) uses the stored scale for weight and height;
	 * any other value makes the accessors convert. It is static but not final, so each comparison
	 * reads its current value.
	 */
	public static int DistanceUnitKM = 0;

	private int mScreenWidth = 0;

	private ArrayList<String> mArrayListStoreFollowers = new ArrayList<String>();
	private ArrayList<Integer> mArrayListStoreAllFollowers = new ArrayList<Integer>();

	private boolean mCancelLocation = false;

	private JSONObject mJSONObjectSelecetedAddress = null;

	private int mItemIndex = 0;
	private int mItemTotalCount = 0;

	private String mStringBoxNo = null;
	private JSONObject mJSONObjectItem = null;
	private JSONArray mJSONArrayStore = null;
	private String mStringStoreIDNow = null;
	private String mStringStoreNameNow = null;

	/**
	 * Needs LMTApplication's context to exist already, since the preferences file is opened here
	 * and load runs before the instance is returned.
	 */
	private LMTSettings() {
		// init
		mSettings = LMTApplication.getAppContext().getSharedPreferences("com.cybezo.ministorage.api", Context.MODE_PRIVATE);
		load();
	}

	/**
	 * The unlocked check skips the lock once the instance exists; the locked check stops two
	 * threads that both saw null from each building one.
	 */
	public static LMTSettings getInstance() {
		if (mInstance == null) {
			synchronized (LMTSettings.class) {
				if (mInstance == null) {
					mInstance = new LMTSettings();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Removes every key and commits synchronously before reloading, so each field backed by a key
	 * returns to its load default (mAccountID becomes "0", the tokens "1"); fields load never
	 * reads, such as mPhotoSelectUser or the store list, keep their values.
	 */
	public void resetData() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.clear();
		editor.commit();
		load();
	}

	/**
	 * Copies each persisted key into its field with a default for any missing key; it overwrites
	 * unsaved in-memory changes to those fields, so save first whatever must be kept.
	 */
	public void load() {
		mTargetUserID = mSettings.getInt("mTargetUserID", 0);
		mPushToken = mSettings.getString("mPushToken", "");
		mNotification = mSettings.getBoolean("mNotification", false);
		mUserType = mSettings.getInt("mUserType", 0);
		mAccountID = mSettings.getString("mAccountID", "0");
		mStoreID = mSettings.getString("mStoreID", null);
		mChat = mSettings.getString("mChat", null);

		mBluetoothName = mSettings.getString("mBluetoothName", "");
		mBluetoothAddress = mSettings.getString("mBluetoothAddress", "");

		mAccount = mSettings.getString("mAccount", "Default");
		mName = mSettings.getString("mName", "");
		mStepStatus = mSettings.getInt("mStepStatus", 0);

		mStringStoreIDNow = mSettings.getString("mStringStoreIDNow", "");
		mStringStoreNameNow = mSettings.getString("mStringStoreNameNow", "");

		mBirthday = null;
		// Birthday is kept as a yyyy-MM-dd string; an empty string or a parse failure leaves
		// mBirthday null, which getAgeString turns into an empty age.
		String tsBirthday = mSettings.getString("mBirthday", "");
		if (tsBirthday != null && tsBirthday.length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				mBirthday = sdf.parse(tsBirthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		mGender = mSettings.getInt("mGender", 0);
		mWeight = mSettings.getFloat("mWeight", 0.0f);
		mHeight = mSettings.getFloat("mHeight", 0.0f);

		mGender = mSettings.getInt("mGender", 0);
		mDistanceUnit = mSettings.getInt("mDistanceUnit", 0);

		mPhoto = null;
		// The photo is stored as Base64 of the PNG bytes written by saveToLocalSpace; an empty
		// string means no photo.
		String tsPhoto = mSettings.getString("mPhoto", "");
		if (tsPhoto != null && tsPhoto.length() > 0) {
			byte[] bytes = Base64.decode(tsPhoto, Base64.DEFAULT);
			if (bytes.length > 0) {
				mPhoto = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		// Both default to "1" when saveTwitterToken has never run.
		mAccessToken = mSettings.getString("AccessToken", "1");
		mAccessTokenSecret = mSettings.getString("AccessTokenSecret", "1");
		
		// Zero stands for no saved time and maps to null; otherwise the value is cut to whole
		// seconds, e.g. 1500001234 becomes 1500001000. The GMT calendar does not shift the instant
		// the resulting Date holds.
		long millis = mSettings.getLong("mLastUpdateTimeMilliseconds", 0);
		if (millis != 0) {
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.setTimeInMillis(millis - (millis % 1000));
			mLastUpdateTime = calendar.getTime();
		} else {
			mLastUpdateTime = null;
		}
	}

	public void save(Context context) {
		saveToLocalSpace(null);
	}

	public void saveTargetID() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("mTargetUserID", mTargetUserID);
		editor.commit();
	}

	/**
	 * Writes every persisted profile field through one editor and one commit; the date argument,
	 * or the current time when it is null, becomes the last update time, truncated to whole
	 * seconds.
	 */
	private void saveToLocalSpace(Date date) {
		SharedPreferences.Editor editor = mSettings.edit();

		editor.putString("mBluetoothName", mBluetoothName);
		editor.putString("mBluetoothAddress", mBluetoothAddress);
		editor.putInt("mStepStatus", mStepStatus);
		editor.putString("mAccount", mAccount);
		editor.putString("mName", mName);

		editor.putString("mPushToken", mPushToken);
		editor.putBoolean("mNotification", mNotification);
		editor.putInt("mTargetUserID", mTargetUserID);

		editor.putInt("mUserType", mUserType);
		editor.putString("mAccountID", mAccountID);
		editor.putString("mStoreID", mStoreID);
		editor.putString("mChat", mChat);

		editor.putString("mStringStoreIDNow", mStringStoreIDNow);
		editor.putString("mStringStoreNameNow", mStringStoreNameNow);

		if (mBirthday != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			editor.putString("mBirthday", sdf.format(mBirthday));
		} else {
			editor.putString("mBirthday", "");
		}

		editor.putInt("mGender", mGender);
		editor.putFloat("mWeight", mWeight);
		editor.putFloat("mHeight", mHeight);
		editor.putInt("mDistanceUnit", mDistanceUnit);

		if (mPhoto != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect and the pixels survive the
			// round trip through load.
			mPhoto.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes = baos.toByteArray();
			String tsPhoto = Base64.encodeToString(bytes, Base64.DEFAULT);
			editor.putString("mPhoto", tsPhoto);
		} else {
			editor.putString("mPhoto", "");
		}

		if (date == null) {
			date = new Date();
		}
		long millis = date.getTime();
		editor.putLong("mLastUpdateTimeMilliseconds", millis - (millis % 1000));

		editor.commit();
	}

	public void save(Context context, ADSettingsSyncCallback callback) {
		saveToLocalSpace(null);
	}

	public interface ADSettingsSyncCallback {
		public void callOnFinish(LMTSettings settings);

		public void callOnFail();
	}

	/**
	 * Writes the two tokens straight to preferences without updating mAccessToken or
	 * mAccessTokenSecret, so the getters return the new values only after the next load.
	 */
	public void saveTwitterToken(String AccessToken,
			String AccessTokenSecret) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("AccessToken", AccessToken);
		editor.putString("AccessTokenSecret", AccessTokenSecret);
		editor.commit();

	}

	public void restSharedPreferences() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.clear();
		editor.commit();
		load();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	public int getStepStatus() {
		return mStepStatus;
	}

	public void setStepStatus(int stepStatus) {
		mStepStatus = stepStatus;
	}

	public String getStoreNameNow() {
		return mStringStoreNameNow;
	}

	public void setStoreNameNow(String storeNameNow) {
		mStringStoreNameNow = storeNameNow;
	}

	public String getStoreIDNow() {
		return mStringStoreIDNow;
	}

	public void setStoreIDNow(String storeIDNow) {
		mStringStoreIDNow = storeIDNow;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String Uid) {
		mUid = Uid;
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	public void setSessionKey(String SessionKey) {
		mSessionKey = SessionKey;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public String getPushToken() {
		return mPushToken;
	}

	public void setPushToken(String pushToken) {
		mPushToken = pushToken;
	}

	public Date getBirthday() {
		return mBirthday;
	}

	public void setBirthday(Date birthday) {
		mBirthday = birthday;
	}

	public void setStores(JSONArray jsonArrayStore) {
		mJSONArrayStore = jsonArrayStore;
	}

	public JSONArray getStores() {
		return mJSONArrayStore;
	}

	/**
	 * Clears both cached round crops so the next getPhotoUser or getPhotoUserNav rebuilds them
	 * from the current source photo.
	 */
	public Bitmap getPhoto() {
		mPhotoUser = null;
		mPhotoUserNav = null;
		return mPhoto;
	}

	public Bitmap getPhotoSelectUser() {
		return mPhotoSelectUser;
	}

	/**
	 * Builds the 200-pixel bordered crop lazily and caches it: target user ID 0 uses the own
	 * photo, any other ID the selected user's photo; returns null while the chosen source is null.
	 */
	public Bitmap getPhotoUser() {
		if (mPhotoUser == null) {
			if (mTargetUserID == 0) {
				if (mPhoto != null) {
					mPhotoUser = getCircleBitmap(mPhoto);
				}
			} else {
				if (mPhotoSelectUser != null) {
					mPhotoUser = getCircleBitmap(mPhotoSelectUser);
				}
			}
		}

		return mPhotoUser;
	}
	
	/**
	 * Same source choice and caching as getPhotoUser, but with the 176-pixel crop that has no
	 * border.
	 */
	public Bitmap getPhotoUserNav() {
		if (mPhotoUserNav == null) {
			if (mTargetUserID == 0) {
				if (mPhoto != null) {
					mPhotoUserNav = getScaleCircleBitmap(mPhoto);
				}
			} else {
				if (mPhotoSelectUser != null) {
					mPhotoUserNav = getScaleCircleBitmap(mPhotoSelectUser);
				}
			}
		}

		return mPhotoUserNav;
	}

	public void setPhoto(Bitmap photo) {
		mPhoto = photo;
		mPhotoUser = null;
		mPhotoUserNav = null;
	}

	public void setPhotoSelectUser(Bitmap photoSelectUser) {
		mPhotoSelectUser = photoSelectUser;
		mPhotoUser = null;
		mPhotoUserNav = null;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		mGender = gender;
	}

	public void setCafeID(int cafeID) {
		mCafeID = cafeID;
	}

	/**
	 * mWeight is held in the DistanceUnitKM scale; for other units it is multiplied by 2.2046225
	 * and rounded to a whole number, so a stored 68.04 reads back as 150.
	 */
	public float getWeight() {
		if (mDistanceUnit == LMTSettings.DistanceUnitKM) {
			return mWeight;
		} else {
			return Math.round(mWeight * 2.2046225f);
		}
	}

	/**
	 * Input in another unit is multiplied by 0.45359236 before storing, e.g. 150 becomes about
	 * 68.04, the inverse of the factor getWeight uses.
	 */
	public void setWeight(float weight) {
		if (mDistanceUnit == LMTSettings.DistanceUnitKM) {
			mWeight = weight;
		} else {
			mWeight = weight * 0.45359236f;
		}
	}

	/**
	 * No rounding here: a stored 182.88 times 0.0328084 reads back as about 6.0.
	 */
	public float getHeight() {
		if (mDistanceUnit == LMTSettings.DistanceUnitKM) {
			return mHeight;
		} else {

			return mHeight * 0.0328084f;
		}
	}

	/**
	 * Input in another unit is multiplied by 30.48, e.g. 6 is stored as 182.88, which getHeight
	 * turns back into about 6.0.
	 */
	public void setHeight(float height) {
		if (mDistanceUnit == LMTSettings.DistanceUnitKM) {
			mHeight = height;

		} else {

			mHeight = height * 30.48f;
		}
	}

	public int getDistanceUnit() {
		return mDistanceUnit;
	}

	public void setDistanceUnit(int DistanceUnit) {
		mDistanceUnit = DistanceUnit;
	}

	public String getAgeString() {
		String strAge = "";
		if (mBirthday != null) {
			strAge = String.valueOf(age(mBirthday));
		}

		return strAge;
	}

	public void setTargetUserID(int TargetUserID) {
		mTargetUserID = TargetUserID;
	}

	public int getTargetUserID() {
		return mTargetUserID;
	}

	/**
	 * Integer arithmetic truncates toward zero: 100 gives 68 * 5 / 9 = 37, and 0 gives -160 / 9 =
	 * -17.
	 */
	public int getC(int F) {
		return (int) ((F - 32) * 5 / 9);
	}

	/**
	 * Full years from birthday to now in the default time zone: the year difference drops by one
	 * when this year's month and day have not yet reached the birthday's. With the current day 5
	 * of month 3, a birthday on day 10 of month 3 and a year difference of 24, the same month and
	 * 5 < 10 give 23.
	 */
	private int age(Date birthday) {
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal2.setTime(birthday);

		return ((cal.get(Calendar.MONTH) < cal2.get(Calendar.MONTH))
				|| (cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
						&& cal.get(Calendar.DAY_OF_MONTH) < cal2
								.get(Calendar.DAY_OF_MONTH)) ? cal
				.get(Calendar.YEAR) - cal2.get(Calendar.YEAR) - 1 : cal
				.get(Calendar.YEAR) - cal2.get(Calendar.YEAR));
	}
	
	/**
	 * Masks a 176 x 176 square cut from the centre of the source into a circle and returns it
	 * without a border; the final createScaledBitmap keeps the same size.
	 */
	public Bitmap getScaleCircleBitmap(Bitmap bitmap) {
	    Bitmap output = Bitmap
	            .createBitmap(176,
	            		176, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final Paint paint = new Paint();
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(0xff424242);
	    paint.setAntiAlias(true);
	    final Rect rect = new Rect(0, 0, 176, 176);

	    // Centre crop copied 1:1: for a 400 x 300 source the rectangle runs from (112, 62) to
	    // (288, 238); a side shorter than 176 pixels makes it reach past the source edges.
	    final Rect rectBitSrc = new Rect((bitmap.getWidth() / 2) - 88,
	            (bitmap.getHeight() / 2) - 88, (bitmap.getWidth() / 2) + 88,
	            (bitmap.getHeight() / 2) + 88);
	    canvas.drawARGB(0, 0, 0, 0);

	    canvas.drawCircle(88, 88, 88, paint);
	    // With SRC_IN the bitmap drawn next keeps only the pixels where the filled circle is
	    // opaque, so the corners stay transparent and the circle's own colour is replaced.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    
	    canvas.drawBitmap(bitmap, rectBitSrc, rect, paint);

	    return Bitmap.createScaledBitmap(output, 176, 176, false);
	}

	/**
	 * Same centre-crop masking at 200 x 200, followed by a white ring of stroke width 5 drawn at
	 * radius 98 over the edge of the picture.
	 */
	public Bitmap getCircleBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap
				.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);


		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, 200, 200);

		final Rect rectBitSrc = new Rect(
				(int) ((bitmap.getWidth() / 2) - 100),
				(int) ((bitmap.getHeight() / 2) - 100),
				(int) ((bitmap.getWidth() / 2) + 100),
				(int) ((bitmap.getHeight() / 2) + 100));
		canvas.drawARGB(0, 0, 0, 0);

		canvas.drawCircle(100, 100, 100, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		

		canvas.drawBitmap(bitmap, rectBitSrc, rect, paint);
		// The mode is cleared before the ring so it is drawn normally rather than masked by what
		// is already on the canvas.
		paint.setXfermode(null);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		paint.setStrokeWidth(5);

		canvas.drawCircle(100, 100, 98, paint);

		return output;
	}

	/**
	 * Returns null for a null source; otherwise gives a 160 x 160 crop with a light-blue ring of
	 * stroke width 5 at radius 78.
	 */
	public Bitmap getCircleBitmapSmall(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		Bitmap output = Bitmap
				.createBitmap(160, 160, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);


		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, 160, 160);

		final Rect rectBitSrc = new Rect((bitmap.getWidth() / 2) - 80,
				(bitmap.getHeight() / 2) - 80, (bitmap.getWidth() / 2) + 80,
				(bitmap.getHeight() / 2) + 80);
		canvas.drawARGB(0, 0, 0, 0);

		canvas.drawCircle(80, 80, 80, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	
		canvas.drawBitmap(bitmap, rectBitSrc, rect, paint);
		paint.setXfermode(null);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffc8e6fa);
		paint.setStrokeWidth(5);

		canvas.drawCircle(80, 80, 78, paint);

		return output;
	}

	/**
	 * 82 x 82 variant with a thinner 3-pixel ring at radius 40, in the same colour as
	 * getCircleBitmapSmall.
	 */
	public Bitmap getCircleBitmapUserMessage(Bitmap bitmap) {
		Bitmap output = Bitmap
				.createBitmap(82, 82, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, 82, 82);

		final Rect rectBitSrc = new Rect((bitmap.getWidth() / 2) - 41,
				(bitmap.getHeight() / 2) - 41, (bitmap.getWidth() / 2) + 41,
				(bitmap.getHeight() / 2) + 41);
		canvas.drawARGB(0, 0, 0, 0);

		canvas.drawCircle(41, 41, 41, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		canvas.drawBitmap(bitmap, rectBitSrc, rect, paint);
		paint.setXfermode(null);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffc8e6fa);
		paint.setStrokeWidth(3);

		canvas.drawCircle(41, 41, 40, paint);

		return output;
	}

	/**
	 * Returns true if Wi-Fi is connected, otherwise if mobile data is connected; a null
	 * NetworkInfo for either type counts as not connected.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) LMTApplication
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infoWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo infoGprs = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (infoWifi != null && infoWifi.isConnected()) {
			return infoWifi.isConnected();
		} else if (infoGprs != null && infoGprs.isConnected()) {
			return infoGprs.isConnected();
		}
		return false;
	}

	public void setAccountID(String accountid) {
		mAccountID = accountid;

	}

	public void setStoreID(String storeid) {
		mStoreID = storeid;
	}

	public void setItem(JSONObject jsonObjectItem) {
		mJSONObjectItem = jsonObjectItem;

	}

	public JSONObject getItem() {

		return mJSONObjectItem;
	}

}
