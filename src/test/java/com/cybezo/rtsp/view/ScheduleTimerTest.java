package com.cybezo.rtsp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.kt.view.T;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

import standin.ShopServer;

public class ScheduleTimerTest extends AppTest {

    /** A whole-day slot on weekday day (0 = Sunday), as the schedule editor sends it. */
    static String wholeDay(int day) {
        return "{\"Day\":\"" + day + "\",\"StartH\":\"00\",\"StartM\":\"00\",\"EndH\":\"24\",\"EndM\":\"00\"}";
    }

    /** The live page (made on show or next to it) of the named camera. */
    static View page(ViewGroup pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.textView_name);
            if (title != null && name.contentEquals(title.getText())) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void alarmMarkShowsForTheCameraWhoseScheduleHoldsToday() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        JSONArray cameras = ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras");
        // Today and tomorrow, so that the day the app checks is held even if midnight comes between.
        cameras.getJSONObject(0).put("chMotion", "2").put("ui_schedule", "[" + wholeDay(today) + "," + wholeDay((today + 1) % 7) + "]");
        JSONObject door = cameras.getJSONObject(1);
        door.put("human_detect", "1").put("chMotion", "2").put("ui_schedule", "[" + wholeDay((today + 2) % 7) + "]");

        LMTHomeActivity home = signIn("demo", "demo1234");
        ViewGroup pager = home.findViewById(R.id.viewpager);
        waitFor(() -> page(pager, "收銀台") != null && page(pager, "大門") != null
                && page(pager, "收銀台").findViewById(R.id.textView_alarm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(pager, "大門").findViewById(R.id.textView_alarm).getVisibility());
    }

    @Test
    public void aSlotHoldsFromItsFirstMinute() throws Exception {
        // As check() makes them: now, and the slot's start and end taken at the same moment.
        Calendar now = Calendar.getInstance();
        now.set(2026, Calendar.DECEMBER, 14, 10, 0, 30);
        T slot = new T();
        slot.setData(new JSONObject("{\"Day\":\"1\",\"StartH\":\"10\",\"StartM\":\"00\",\"EndH\":\"11\",\"EndM\":\"00\"}"));
        assertTrue(slot.isScheduled(1, now, (Calendar) now.clone(), (Calendar) now.clone()));
    }
}
