/*
 * Checks the two drawer screens opened with menu from HomeAppTest. On the store list, choosing a
 * favourite restarts Home on that store, and a store carrying an error shows its message instead.
 * The operation history pages on scroll and narrows with the last-hour filter. Tests seed
 * ShopServer.data() first, then sign in. name reads one drawn row's text by view id.
 */
package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.rtsp.HomeAppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.KbroListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ShopServer;

/** The screens the drawer opens: change store (切換店點) and the operation history (操作記錄). */
public class DrawerScreensTest extends HomeAppTest {

    static String name(KbroListView list, int position, int id) {
        // Draws the row through the adapter with no convertView and reads the view with the given
        // id.
        ListView rows = list.findViewById(R.id.listView);
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    @Test
    public void aFavouriteStoreChosenReloadsHomeOnIt() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        menu(home, "切換店點");
        // The screen is built after the menu tap, so the test waits until the list view exists.
        waitFor(() -> home.findViewById(R.id.storeList) != null);
        KbroListView all = home.findViewById(R.id.storeList);
        waitFor(() -> all.list.size() == 2);
        assertEquals("中山店", name(all, 0, R.id.textView_name));
        // A store row's alarm view holds that store's unread count.
        assertEquals("3", name(all, 0, R.id.textView_alarm));
        assertEquals("信義店", name(all, 1, R.id.textView_name));

        // The favourite button swaps the all-stores list for the favourites list.
        home.findViewById(R.id.button_favorite).performClick();
        KbroListView favs = home.findViewById(R.id.favList);
        assertTrue(favs.isShown());
        waitFor(() -> favs.list.size() == 1);
        ((ListView) favs.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Choosing a favourite finishes this Home and starts a new one. By then the camera list
        // has been requested for store 1002.
        Intent again = nextStarted(home);
        assertTrue(home.isFinishing());
        assertEquals("1002", ShopServer.lastRequest("IPCAMList").get("storeid"));
        LMTHomeActivity reloaded = Robolectric.buildActivity(LMTHomeActivity.class, again).setup().get();
        // The reloaded Home shows one of store 1002's camera names.
        waitFor(() -> showsText(reloaded.getWindow().getDecorView(), "走道"));
    }

    @Test
    public void aStoreThatCannotOpenShowsWhyInstead() throws Exception {
        // An errmsg on store 1002 is appended to its name in brackets.
        ShopServer.data().getJSONObject("stores").getJSONObject("1002").put("errmsg", "合約已到期");
        LMTHomeActivity home = signIn("demo", "demo1234");
        menu(home, "切換店點");
        waitFor(() -> home.findViewById(R.id.storeList) != null);
        KbroListView all = home.findViewById(R.id.storeList);
        waitFor(() -> all.list.size() == 2);
        assertEquals("信義店(合約已到期)", name(all, 1, R.id.textView_name));
        ((ListView) all.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The tap shows the message instead of switching. There is no refresh spin, and the last
        // camera request is still for 1001.
        assertEquals("合約已到期", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_notice)).getText().toString());
        assertFalse(all.mSwipeRefreshLayout.isRefreshing());
        assertEquals("1001", ShopServer.lastRequest("IPCAMList").get("storeid"));
    }

    @Test
    public void theHistoryPagesOnScrollAndNarrowsToTheLastHour() throws Exception {
        JSONArray ops = ShopServer.data().getJSONArray("operations");
        // The 57 copies, the rows already there and one row timed now bring the history to 61
        // rows.
        for (int i = 0; i < 57; i++) {
            ops.put(new JSONObject(ops.getJSONObject(1).toString()).put("time", String.format("2025-05-%02d 18:30:00", 1 + i % 28)));
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The timestamp comes from the local clock, so this row is the newest and the only one
        // within the last hour.
        ops.put(new JSONObject(ops.getJSONObject(0).toString()).put("time", now).put("content", "帳號 demo 剛剛登入"));

        LMTHomeActivity home = signIn("demo", "demo1234");
        menu(home, "操作記錄");
        waitFor(() -> home.findViewById(R.id.historyList) != null);
        KbroListView history = home.findViewById(R.id.historyList);
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 50);
        assertEquals("帳號 demo 剛剛登入", name(history, 0, R.id.textView_content));
        // Scrolling stops once all 61 rows are loaded.
        scrollToEnd(list, () -> list.getCount() == 61);

        home.findViewById(R.id.button_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_h1).performClick();
        // The last-hour filter leaves only the row timed now.
        waitFor(() -> history.list.size() == 1);
        assertEquals("帳號 demo 剛剛登入", name(history, 0, R.id.textView_content));
    }
}
