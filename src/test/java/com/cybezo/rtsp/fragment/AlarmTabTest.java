/*
 * Checks the ALARM tab of Home: the alarm and fault lists with their badges and read-all, paging
 * on scroll, the hour filter, the custom date range check, and an account that sees only image
 * alerts and can switch stores through its favourites. The lists are KbroListView instances whose
 * list field holds the loaded rows. row draws one row through the adapter to read what a user
 * would see. Tests edit ShopServer.data() before signIn so the replies hold the rows each case
 * needs, and they read unread counts and requests back from ShopServer.
 */
package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cybezo.rtsp.HomeAppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.KbroListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ShopServer;

public class AlarmTabTest extends HomeAppTest {

    /**
     * Returns the store's JSON inside ShopServer's data. getJSONObject throws JSONException if the
     * id is absent.
     */
    static JSONObject store(String id) throws Exception {
        return ShopServer.data().getJSONObject("stores").getJSONObject(id);
    }

    /** The text of the list's row at that place, as the row shows it. */
    static String row(KbroListView list, int position) {
        ListView rows = list.findViewById(R.id.listView);
        // A null convertView makes the adapter inflate a fresh row, so the text does not depend on
        // what is on screen. The name view joins time, kind and content with newlines.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.textView_name)).getText().toString();
    }

    @Test
    public void alarmsAndFaultsShowAndReadAllClearsTheirBadges() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        // Tab 1 is the alarm tab.
        KbroListView alarms = tab(home, 1, R.id.alarmList);
        waitFor(() -> alarms.list.size() == 3);
        assertEquals("2025-06-03 09:12:05\n移動偵測\n收銀台 偵測到移動", row(alarms, 0));
        // This row has no kind line, so a row holds two or three lines depending on its data.
        assertEquals("2025-06-02 22:40:31\n收銀台 偵測到人形", row(alarms, 1));
        TextView tabBadge = ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(1).findViewById(R.id.textView_alarm);
        // The tab badge shows 3 and the page badge shows 2. After read-all on alarms the tab falls
        // to 1, so the tab counts the two unread alarms plus the one unread fault.
        assertEquals("3", tabBadge.getText().toString());
        assertTrue(showsText(home.findViewById(R.id.textView_alarm), "2"));

        // Read-all acts on the list that is shown at the moment, here the alarms.
        home.findViewById(R.id.textView4).performClick();
        waitFor(() -> "1".contentEquals(tabBadge.getText()));
        assertFalse(home.findViewById(R.id.textView_alarm).isShown());
        assertEquals(0, ShopServer.unread(store("1001"), "alarms"));

        home.findViewById(R.id.button_fault).performClick();
        KbroListView faults = home.findViewById(R.id.faultList);
        assertTrue(faults.isShown());
        waitFor(() -> faults.list.size() == 1);
        assertEquals("2025-06-02 03:00:00\n設備異常\n倉庫 攝影機斷線", row(faults, 0));
        home.findViewById(R.id.textView4).performClick();
        waitFor(() -> !tabBadge.isShown());
        // After read-all, the fault row reloads with newid "0".
        waitFor(() -> faults.list.size() == 1 && "0".equals(faults.list.get(0).optString("newid")));
        assertEquals(0, ShopServer.unread(store("1001"), "faults"));
        // Reading the faults leaves the alarm list's three rows in place.
        assertEquals(3, alarms.list.size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndTheHourFilterNarrowsTheList() throws Exception {
        JSONArray rows = store("1001").getJSONArray("alarms");
        // The 57 copies of row 2, spread over 28 days, plus the three existing rows and one row
        // timed now, make 61 rows. The first page shows 50.
        for (int i = 0; i < 57; i++) {
            rows.put(new JSONObject(rows.getJSONObject(2).toString()).put("time", String.format("2025-05-%02d 10:00:00", 1 + i % 28)));
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The timestamp is taken from the local clock, so only this row falls within the last
        // hour.
        rows.put(new JSONObject(rows.getJSONObject(0).toString()).put("time", now).put("content", "收銀台 剛剛偵測到移動"));

        LMTHomeActivity home = signIn("demo", "demo1234");
        KbroListView alarms = tab(home, 1, R.id.alarmList);
        ListView list = alarms.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 50);
        // One scroll to the end loads the second page.
        scrollToEnd(list, () -> list.getCount() > 50);
        // Scrolling goes on for one more second, so that any extra page request would show. The
        // count must still stop at 61.
        long end = System.currentTimeMillis() + 1000;
        scrollToEnd(list, () -> System.currentTimeMillis() > end);
        assertEquals(61, list.getCount());
        // Rows run newest first, so the oldest copy is last.
        assertTrue(row(alarms, list.getCount() - 1).startsWith("2025-05-01 10:00:00"));

        // A tap while a page is still loading is ignored (one request at a time): tap again, as a user would.
        int[] tries = {0};
        waitFor(() -> {
            // The tap is retried on every 50th poll, starting with the first poll.
            if (tries[0]++ % 50 == 0) {
                home.findViewById(R.id.button_filter).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.button_h1).performClick();
            }
            return alarms.list.size() == 1;
        });
        assertTrue(row(alarms, 0).endsWith("收銀台 剛剛偵測到移動"));
        // The hour filter sends a non-empty starttime.
        assertFalse(ShopServer.lastRequest("AlarmList").get("starttime").isEmpty());
    }

    @Test
    public void aCustomRangeEndingBeforeItStartsIsRefused() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        KbroListView alarms = tab(home, 1, R.id.alarmList);
        waitFor(() -> alarms.list.size() == 3);
        home.findViewById(R.id.button_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayout_custom).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        custom.findViewById(R.id.relativeLayout_to_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes zero-based months. The end date lands before the range's start.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        custom.findViewById(R.id.button_ok).performClick();
        // The range is refused with an error dialog, and the custom dialog stays open for
        // correction.
        assertTrue(dialogShows("開始時間不得大於結束時間"));
        assertTrue(custom.isShowing());
    }

    @Test
    public void imageAlertsAloneAndAFavouriteStoreSpinsItsOwnList() throws Exception {
        // The clerk account gets alarmPartList, which holds image alerts only, one row here.
        LMTHomeActivity home = signIn("clerk", "clerk5678");
        KbroListView part = tab(home, 1, R.id.alarmPartList);
        waitFor(() -> part.list.size() == 1);
        assertEquals("2025-06-02 22:40:31\n收銀台 偵測到人形", row(part, 0));

        home.findViewById(R.id.button_fav).performClick();
        KbroListView favs = home.findViewById(R.id.favList);
        KbroListView stores = home.findViewById(R.id.storeList);
        assertTrue(favs.isShown());
        // Both lists must finish their first load, so the refresh checked after the tap is caused
        // by the tap alone.
        waitFor(() -> favs.list.size() == 1 && !favs.mSwipeRefreshLayout.isRefreshing() && !stores.mSwipeRefreshLayout.isRefreshing());
        ListView favRows = favs.findViewById(R.id.listView);
        assertEquals("中山店", ((TextView) favRows.getAdapter().getView(0, null, favRows).findViewById(R.id.textView_name)).getText().toString());
        favRows.performItemClick(null, 0, 0);
        // Choosing a favourite spins only the favourites list.
        assertTrue(favs.mSwipeRefreshLayout.isRefreshing());
        assertFalse(stores.mSwipeRefreshLayout.isRefreshing());
        waitFor(() -> part.isShown() && !favs.mSwipeRefreshLayout.isRefreshing());
        // The camera list is then requested for the favourite's store, 1001.
        assertEquals("1001", ShopServer.lastRequest("IPCAMList").get("storeid"));
    }
}
