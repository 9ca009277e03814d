/*
 * Tests the LIVE tab's camera settings panel. Its helpers are also used elsewhere: openPanel opens
 * the panel, find searches a view tree, and held reads a camera's stored field. The test clicks
 * three level buttons and waits for each to show the marked colour, then checks that only camera 0
 * changed. Turning the motion switch off sets motion off on cameras 0 and 2. Choosing 依排程 and
 * cancelling its dialog still stores motion mode 2 for camera 0 and sends no "apply" field.
 */
package com.cybezo.rtsp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServer;

public class LiveSetupPanelTest extends AppTest {

    /** What the server holds for a camera of store 1001, as its next IPCAMList gives it. */
    static String held(int camera, String key) {
        // optJSONObject returns null for a missing key, so a missing store or camera ends in a
        // NullPointerException. optString returns "" for a missing field.
        return ShopServer.data().optJSONObject("stores").optJSONObject("1001").optJSONArray("cameras")
                .optJSONObject(camera).optString(key);
    }

    static boolean marked(View button) {
        // Marked means a ColorDrawable background of exactly 0xffcccccc; any other background type
        // makes the cast throw.
        return ((ColorDrawable) button.getBackground()).getColor() == 0xffcccccc;
    }

    /** The first view of that type under v, with that text when text is not null. */
    public static <T extends View> T find(View v, Class<T> type, String text) {
        // Checks v itself before its children, depth first. When text is given, the match is cast
        // to TextView, so type must then be a TextView kind.
        if (type.isInstance(v) && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens Home's LIVE tab and its settings panel for the first camera. */
    public static View openPanel(LMTHomeActivity home) {
        // Waits for the setup button to exist, because the LIVE page is built after sign-in.
        waitFor(() -> home.findViewById(R.id.button_setup) != null);
        home.findViewById(R.id.button_setup).performClick();
        View panel = home.findViewById(R.id.setup_panel);
        assertTrue(panel.isShown());
        return panel;
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void eachSettingIsSentForTheCameraAndKeptByTheServer() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        View panel = openPanel(home);

        for (int id : new int[] {R.id.setup_WDR3, R.id.setup_Brightness4, R.id.setup_Sensitivity1}) {
            View level = panel.findViewById(id);
            level.performClick();
            waitFor(() -> marked(level));
        }
        assertEquals("3", held(0, "chWDR"));
        assertEquals("4", held(0, "chBrightness"));
        assertEquals("1", held(0, "chSensitivity"));
        // Camera 1 keeps chWDR 1: the level buttons change only the first camera.
        assertEquals("1", held(1, "chWDR"));

        AlertSwitch motion = find(panel, AlertSwitch.class, null);
        assertTrue(motion.isChecked());
        motion.performClick();
        // The motion switch applies to both camera 0 and camera 2, so the test waits for both to
        // read 0.
        waitFor(() -> "0".equals(held(0, "chMotion")) && "0".equals(held(2, "chMotion")));

        assertEquals(1, find(panel, RadioButton.class, "依排程").getLineCount());
        find(panel, RadioButton.class, "依排程").performClick();
        // Cancelling the schedule dialog still leaves 依排程 chosen, stored as chMotion 2 for camera
        // 0, while camera 1 stays 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        waitFor(() -> "2".equals(held(0, "chMotion")));
        assertEquals("0", held(1, "chMotion"));
        assertNull(ShopServer.lastRequest("setMotionByCH").get("apply"));
        assertFalse(motion.isChecked());
    }
}
