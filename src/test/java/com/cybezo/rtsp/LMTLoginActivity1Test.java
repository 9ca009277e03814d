/*
 * Drives the login screen end to end against ShopServer: the first-run guide, the field checks and
 * sign-in into Home, the remember-me store, update notices carried by the login reply, and a
 * dropped connection. Each test opens the screen with startLogin, fills and submits it with
 * typeAndLogin, and reads the next started activity with nextStarted, all helpers from AppTest.
 * restart separates stages that need a fresh start of the screen. ShopServer.data() is edited
 * before a login so that the reply carries the case under test, and lastRequest reads back what
 * the app sent.
 */
package com.cybezo.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShopServer;

public class LMTLoginActivity1Test extends AppTest {

    /**
     * Reads a view's current text by id. The cast assumes that the id names a TextView; any other
     * view throws ClassCastException.
     */
    private static String text(LMTLoginActivity1 login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void guideShowsOnFirstOpenOnlyAndItsCloseHidesIt() throws Exception {
        LMTLoginActivity1 login = startLogin();
        View guide = login.findViewById(R.id.relativeLayout_default);
        assertTrue(guide.isShown() && login.findViewById(R.id.indicator).isShown());
        // The guide's pager holds six pages.
        assertEquals(6, ((ViewPager) login.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Closing the guide hides it at once. The restart that follows checks that the close is
        // remembered, so a later start shows no guide.
        login.findViewById(R.id.button_close).performClick();
        assertFalse(guide.isShown());
        restart();
        assertFalse(startLogin().findViewById(R.id.relativeLayout_default).isShown());
    }

    @Test
    public void signInChecksTheFieldsThenTheServerThenReachesHome() {
        LMTLoginActivity1 login = startLogin();
        // The empty-field dialogs are asserted at once, with no waitFor, unlike the wrong
        // password, whose dialog appears only after the server's reply.
        typeAndLogin(login, "", "demo1234");
        assertTrue(dialogShows("請輸入帳號"));
        typeAndLogin(login, "demo", "");
        assertTrue(dialogShows("請輸入密碼"));
        typeAndLogin(login, "demo", "nope");
        waitFor(() -> dialogShows("帳號或密碼錯誤"));
        typeAndLogin(login, "demo", "demo1234");
        Intent next = nextStarted(login);
        // After a good sign-in the camera list is requested for store 1001.
        assertEquals("1001", ShopServer.lastRequest("IPCAMList").get("storeid"));
        // Home is built from the intent that Login started, so it gets whatever extras Login put
        // on it.
        LMTHomeActivity home = Robolectric.buildActivity(LMTHomeActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        waitFor(() -> showsText(root, "收銀台"));
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        List<String> shown = new ArrayList<>();
        // Only visible tabs are collected, so the expected list checks both which tabs this
        // account is hidden from and the order of the rest.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            if (tab.isShown()) shown.add(((TextView) tab.findViewById(R.id.textView_name)).getText().toString());
        }
        assertEquals(Arrays.asList("即時影像", "異常告警", "緊急電話", "警報"), shown);
        assertTrue(showsText(root, "大門"));
    }

    @Test
    public void rememberMeFillsTheNextStartFromAnEncryptedStore() throws Exception {
        // Records the value of every write to the app's preference file, so the test can see what
        // reaches storage.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("2131165259lomrtapipreference", 0);
        List<String> stored = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener watch = (p, key) -> stored.add(String.valueOf(p.getAll().get(key)));
        prefs.registerOnSharedPreferenceChangeListener(watch);
        LMTLoginActivity1 login = startLogin();
        login.findViewById(R.id.button_remember).performClick();
        typeAndLogin(login, "demo", "demo1234");
        nextStarted(login);
        restart();
        login = startLogin();
        assertEquals("demo", text(login, R.id.editText_account));
        assertEquals("demo1234", text(login, R.id.editText_password));
        login.findViewById(R.id.button_login).performClick();
        nextStarted(login);
        // Neither the account nor the password was ever written as plain text, yet both came back
        // in the fields after a restart, so the store holds them in another form.
        assertFalse(stored.contains("demo1234") || stored.contains("demo"));
        restart();
        // Tapping remember again on this start, with it already on, turns it off. The start after
        // that finds both fields empty.
        startLogin().findViewById(R.id.button_remember).performClick();
        restart();
        login = startLogin();
        assertEquals("", text(login, R.id.editText_account) + text(login, R.id.editText_password));
    }

    @Test
    public void updateNoticesFromTheLoginReply() throws Exception {
        JSONObject notice = ShopServer.data().getJSONObject("notice");
        // When force_appver is "1", the notice blocks: cancel opens notify_appurl and the dialog
        // stays up.
        notice.put("force_appver", "1").put("notify_appver", "請更新至 v1.8.0");
        LMTLoginActivity1 login = startLogin();
        typeAndLogin(login, "demo", "demo1234");
        waitFor(() -> dialogShows("請更新至 v1.8.0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertEquals(notice.getString("notify_appurl"), nextStarted(login).getDataString());
        assertTrue(dialogShows("請更新至 v1.8.0"));
        // When force_appver is "0", the same notice can be dismissed, and the login goes on to
        // Home.
        notice.put("force_appver", "0");
        restart();
        login = startLogin();
        typeAndLogin(login, "demo", "demo1234");
        waitFor(() -> dialogShows("請更新至 v1.8.0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertEquals(LMTHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // When the notify text is empty, a ver in the reply shows verinfo instead, and dismissing
        // it also leads to Home.
        notice.put("notify_appver", "");
        ShopServer.data().put("ver", "1.8.0").put("verinfo", "1.8.0 版新增錄影下載");
        restart();
        login = startLogin();
        typeAndLogin(login, "demo", "demo1234");
        waitFor(() -> dialogShows("1.8.0 版新增錄影下載"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertEquals(LMTHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void networkFailureClosesTheLoadingDialog() {
        // With the server stopped, the loading dialog shows first. It closes only when the request
        // fails, and then a connection-error toast appears.
        ShopServer.stop();
        LMTLoginActivity1 login = startLogin();
        typeAndLogin(login, "demo", "demo1234");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertEquals("連線錯誤，請稍後再試！", ShadowToast.getTextOfLatestToast());
    }
}
