package com.veltazo.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cybezo.rtsp.R;

import org.junit.After;
import org.junit.Test;

import java.util.List;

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
        NVRActivity live = open(listWith(device), 0, NVRActivity.class);
        tiles(live, 1);
        touch(live.findViewById(R.id.record_type_switch));
        PlaybackTimePickerActivity picker = started(live, PlaybackTimePickerActivity.class);
        ((DatePicker) picker.findViewById(R.id.playback_datePicker)).updateDate(2024, 4, 6);
        ((TimePicker) picker.findViewById(R.id.playback_timePicker)).setHour(13);
        ((TimePicker) picker.findViewById(R.id.playback_timePicker)).setMinute(45);
        clickText(picker.getWindow().getDecorView(), "OK");

        NvrPlaybackActivity playback = started(picker, NvrPlaybackActivity.class);
        ViewGroup tile = tiles(playback, 1).get(0);
        assertEquals(rtsp + "ch00/0/20240506134500-20240506134900.3gp", url(tile));
        waitFor(() -> "CH1 2024-05-06 13:45:00".equals(title(tile)));
        advance(500);

        touch(playback.findViewById(R.id.dvr_playback_channel_four_cut_image_button));
        List<ViewGroup> tiles = tiles(playback, 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(rtsp + "ch0" + i + "/1/20240506134500-20240506134900.3gp", url(tiles.get(i)));
        }
        View sound = playback.findViewById(R.id.dvr_playback_sound_button);
        assertTrue(sound.getBackground() instanceof ColorDrawable);
        assertEquals(Color.BLACK, ((ColorDrawable) sound.getBackground()).getColor());

        playback.findViewById(R.id.playback_btn7).performClick();
        waitFor(() -> url(tiles(playback, 4).get(3)).equals(rtsp + "ch03/1/20240506134800-20240506135200.3gp"));
        playback.findViewById(R.id.playback_btn1).performClick();
        waitFor(() -> url(tiles(playback, 4).get(0)).equals(rtsp + "ch00/1/20240506134500-20240506134900.3gp"));

        playback.findViewById(R.id.playback_btn8).performClick();
        PlaybackTimePickerActivity again = started(playback, PlaybackTimePickerActivity.class);
        assertTrue(playback.isFinishing());
        assertArrayEquals(device, again.getIntent().getStringArrayExtra(again.getString(R.string.device_info)));
        assertEquals(45, ((TimePicker) again.findViewById(R.id.playback_timePicker)).getMinute());
    }

    private static void clickText(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
