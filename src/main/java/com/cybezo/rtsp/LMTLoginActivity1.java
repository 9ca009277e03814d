/*
 * Runs the sign-in screen. On creation it either goes straight to LMTHomeActivity, when the
 * application already holds a non-empty camera list and the session has a user token, or it
 * prepares the form: it shows the first-open guide, pre-fills remembered credentials and may press
 * the login button itself. Pressing login checks the fields, collects a device identifier and
 * calls the login API. The response handler copies fields into the shared session, then requests
 * the camera list for the chosen store before opening home; version notices from the response can
 * put a dialog in between. A Firebase token fetch runs alongside and hands its token to the
 * session on a background thread.
 */
package com.cybezo.rtsp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cybezo.rtsp.adapter.LMTDefaultPageAdapter;
import com.cybezo.rtsp.api.CamListHandler;
import com.cybezo.rtsp.api.IPCamList;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.Login;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session from LMTSession.sharedSession is fetched once in onCreate, and every later handler,
 * dialog and API call reads and writes that same object.
 */
public class LMTLoginActivity1 extends Activity {
    private static final String TAG = "LoginAct";

    /** 登入帳號輸入框. */
    private EditText mEditTextAccount = null;

    /** 登入密碼輸入框. */
    private EditText mEditTextPassword = null;

    /** 記住帳號密碼按鈕. */
    private ImageView mImageViewRemember = null;

    /** 存放登入狀態資訊. */
    private LMTSession mLMTSession = null;

    /** 登入中狀態顯示. */
    private ProgressDialog mProgressDialog = null;

    /** APP版本. */
    private TextView mTextViewVersion = null;

    /** 初次開啟時的導覽頁. */
    private View mViewDefault = null;

    /**
     * Hides the first-open guide when clicked and records in the session that the guide has been
     * seen.
     */
    private View mButtonClose = null;

    private CirclePageIndicator mCirclePageIndicator = null;

    private ViewPager mViewPager;
    private LMTDefaultPageAdapter mLMTDefaultPageAdapter = null;

    /** program information. */
    private PackageInfo mPackageInfo = null;

    /**
     * Holds the dialog built by the latest showDialogNotice call; its button listeners dismiss
     * whatever this field holds when they run.
     */
    private Dialog mDialogNotice = null;

    /** 上次按下返回鍵的時間. */
    private long exitTime = 0;

    /** 登入頁API. */
    Login api;

    /** Token廣播訊息*/
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Filled by onButtonLoginPressed from Build.VERSION.SDK to choose how the device identifier is
     * read.
     */
    int device_sdkver;
    /**
     * Device identifier sent with each login. It keeps its value between presses, so if reading
     * fails with an exception the previous value is sent again.
     */
    private String m_mac = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("HsuLoginAct", "onCreate 1");

        setContentView(R.layout.activity_lmtlogin);

        mEditTextAccount = findViewById(R.id.editText_account);
        mEditTextPassword = findViewById(R.id.editText_password);
        mImageViewRemember = findViewById(R.id.button_remember);
        mTextViewVersion = findViewById(R.id.textView_version);

        mCirclePageIndicator = findViewById(R.id.indicator);
        mViewPager = findViewById(R.id.viewpager);
        mButtonClose = findViewById(R.id.button_close);
        mViewDefault = findViewById(R.id.relativeLayout_default);

        // The Login API object is built around the same session, so the login handler below and
        // the API share state.
        mLMTSession = LMTSession.sharedSession(this);
        api = new Login(this, mLMTSession);

        // Asynchronous; if the task fails it only logs, and neither the static token nor the
        // preference flag is set.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        try {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            final String token = task.getResult().getToken();
                            Log.d("FirebaseInstanceId", "token:" + token);
                            Log.d("HsuFcm", "token :" + token);
                            // The static field gets the token at once, whether or not a session
                            // instance exists yet.
                            LMTSession.CMToken = token;
                            // Wait until the session exists, then hand it the push token
                            Thread setmToken = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Polls every 200 ms until sharedSession returns an instance.
                                    // An interrupt only prints a stack trace and the loop keeps
                                    // going.
                                    while(LMTSession.sharedSession(LMTApplication.getAppContext()) == null)
                                    {

                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    LMTSession.sharedSession(LMTApplication.getAppContext()).setPushToken(token);
                                }
                            });
                            setmToken.start();
                            // The flag is stored as soon as the thread starts, which can be before
                            // setPushToken has run.
                            sharedPreferences.edit().putBoolean(LMTQuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        try {
            // Shows the version with a "v" prefix, for example "1.2" becomes "v1.2". If the lookup
            // throws, mPackageInfo stays null and the label keeps its layout text.
            mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mTextViewVersion.setText("v" + mPackageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final Bundle bundle = getIntent().getExtras();

        JSONArray camList = ((LMTApplication) getApplication()).getCamList();
        if (camList != null) {
            Log.d("HsuLogin", "check camList " + camList.length());
        } else {
            Log.d("HsuLogin", "check camList null");
        }

        // Skips the form only when both checks hold. For example, a list of 3 cameras with token
        // "abc" opens home, while the same list with an empty or null token shows the login form.
        if (camList != null && camList.length() > 0 && !(mLMTSession.getUserToken() == null || mLMTSession.getUserToken().length() <= 0)) {
            Log.d("HsuLogin", "start Home in Login " + camList.length());
            Intent intent = new Intent(this, LMTHomeActivity.class);
            startActivity(intent);
            mLMTSession.cleanInstance();
            finish();
        } else {
            // The guide pager and its indicator are set up only while the session reports a first
            // open; the close button below clears that flag.
            if (mLMTSession.getFirstOpen()) {
                mViewDefault.setVisibility(View.VISIBLE);
                mLMTDefaultPageAdapter = new LMTDefaultPageAdapter(this);
                mViewPager.setAdapter(mLMTDefaultPageAdapter);
                mCirclePageIndicator.setViewPager(mViewPager);
            } else {
                mViewDefault.setVisibility(View.GONE);
            }
            mImageViewRemember.setSelected(mLMTSession.getRemember());

            final String account = mLMTSession.getAccount();
            final String password = mLMTSession.getPassword();


            // When extras exist, credentials are pre-filled only if remember is on. Any
            // "logout_check" entry stops all automatic action, a "Warning" string is shown in a
            // dialog instead of logging in, and otherwise the login button is clicked once both
            // stored account and password are non-empty.
            if (bundle != null) {
                if (mLMTSession.getRemember()) {
                    mEditTextAccount.setText(account);
                    mEditTextPassword.setText(password);
                }

                if (bundle.get("logout_check") == null) {

                    if (bundle.getString("Warning") != null) {
                        String message = bundle.getString("Warning");
                        // Removing the key from this Bundle copy keeps later reads of the same
                        // object from showing the warning again.
                        bundle.remove("Warning");
                        mLMTSession.showDialogNoticeNoAction(message);

                    } else if (bundle.get("login_check") != null) {
                        if (account != null && password != null) {
                            if (!account.isEmpty() && !password.isEmpty()) {
                                findViewById(R.id.button_login).callOnClick();
                            }
                        }
                    } else {
                        Log.d("HsuLogin", "Got Bundle but no login");
                        if (account != null && password != null) {
                            if (!account.isEmpty() && !password.isEmpty()) {
                                findViewById(R.id.button_login).callOnClick();
                            }
                        }

                    }
                }

            } else if (mLMTSession.getRemember()) {
                // With no extras and remember on, the form is pre-filled and the decision to log
                // in automatically is made on a worker thread.
                mEditTextAccount.setText(account);
                mEditTextPassword.setText(password);

                Thread loginThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Auto-login here needs the session's signup-in-verify flag plus a missing
                        // or empty user token. The click is posted with runOnUiThread because
                        // views may only be touched on the UI thread.
                        if (mLMTSession.isSignupInVerify()) {
                            if (mLMTSession.getUserToken() == null
                                    || mLMTSession.getUserToken().length() < 1
                                    || (bundle != null
                                    && bundle.get("login_check") != null)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.button_login).callOnClick();
                                    }
                                });
                            }
                        }
                    }
                });

                loginThread.start();

            }

            // Registered only on the form path; when onCreate jumps straight to home this listener
            // is never set.
            mButtonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mViewDefault.setVisibility(View.GONE);
                    mLMTSession.setFirstOpen(false);
                }
            });
        }
    }

    /**
     * Turning remember off clears the stored account and password and resets session data before
     * saving false. Turning it on only saves true; the credentials themselves are stored after the
     * next successful login.
     */
    public void onButtonRememberPressed(final View view) {
        if (mImageViewRemember.isSelected()) {
            mImageViewRemember.setSelected(false);
            mLMTSession.setAccount("");
            mLMTSession.setPassword("");
            mLMTSession.resetSessionData();
            mLMTSession.setRemember(mImageViewRemember.isSelected());
        } else {
            mImageViewRemember.setSelected(true);
            mLMTSession.setRemember(mImageViewRemember.isSelected());
        }
    }

    public void onButtonLoginPressed(final View view) {
        String account = mEditTextAccount.getEditableText().toString();
        String password = mEditTextPassword.getEditableText().toString();

        // The account is checked first, so with both fields empty only the account prompt appears.
        if (account.length() < 1) {
            mLMTSession.showDialogNoticeNoAction("請輸入帳號");
            return;
        }
        if (password.length() < 1) {
            mLMTSession.showDialogNoticeNoAction("請輸入密碼");
            return;
        }

        // Not cancelable by the user. The login, successError and failure callbacks below each
        // dismiss it.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        try {
            // API 23 and above read the address from the network interface list through
            // macAddress; older versions ask WifiManager for the current connection info.
            device_sdkver = Integer.valueOf(Build.VERSION.SDK);
            Log.d("device_sdkver", "" + device_sdkver);
            if (device_sdkver >= 23) {
                Log.d("device_sdkver", "1:" + device_sdkver);
                m_mac = macAddress();
                Log.d("device_sdkver", "" + m_mac);
            } else {
                Log.d("device_sdkver", "2:" + device_sdkver);
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                m_mac = (wi == null) ? null : wi.getMacAddress();
                Log.d("device_sdkver", "" + m_mac);
            }

            // A null result, such as when no interface is named wlan0, is replaced with
            // Build.SERIAL.
            if (m_mac == null) {
                Log.d("device_sdkver", "3:" + device_sdkver);
                // Fall back to the device serial number
                if (Build.VERSION.SDK_INT >= 9) {
                    m_mac = Build.SERIAL;
                    Log.d("device_sdkver", "" + m_mac);
                }
            }

        } catch (NullPointerException ex) {
            // Each exception is only printed, and login still goes ahead with whatever m_mac
            // holds.
            ex.printStackTrace();
        } catch (SocketException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The field text is read again here, together with the package version name and the device
        // identifier.
        api.userLogin(
                mEditTextAccount.getEditableText().toString(),
                mEditTextPassword.getEditableText().toString(), mPackageInfo.versionName,
                m_mac, new LMTCustomJsonHttpResponseHandler2(this) {
                    // getJSONObject and getString throw JSONException when a key is absent, so
                    // ErrMesg, sid, Userid, Store, ver, verinfo, AI_func, AI_func2, store_flag and
                    // Admin_func must all be present. Keys tested with has() are optional.
                    void login(JSONObject response) throws JSONException {
                        mProgressDialog.dismiss();

                        JSONObject errorMesg = response.getJSONObject("ErrMesg");
                        mLMTSession.setErrorMesg(errorMesg);
                        mLMTSession.setUserToken(response.getString("sid"));
                        mLMTSession.setUid(response.getString("Userid"));
                        mLMTSession.setStores(response.getJSONArray("Store"));
                        JSONArray stores = mLMTSession.getStores();
                        mLMTSession.setAPPVersion(response.getString("ver"));

                        mLMTSession.setAPPVersionInfo(response.getString("verinfo"));
                        mLMTSession.AI_func = response.getString("AI_func");
                        mLMTSession.AI_func2 = response.getString("AI_func2");
                        // Any value other than "0" selects the "ALERT" tab; an application-held
                        // store id below later replaces this with "ALARM".
                        if(!mLMTSession.AI_func.equals("0"))
                        {
                            LMTApplication.TabTag = "ALERT";
                        }

                        LMTApplication.StoreFlag = response.getString("store_flag");
                        LMTApplication.Admin_func = response.getString("Admin_func");

                        // When present, the password time and the session's is_pwdtime value are
                        // written to the "tmp" preferences. commit() writes synchronously before
                        // the flow continues.
                        if(response.has("pwdtime")){
                            mLMTSession.setpwdtime(response.getString("pwdtime"));
                            System.out.println("pwdtime  " + response.getString("pwdtime"));
                            SharedPreferences preferences =  getSharedPreferences("tmp", 0);
                            SharedPreferences.Editor   editor= preferences.edit();
                            editor.putInt("is_pwdtime", mLMTSession.get_ispwdtime());
                            editor.putString("pwdtime", mLMTSession.getpwdtime());
                            editor.commit();
                        }



                        // Credentials are saved only if remember was already on in the session;
                        // the next line then aligns the session with the button state.
                        if (mLMTSession.getRemember()) {
                            mLMTSession.setAccount(mEditTextAccount.getEditableText().toString());
                            mLMTSession.setPassword(mEditTextPassword.getEditableText().toString());
                        }

                        mLMTSession.setRemember(mImageViewRemember.isSelected());

                        JSONArray tempJSONArray = response.getJSONArray("Store");
                        // The first store becomes the current one, supplying the service phone,
                        // store id and store name.
                        if (tempJSONArray.length() > 0) {
                            JSONObject store = response.getJSONArray("Store").getJSONObject(0);
                            mLMTSession.mServiceTel = store.getString("servicetel");
                            mLMTSession.setStoreIDNow(store.getString("storeid"));
                            mLMTSession.setStoreNameNow(store.getString("storename"));
                        }

                        String appVersion = "v" + mPackageInfo.versionName;
                        String apiVersion = response.getString("ver");
                        String apiVersionInfo = response.getString("verinfo");

                        // Set to true first, then reset on the no-store path just below.
                        mLMTSession.setIsSignupInVerify(true);

                        // With no stores the session is reset and cleaned, a notice is shown, and
                        // the user stays on this screen.
                        if (stores.length() == 0) {
                            mLMTSession.setIsSignupInVerify(false);
                            mLMTSession.resetSessionData();
                            mLMTSession.cleanInstance();
                            mLMTSession.showDialogNoticeNoAction("無有效店點，請與客服中心聯繫");
                        } else {

                            // Optional version fields default to "" when the response lacks them.
                            String force_appver = "";
                            final String notify_appver;
                            final String notify_appurl;
                            String ver = "";
                            String verinfo = "";

                            if (response.has("force_appver"))
                                force_appver = response.getString("force_appver");
                            if (response.has("notify_appver"))
                                notify_appver = response.getString("notify_appver");
                            else
                                notify_appver = "";
                            if (response.has("notify_appurl"))
                                notify_appurl = response.getString("notify_appurl");
                            else
                                notify_appurl = "";
                            if (response.has("ver"))
                                ver = response.getString("ver");
                            if (response.has("verinfo"))
                                verinfo = response.getString("verinfo");

                            final String storeId;
                            final LMTApplication app = (LMTApplication) getApplicationContext();
                            // A store id held by the application takes priority over the first
                            // store; it is also written into the session and switches the tab tag
                            // to "ALARM".
                            if (app.getStoreId() == null) {
                                storeId = mLMTSession.getStoreIDNow();
                            } else {
                                storeId = app.getStoreId();
                                mLMTSession.setStoreIDNow(storeId);
                                LMTApplication.TabTag = "ALARM";
                            }


                            // A force value of "1" shows a cancelable dialog whose cancel button
                            // opens notify_appurl. The camera list is never requested on this
                            // path, so the app does not move on to home.
                            if (force_appver.equals("1")) {
                                final String appurl = notify_appurl;
                                showDialogNotice(notify_appver, true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri uri = Uri.parse(appurl);
                                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    }
                                });

                            } else {
                                // Final copies let the anonymous camera-list handler read these
                                // values.
                                final LMTLoginActivity1 activity = LMTLoginActivity1.this;
                                final String force = force_appver;
                                final String appver = notify_appver;
                                final String appurl = notify_appurl;

                                final String version = appVersion;
                                final String ver_ = ver;
                                final String verinfo_ = verinfo;



                                // extra stores the camera list response in the application before
                                // checking its result.
                                new IPCamList(mLMTSession, LMTLoginActivity1.this)
                                        .getIPCAMList(storeId, new CamListHandler(activity, mLMTSession) {
                                            @Override
                                            public void extra(JSONObject response) throws JSONException {
                                                app.setCamList(response);
                                                // Only result 1 or 0 continues; 0 also passes "msg"
                                                // to the home screen through a static field.
                                                if (response.getInt("result") == 1
                                                        || response.getInt("result") == 0) {

                                                    if (response.getInt("result") == 0) {
                                                        LMTHomeActivity.Msg = response.getString("msg");
                                                    }

                                                    // The order of checks matters. An optional update
                                                    // notice, meaning force "0" and a non-empty
                                                    // notify_appver, comes first, and its OK button
                                                    // opens the link. Next comes version info: with an
                                                    // app version "v1.2", a ver of "v1.3" and a
                                                    // non-empty verinfo, that text is shown. Otherwise
                                                    // home opens directly. In both dialog cases the
                                                    // cancel button continues to home.
                                                    if (force.equals("0")
                                                            && !appver.equals("")) {
                                                        showDialogNotice(notify_appver, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Uri uri = Uri.parse(appurl);
                                                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                            }
                                                        });
                                                    } else if (!version.equals(ver_)
                                                            && !"".equals(verinfo_)) {
                                                        showDialogNotice(verinfo_, null);
                                                    } else {
                                                        // The session instance is cleaned and the current
                                                        // time is passed to examTime before home starts.
                                                        mLMTSession.cleanInstance();
                                                        ((LMTApplication)getApplication()).examTime(System.currentTimeMillis() );
                                                        Intent intent = new Intent(LMTLoginActivity1.this, LMTHomeActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    // This overload and the next take the two different Header types, and both
                    // route the response to login.
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                        Log.d("Hsu", "user Login 1");
                        login(response);
                    }

                    @Override
                    public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                        Log.d("Hsu", "user Login 2");
                        login(response);
                    }

                    @Override
                    public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) throws Exception {
                        // Error replies only close the progress dialog; no message is shown here.
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void successError(int statusCode, Header[] headers, JSONObject response) throws Exception {
                        mProgressDialog.dismiss();
                    }

                    public void failure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Always builds a non-cancelable notice whose cancel button continues to home.
     */
    public void showDialogNotice(String string, final View.OnClickListener onClick) {
        showDialogNotice(string, false, onClick);
    }

    /**
     * With no click listener, or in cancelable mode, it uses the layout whose text goes in
     * textView_notice; otherwise the other layout writes to textView_title. In non-cancelable mode
     * cancel leads to home and OK dismisses, then runs click. In cancelable mode click is attached
     * to the cancel button and nothing leads to home.
     */
    public void showDialogNotice(String string, boolean isCancelable, View.OnClickListener click) {
        mDialogNotice = new Dialog(this, R.style.TANCStyle);
        final TextView textViewNotice;
        if (click == null || isCancelable) {
            mDialogNotice.setContentView(R.layout.dialog_google_2);
            textViewNotice = mDialogNotice.findViewById(R.id.textView_notice);
        } else {
            mDialogNotice.setContentView(R.layout.dialog_google_1);
            textViewNotice = mDialogNotice.findViewById(R.id.textView_title);
        }
        mDialogNotice.getWindow().setGravity(Gravity.CENTER);
        // Defaults to non-cancelable; the cancelable branch below switches this to true.
        mDialogNotice.setCancelable(false);
        View cancelBtn = mDialogNotice.findViewById(R.id.button_cancel);
        textViewNotice.setText(string);
        if (!isCancelable) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogNotice.dismiss();
                    finish();
                    ((LMTApplication) getApplication()).examTime(System.currentTimeMillis() );
                    Intent intent = new Intent(LMTLoginActivity1.this, LMTHomeActivity.class);
                    startActivity(intent);
                    System.gc();
                    mLMTSession.cleanInstance();
                }
            });
            if (click != null) {
                mDialogNotice.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogNotice.dismiss();
                        click.onClick(v);
                    }
                });
            }
        } else {
            mDialogNotice.setCancelable(true);
            if (click != null) {
                cancelBtn.setOnClickListener(click);
            }
        }
        mDialogNotice.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned session is discarded; only the call itself is made.
        LMTSession.sharedSession(this);
        // The receiver is registered only when the field is non-null.
        if (mRegistrationBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(LMTQuickstartPreferences.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause() {
        // Unregistering happens on every pause, whether or not onResume registered a receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the system
     * dialog with request code 9000; any other error finishes the activity. Both of these cases
     * return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 2000 ms. For example, a press at t=10000 with
        // exitTime 0 shows the toast and stores 10000; a press at 11500 gives 1500, which is not
        // over 2000, so the process exits.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.gc();
                System.exit(-1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Walks every interface and skips those without a hardware address. Each byte is written as
     * two uppercase hex digits followed by a colon; the %02X conversion of a Byte is unsigned, so
     * -1 becomes "FF". Only an interface named wlan0 is kept, so the result is null when none
     * exists.
     */
    public static String macAddress() throws SocketException {
        String strInterfaceName = null;
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        Log.d("TEST_BUG", " interfaceName = " + en);
        while (en.hasMoreElements()) {
            NetworkInterface networkInterfaceVar = en.nextElement();
            byte[] macBytes = networkInterfaceVar.getHardwareAddress();
            if (macBytes == null || macBytes.length == 0)
                continue;
            StringBuilder res1 = new StringBuilder();
            for (byte b : macBytes) {
                res1.append(String.format("%02X:", b));
            }
            if (res1.length() > 0) {
                // Removes the trailing colon, so bytes 0x0A, 0x1B give "0A:1B".
                res1.deleteCharAt(res1.length() - 1);
            }
            if (networkInterfaceVar.getName().equals("wlan0")) {
                strInterfaceName = res1.toString();
            }
        }
        return strInterfaceName;
    }
}
