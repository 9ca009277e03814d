package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.Mp4PlayTime;
import com.cybezo.rtsp.view.LMTRTSPPlayer;
import com.cybezo.rtsp.view.LiveSetupPanelTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.Decoder;
import standin.ShopServer;

public class LMTRecordDetailFragmentTest extends AppTest {

    /** From Home, the drawer's 錄影影像 and then the store camera at that row of the list. */
    static LMTHomeActivity openRecordings(int camera) {
        LMTHomeActivity home = signIn("demo", "demo1234");
        ListView drawer = home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 2);
        waitFor(() -> home.findViewById(R.id.listView) instanceof ListView
                && ((ListView) home.findViewById(R.id.listView)).getCount() == 3);
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, camera, camera);
        waitFor(() -> home.findViewById(R.id.listView_live) != null);
        return home;
    }

    /** Taps a row of the recording choices: 0 the last half hour, 1 a chosen period. */
    static void choose(LMTHomeActivity home, int row) {
        ((ListView) home.findViewById(R.id.listView_live)).performItemClick(null, row, row);
    }

    /** Waits for the player and for decoded frames of the recording in it. */
    static View waitForPlayback(LMTHomeActivity home) {
        waitFor(() -> home.findViewById(R.id.sliderPlayback) != null);
        ViewGroup container = home.findViewById(R.id.imageViewContainer);
        waitFor(() -> container.getChildCount() == 1 && LMTLiveFragmentTest.shownCameras(container).size() == 1);
        LMTLiveFragmentTest.waitForFrames(LMTLiveFragmentTest.shownCameras(container).get(0));
        return home.findViewById(R.id.sliderPlaybackContainer);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void recordScreenListsTheStoreCamerasAndACamerasEvents() {
        LMTHomeActivity home = openRecordings(0);
        View root = home.getWindow().getDecorView();

        assertEquals("收銀台", text(root, R.id.textView_title));
        assertTrue(showsText(root, "最近半小時") && showsText(root, "自訂時段（每段半小時）"));
        waitFor(() -> ((ListView) home.findViewById(R.id.listView_event)).getCount() == 3);
        assertEquals("5001", ShopServer.lastRequest("VideoList").get("ipcamid"));
        assertTrue(showsText(root, "收銀台前有人"));
        long at = System.currentTimeMillis() - 35 * 60000;
        SimpleDateFormat minute = new SimpleDateFormat("MM-dd HH:mm ");
        assertTrue(showsText(root, minute.format(at) + "移動偵測") || showsText(root, minute.format(at - 60000) + "移動偵測"));
    }

    @Test
    public void anEventsClipPlaysWithTheEventControlsOnly() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://api.example/store/clip/5001-1.mp4"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        LMTHomeActivity home = openRecordings(0);
        ListView events = home.findViewById(R.id.listView_event);
        waitFor(() -> events.getCount() == 3);
        events.performItemClick(null, 0, 0);
        waitFor(() -> home.findViewById(R.id.player) != null && ((LMTRTSPPlayer) home.findViewById(R.id.player)).getState() == 260);

        assertFalse(home.findViewById(R.id.sliderPlaybackContainer).isShown());
        home.findViewById(R.id.button_play_pause).performClick();
        assertEquals(261, ((LMTRTSPPlayer) home.findViewById(R.id.player)).getState());
    }

    @Test
    public void lastHalfHourPlaysOnTheSliderUntilBack() {
        LMTHomeActivity home = openRecordings(0);
        choose(home, 0);
        View slider = waitForPlayback(home);

        assertEquals("rtsp://admin:nvr1234@192.0.2.10:554/1/0/" + Mp4PlayTime.mStringStartTime + "-"
                + Mp4PlayTime.mStringEndTime + ".3gp", Decoder.url(0));
        assertEquals(1800, ((SeekBar) slider.findViewById(R.id.sliderPlayback)).getMax());
        waitFor(() -> !"00:00".equals(text(slider, R.id.labelStartTime)));

        ViewGroup nav = (ViewGroup) home.findViewById(R.id.btn_volume).getParent();
        nav.getChildAt(0).performClick();
        waitFor(() -> home.findViewById(R.id.sliderPlayback) == null);
        assertTrue(home.findViewById(R.id.listView_live).isShown());
        assertNull(Decoder.url(0));

        // The player left no longer follows the stream that a new player plays.
        String shown = text(slider, R.id.labelStartTime);
        choose(home, 0);
        View again = waitForPlayback(home);
        waitFor(() -> LMTRecordPlayerFragmentTest.seconds(text(again, R.id.labelStartTime))
                >= LMTRecordPlayerFragmentTest.seconds(shown) + 2);
        assertEquals(shown, text(slider, R.id.labelStartTime));
    }

    @Test
    public void aChosenDayAndTimeWithinTheStoresRecordingDaysPlays() {
        LMTHomeActivity home = openRecordings(1);
        choose(home, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && LiveSetupPanelTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, null) != null);
        View pages = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DatePicker date = LiveSetupPanelTest.find(pages, DatePicker.class, null);
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.DAY_OF_MONTH, -7);
        assertEquals(earliest.getTimeInMillis(), date.getMinDate(), 60000);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pages.findViewById(R.id.okBtn).performClick();
        waitFor(() -> true);
        TimePicker time = LiveSetupPanelTest.find(pages, TimePicker.class, null);
        time.setCurrentHour(10);
        time.setCurrentMinute(6);
        pages.findViewById(R.id.okBtn).performClick();
        waitForPlayback(home);

        String ymd = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(ymd + " 10:30", ShopServer.lastRequest("PlayBackUrl").get("starttime"));
        assertEquals(ymd + " 11:00", ShopServer.lastRequest("PlayBackUrl").get("endtime"));
        String compact = ymd.replace("-", "");
        assertEquals("rtsp://admin:nvr1234@192.0.2.10:554/2/0/" + compact + "103000-" + compact + "110000.3gp", Decoder.url(0));
    }
}
