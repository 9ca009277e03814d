/*
 * Drives MessoaActivity from the device list against a MessoaCamera built on PORTS. It checks
 * which stream URL a tile gets and that frames decode. It checks that rotating, tapping and
 * leaving while the screen's MessoaTable work waits at a Gate lays out no video. It also checks
 * that a refused login or a switched-off stream comes back to the list as a dialog. Each test
 * assigns the shared camera field, and the @After method stops it.
 */
package com.veltazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.cybezo.rtsp.R;
import com.veltazo.model.MessoaTable;
import com.veltazo.view.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.MessoaCamera;

public class MessoaActivityTest extends VsTest {
    /**
     * Ports handed to every camera; the secondary-stream test expects its URL on 8556, the third
     * of them.
     */
    private static final int[] PORTS = {8554, 8555, 8556, 8557, 8558, 8559};
    private MessoaCamera camera;

    @After
    public void stopCamera() {
        // JUnit runs this even when the test fails, so each test's camera is stopped before the
        // next test builds its own on the same PORTS.
        camera.stop();
    }

    @Test
    public void cameraViewPlaysTheStreamTheCameraNames() throws Exception {
        camera = new MessoaCamera("admin", "pw", new String[] {"H264(1920x1080)", "MPEG4(640x480)", "MJPEG(320x240)"}, PORTS);
        // The device asks for the Secondary stream, and the camera's second profile is MPEG4,
        // which is what the URL below expects.
        MessoaActivity view = open(listWith(device("Door", "Messoa", camera.host(), camera.port(), "Secondary", "admin", "pw")),
                0, MessoaActivity.class);
        // tiles waits until exactly one set-up tile exists, so the single-view layout is checked
        // as well as fetched.
        VideoView tile = (VideoView) tiles(view, 1).get(0);
        assertEquals("rtsp://" + camera.host() + ":8556/mpeg4", url(tile));
        // More than two decoded frames shows the stream keeps playing, not just that one frame
        // arrived.
        waitFor(() -> tile.getDecodeCount() > 2);
    }

    @Test
    public void touchesRotationAndLeavingWhileTheCameraIsStillAskedAreSafe() throws Exception {
        camera = new MessoaCamera("admin", "pw", new String[] {"H264", "MPEG4", "MJPEG"}, PORTS);
        String[] door = device("Door", "Messoa", camera.host(), camera.port(), "Primary", "admin", "pw");
        // The Gate rewrites door's HTTP port (device[4]) to its own, so the list and the screen
        // reach the camera only through it.
        Gate gate = new Gate(door);
        // openHeld lets the list's check of the device through, then holds, so only the screen's
        // requests wait.
        MessoaActivity view = gate.openHeld(listWith(door), 0, MessoaActivity.class);
        ViewGroup video = view.findViewById(R.id.messoa_videoview);
        // The lambda runs while MessoaTable code waits for its answer; leaveWhileAsking then
        // leaves the screen, releases the answer and joins that thread, so the late answer has run
        // against the destroyed screen before the assertion.
        gate.leaveWhileAsking(MessoaTable.class, () -> {
            view.onConfigurationChanged(new Configuration(view.getResources().getConfiguration()));
            touch(video);
            touch(view.findViewById(R.id.messoa_zoom_button));
            touch(view.findViewById(R.id.messoa_zoom_button));
            touch(view.findViewById(R.id.messoa_camera_button));
        });
        assertEquals(0, video.getChildCount());
    }

    @Test
    public void wrongPasswordOrStreamOffComesBackAsADialog() throws Exception {
        // The second profile is OFF, so Gate (Secondary) finds no stream, while Door (Primary)
        // fails on its password.
        camera = new MessoaCamera("admin", "pw", new String[] {"H264", "OFF", "MJPEG"}, PORTS);
        VSListActivity list = listWith(device("Door", "Messoa", camera.host(), camera.port(), "Primary", "admin", "bad"),
                device("Gate", "Messoa", camera.host(), camera.port(), "Secondary", "admin", "pw"));
        assertEquals("RTSP connection denied.\nUnauthorized", refusal(list, 0));
        assertEquals("Secondary stream is unavailable, please check the Stream Settings of device.", refusal(list, 1));
    }

    /** Opens the device, and returns the message the list shows when the camera view gives up. */
    private static String refusal(VSListActivity list, int position) {
        MessoaActivity view = open(list, position, MessoaActivity.class);
        // The screen finishes itself when refused; only after its result is handed to the list
        // does the list show the dialog.
        waitFor(view::isFinishing);
        returnResult(list, view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
