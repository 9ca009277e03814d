/*
 * Exercises NVRActivity against an NvrServer with a given channel count. The tests cover live
 * tiles per channel in one- and four-cut layouts with their URLs and titles, a capture written to
 * the pictures folder, and PTZ commands as the server records them. They also cover refusals, an
 * unreachable host, an empty recorder, and leaving while the NVRTable read waits at a Gate. The
 * shared nvr field is stopped after each test when set. The helpers hold a PTZ touch until the
 * server has counted the command, find the GL view under a tile, and shorten channel-0 command
 * strings for comparison.
 */
package com.veltazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybezo.rtsp.R;
import com.veltazo.model.NVRTable;
import com.veltazo.view.VideoGLSurfaceView;
import com.veltazo.view.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import standin.Decoder;
import standin.NvrServer;

public class NVRActivityTest extends VsTest {
    private NvrServer nvr;

    @After
    public void stopNvr() {
        // A test that fails before building its server leaves nvr null, so the check keeps
        // teardown from throwing over it.
        if (nvr != null) nvr.stop();
    }

    @Test
    public void aRotationOrLeavingWhileTheChannelsAreStillReadIsSafe() throws Exception {
        nvr = new NvrServer("admin", "pw", 6);
        String[] shop = device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw");
        Gate gate = new Gate(shop);
        NVRActivity live = gate.openHeld(listWith(shop), 0, NVRActivity.class);
        // The screen is rotated while its NVRTable work waits at the gate; once released, no tile
        // may be laid out in the destroyed screen.
        gate.leaveWhileAsking(NVRTable.class, () -> live.onConfigurationChanged(new Configuration(live.getResources().getConfiguration())));
        assertEquals(0, ((ViewGroup) live.findViewById(R.id.nvr_division_view)).getChildCount());
    }

    @Test
    public void liveViewShowsChannelsOneOrFourAtATimeDecodesEachTileAndWritesACapture() throws Exception {
        nvr = new NvrServer("admin", "pw", 6);
        // Every URL is built on port 554, the RTSP port device() stores, not the server's HTTP
        // port.
        String rtsp = "rtsp://" + nvr.host() + ":554/";
        NVRActivity live = open(listWith(device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw")), 0, NVRActivity.class);
        List<ViewGroup> tiles = tiles(live, 1);
        // In one-cut, channels are numbered from zero in the URL and from one in the title, and
        // play on stream /0; four-cut below uses /1.
        assertEquals(rtsp + "ch00/0", url(tiles.get(0)));
        assertTrue(title(tiles.get(0)).startsWith("CH1"));
        VideoView first = (VideoView) tiles.get(0);
        waitFor(() -> first.getDecodeCount() > 2);
        advance(500);
        // Captures of channel 1 go to a CH1 folder under the public pictures directory; the wait
        // expects exactly one file there.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CH1");
        touch(live.findViewById(R.id.dvr_camera_button));
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        BufferedImage capture = ImageIO.read(new File(folder, folder.list()[0]));
        View gl = glView(first);
        // The capture keeps the GL view's size, so it is compared with that view rather than with
        // the tile that holds it.
        assertEquals(gl.getWidth(), capture.getWidth());
        assertEquals(gl.getHeight(), capture.getHeight());

        touch(live.findViewById(R.id.dvr_channel_button));
        // Picking channel 3 replaces the single tile with ch02, titled CH3.
        touch(live.findViewById(R.id.dvr_channel_03_button));
        tiles = tiles(live, 1);
        assertEquals(rtsp + "ch02/0", url(tiles.get(0)));
        assertTrue(title(tiles.get(0)).startsWith("CH3"));
        advance(500);

        touch(live.findViewById(R.id.dvr_channel_four_cut_image_button));
        // Four-cut from channel 3 shows the group of channels 1 to 4, ch00 to ch03, each on stream
        // /1 and each decoding.
        tiles = tiles(live, 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(rtsp + "ch0" + i + "/1", url(tiles.get(i)));
            assertTrue(title(tiles.get(i)).startsWith("CH" + (i + 1)));
            VideoView tile = (VideoView) tiles.get(i);
            waitFor(() -> tile.getDecodeCount() > 2);
        }
        advance(1000);

        touch(live.findViewById(R.id.dvr_channel_06_button));
        // With six channels, the group holding channel 6 has only channels 5 and 6, so two tiles
        // appear.
        tiles = tiles(live, 2);
        assertEquals(rtsp + "ch04/1", url(tiles.get(0)));
        assertEquals(rtsp + "ch05/1", url(tiles.get(1)));
        advance(1000);
        ViewGroup cells = live.findViewById(R.id.nvr_division_view);
        // A touch on a cell of this half-empty group must leave both tiles in place.
        touch(((ViewGroup) cells.getChildAt(1)).getChildAt(1));
        assertEquals(2, tiles(live, 2).size());
    }

    @Test
    public void aTileFreedBeforeItsStreamOpensStartsNothingAndReportsNothing() throws Exception {
        nvr = new NvrServer("admin", "pw", 1);
        // The view is freed with deAlloc before setDataSource is called, and setDataSource runs on
        // a separate thread.
        VideoGLSurfaceView view = new VideoGLSurfaceView(RuntimeEnvironment.getApplication());
        view.deAlloc();
        FutureTask<Integer> opened = new FutureTask<>(() -> view.setDataSource("rtsp://" + nvr.host() + ":554/ch00/0", "admin", "bad", true, 554));
        new Thread(opened).start();
        waitFor(opened::isDone);
        // It returns 0 and Decoder.url(0) stays null: no decoder was handed a URL.
        assertEquals(0, (int) opened.get());
        assertNull(Decoder.url(0));
    }

    @Test
    public void wrongPasswordIsRefusedOnScreen() throws Exception {
        nvr = new NvrServer("admin", "pw", 1);
        VSListActivity list = listWith(device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "bad"));
        NVRActivity live = open(list, 0, NVRActivity.class);
        // The screen finishes itself once refused; the list shows the dialog only after it
        // receives the result.
        waitFor(live::isFinishing);
        returnResult(list, live);
        assertTrue(dialogShows("RTSP connection denied.\nUnauthorized"));
    }

    @Test
    public void unreachableOrEmptyNvr() throws Exception {
        nvr = new NvrServer("admin", "pw", 0);
        // Gone names HTTP port 1 instead of the server's port, and Empty reaches a server with
        // zero channels.
        VSListActivity list = listWith(device("Gone", "NVR", nvr.host(), 1, "Primary", "admin", "pw"),
                device("Empty", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw"));
        // Gone's row is clicked directly rather than through open, since its failure shows a
        // dialog on the list and starts no screen.
        list.getListView().performItemClick(row(list, 0), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(showsText(dialog.getWindow().getDecorView(), "A Server with the specified hostname could not be found"));
        dialog.dismiss();

        NVRActivity live = open(list, 1, NVRActivity.class);
        // The record switch showing marks the screen as set up even with no channels; two seconds
        // later there is still no tile.
        waitFor(() -> live.findViewById(R.id.record_type_switch).isShown());
        advance(2000);
        assertEquals(0, ((ViewGroup) live.findViewById(R.id.nvr_division_view)).getChildCount());
        // leave destroys the screen started last, which is this one.
        leave();
        assertTrue(live.isDestroyed());
    }

    @Test
    public void aCancelledPtzTouchStillStopsTheCamera() throws Exception {
        nvr = new NvrServer("admin", "pw", 1);
        NVRActivity live = open(listWith(device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw")), 0, NVRActivity.class);
        tiles(live, 1);
        advance(500);
        touch(live.findViewById(R.id.dvr_ptz_button));
        for (int id : new int[] {R.id.ptz_overlay_Right, R.id.ptz_overlay_Up}) {
            View button = live.findViewById(id);
            long now = SystemClock.uptimeMillis();
            // Each direction gets DOWN then CANCEL instead of UP; the server must still receive a
            // stop for each.
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        }
        // Four commands: a start and a stop for each of the two buttons.
        waitFor(() -> nvr.commands().size() == 4);
        assertEquals(Arrays.asList("right start", "right stop", "up start", "up stop"), brief(nvr.commands()));
    }

    @Test
    public void ptzControlSendsCommandsTheNvrTakes() throws Exception {
        nvr = new NvrServer("admin", "pw", 2);
        NVRActivity live = open(listWith(device("Shop", "NVR", nvr.host(), nvr.port(), "Primary", "admin", "pw")), 0, NVRActivity.class);
        tiles(live, 1);
        advance(500);
        touch(live.findViewById(R.id.dvr_ptz_button));
        assertTrue(live.findViewById(R.id.dvr_ptz_control).isShown());
        // Six buttons give ten commands, because fne (go&preset_id=0) sends only a start; the
        // preset dialog adds the twelfth.
        for (int id : new int[] {R.id.ptz_overlay_Up, R.id.ptz_overlay_LeftDown, R.id.ptz_overlay_ZoomIN, R.id.fna, R.id.fnd, R.id.fne}) {
            hold(live.findViewById(id));
        }
        // fnf opens a preset dialog; the first child of its custom view takes the preset number,
        // and the negative button sends set&preset_id=3.
        touch(live.findViewById(R.id.fnf));
        AlertDialog preset = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) preset.findViewById(android.R.id.custom)).getChildAt(0)).setText("3");
        preset.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> nvr.commands().size() == 12);
        assertEquals(Arrays.asList("up start", "up stop", "down_left start", "down_left stop", "zoom_in start", "zoom_in stop",
                "focus_in start", "focus_in stop", "iris_minus start", "iris_minus stop", "go&preset_id=0 start", "set&preset_id=3 start"),
                brief(nvr.commands()));

        touch(live.findViewById(R.id.dvr_channel_button));
        touch(live.findViewById(R.id.dvr_channel_02_button));
        tiles(live, 1);
        advance(500);
        touch(live.findViewById(R.id.dvr_ptz_button));
        hold(live.findViewById(R.id.ptz_overlay_Right));
        // After switching to channel 2, commands carry ch=1, and brief would leave them whole
        // since its pattern matches only ch=0.
        assertEquals("ch=1&cmd=right&action=start&speed=2", nvr.commands().get(12));
        assertEquals(0, nvr.rejected());
    }

    /** The tile's GL view, which the capture is read from. */
    private static View glView(View view) {
        // Depth-first search that returns the first VideoGLSurfaceView at or under view, or null
        // when there is none.
        if (view instanceof VideoGLSurfaceView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = glView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A finger holds the PTZ button until the NVR has taken the command, then lifts. */
    private void hold(View button) {
        long now = SystemClock.uptimeMillis();
        // The count is read before the touch, so the waits look for exactly one, then two, new
        // commands.
        int taken = nvr.commands().size();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> nvr.commands().size() == taken + 1);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // fne's release adds no command, so a wait for a second one would not be met.
        if (button.getId() != R.id.fne) waitFor(() -> nvr.commands().size() == taken + 2);
    }

    /** "cmd action" of each command of channel 0. */
    private static List<String> brief(List<String> commands) {
        List<String> brief = new ArrayList<>();
        for (String command : commands) {
            // For example, ch=0&cmd=up&action=start&speed=2 becomes "up start"; a command for
            // another channel or speed does not match and is kept whole.
            brief.add(command.replaceAll("^ch=0&cmd=(.*)&action=(\\w+)&speed=2$", "$1 $2"));
        }
        return brief;
    }
}
