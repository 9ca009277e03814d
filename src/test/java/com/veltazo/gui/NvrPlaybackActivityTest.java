/*
 * Walks from the device list through NVRActivity's record switch and PlaybackTimePickerActivity
 * into NvrPlaybackActivity. It checks the playback URLs built from the picked time in one- and
 * four-cut layouts, and channel 6's group after a switch. It checks leaving while the NVRTable
 * read waits at a Gate, and how the playback bar changes speed and the states NativeCalls reports.
 * The playback helper sets the picker's date and time and lets a caller act just before OK. press
 * clicks a bar button and advances the main looper in steps until the screen shows the expected
 * state.
 */
package com.veltazo.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybezo.rtsp.R;
import com.selvetix.ipcam.NativeCalls;
import com.veltazo.model.NVRTable;
import com.veltazo.view.PlaybackVideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.NvrServer;

public class NvrPlaybackActivityTest extends VsTest {
    private NvrServer nvr;

    @After
    public void stopNvr() {
        nvr.stop();
    }

    @Test
    public void playbackFromThePickedTimeOneOrFourAtATime() throws Exception {
        nvr = new NvrServer("admin", "pw", 4);
        String rtsp = "rtsp://" + nvr.host() + ":554/";
        String[] device = device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw");
        NvrPlaybackActivity playback = playback(device);
        ViewGroup tile = tiles(playback, 1).get(0);
        // The file name carries the picked time, and the title is waited for because it shows that
        // time once playback reports it.
        assertEquals(rtsp + "ch00/0/20240506134500-20240506134900.3gp", url(tile));
        waitFor(() -> "CH1 2024-05-06 13:45:00".equals(title(tile)));
        advance(500);

        touch(playback.findViewById(R.id.dvr_playback_channel_four_cut_image_button));
        List<ViewGroup> tiles = tiles(playback, 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(rtsp + "ch0" + i + "/1/20240506134500-20240506134900.3gp", url(tiles.get(i)));
        }
        View sound = playback.findViewById(R.id.dvr_playback_sound_button);
        // In four-cut the sound button's background is a plain black ColorDrawable.
        assertTrue(sound.getBackground() instanceof ColorDrawable);
        assertEquals(Color.BLACK, ((ColorDrawable) sound.getBackground()).getColor());

        // btn7 moves the last tile to a later window and btn1 brings the first back to the picked
        // start; each is waited for, because the URL changes on the screen's own schedule.
        playback.findViewById(R.id.playback_btn7).performClick();
        waitFor(() -> url(tiles(playback, 4).get(3)).equals(rtsp + "ch03/1/20240506134800-20240506135200.3gp"));
        playback.findViewById(R.id.playback_btn1).performClick();
        waitFor(() -> url(tiles(playback, 4).get(0)).equals(rtsp + "ch00/1/20240506134500-20240506134900.3gp"));

        playback.findViewById(R.id.playback_btn8).performClick();
        // btn8 goes back to the time picker: the playback screen finishes, and the picker receives
        // the same device array and the minute picked before.
        PlaybackTimePickerActivity again = started(playback, PlaybackTimePickerActivity.class);
        assertTrue(playback.isFinishing());
        assertArrayEquals(device, again.getIntent().getStringArrayExtra(again.getString(R.string.device_info)));
        assertEquals(45, ((TimePicker) again.findViewById(R.id.playback_timePicker)).getMinute());
    }

    @Test
    public void aRotationOrLeavingWhileTheChannelsAreStillReadIsSafe() throws Exception {
        nvr = new NvrServer("admin", "pw", 4);
        String[] shop = device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw");
        Gate gate = new Gate(shop);
        // gate::hold runs just before OK, so the live view's own requests pass and only the
        // playback screen's requests wait.
        NvrPlaybackActivity playback = playback(shop, gate::hold);
        gate.leaveWhileAsking(NVRTable.class, () -> playback.onConfigurationChanged(new Configuration(playback.getResources().getConfiguration())));
        assertEquals(0, ((ViewGroup) playback.findViewById(R.id.nvr_playback_division_view)).getChildCount());
    }

    @Test
    public void fourCutAfterChannelSixInOneCutShowsChannelSixsGroup() throws Exception {
        nvr = new NvrServer("admin", "pw", 6);
        String rtsp = "rtsp://" + nvr.host() + ":554/";
        NvrPlaybackActivity playback = playback(device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw"));
        tiles(playback, 1);
        advance(500);
        touch(playback.findViewById(R.id.dvr_playback_channel_06_button));
        waitFor(() -> url(tiles(playback, 1).get(0)).startsWith(rtsp + "ch05/0/"));
        advance(500);

        touch(playback.findViewById(R.id.dvr_playback_channel_four_cut_image_button));
        // With six channels, channel 6's group of four holds only ch04 and ch05.
        List<ViewGroup> tiles = tiles(playback, 2);
        assertTrue(url(tiles.get(0)).startsWith(rtsp + "ch04/1/"));
        assertTrue(url(tiles.get(1)).startsWith(rtsp + "ch05/1/"));
    }

    @Test
    public void playbackPlaysAndTheBarDrivesTheDecoder() throws Exception {
        nvr = new NvrServer("admin", "pw", 1);
        NvrPlaybackActivity playback = playback(device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw"));
        PlaybackVideoView tile = (PlaybackVideoView) tiles(playback, 1).get(0);
        // Six seconds of main-thread time, paced at real speed, give the decoder and the playback
        // position time to move.
        advance(6000);
        assertTrue(tile.getDecodeCount() > 2);
        assertTrue("the recording plays on past its first seconds", NativeCalls.getCurrentSeconds() > 4);
        assertNull(ShadowDialog.getLatestDialog());

        TextView speed = playback.findViewById(R.id.playback_speed_indicator);
        // btn6 shows FFW 2X at channel speed 2, btn5 hides the indicator at speed 1, and btn2
        // shows FBW 2X, then FBW 4X on a second press.
        press(playback, R.id.playback_btn6, () -> "FFW 2X".equals(speed.getText()) && speed.isShown());
        assertEquals(2f, NativeCalls.getChannelSpeed(), 0);
        press(playback, R.id.playback_btn5, () -> !speed.isShown());
        assertEquals(1f, NativeCalls.getChannelSpeed(), 0);
        press(playback, R.id.playback_btn2, () -> "FBW 2X".equals(speed.getText()) && speed.isShown());
        press(playback, R.id.playback_btn2, () -> "FBW 4X".equals(speed.getText()));
        press(playback, R.id.playback_btn5, () -> !speed.isShown());
        // btn3 shows FBW 2X with special state 3; btn4 hides the indicator with channel state 2,
        // and a second press shows it again with state 0.
        press(playback, R.id.playback_btn3, () -> "FBW 2X".equals(speed.getText()) && speed.isShown());
        assertEquals(3, NativeCalls.getChannelSpecialState());
        press(playback, R.id.playback_btn4, () -> !speed.isShown());
        assertEquals(2, NativeCalls.getChannelState());
        press(playback, R.id.playback_btn4, () -> speed.isShown());
        assertEquals(0, NativeCalls.getChannelState());
    }

    /** Clicks the playback bar's button and lets its status poll run until the condition holds. */
    private static void press(NvrPlaybackActivity playback, int button, BooleanSupplier shown) {
        playback.findViewById(button).performClick();
        waitFor(() -> {
            // Each poll advances 100 ms first, so the bar's status poll can run before the
            // condition is read.
            advance(100);
            return shown.getAsBoolean();
        });
    }

    /** From the device list, through the live view's playback switch and the time picker (2024-05-06 13:45). */
    private static NvrPlaybackActivity playback(String[] device) {
        // A no-op hook, so nothing runs before OK.
        return playback(device, () -> {});
    }

    /** Plays the device back from the picked time; picked runs just before the picker's OK. */
    private static NvrPlaybackActivity playback(String[] device, Runnable picked) {
        NVRActivity live = open(listWith(device), 0, NVRActivity.class);
        tiles(live, 1);
        touch(live.findViewById(R.id.record_type_switch));
        PlaybackTimePickerActivity picker = started(live, PlaybackTimePickerActivity.class);
        ((DatePicker) picker.findViewById(R.id.playback_datePicker)).updateDate(2024, 4, 6);
        ((TimePicker) picker.findViewById(R.id.playback_timePicker)).setHour(13);
        ((TimePicker) picker.findViewById(R.id.playback_timePicker)).setMinute(45);
        picked.run();
        // OK is found by its text anywhere in the picker's view tree.
        clickText(picker.getWindow().getDecorView(), "OK");
        return started(picker, NvrPlaybackActivity.class);
    }

    private static void clickText(View view, String text) {
        // contentEquals compares the button's CharSequence text; every matching button under view
        // is clicked, not just the first.
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
