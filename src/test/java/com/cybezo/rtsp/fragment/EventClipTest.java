/*
 * Checks the media behind an alarm row. The clip opens in LMTRTSPPlayer, where it pauses, seeks
 * and downloads into the public Downloads folder. The snapshot opens in LMTJpgViewer, still loads
 * when rebuilt from its arguments, and saves. A download whose source is gone reports failure. The
 * @Before method registers the clip's length with ShadowMediaPlayer and grants storage. Saved
 * files are named SAVED plus .mp4 or .jpg, and each outcome is read from the notification with id
 * 1.
 */
package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybezo.rtsp.HomeAppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.KbroListView;
import com.cybezo.rtsp.view.LMTRTSPPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.ShopServer;

public class EventClipTest extends HomeAppTest {
    static final String CLIP = "https://store-api.example/store/media/a3.mp4";
    /**
     * A folder plus a name built from the newest alarm's time. Each test adds the extension.
     */
    static final String SAVED = "店家防護/事件2025-06-03 09:12:05";

    /** Host's part: the phone can play the clip (8 s) and lets the app use its storage. */
    @Before
    public void phone() {
        // MediaInfo takes the duration, 8000 ms, and the preparation delay, 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(8000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The first alarm row (the newest) of the ALARM tab, drawn. */
    static View firstAlarm(LMTHomeActivity home) {
        KbroListView alarms = tab(home, 1, R.id.alarmList);
        waitFor(() -> alarms.list.size() == 3);
        ListView rows = alarms.findViewById(R.id.listView);
        // A fresh row drawn by the adapter. Clicks on its views reach the row's listeners.
        return rows.getAdapter().getView(0, null, rows);
    }

    static Notification lastNotification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Looks the notification up by id 1 with no tag. It is null until one with that id is
        // posted, which the waits rely on.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void anAlarmsClipPlaysPausesSeeksAndDownloads() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        firstAlarm(home).findViewById(R.id.imageView2).performClick();
        waitFor(() -> home.findViewById(R.id.player) != null);
        LMTRTSPPlayer player = home.findViewById(R.id.player);
        // The player reports state 260 once the clip is open.
        waitFor(() -> player.getState() == 260);
        assertTrue(showsText(home.findViewById(R.id.relativeLayout_nav), "收銀台"));
        // A duration of 8000 ms shows as 00:08.
        waitFor(() -> "00:08".contentEquals(((TextView) home.findViewById(R.id.textView_duration)).getText()));

        home.findViewById(R.id.button_play_pause).performClick();
        // The button moves the state to 261, and the second press further down returns it to 260.
        assertEquals(261, player.getState());
        SeekBar slider = home.findViewById(R.id.seekBar);
        // The slider's range equals the duration in ms.
        assertEquals(8000, slider.getMax());
        float y = slider.getHeight() / 2f;
        // Down and up at half the width seeks to about 4000 ms of 8000. The check allows 500 ms
        // either way.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
        waitFor(() -> Math.abs(player.getTime() - 4000) < 500);
        home.findViewById(R.id.button_play_pause).performClick();
        assertEquals(260, player.getState());

        TextView download = home.findViewById(R.id.button_download);
        download.performClick();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), SAVED + ".mp4");
        // The button's label comes back when the download ends, so the test waits for both the
        // label and the notification.
        waitFor(() -> lastNotification() != null && "下載".contentEquals(download.getText()));
        assertEquals("下載完成", lastNotification().extras.getString(Notification.EXTRA_TEXT));
        try (InputStream served = new URL(CLIP).openStream()) {
            // The saved file must match the served clip byte for byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void aSnapshotOpensInTheViewerAndSaves() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        firstAlarm(home).findViewById(R.id.imageView3).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("jpg viewer") != null);
        LMTJpgViewer viewer = (LMTJpgViewer) home.getSupportFragmentManager().findFragmentByTag("jpg viewer");
        ImageView picture = viewer.getDialog().findViewById(R.id.textView_notice);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The decoded snapshot is 320 px wide.
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // After a rotation the host rebuilds the dialog from its class and saved arguments.
        LMTJpgViewer rebuilt = LMTJpgViewer.class.getDeclaredConstructor().newInstance();
        rebuilt.setArguments(viewer.getArguments());
        rebuilt.show(home.getSupportFragmentManager(), "rebuilt");
        waitFor(() -> rebuilt.getDialog() != null
                && ((ImageView) rebuilt.getDialog().findViewById(R.id.textView_notice)).getDrawable() instanceof BitmapDrawable);

        // Saving is done through the first viewer, which is still showing.
        viewer.getDialog().findViewById(R.id.button_download).performClick();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), SAVED + ".jpg");
        waitFor(() -> lastNotification() != null);
        assertEquals("下載完成", lastNotification().extras.getString(Notification.EXTRA_TEXT));
        // The saved snapshot must not be empty.
        assertTrue(file.length() > 0);
    }

    @Test
    public void aClipGoneFromTheServerSaysTheDownloadFailed() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        firstAlarm(home).findViewById(R.id.imageView2).performClick();
        waitFor(() -> home.findViewById(R.id.button_download) != null);
        // The clip's url is emptied only after the player opened, so the failure comes from the
        // download step.
        ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("alarms").getJSONObject(0).put("mp4url", "");

        TextView download = home.findViewById(R.id.button_download);
        download.performClick();
        waitFor(() -> lastNotification() != null && "下載".contentEquals(download.getText()));
        assertEquals("下載失敗", lastNotification().extras.getString(Notification.EXTRA_TEXT));
        // After the failure the button can be pressed again, and no clip with content was saved.
        assertTrue(download.isClickable());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), SAVED + ".mp4").length() > 0);
    }
}
