/*
 * Checks tab 3 of Home. For the demo account the tab sends and clears an alarm after a
 * confirmation dialog, or refuses when the store lacks the service. For the clerk account the same
 * tab lists recent image alerts and switches motion detection. Each result is read from store
 * 1001's data in ShopServer, which the app's requests change.
 */
package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cybezo.rtsp.HomeAppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.AlertMsgText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ShopServer;

public class AlertTabTest extends HomeAppTest {

    static JSONObject store1001() throws Exception {
        return ShopServer.data().getJSONObject("stores").getJSONObject("1001");
    }

    @Test
    public void theAlarmIsSentAfterItsConfirmationAndClosedAtOnce() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        tab(home, 3, R.id.button_alert_send).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("確定發送警報", ((TextView) confirm.findViewById(R.id.textView_title)).getText().toString());
        confirm.findViewById(R.id.button_ok).performClick();
        waitFor(() -> "發送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Sending sets the store's alert to "1". Closing sets it back to "0" with no dialog.
        assertEquals("1", store1001().getString("alert"));

        // Clearing the toasts makes the next wait see a new success toast, not the earlier one.
        ShadowToast.reset();
        home.findViewById(R.id.button_alert_close).performClick();
        waitFor(() -> "發送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", store1001().getString("alert"));
    }

    @Test
    public void aStoreWithoutTheServiceSendsNoAlarm() throws Exception {
        // An alarm value of 0 marks a store without the service.
        store1001().put("alarm", 0);
        LMTHomeActivity home = signIn("demo", "demo1234");
        tab(home, 3, R.id.button_alert_send).performClick();
        assertEquals("尚未申購本服務", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_notice)).getText().toString());
        home.findViewById(R.id.button_alert_close).performClick();
        // A null lastRequest means that neither button sent any Alarm request.
        assertNull(ShopServer.lastRequest("Alarm"));
    }

    @Test
    public void theImageAlertTabListsRecentAlertsAndSwitchesThem() throws Exception {
        JSONArray alarms = store1001().getJSONArray("alarms");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Only this copy, timed now, counts as recent. Its memo is emptied.
        alarms.put(new JSONObject(alarms.getJSONObject(1).toString()).put("time", now).put("content", "收銀台 有人進入").put("memo", ""));
        LMTHomeActivity home = signIn("clerk", "clerk5678");
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        assertTrue(showsText(tabs.getChildTabViewAt(3), "影像告警"));
        RadioGroup group = tab(home, 3, R.id.radiogroup);
        // The recent list is taken as the fourth child of the radio group's parent, so a change to
        // that layout's order breaks this lookup.
        ListView recent = (ListView) ((android.view.ViewGroup) group.getParent()).getChildAt(3);
        assertTrue(recent instanceof AlertMsgText);
        // Only the row timed now passes. The seeded alarms are older.
        waitFor(() -> recent.getAdapter().getCount() == 1);
        TextView first = recent.getAdapter().getView(0, null, recent).findViewById(android.R.id.text1);
        assertEquals(now + "\n收銀台 有人進入", first.getText().toString());

        RadioButton off = (RadioButton) group.getChildAt(1);
        assertEquals("關閉", off.getText().toString());
        // The second radio button switches motion off for the first camera, setting its chMotion
        // to "0".
        off.performClick();
        waitFor(() -> "已執行".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", store1001().getJSONArray("cameras").getJSONObject(0).getString("chMotion"));
    }
}
