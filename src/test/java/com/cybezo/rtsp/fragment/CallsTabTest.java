/*
 * Checks tab 2 of Home, the phone list. Rows show a name and a number, tapping a row's image
 * starts a dial intent with a tel: URI, and pulling the list down reloads it from ShopServer. The
 * reload cases cover a changed contact list, a reply without phones, and an entry without its
 * contact field, and in each the numbers must still dial. The @Before method grants CALL_PHONE,
 * and one test denies it again.
 */
package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybezo.rtsp.HomeAppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.ShopServer;

public class CallsTabTest extends HomeAppTest {

    /** Host's part: the user has let the app place calls. */
    @Before
    public void mayCall() {
        // Runs before every test. A deny inside a test overrides it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, independent of the screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Pulls the list down, as a finger does from its top. */
    static void pull(SwipeRefreshLayout swipe) {
        // Touch down 10 px from the top, move to y 300, then lift. The 290 px drag at 0, 10 and 20
        // ms is meant to exceed the refresh trigger.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Taps the row's number and returns what the app started for it. */
    static Intent dial(LMTHomeActivity home, ListView list, int position) {
        row(list, position).findViewById(R.id.imageView_bg).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the next one,
        // or null when none is left.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void numbersShowATapDialsAndPullingReloads() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        ListView list = tab(home, 2, R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("客服中心\n0800-000-123", ((TextView) row(list, 0).findViewById(R.id.textView_name)).getText().toString());
        assertEquals("店長\n0912-000-101", ((TextView) row(list, 2).findViewById(R.id.textView_name)).getText().toString());
        Intent call = dial(home, list, 1);
        // ACTION_DIAL only opens the dialer with the number and needs no permission, which is what
        // the denied-permission test relies on.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02-2511-0110", call.getDataString());

        // The store's emergency contacts are saved again: 103 first, 101 next, 102 left out.
        ShopServer.data().getJSONObject("stores").getJSONObject("1001").put("contacts", new JSONArray("[\"103\",\"101\"]"));
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        pull(swipe);
        // With the contacts now listing two entries, five rows become four. Contact 103 comes
        // before 101 at positions 2 and 3.
        waitFor(() -> list.getAdapter().getCount() == 4 && !swipe.isRefreshing());
        assertEquals("夜班店員\n0912-000-103", ((TextView) row(list, 2).findViewById(R.id.textView_name)).getText().toString());
        assertEquals("tel:0912-000-101", dial(home, list, 3).getDataString());
    }

    @Test
    public void aNumberDialsAlsoWhenTheUserHasNotLetTheAppCall() throws Exception {
        // Denies the permission after the @Before grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        LMTHomeActivity home = signIn("demo", "demo1234");
        ListView list = tab(home, 2, R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("tel:02-2511-0110", dial(home, list, 1).getDataString());
    }

    @Test
    public void aFailedReloadStopsTheSpinnerAndTheNumbersStillDial() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        ListView list = tab(home, 2, R.id.listView);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        waitFor(() -> list.getAdapter() != null && !swipe.isRefreshing());

        // Without phones the reload fails. The five earlier rows stay, and row 0 still dials.
        ShopServer.data().getJSONObject("stores").getJSONObject("1001").remove("phones");
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("tel:0800-000-123", dial(home, list, 0).getDataString());
    }

    @Test
    public void aReloadWithAnUnreadableEntryStillLetsTheNumbersDial() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        ListView list = tab(home, 2, R.id.listView);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        waitFor(() -> list.getAdapter() != null && !swipe.isRefreshing());

        // The first entry loses its contact field. The spinner must still stop, and row 0 must
        // still dial the first number.
        ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("phones").getJSONObject(0).remove("contact");
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("tel:0800-000-123", dial(home, list, 0).getDataString());
    }
}
