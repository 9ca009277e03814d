/*
 * Adds a device through VSDeviceActivity, edits its name, and rebuilds the list to show the device
 * was stored across a restart. It then deletes the device in edit mode, checks the delete
 * PushGateway received, and checks the list stays empty after another restart. The helpers fill
 * the form's EditTexts in order and save.
 */
package com.veltazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.cybezo.rtsp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import standin.PushGateway;

public class VSListActivityTest extends VsTest {

    @Test
    public void addEditAndDeleteADeviceKeptOverARestart() {
        ActivityController<VSListActivity> run = Robolectric.buildActivity(VSListActivity.class).setup();
        VSListActivity list = run.get();
        list.findViewById(R.id.dvr_info_add_button).performClick();
        VSDeviceActivity form = started(list, VSDeviceActivity.class);
        // The values follow the form's field order; the eleventh comes back upper-cased as the
        // deviceID of the delete.
        fill(form, "Shop NVR", "NVR", "N16", "192.168.1.20", "80", "554", "admin", "", "Primary", "", "00:11:22:aa:bb:cc", "pw");
        returnResult(list, form);
        assertTrue(showsText(row(list, 0), "Shop NVR") && showsText(row(list, 0), "192.168.1.20"));

        // Tapping the row's image opens the form again, filled from the stored device.
        row(list, 0).findViewById(R.id.dvr_info_row_image).performClick();
        VSDeviceActivity edit = started(list, VSDeviceActivity.class);
        field(edit, 0).setText("Front NVR");
        edit.findViewById(R.id.vs_device_save_button).performClick();
        returnResult(list, edit);
        // The edit replaces the row instead of adding one.
        assertEquals(1, list.getListView().getCount());
        assertTrue(showsText(row(list, 0), "Front NVR"));

        run.pause().stop().destroy();
        // A new VSListActivity reads the stored devices, so the edit must already have been
        // written back.
        run = Robolectric.buildActivity(VSListActivity.class).setup();
        list = run.get();
        assertEquals(1, list.getListView().getCount());
        assertTrue(showsText(row(list, 0), "Front NVR"));

        list.findViewById(R.id.dvr_info_edit_button).performClick();
        list.getListView().performItemClick(row(list, 0), 0, 0);
        list.findViewById(R.id.dvr_info_yes_button).performClick();
        // The gateway's deletes are polled until the single delete arrives, which is also why the
        // list count is checked only after it.
        waitFor(() -> PushGateway.deletes().size() == 1);
        Map<String, String> delete = PushGateway.deletes().get(0);
        assertEquals("00:11:22:AA:BB:CC", delete.get("deviceID"));
        assertEquals("Android", delete.get("type"));
        assertEquals(0, list.getListView().getCount());

        run.pause().stop().destroy();
        assertEquals(0, Robolectric.buildActivity(VSListActivity.class).setup().get().getListView().getCount());
    }

    private static void fill(VSDeviceActivity form, String... values) {
        for (int i = 0; i < values.length; i++) field(form, i).setText(values[i]);
        form.findViewById(R.id.vs_device_save_button).performClick();
    }

    private static EditText field(VSDeviceActivity form, int index) {
        // Labels and fields alternate in vs_device_fields, so field i is child 2i+1; for example,
        // field 0 is child 1 and field 11 is child 23.
        return (EditText) ((LinearLayout) form.findViewById(R.id.vs_device_fields)).getChildAt(2 * index + 1);
    }
}
