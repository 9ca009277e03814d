/*
 * Tests the store-management drawer against ShopServer's data. Each test reaches a screen through
 * the drawer and list rows, changes the alarm notify switches or the emergency contacts, and
 * presses OK. It then reads store 1001 back from ShopServer.data() to check what was saved. The
 * contact tests can first seed 50 more users with addUsers, so the list runs past one page. They
 * then check that contacts the user never scrolled to survive a save, and that a sixth pick is
 * refused with a notice. store() gives the shared data lookup, and addScreen() gives the shared
 * route to the add screen.
 */
package com.cybezo.rtsp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServer;

/** Drawer "店點管理": alarm notify settings and the store's emergency contacts. */
public class StoreManageTest extends AdminTest {

    @Test
    public void alarmNotifySwitchesAreReadAndSaved() throws Exception {
        drawer("店點管理");
        tapRow((ListView) top().findViewById(R.id.listView), "告警通報設定");
        // Waits until the OK button is shown, so that the switch click lands on the loaded
        // settings screen.
        waitFor(() -> top().findViewById(R.id.button_ok).isShown());
        top().findViewById(R.id.switchSms).performClick();
        top().findViewById(R.id.button_ok).performClick();
        // The data is read only once the StoreNotify request carries an "sms" key; reading store()
        // sooner could still see the value from before the save.
        waitFor(() -> ShopServer.lastRequest("StoreNotify").containsKey("sms"));
        // The comparison is on JSON text, so both the key order and the values must match: app
        // stays 1 and sms is 1 after one click on switchSms.
        assertEquals("{\"app\":1,\"sms\":1}", store().getJSONObject("notify").toString());
    }

    @Test
    public void contactsReorderedByDragRemovedAndSaved() throws Exception {
        drawer("店點管理");
        tapRow((ListView) top().findViewById(R.id.listView), "緊急聯絡人設定");
        ListView list = top().findViewById(R.id.listView);
        View night = row(list, "夜班店員");
        // from is the vertical centre of the 夜班店員 row; the drag drops it 2 pixels below the top of
        // the 店長 row, taking 店長's place.
        float from = night.getTop() + night.getHeight() / 2f;
        drag(list, night.getWidth() / 2f, from, row(list, "店長").getTop() + 2, true);
        // Tapping 店長's choose button unticks it, so it leaves the contacts. With 夜班店員 dragged
        // first, 101,102,103 becomes 103,102, as asserted below.
        tapInRow(list, "店長", R.id.button_choose);
        top().findViewById(R.id.button_ok).performClick();
        // The save returns the app to the CALLS tab, and the test waits for that before reading
        // the stored contacts.
        waitFor(() -> "CALLS".equals(LMTHomeActivity.mTabHost.getCurrentTabTag()));
        assertEquals("[\"103\",\"102\"]", store().getJSONArray("contacts").toString());
    }

    @Test
    public void contactAddedByTicking() throws Exception {
        addScreen();
        tapInRow((ListView) top().findViewById(R.id.listView), "兼職店員", R.id.button_choose);
        top().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "CALLS".equals(LMTHomeActivity.mTabHost.getCurrentTabTag()));
        // The three existing contacts keep their order, and the newly ticked 兼職店員 is appended as
        // 104.
        assertEquals("[\"101\",\"102\",\"103\",\"104\"]", store().getJSONArray("contacts").toString());
    }

    @Test
    public void contactsOnTheSecondPageAreShownAndKept() throws Exception {
        addUsers(50);
        // 2049 is 員工49, the last of the 50 added users, so the only extra contact sits on the
        // second page of the list.
        store().getJSONArray("contacts").put("2049");
        drawer("店點管理");
        tapRow((ListView) top().findViewById(R.id.listView), "緊急聯絡人設定");
        // row() has to reach 員工49, so the second page must be loaded and shown. The save must then
        // keep 2049 after 101,102,103.
        row((ListView) top().findViewById(R.id.listView), "員工49");
        top().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "CALLS".equals(LMTHomeActivity.mTabHost.getCurrentTabTag()));
        assertEquals("[\"101\",\"102\",\"103\",\"2049\"]", store().getJSONArray("contacts").toString());
    }

    @Test
    public void contactsOnlyOnTheSecondPageAreShown() throws Exception {
        addUsers(50);
        // Replaces the contacts with 2049 alone, so no contact appears on the first page.
        store().put("contacts", new JSONArray().put("2049"));
        drawer("店點管理");
        tapRow((ListView) top().findViewById(R.id.listView), "緊急聯絡人設定");
        row((ListView) top().findViewById(R.id.listView), "員工49");
        // The OK button still being shown is the check that the screen stays usable when every
        // contact is off the first page.
        assertTrue(top().findViewById(R.id.button_ok).isShown());
    }

    @Test
    public void addingPagesOnKeepsTicksAndRefusesASixthContact() throws Exception {
        addUsers(50);
        addScreen();
        ListView list = top().findViewById(R.id.listView);
        // Unticks 店員, leaving 101 and 103. Ticking 員工46..48 brings the count to 5 (2046..2048), so
        // ticking 員工49 would make six and raises the limit notice instead.
        tapInRow(list, "店員", R.id.button_choose);
        for (int i = 46; i <= 49; i++) tapInRow(list, "員工" + i, R.id.button_choose);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(find(notice.getWindow().getDecorView(), "緊急聯絡人最多5人"));
        // Closing the notice with cancel leaves 員工49 unticked, so 2049 is not in the saved list.
        notice.findViewById(R.id.button_cancel).performClick();
        top().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "CALLS".equals(LMTHomeActivity.mTabHost.getCurrentTabTag()));
        assertEquals("[\"101\",\"103\",\"2046\",\"2047\",\"2048\"]", store().getJSONArray("contacts").toString());
    }

    /** The add-contacts screen, reached by the 新增 button of the drawer's 緊急聯絡人設定. */
    private void addScreen() {
        drawer("店點管理");
        tapRow((ListView) top().findViewById(R.id.listView), "緊急聯絡人設定");
        // button_add opens the add screen, and frame() runs before callers look up that screen's
        // list.
        top().findViewById(R.id.button_add).performClick();
        frame();
    }

    private static JSONObject store() throws Exception {
        // Reads store 1001 live from ShopServer.data(), so app saves show up here, and seeding
        // done here is what the app gets served.
        return ShopServer.data().getJSONObject("stores").getJSONObject("1001");
    }

    /** n more users of 中山店 (員工0.., userids 2000..), listed after the data file's. */
    private static void addUsers(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each user gets key "u"+i, userid 2000+i as a string, status 1, no roles, and store
            // 1001 only. For example, i=49 gives userid "2049" and username 員工49.
            ShopServer.data().getJSONObject("users").put("u" + i, new JSONObject()
                    .put("userid", String.valueOf(2000 + i)).put("username", "員工" + i).put("email", "")
                    .put("mobile", "").put("userstatus", 1).put("tag", "")
                    .put("roles", new JSONArray()).put("stores", new JSONArray().put("1001")));
        }
    }
}
