package com.cybezo.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cybezo.rtsp.data.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShopServer;

public class HomeShellTest extends HomeAppTest {

    static List<String> drawerItems(LMTHomeActivity home) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        List<String> names = new ArrayList<>();
        // Starts at row 1, so the drawer's first row is left out of the names the tests compare.
        for (int i = 1; i < drawer.getCount(); i++) names.add(((MenuItem) drawer.getItemAtPosition(i)).name);
        return names;
    }

    @Test
    public void drawerVersionAndLogoutBackToAnEmptyLoginForm() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        // The badge sits on the second tab (index 1); it must be visible and show 3 just after
        // sign-in.
        TextView badge = tabs.getChildTabViewAt(1).findViewById(R.id.textView_alarm);
        assertTrue(badge.isShown());
        assertEquals("3", badge.getText().toString());

        menu(home, "版本說明");
        assertEquals(Arrays.asList("切換店點", "錄影影像", "店點管理", "影像告警", "系統管理", "操作記錄", "版本說明", "登出"),
                drawerItems(home));
        // Tapping an item also closes the drawer.
        assertFalse(home.findViewById(R.id.left_drawer).isShown());
        Dialog version = ShadowDialog.getLatestDialog();
        assertEquals("店家防護 v1.7.6", ((TextView) version.findViewById(R.id.textView_version)).getText().toString());
        version.dismiss();

        menu(home, "登出");
        // Logging out asks first; the dialog's OK button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Intent next = nextStarted(home);
        assertEquals(LMTLoginActivity1.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        waitFor(() -> ShopServer.lastRequest("Logout") != null);

        LMTLoginActivity1 login = Robolectric.buildActivity(LMTLoginActivity1.class, next).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.editText_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.editText_password)).getText().toString());
        // Nothing started means the login screen does not sign in again by itself.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void nonAdminDrawerHasNoAdminOrImageAlertItems() {
        LMTHomeActivity home = signIn("clerk", "clerk5678");
        // The clerk account gets only four drawer items.
        assertEquals(Arrays.asList("切換店點", "錄影影像", "版本說明", "登出"), drawerItems(home));
    }

    @Test
    public void sessionLeftAloneOverFiveMinutesGoesBackToLogin() {
        LMTLoginActivity1 login = startLogin();
        typeAndLogin(login, "demo", "demo1234");
        ActivityController<LMTHomeActivity> home = Robolectric.buildActivity(LMTHomeActivity.class, nextStarted(login)).setup();
        leaveFor(home, 4);
        assertNull(shadowOf(home.get()).peekNextStartedActivity());

        // Four minutes away keeps Home; six, past five, sends it back to login.
        leaveFor(home, 6);
        Intent next = nextStarted(home.get());
        assertEquals(LMTLoginActivity1.class.getName(), next.getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void sessionEndedByTheServerShowsItsReasonAtLogin() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        ShopServer.reset();
        tab(home, 2, R.id.listView);
        Intent next = nextStarted(home);
        assertEquals("登入逾時，請重新登入", next.getStringExtra("Warning"));
        Robolectric.buildActivity(LMTLoginActivity1.class, next).setup();
        // The login screen shows that reason in a dialog.
        assertTrue(dialogShows("登入逾時，請重新登入"));
    }

    @Test
    public void homeRebuiltAfterARotationStillShowsItsTabs() {
        LMTLoginActivity1 login = startLogin();
        typeAndLogin(login, "demo", "demo1234");
        ActivityController<LMTHomeActivity> home = Robolectric.buildActivity(LMTHomeActivity.class, nextStarted(login)).setup();
        // Recreating the activity stands in for a rotation; the tabs must come back with LIVE
        // current.
        home.recreate();
        TabWidget tabs = home.get().findViewById(android.R.id.tabs);
        assertTrue(tabs != null && tabs.isShown());
        assertEquals("LIVE", LMTHomeActivity.mTabHost.getCurrentTabTag());
    }

    /** The user leaves Home and comes back that many minutes later (the last activity time is moved back). */
    private static void leaveFor(ActivityController<LMTHomeActivity> home, int minutes) {
        // Home is stopped before the time is moved back and restarted after, so the check on
        // coming back sees the moved time.
        home.pause().stop();
        SharedPreferences time = home.get().getSharedPreferences("time", 0);
        // The long literal keeps the product in long arithmetic; 6 minutes moves the time back
        // 360000 ms.
        time.edit().putLong("time", time.getLong("time", 0) - minutes * 60000L).commit();
        home.restart().start().resume();
    }
}
