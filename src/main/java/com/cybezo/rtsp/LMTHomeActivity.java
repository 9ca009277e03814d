/*
 * Hosts the app's main screen: a tab host with four visible tabs and eight hidden ones, a left
 * drawer menu, a sensor-driven orientation listener and the alarm badge. onCreate first checks the
 * session time with the application and sends the user to login if that fails; otherwise it builds
 * the tabs and the drawer and wires a tab-change listener. That listener releases the shared
 * player on each switch, turns the orientation listener on only for the live, alarm and record
 * tabs, and tidies up the tab being left. onResume applies one-shot requests left in static or
 * application state: a pending store, a message, or a tab to open. The static Home and mTabHost
 * let other classes reach the current instance.
 */
package com.cybezo.rtsp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.cybezo.rtsp.adapter.LMTMenuListAdapter;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.data.MenuItem;
import com.cybezo.rtsp.fragment.LMTAiAlertFragment;
import com.cybezo.rtsp.fragment.LMTAlarmFragment;
import com.cybezo.rtsp.fragment.LMTAlertFragment;
import com.cybezo.rtsp.fragment.LMTCallsFragment;
import com.cybezo.rtsp.fragment.LMTChangeStoreFragment;
import com.cybezo.rtsp.fragment.LMTHistoryFragment;
import com.cybezo.rtsp.fragment.LMTLiveFragment;
import com.cybezo.rtsp.fragment.LMTMotionDetectingSwitchFragment;
import com.cybezo.rtsp.fragment.LMTRecordFragment;
import com.cybezo.rtsp.fragment.LMTRecordPlayerFragment;
import com.cybezo.rtsp.fragment.LMTStoreManageFragment;
import com.cybezo.rtsp.listener.StoreListClick;
import com.cybezo.rtsp.system.LMTAddEmergencyContactPersonFragment;
import com.cybezo.rtsp.system.LMTEmergencyContactPersonSettingFragment;
import com.cybezo.rtsp.system.LMTSystemManageFragment;
import com.cybezo.rtsp.view.LMTRTSPPlayer;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMTHomeActivity extends FragmentActivity {
    /**
     * Static, so other classes can switch tabs through it; onDestroy nulls it only when its
     * context is the instance being destroyed, so a newer instance keeps its host.
     */
    public static FragmentTabHost mTabHost = null;
    public static TabWidget mTabWidget = null;
    private DrawerLayout mDrawerLayout = null;
    final long TimeCheckThread = 300000L;
    private LMTSession mLMTSession = null;
    private ListView mDrawerList;
    private LMTMenuListAdapter mLMTMenuListAdapter = null;
    /**
     * Backing list of the drawer; a click position indexes this list, and initListView clears and
     * refills it from the session and application flags.
     */
    private ArrayList<MenuItem> mMenu = new ArrayList();
    /**
     * Counts sensor readings that ask for a rotation; a rotation is requested on the third one
     * (when the count passes 2) and the count then drops to 0. Readings outside the bands do not
     * reset it, so the three need not be in a row.
     */
    private int lockRotation = 0;
    private MyOrientationEventListener mOrientationEventListener = null;
    private Dialog mDialogVersion = null;
    private Dialog mDialogNotice = null;
    private Dialog mDialogLogout = null;
    // 準備要實現雙擊退出程式
    ///記錄第一次點擊物理返回鍵的時間
    // 用 exitTime 這個變數記下按下的時間
    private long exitTime = 0L;

    /**
     * Badge view inside the ALARM tab indicator, captured by addTab; while it is null,
     * updateAlarmBadge does nothing.
     */
    private TextView mTextViewAlarm = null;
    /**
     * Alarm and fault count views handed in by setAlarmAndFault; updateAlarmBadge writes the
     * counts into them when set.
     */
    private TextView mTextViewAlarm2 = null;
    private TextView mTextViewFault2 = null;

    ///app token//
    //if token is null or empty, force logout//
    private String mStringToken = "";
    /*Live fragment*/
    public int PlayerIdx = 0;
    public int ipcamidx = -1;
    /**
     * Set back to true when the live grid is made valid and cleared by the first blocked touch
     * while it is invalid.
     */
    private boolean lmtLiveFragmentToast = true;
    /**
     * One-shot message: onResume shows it through the session and nulls it, but only on a resume
     * that passes the time check.
     */
    public static String Msg;
    /*Live cam switch*/
    public boolean liveCamSwitch = false;
    private boolean isFromRecord;

    /*追蹤最新的方向*/
    private int mNowRotation = LMT_PORTRAIT;
    private static int LMT_PORTRAIT = 13;
    private static int LMT_LANDSCAPE = 11; // 橫向
    private static int LMT_REVERSE_LANDSCAPE = 12;//反向橫向


    /**
     * The tab selected before the current one; starts as LIVE because LIVE is the first tab added,
     * and the tab-change listener updates it on every switch.
     */
    private String mStringLastTab = "LIVE";

    /**
     * 設定直向畫面是否可用。<br>
     *
     * @param valid true如果直向畫面可用。
     */
    public void setLMTLiveFragmentValid(boolean valid) {
        // Requires the LIVE fragment to be added, since the lookup result is used without a null
        // check.
        LMTLiveFragment crtLiveFragment = ((LMTLiveFragment) getSupportFragmentManager().findFragmentByTag("LIVE"));
        if (valid) {
            crtLiveFragment.mViewPager.setOnTouchListener(null);
            lmtLiveFragmentToast = true;
        } else {
            // This listener returns true for every event, so the view pager consumes all touches
            // and cannot be swiped while the grid is invalid.
            crtLiveFragment.mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (lmtLiveFragmentToast) {
                        lmtLiveFragmentToast = false;
                    }
                    return true;
                }
            });
        }
        crtLiveFragment.GridViewValid = valid;
    }

    /**
     * Forwards to the LIVE fragment's own setSetup; like the method above, it needs that fragment
     * to be present.
     */
    public void setSetup() {
        LMTLiveFragment OutSetup = ((LMTLiveFragment) getSupportFragmentManager().findFragmentByTag("LIVE"));
        OutSetup.setSetup();

    }

    public static LMTHomeActivity Home;

    /**
     * Returns the last instance whose onCreate passed the time check, or null if none has; Home is
     * not cleared on destroy.
     */
    public static LMTHomeActivity getInstance() {
        return Home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("HsuHome", "LMTHomeActivity onCreate " + this.hashCode());
        // A failed check returns before setContentView and before Home is set, so this instance
        // shows no layout and the lifecycle methods below rely on their null checks.
        boolean status = ((LMTApplication) getApplication()).examTime(System.currentTimeMillis());
        if (!status) {
            Log.d("HsuHome", "LMTHomeActivity onCreate return Login");
            ((LMTApplication) getApplication()).callLogin(this, new String[][]{{"login_check", "true"}});
            return;
        }
        Home = this;

        // All setup below runs on every create that passes the time check, including restores
        // from saved state.
        {
            setContentView(R.layout.activity_lmthome);
            mLMTSession = LMTSession.sharedSession(this);

            // Mode 0 is MODE_PRIVATE. A missing key yields the default "tmp", which differs from
            // the all-zero timestamp, so the password notice is shown both when a time is stored
            // and when none is.
            SharedPreferences mPrefsLogin = getSharedPreferences("tmp", 0);
            String pwdtime = mPrefsLogin.getString("pwdtime", "tmp");
            if (!pwdtime.equals("0000-00-00 00:00:00"))
                showDialogNoticeNoAction("主帳號首次登入24小時內請變更密碼，逾24小時未變更密碼將無法登入。");

            // An empty or missing token starts login, but setup continues; mStringToken then takes
            // whatever the session reports after cleanInstance.
            if ((mLMTSession.getUserToken() == null) || (mLMTSession.getUserToken().length() < 1)) {
                ((LMTApplication) getApplication()).callLogin(this, null);
                mLMTSession.cleanInstance();
            }
            mStringToken = mLMTSession.getUserToken();

            // The host must be set up with the fragment manager and content id before setTabs,
            // since addTab inflates indicators into mTabWidget and registers fragments on
            // mTabHost.
            mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
            mTabWidget = mTabHost.getTabWidget();
            // TabHost makes the first added tab current, so LIVE is selected once this returns.
            setTabs();

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            initListView();
            // Created disabled; it is enabled only for the live, alarm and record tabs, here, in
            // the tab listener and in onStart.
            mOrientationEventListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);

            // 監聽tab被切換
            mTabHost.setOnTabChangedListener(new FragmentTabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    /// release camera surface
                    FrameLayout frameLayout = findViewById(android.R.id.tabcontent);
                    // Clearing the container drops the previous fragment's views, including any
                    // video surface, before the new tab's fragment is attached.
                    frameLayout.removeAllViews();
                    // Only these tabs allow sensor rotation; every other tab disables the listener
                    // so the screen stays as it is.
                    if (tabId.equals("LIVE") || tabId.equals("RECORD") || tabId.equals("ALARM"))
                    {
                        if (mOrientationEventListener.canDetectOrientation()) {
                            mOrientationEventListener.enable();
                        }

                    } else {
                        mOrientationEventListener.disable();
                    }

                    // The player is a shared singleton, so it is released on every switch and the
                    // new tab starts without a running stream.
                    LMTRTSPPlayer mPlayer = LMTRTSPPlayer.Get();
                    if (mPlayer != null) {
                        mPlayer.releasePlayer();
                    }

                    // Leaving RECORD while a recording is open clears the back-from-event flag and
                    // pauses the record player fragment if present; leaving LIVE removes its view
                    // pager. Each branch stores tabId, e.g. LIVE to ALARM takes the second branch
                    // and leaves ALARM as the last tab.
                    if (!tabId.equals(mStringLastTab) && mStringLastTab.equals("RECORD") &&
                            mLMTSession.getIsRecordOpen()) {
                        Log.d("HsuHome", tabId + " mStringLastTab:" + mStringLastTab);
                        mLMTSession.setBackFromEvent(false);
                        if (getSupportFragmentManager().findFragmentByTag("RECORD_PLAYER") != null) {
                            ((LMTRecordPlayerFragment) getSupportFragmentManager().findFragmentByTag("RECORD_PLAYER")).onPause();
                        }

                        mStringLastTab = tabId;
                    }
                    else if (!tabId.equals(mStringLastTab) && mStringLastTab.equals("LIVE")) {
                        Log.d("HsuHome", tabId + " LastTab:" + mStringLastTab);
                        LMTLiveFragment mLMTLiveFragment = (LMTLiveFragment) getSupportFragmentManager().findFragmentByTag(mStringLastTab);
                        if (mLMTLiveFragment != null) {
                            mLMTLiveFragment.removeViewPager();
                        }
                        mStringLastTab = tabId;
                    } else {

                        mStringLastTab = tabId;
                    }

                }
            });
            // The listener is attached after the tabs were added, so it never fires for the
            // initial LIVE tab; this enables the orientation listener for it directly.
            if (mTabHost.getCurrentTabTag().equals("LIVE") && (mOrientationEventListener != null) && (mOrientationEventListener.canDetectOrientation())) {
                mOrientationEventListener.enable();
            }
        }

        // Clears the launcher icon badge count, then shows the session's unread counts on the
        // in-app badge.
        ShortcutBadger.with(getApplicationContext()).count(0);
        updateAlarmBadge();

    }


    /**
     * Visible tabs come first and form the bottom bar; the hidden tabs have no indicator and are
     * reached only through setCurrentTabByTag. The ALERT tab uses LMTAlertFragment when the
     * session's AI_func is "0" and LMTAiAlertFragment otherwise, under the same tag.
     */
    private void setTabs() {
        addTab("LIVE", "即時影像", R.drawable.button_tab_live, LMTLiveFragment.class);
        addTab("ALARM", "異常告警", R.drawable.button_tab_alarm, LMTAlarmFragment.class);
        addTab("CALLS", "緊急電話", R.drawable.button_tab_calls, LMTCallsFragment.class);

        if (mLMTSession.AI_func.equals("0"))
            addTab("ALERT", "警報", R.drawable.button_tab_alert, LMTAlertFragment.class);
        else
            addTab("ALERT", "影像告警", R.drawable.button_tab_aialert, LMTAiAlertFragment.class);

        addTabGone("MD_SWITCH", LMTMotionDetectingSwitchFragment.class);
        addTabGone("CHANGE_STORE", LMTChangeStoreFragment.class);
        addTabGone("RECORD", LMTRecordFragment.class);
        addTabGone("HISTORY", LMTHistoryFragment.class);
        addTabGone("SYSTEM_MANAGE", LMTSystemManageFragment.class);
        addTabGone("STORE_MANAGE", LMTStoreManageFragment.class);
        addTabGone("CONTACT_MANAGE1", LMTEmergencyContactPersonSettingFragment.class);
        addTabGone("CONTACT_MANAGE2", LMTAddEmergencyContactPersonFragment.class);

    }


    /**
     * Inflates the titled indicator and tags it with the tab tag. For the ALARM tab it also keeps
     * the badge view, so ALARM must be added through this method for updateAlarmBadge to show
     * anything.
     */
    private void addTab(String tag, String name, int drawable, Class<?> cls) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        View tabIndicator = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_indicator,
                mTabWidget, false);
        tabIndicator.setTag(tag);
        final TextView title = (TextView) tabIndicator.findViewById(R.id.textView_name);
        title.setText(name);
        if (tag.equals("ALARM")) {
            mTextViewAlarm = (TextView) tabIndicator.findViewById(R.id.textView_alarm);
        }
        final ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawable);
        tabSpec.setIndicator(tabIndicator);
        mTabHost.addTab(tabSpec, cls, null);
    }

    /**
     * Same as addTab but with the tab_indicator3 layout and no title text.
     */
    private void addTab2(String tag, int drawable, Class<?> cls) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        View tabIndicator = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_indicator3,
                mTabWidget, false);
        tabIndicator.setTag(tag);
        if (tag.equals("ALARM")) {
            mTextViewAlarm = (TextView) tabIndicator.findViewById(R.id.textView_alarm);
        }
        final ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawable);
        tabSpec.setIndicator(tabIndicator);
        mTabHost.addTab(tabSpec, cls, null);
    }


    /**
     * Both the icon and the whole indicator are GONE, so the tab takes no space in the bar while
     * its fragment is still registered under the tag.
     */
    private void addTabGone(String tag, Class<?> cls) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        View tabIndicator = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_indicator,
                mTabWidget, false);
        tabIndicator.setTag(tag);
        final ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        tabIndicator.setVisibility(View.GONE);
        tabSpec.setIndicator(tabIndicator);
        mTabHost.addTab(tabSpec, cls, null);
    }

    /**
     * Takes a View, so it can be bound as an onClick handler from a layout; it opens the drawer
     * from the left edge.
     */
    public void onButtonMenuPressed(View view) {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    ;

    /**
     * The call-back button returns to the CALLS tab; any other button goes straight to
     * onBackPressed, which does not pass through onKeyDown, so the drawer and double-press checks
     * there are skipped.
     */
    public void onButtonBackPressed(View view) {
        if (view.getId() == R.id.button_back_call) {
            mTabHost.setCurrentTabByTag("CALLS");
        } else
            onBackPressed();
    }

    /**
     * The favorite flag is set before the switch so the store-change fragment can read it when it
     * is shown.
     */
    public void onButtonFavoritePressed(View view) {
        mLMTSession.setShowFavorite(true);
        mTabHost.setCurrentTabByTag("CHANGE_STORE");
    }

    public void goToAlarm() {
        mTabHost.setCurrentTabByTag("ALARM");
        // Redraws the drawer rows after the switch.
        mLMTMenuListAdapter.notifyDataSetChanged();
    }

    /**
     * The tag argument is not used. Rather than refreshing one fragment, it clears the session,
     * finishes this instance and starts a new Home, whose onCreate rebuilds the tabs and menu from
     * the session; examTime is called with the current time before the restart.
     */
    public void onRefreshFrament(String tag) {
        Log.d("HsuHome", "RefreshFragment");
        mLMTSession.cleanInstance();
        finish();
        ((LMTApplication) getApplication()).examTime(System.currentTimeMillis());
        Intent intent = new Intent(this, LMTHomeActivity.class);
        startActivity(intent);
    }

    /**
     * Entries depend on flags, so positions shift. With Admin_func "1" and AI_func2 "0" the list
     * is header, change store, video, store manage, system manage, history, version and logout,
     * eight items; without admin rights the three admin entries drop out.
     */
    public void initListView() {
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mMenu.clear();
        mMenu.add(new MenuItem("1", R.drawable.bg_menu_header));
        mMenu.add(new MenuItem("切換店點", R.drawable.button_menu_change_store));
        mMenu.add(new MenuItem("錄影影像", R.drawable.button_menu_video));

        if (LMTApplication.Admin_func.equals("1") )mMenu.add(new MenuItem("店點管理", R.drawable.button_menu_system));

        if (mLMTSession.AI_func2.equals("1")) mMenu.add(new MenuItem("影像告警", R.drawable.button_menu_ai_switch));
        if (LMTApplication.Admin_func.equals("1")) {
        mMenu.add(new MenuItem("系統管理", R.drawable.button_menu_system));
        mMenu.add(new MenuItem("操作記錄", R.drawable.button_menu_history));
        }

        mMenu.add(new MenuItem("版本說明", R.drawable.button_menu_version));
        mMenu.add(new MenuItem("登出", R.drawable.button_menu_logout));


        mLMTMenuListAdapter = new LMTMenuListAdapter(this, mMenu);
        mDrawerList.setAdapter(mLMTMenuListAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
/* test to check fragment tag*/
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                for (int x = 0; x < getSupportFragmentManager().getBackStackEntryCount(); x++) {
                    if(getSupportFragmentManager().getFragments().get(x)!=null)
                    Logger.e("zoey onItemClick getSupportFragmentManager().getFragments().get(" + x + ").getTag():" + getSupportFragmentManager().getFragments().get(x).getTag());
                }

                for (int x = 0; x <  getSupportFragmentManager().getFragments().size(); x++) {
                    if(getSupportFragmentManager().getFragments().get(x)!=null)
                        Logger.e("zoey onItemClick getSupportFragmentManager().getFragments().get(" + x + ").getTag()1:" + getSupportFragmentManager().getFragments().get(x).getTag());
                }

                    if(getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)!=null)
                        Logger.e("zoey onItemClick getSupportFragmentManager().findFragmentById(android.R.id.tabcontent):" + getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getTag());


                mDrawerList.setItemChecked(position, true);
                mDrawerLayout.closeDrawer(mDrawerList);

                // Dispatch uses the icon resource rather than the position, since positions change
                // with the flags. Two entries share the system icon and are told apart by their
                // label.
                int menuType = mMenu.get(position).icon;
                String menuName = mMenu.get(position).name;

                if (menuType == R.drawable.bg_menu_header) {
                    mTabHost.setCurrentTabByTag("LIVE");
                } else if (menuType == R.drawable.button_menu_ai_switch) {

                    // The AI switch entry opens a separate activity instead of a tab.
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(LMTHomeActivity.this, LMTSimpleActivity.class);
                    startActivity(mainIntent);
                }else if (menuType == R.drawable.button_menu_change_store) {
                    mTabHost.setCurrentTabByTag("CHANGE_STORE");
                } else if (menuType == R.drawable.button_menu_video) {
                    mTabHost.setCurrentTabByTag("RECORD");
                } else if (menuType == R.drawable.button_menu_version) {
                    showDialogVersion();
                } else if (menuType == R.drawable.button_menu_logout) {
                    showDialogLogout();
                } else if (menuType == R.drawable.button_menu_system) {

                    if (menuName.equals("系統管理")) {
                        mTabHost.setCurrentTabByTag("SYSTEM_MANAGE");
                    }else
                    {
                        mTabHost.setCurrentTabByTag("STORE_MANAGE");
                    }
            } else if (menuType == R.drawable.button_menu_history) {
                    mTabHost.setCurrentTabByTag("HISTORY");
                }

            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mTabHost != null) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mTabHost.getTabWidget().setVisibility(View.GONE);
            }
            Logger.e("ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTabHost != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mTabHost.getTabWidget().setVisibility(View.VISIBLE);
            }
            Logger.e("ORIENTATION_PORTRAIT");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("HsuHome", "LMTHomeActivity onResume " + this.hashCode());
        // check is logout
        LMTApplication mLMTApplication = (LMTApplication) getApplication();
        // A pending store id makes the next tab switch go to ALARM, and the store is switched as a
        // store list tap does; once switched, Home is built again for it, as the drawer's store
        // change does, so ALARM opens in that store's mode. It is cleared at once, so it applies
        // only once.
        String storeID = mLMTApplication.getStoreId();
        // The loop skips a null store list; every store whose storeid matches is switched through
        // StoreListClick with a null view, and its apiFinish sets ALARM again before rebuilding
        // Home through onRefreshFrament. TabTag is set to ALARM even when no store matches.
        if (storeID != null) {
            LMTApplication.TabTag = "ALARM";
            mLMTSession.setStoreIDNow(storeID);
            mLMTApplication.setStoreId(null);
            JSONArray stores = mLMTSession.getStores();
            for (int i = 0; stores != null && i < stores.length(); i++) {
                if (storeID.equals(stores.optJSONObject(i).optString("storeid")))
                    new StoreListClick(this, mLMTSession, null, stores.optJSONObject(i)) {
                        @Override
                        public void apiFinish() {
                            LMTApplication.TabTag = "ALARM";
                            onRefreshFrament("");
                        }
                    }.onClick(null);
            }
        }
        // Exactly one branch runs per resume: a failed time check logs out, else a pending message
        // is shown, else a pending tab is opened. A pending tab therefore waits one more resume
        // when a message is also pending.
        boolean status = mLMTApplication.examTime(System.currentTimeMillis());
        if (!status) {
            Log.d("HsuHome", "LMTHomeActivity logout");
            mLMTSession.setUserToken("");
            mLMTSession.cleanInstance();
            ((LMTApplication) getApplication()).callLogin(this, null);
        } else if (Msg != null) {
            mLMTSession.showDialogNoticeNoAction(Msg);
            Msg = null;
        } else {
            // mTabHost is static and is null here when no instance has built its tabs, for example
            // after this one returned early from onCreate; then only the session's activity is
            // updated.
            if (mTabHost != null) {
                Log.d("HsuHome", "LMTHomeActivity LiveCamSwitch");
                if (liveCamSwitch) {
                    mTabHost.setCurrentTabByTag("LIVE");
                    liveCamSwitch = false;
                    if (mLMTSession != null)
                        mLMTSession.setActivity(this);
                } else if (LMTApplication.TabTag != null) {
                    mTabHost.setCurrentTabByTag(LMTApplication.TabTag);
                    LMTApplication.TabTag = null;
                }
            } else {

                if (mLMTSession != null)
                    mLMTSession.setActivity(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("HsuHome", "onDestroy");

        // disable orientation listener
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        // Compares the host's context with this instance so an older instance destroyed after a
        // newer one was created does not null the newer host.
        if ((mTabHost != null) && (mTabHost.getContext() == this)) {
            mTabHost = null;
            mTabWidget = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables the sensor on return to the foreground for the same three tabs as the tab
        // listener, pairing with the disable in onStop so the sensor runs only while the screen is
        // visible.
        if ((mTabHost != null) && (mOrientationEventListener != null) && mOrientationEventListener.canDetectOrientation()) {
            String tag = mTabHost.getCurrentTabTag();
            if ("LIVE".equals(tag) || "RECORD".equals(tag) || "ALARM".equals(tag)) {
                mOrientationEventListener.enable();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("HsuHome", "onStop");
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        // Records the stop time with the application when a session exists; the next onCreate or
        // onResume checks it through examTime.
        if (mLMTSession != null) {
            ((LMTApplication) getApplication()).examTime(System.currentTimeMillis());
        }
    }

    /**
     * Builds a new dialog on each call, replacing the previous one in the field. If the package
     * lookup fails the dialog still appears without version text; the latest-version line is
     * filled but kept INVISIBLE.
     */
    private void showDialogVersion() {
        mDialogVersion = new Dialog(this, R.style.TANCStyle);
        mDialogVersion.setContentView(R.layout.dialog_app_version);
        mDialogVersion.getWindow().setGravity(Gravity.CENTER);
        mDialogVersion.setCancelable(true);

        TextView textViewVersion = (TextView) mDialogVersion.findViewById(R.id.textView_version);
        TextView textViewVersionNew = (TextView) mDialogVersion.findViewById(R.id.textView_new_version);

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            textViewVersion.setText(getResources().getString(R.string.app_name) + " v" + info.versionName);
            textViewVersionNew.setVisibility(View.INVISIBLE);
            textViewVersionNew.setText("最新版本：" + mLMTSession.getAPPVersion());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mDialogVersion.show();
    }

    /**
     * LinkMovementMethod is needed for the link in the HTML text to respond to taps. It shares
     * mDialogNotice with showDialogNoticeNoAction, and cancel dismisses whichever dialog that
     * field holds when it is tapped.
     */
    private void showDialogNotice() {
        mDialogNotice = new Dialog(this, R.style.TANCStyle);
        mDialogNotice.setContentView(R.layout.dialog_notice);
        mDialogNotice.getWindow().setGravity(Gravity.CENTER);
        mDialogNotice.setCancelable(false);

        View buttonCancel = mDialogNotice.findViewById(R.id.button_cancel);
        TextView textViewVersion = (TextView) mDialogNotice.findViewById(R.id.textView_notice);
        textViewVersion.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned textWithHyperlink = Html.fromHtml("請更新最新版本" + mLMTSession.getAPPVersion() + "版，未更新部分功能無法正常使用<br/><a href=\"https://play.google.com/store/apps/details?id=com.kbro.homesecurity\">直接更新</a>");
        textViewVersion.setText(textWithHyperlink);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogNotice.dismiss();
            }
        });
        mDialogNotice.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters: an open drawer is closed first; in RECORD with fragments on the back
        // stack, the screen returns to portrait and one fragment is popped; otherwise the
        // double-press exit applies. True is returned for every BACK down, so the default back
        // handling never runs here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            if ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else if ((mTabHost != null) && (getSupportFragmentManager().getBackStackEntryCount() > 0) && mTabHost.getCurrentTabTag().equals("RECORD")) {
                // The rotation counter is reset along with the orientation so a partial count from
                // the player screen does not carry over.
                if (mNowRotation != LMT_PORTRAIT) {
                    lockRotation = 0;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mNowRotation = LMT_PORTRAIT;
                }
                getSupportFragmentManager().popBackStack();
            }
            else {
                // Example: exitTime is 0, a press at 10000 ms shows the toast and stores 10000; a
                // press at 11500 ms is 1500 ms later, within 2000, so the app exits; a press at
                // 12500 ms would show the toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    //無論如何第一次點擊物理按鍵都會 toast: 再按一次退出程式
                    Toast.makeText(getApplicationContext(), "再按一次退出程式", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    //當按下物理返回鍵之後若兩秒內再按一次就走這裡
                    LMTApplication mLMTApplication = (LMTApplication) getApplication();
                    // Before exiting, the stored time is reset to 0, the token and camera list are
                    // cleared and the process ends with System.exit, so the next launch starts
                    // from login state.
                    mLMTApplication.examTime(0);
                    mLMTSession.setIsSignupInVerify(true);
                    ///reset app token//
                    mLMTSession.setUserToken(null);
                    try {
                        mLMTApplication.setCamList(null);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    finish();
                    System.gc();
                    System.exit(-1);
                }
            }

            return true; //just stop callback
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel only dismisses. OK sends the logout request and, without waiting for the reply,
     * resets the session and opens login; the reply handlers only log the result field.
     */
    private void showDialogLogout() {
        mDialogLogout = new Dialog(this, R.style.TANCStyle);
        mDialogLogout.setContentView(R.layout.dialog_logout);
        mDialogLogout.getWindow().setGravity(Gravity.CENTER);
        mDialogLogout.setCancelable(false);

        final View buttonCancel = mDialogLogout.findViewById(R.id.button_cancel);
        final View buttonOk = mDialogLogout.findViewById(R.id.button_ok);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogLogout.dismiss();
            }
        });


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLMTSession.userLogout(new LMTCustomJsonHttpResponseHandler2(LMTHomeActivity.this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) throws Exception {
                        String result = response.getString("result");
                        Log.d("buttonOk", "response:" + result);
                    }

                    @Override
                    public void success(int arg0, org.apache.http.Header[] arg1, JSONObject response) throws Exception {
                        String result = response.getString("result");
                        Log.d("buttonOk", "response:" + result);
                    }

                    @Override
                    public void successError(int arg0, org.apache.http.Header[] arg1, JSONObject arg2) throws Exception {

                    }
                });
                mLMTSession.setIsSignupInVerify(false);
                mDialogLogout.dismiss();
                mLMTSession.resetSessionData();
                mLMTSession.cleanInstance();
                ((LMTApplication) getApplication()).callLogin(LMTHomeActivity.this, new String[][]{{"logout_check", "0"}});
            }
        });
        mDialogLogout.setCanceledOnTouchOutside(false);
        mDialogLogout.show();
    }

    /**
     * Same dialog as showDialogNotice but with plain text and no link, used for the password
     * notice in onCreate.
     */
    private void showDialogNoticeNoAction(String msg) {
        mDialogNotice = new Dialog(this, R.style.TANCStyle);
        mDialogNotice.setContentView(R.layout.dialog_notice);
        mDialogNotice.getWindow().setGravity(Gravity.CENTER);
        mDialogNotice.setCancelable(false);

        View buttonCancel = mDialogNotice.findViewById(R.id.button_cancel);
        TextView textViewVersion = mDialogNotice.findViewById(R.id.textView_notice);
        textViewVersion.setText(msg);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogNotice.dismiss();
            }
        });
        mDialogNotice.show();
    }

    /**
     * An inner class so it can read the tab host and the rotation fields of the enclosing
     * activity. On tabs other than LIVE, ALARM and RECORD it acts only while a RECORD_PLAYER
     * fragment exists; otherwise both branches apply the same bands.
     */
    class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Degrees run 0 to 359, and -1 means the device lies flat. Bands: 81 to 99 requests
            // reverse landscape, 261 to 279 landscape, under 10 or over 350 portrait; 171 to 189
            // and the gaps between bands do nothing.
            if (!mTabHost.getCurrentTabTag().equals("LIVE") && !mTabHost.getCurrentTabTag().equals("ALARM") && !mTabHost.getCurrentTabTag().equals("RECORD")) {

                if (getSupportFragmentManager().findFragmentByTag("RECORD_PLAYER") != null) {
                    if (orientation == -1)
                        return;  //手機平放時，檢測不到有效的角度，此時給個定值 并不對應何種情況。

                    // Example: three readings of 90 while portrait raise lockRotation to 1, 2 and
                    // 3; the third passes 2, so reverse landscape is requested and the count drops
                    // to 0. A reading of 90 while already reverse landscape does not count.
                    if ((orientation <= 350 && orientation >= 10)) {
                        if (orientation > 80 && orientation < 100) {
                            if (mNowRotation != LMT_REVERSE_LANDSCAPE)   //如果反橫屏 跳過
                            {
                                lockRotation++;
                                if (lockRotation > 2) {
                                    lockRotation = 0;
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                                    mNowRotation = LMT_REVERSE_LANDSCAPE;

                                }
                            }
                        } else if (orientation > 170 && orientation < 190) {
                            return;
                        } else if (orientation > 260 && orientation < 280) {

                            if (mNowRotation == LMT_LANDSCAPE) //已經是橫向 , 跳過
                                return;

                            lockRotation++;
                            if (lockRotation > 2) {
                                lockRotation = 0;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                mNowRotation = LMT_LANDSCAPE;
                            }
                        }
                        return;
                    }

                    // Reached only for readings under 10 or over 350; nothing happens if portrait
                    // was already requested.
                    if (mNowRotation == LMT_PORTRAIT)
                        return;  //已經是直向 , 跳過

                    lockRotation++;
                    if (lockRotation > 2) {
                        lockRotation = 0;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mNowRotation = LMT_PORTRAIT;
                    }
                }
            } else {

                if (orientation == -1)
                    return;  //手機平放時，檢測不到有效的角度，此時給個定值 并不對應何種情況。

                // Same bands as the branch above; here the portrait case is the else-if below
                // instead of a fall-through after the return.
                if ((orientation <= 350 && orientation >= 10))
                {
                    if (orientation > 80 && orientation < 100) {
                        if (mNowRotation != LMT_REVERSE_LANDSCAPE)   //如果反橫屏 跳過
                        {
                            lockRotation++;
                            if (lockRotation > 2) {
                                lockRotation = 0;

                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                                mNowRotation = LMT_REVERSE_LANDSCAPE;
                            }
                        }
                    } else if (orientation > 170 && orientation < 190) {
                        return;
                    } else if (orientation > 260 && orientation < 280)
                    {
                        if (mNowRotation == LMT_LANDSCAPE) //已經是橫向 , 跳過
                            return;

                        lockRotation++;
                        if (lockRotation > 2) {
                            lockRotation = 0;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mNowRotation = LMT_LANDSCAPE;
                        }
                    }
                } else if (mNowRotation != LMT_PORTRAIT) //回直向, 如果正向使能了 跳過
                {
                    lockRotation++;
                    if (lockRotation > 2) {
                        lockRotation = 0;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mNowRotation = LMT_PORTRAIT;
                    }
                }
            }

        }
    }

    /**
     * The caller supplies its own alarm and fault count views; updateAlarmBadge fills them, and
     * they stay until replaced.
     */
    public void setAlarmAndFault(TextView textView_alarm, TextView textView_fault) {
        mTextViewAlarm2 = textView_alarm;
        mTextViewFault2 = textView_fault;
    }

    public void updateAlarmBadge() {
        // The session is created here if missing.
        if (mLMTSession == null) mLMTSession = LMTSession.sharedSession(this);
        Log.d("HsuHome", "updateAlarmBadge " + mLMTSession.getNotReadAlarm() + " | " + mLMTSession.getNotReadFault());
        // Returns before the secondary views are updated, so without the ALARM tab badge no count
        // is written anywhere.
        if (mTextViewAlarm == null) {
            return;
        }
        if (mTextViewAlarm2 != null)
            mTextViewAlarm2.setText(String.valueOf(mLMTSession.getNotReadAlarm()));
        if (mTextViewFault2 != null)
            mTextViewFault2.setText(String.valueOf(mLMTSession.getNotReadFault()));

        // Example: 3 unread alarms and 2 unread faults show 5 on the tab badge; 0 and 0 hide the
        // badge instead of showing 0.
        int total = mLMTSession.getNotReadAlarm() + mLMTSession.getNotReadFault();
        Log.d("HsuHome", "updateBadge total " + total);
        if (total > 0) {
            mTextViewAlarm.setVisibility(View.VISIBLE);
            mTextViewAlarm.setText(String.valueOf(total));
        } else {
            mTextViewAlarm.setVisibility(View.GONE);
        }
    }


}
