package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.cybezo.rtsp.LMTSimpleActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.system.AdminTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

/** Drawer "影像告警": which cameras get AI image alerts, within the trial and purchased counts. */
public class MotionDetectingSwitchTest extends AdminTest {

    @Test
    public void cameraTickedAndSavedWithinThePurchasedCount() throws Exception {
        // Written into the served data before aiScreen signs in, so the screen gets the count of
        // 2.
        ai().put("AI_ipcam_num2", 2);
        LMTSimpleActivity screen = aiScreen();
        ListView list = screen.findViewById(R.id.listView);
        tap(row(list, "大門").findViewById(R.id.switch0));
        screen.findViewById(R.id.textView5).performClick();
        waitFor(() -> "已設定影像告警成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both camera ids go out comma-joined in one save, and the second camera of store 1001 is
        // then stored as on.
        assertEquals("5001,5002", ShopServer.lastRequest("AI_setIPCam").get("ipcamid_str"));
        assertEquals("1", ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras")
                .getJSONObject(1).getString("human_detect"));
        assertNotNull(find(screen.getWindow().getDecorView(), "已購買支數：2"));
        LMTMotionDetectingSwitchFragment shown = (LMTMotionDetectingSwitchFragment) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.tabcontent);
        // The trial image is set after the screen shows, so it is waited for, not read at once.
        waitFor(() -> ((ImageView) shown.trialActivated).getDrawable() != null);
    }

    @Test
    public void withNoTrialAndNothingBoughtNoCameraCanBeTicked() {
        LMTSimpleActivity screen = aiScreen();
        Switch store = row((ListView) screen.findViewById(R.id.listView), "倉庫").findViewById(R.id.switch0);
        tap(store);
        assertFalse(store.isChecked());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您已設定超過選購數量的鏡頭，請先取消再行設定"));
        assertNull(ShopServer.lastRequest("AI_setIPCam"));
    }

    private static JSONObject ai() throws Exception {
        return ShopServer.data().getJSONObject("users").getJSONObject("demo").getJSONObject("AI");
    }

    /**
     * Signs in, picks the drawer item, then builds the activity Home started from the intent it
     * sent.
     */
    private LMTSimpleActivity aiScreen() {
        drawer("影像告警");
        return Robolectric.buildActivity(LMTSimpleActivity.class, nextStarted(home)).setup().get();
    }
}
