/*
 * Tests the motion-schedule editor opened from the LIVE settings panel, and the TimePicker it
 * uses. lift() and turn() imitate a user setting a picker's two NumberPickers and releasing them.
 * settle() keeps the test running long enough for the delayed report, and slot() reads a day's
 * slot text, or null when hidden. One test adds, changes and deletes weekly slots, saves them,
 * checks that the same JSON reaches every camera, and checks that the slots show again on
 * reopening. The others check that the spinner closes when ShopServer is stopped, and that a
 * flinging picker reports only the value it stops at.
 */
package com.kt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.LiveSetupPanelTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ShopServer;

public class ScheduleClickTest extends AppTest {

    static MotionEvent lift() {
        // An ACTION_UP at (0,0) with equal down and event times, enough to end a touch on a
        // picker.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0);
    }

    /** Runs the main looper for a while: a lifted picker reports its value over about a second. */
    static void settle() {
        // The deadline is 1200 ms of wall-clock time, a margin over the roughly one-second report
        // delay.
        long end = System.currentTimeMillis() + 1200;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Turns a picker of the slot dialog to h:m and lifts the finger. */
    static void turn(Dialog dialog, int picker, int hour, int minute) {
        TimePicker time = dialog.findViewById(picker);
        time.picker0.setValue(hour);
        // The minute picker counts in 5-minute steps, so its value is minute/5: for example, 30
        // gives 6. A minute that is not a multiple of 5 is rounded down.
        time.picker1.setValue(minute / 5);
        // Only the minute picker gets the lift, after both values are set.
        time.picker1.onTouchEvent(lift());
        settle();
    }

    static String slot(View day, int id) {
        View slot = day.findViewById(id);
        // A hidden slot view gives null, which is how the test tells an empty slot from one with
        // text.
        return slot.getVisibility() == View.VISIBLE ? ((TextView) slot).getText().toString() : null;
    }

    /** Home's LIVE tab, its settings panel and the schedule editor of the first camera. */
    static Dialog openEditor(LMTHomeActivity home) {
        View panel = LiveSetupPanelTest.openPanel(home);
        panel.findViewById(R.id.settings_Sensitivity_schedule).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void weeklySlotsAreAddedChangedDeletedSentToAllCamerasAndShownAgain() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        Dialog editor = openEditor(home);
        View monday = editor.findViewById(R.id.day1), saturday = editor.findViewById(R.id.day6);

        monday.findViewById(R.id.button_edit).performClick();
        Dialog slot = ShadowDialog.getLatestDialog();
        turn(slot, R.id.timePicker0, 8, 0);
        turn(slot, R.id.timePicker1, 17, 30);
        slot.findViewById(R.id.button_ok).performClick();
        // The first slot of a day shows in textView4 as start~end.
        assertEquals("08:00~17:30", slot(monday, R.id.textView4));

        monday.findViewById(R.id.button_edit).performClick();
        slot = ShadowDialog.getLatestDialog();
        turn(slot, R.id.timePicker0, 22, 0);
        turn(slot, R.id.timePicker1, 6, 0);
        slot.findViewById(R.id.button_ok).performClick();
        // An end earlier than the start is shown as the next day: 22:00 to 06:00 becomes
        // 22:00~隔天06:00 in the second slot. With two slots the day's add button is no longer
        // shown.
        assertEquals("22:00~隔天06:00", slot(monday, R.id.textView5));
        assertFalse(monday.findViewById(R.id.button_edit).isShown());

        monday.findViewById(R.id.textView4).performClick();
        slot = ShadowDialog.getLatestDialog();
        // Tapping an existing slot opens the same dialog with its OK button labelled 修改.
        assertEquals("修改", ((TextView) slot.findViewById(R.id.button_ok)).getText().toString());
        // Only the end picker is turned, so 08:00~17:30 becomes 08:00~18:00.
        turn(slot, R.id.timePicker1, 18, 0);
        slot.findViewById(R.id.button_ok).performClick();
        assertEquals("08:00~18:00", slot(monday, R.id.textView4));

        monday.findViewById(R.id.textView4).performClick();
        // Cancel in an existing slot's dialog deletes that slot. The 22:00 slot moves up to
        // textView4, and textView5 is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertEquals("22:00~隔天06:00", slot(monday, R.id.textView4));
        assertEquals(null, slot(monday, R.id.textView5));

        saturday.findViewById(R.id.button_edit).performClick();
        slot = ShadowDialog.getLatestDialog();
        ((Switch) slot.findViewById(R.id.setup_Sensitivity_Switch)).setChecked(true);
        slot.findViewById(R.id.button_ok).performClick();
        assertEquals("00:00~24:00", slot(saturday, R.id.textView4));

        ((Switch) editor.findViewById(R.id.setup_Sensitivity_Switch)).setChecked(true);
        // button_setup sends the schedule with the editor's own switch on, then closes the editor.
        editor.findViewById(R.id.button_setup).performClick();
        waitFor(() -> !editor.isShowing());
        String sent = "[{\"Day\":\"1\",\"StartH\":\"22\",\"StartM\":\"00\",\"EndH\":\"06\",\"EndM\":\"00\"},"
                + "{\"Day\":\"6\",\"StartH\":\"00\",\"StartM\":\"00\",\"EndH\":\"24\",\"EndM\":\"00\"}]";
        // Both sides are parsed as JSONArray before comparing, so only content and key order
        // count. The overnight Monday slot is sent as Day 1 with EndH 06, and Saturday as Day 6
        // from 00:00 to 24:00.
        assertEquals(new JSONArray(sent).toString(), new JSONArray(ShopServer.lastRequest("setMDScheduleByCH").get("val2")).toString());
        JSONArray cameras = ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras");
        // Every camera of store 1001 must hold the same ui_schedule, not only the camera whose
        // editor was used.
        for (int i = 0; i < cameras.length(); i++) {
            assertEquals(new JSONArray(sent).toString(), new JSONArray(cameras.getJSONObject(i).getString("ui_schedule")).toString());
        }

        // Reopening builds the editor again, and its rows must show the saved slots while Sunday
        // (day0) stays empty.
        home.findViewById(R.id.settings_Sensitivity_schedule).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("22:00~隔天06:00", slot(again.findViewById(R.id.day1), R.id.textView4));
        assertEquals("00:00~24:00", slot(again.findViewById(R.id.day6), R.id.textView4));
        assertEquals(null, slot(again.findViewById(R.id.day0), R.id.textView4));
    }

    @Test
    public void sendingWhenTheServiceCannotBeReachedClosesTheSpinner() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        Dialog editor = openEditor(home);
        // Stopping the server before sending makes the request fail.
        ShopServer.stop();
        editor.findViewById(R.id.button_setup).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The latest dialog right after the click is the progress spinner.
        assertTrue(spinner.isShowing());

        waitFor(() -> !spinner.isShowing());
        // After the failed send the spinner closes, but the editor stays open so nothing entered
        // is lost.
        assertTrue(editor.isShowing());
    }

    @Test
    public void aPickerStillTurningReportsOnlyTheValueItStopsAt() {
        // A bare Robolectric activity hosts the picker on its own, outside the schedule dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePicker picker = new TimePicker(activity, null);
        picker.setActivity(activity);
        List<String> reported = new ArrayList<>();
        picker.setOnTimeChangedListener((view, hour, minute) -> reported.add(hour + ":" + minute));

        picker.picker0.setValue(8);
        // Marking the scroll state as a fling before the lift means the lift alone must not report
        // 8, even after settle().
        picker.picker0.listener.onScrollStateChange(picker.picker0, NumberPicker.OnScrollListener.SCROLL_STATE_FLING);
        picker.picker0.onTouchEvent(lift());
        settle();
        assertTrue(reported.isEmpty());

        picker.picker0.setValue(9);
        // The picker reporting idle at 9 is what triggers the report. The minute picker was never
        // turned, so minute is 0, giving "9:0".
        picker.picker0.listener.onScrollStateChange(picker.picker0, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> !reported.isEmpty());
        assertEquals("9:0", reported.get(0));
    }
}
