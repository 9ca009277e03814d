package com.cybezo.rtsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.HomeAppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.view.LmtLiveCameraView;
import com.cybezo.rtsp.view.LmtLiveMultiCameraView;
import com.selvetix.ipcam.NativeCalls;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Decoder;
import standin.ShopServer;

public class LMTLiveFragmentTest extends AppTest {

    /** The camera views on show, in the order of the view tree. */
    static List<LmtLiveCameraView> shownCameras(View v) {
        List<LmtLiveCameraView> found = new ArrayList<>();
        if (!v.isShown()) return found;
        if (v instanceof LmtLiveCameraView) found.add((LmtLiveCameraView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(shownCameras(((ViewGroup) v).getChildAt(i)));
        }
        return found;
    }

    /** Waits for the single camera on show, then for decoded frames on it: two pictures in turn. */
    static LmtLiveCameraView waitForFrames(View root) {
        waitFor(() -> shownCameras(root).size() == 1);
        LmtLiveCameraView camera = shownCameras(root).get(0);
        waitForFrames(camera);
        return camera;
    }

    static void waitForFrames(LmtLiveCameraView camera) {
        Drawable[] first = {null};
        waitFor(() -> {
            Drawable d = camera.video.getDrawable();
            if (first[0] == null) first[0] = d;
            return d != null && d != first[0];
        });
    }

    /** The page of the camera on show in 1x: its name bar and buttons. */
    static View shownPage(LmtLiveCameraView camera) {
        View v = camera;
        while (v.findViewById(R.id.button_volume) == null) v = (View) v.getParent();
        return v;
    }

    static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
    }

    /** Signs in, waits for frames of the first camera alone, then of its tile in four-up. */
    static void firstCameraPlaysAloneAndFourUp() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        View root = home.getWindow().getDecorView();
        waitForFrames(root);
        home.findViewById(R.id.button_4grid).performClick();
        waitFor(() -> shownCameras(root).size() == 3);
        waitForFrames(shownCameras(root).get(0));
    }

    @Test
    public void storeCamerasPlayOnePerPageAndFourUpShowsATileEach() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        View root = home.getWindow().getDecorView();
        View pager = home.findViewById(R.id.viewpager);

        LmtLiveCameraView first = waitForFrames(root);
        assertEquals("收銀台", ((TextView) shownPage(first).findViewById(R.id.textView_name)).getText().toString());
        assertEquals("cam1.example", ShopServer.lastRequest("CheckAlive").get("ip"));

        swipeLeft(pager);
        LmtLiveCameraView second = waitForFrames(root);
        assertNotSame(first, second);
        assertEquals("大門", ((TextView) shownPage(second).findViewById(R.id.textView_name)).getText().toString());
        assertFalse("the first camera's stream stopped with its page", first.isAttachedToWindow());

        swipeLeft(pager);
        waitFor(() -> showsText(root, "攝影機離線 (H201)"));

        shownPage(shownCameras(root).get(0)).findViewById(R.id.button_4grid).performClick();
        waitFor(() -> shownCameras(root).size() == 3);
        List<LmtLiveCameraView> tiles = shownCameras(root);
        for (LmtLiveCameraView tile : tiles) assertTrue(tile instanceof LmtLiveMultiCameraView);
        assertTrue(showsText(root, "收銀台") && showsText(root, "大門") && showsText(root, "倉庫"));
        waitForFrames(tiles.get(0));
        waitForFrames(tiles.get(1));
        waitFor(() -> showsText(tiles.get(2), "攝影機離線 (H201)"));
    }

    @Test
    public void volumePlaysTheCameraSoundUntilTappedAgain() throws Exception {
        AtomicInteger bytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
        LMTHomeActivity home = signIn("demo", "demo1234");
        View volume = shownPage(waitForFrames(home.getWindow().getDecorView())).findViewById(R.id.button_volume);

        volume.performClick();
        waitFor(() -> bytes.get() > 8000);
        assertTrue(volume.isSelected());

        volume.performClick();
        assertFalse(volume.isSelected());
        Thread.sleep(100);
        int heard = bytes.get();
        Thread.sleep(300);
        assertEquals(heard, bytes.get());
    }

    @Test
    public void soundTurnedOnWhileTheCameraConnectsPlaysOnceConnected() {
        AtomicInteger bytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
        LMTHomeActivity home = signIn("demo", "demo1234");
        View root = home.getWindow().getDecorView();
        assertTrue("still connecting", NativeCalls.getChannelState() < 0);
        View volume = home.findViewById(R.id.button_volume);
        volume.performClick();

        waitForFrames(root);
        waitFor(() -> bytes.get() > 8000);
        assertTrue(volume.isSelected());
    }

    @Test
    public void aTileWhoseCameraTheServerNoLongerKnowsShowsOffline() throws Exception {
        LMTHomeActivity home = signIn("demo", "demo1234");
        View root = home.getWindow().getDecorView();
        waitForFrames(root);
        ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras").getJSONObject(1)
                .put("ip", "moved.example");

        home.findViewById(R.id.button_4grid).performClick();
        waitFor(() -> shownCameras(root).size() == 3);
        waitFor(() -> showsText(shownCameras(root).get(1), "攝影機離線 (H201)"));
        waitForFrames(shownCameras(root).get(0));
        assertTrue("still offline while the others play", showsText(shownCameras(root).get(1), "攝影機離線 (H201)"));
    }

    @Test
    public void aCameraWhosePasswordHasADotPlaysAloneAndFourUp() throws Exception {
        org.json.JSONObject cam = ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras").getJSONObject(0);
        cam.put("url0", "rtsp://admin:pa.ss@cam1.example:554/main").put("url1", "rtsp://admin:pa.ss@cam1.example:554/sub");
        java.nio.file.Path held = java.nio.file.Paths.get("target", "rtsp", "cam1.example_554");
        java.nio.file.Files.createDirectories(held.getParent());
        java.nio.file.Files.write(held, "admin:pa.ss\n".getBytes("UTF-8"));
        try {
            firstCameraPlaysAloneAndFourUp();
        } finally {
            java.nio.file.Files.deleteIfExists(held);
        }
    }

    @Test
    public void aCameraEntryWithoutItsSubStreamLeavesTheOtherTilesPlaying() throws Exception {
        ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras").getJSONObject(1).remove("url1");
        firstCameraPlaysAloneAndFourUp();
    }

    @Test
    public void fourUpLeftBeforeItsCamerasAnswerStartsNoStream() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        waitForFrames(home.getWindow().getDecorView());
        home.findViewById(R.id.button_4grid).performClick();
        HomeAppTest.tab(home, 1, R.id.alarmList);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        for (int ch = 0; ch < 64; ch++) assertNull(Decoder.url(ch));
    }
}
