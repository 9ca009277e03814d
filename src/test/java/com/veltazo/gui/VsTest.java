package com.veltazo.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.rtsp.AppTest;
import com.sun.net.httpserver.HttpServer;
import com.veltazo.model.DevicesRecord;
import com.veltazo.view.PlaybackVideoView;
import com.veltazo.view.VideoView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PushGateway;

/** Base of the VS client's tests: the push gateway runs; GL views are drawn by the host stand-in (robolectric.properties). */
public abstract class VsTest extends AppTest {

    @Before
    public void startGateway() throws Exception {
        PushGateway.start();
    }

    /** Every screen the test started ends with it, the last first, as with the app's process: their views stop. */
    @After
    public void endScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    /** A device as the add form returns it (device_tittles order), RTSP port 554. */
    static String[] device(String name, String brand, String host, int httpPort, String stream,
                           String user, String password) {
        return new String[] {name, brand, "", host, String.valueOf(httpPort), "554", user, "", stream, "", "", password};
    }

    /** The device list as the launcher starts it, with these devices stored. */
    static VSListActivity listWith(String[]... devices) {
        DevicesRecord record = new DevicesRecord(RuntimeEnvironment.getApplication());
        for (String[] device : devices) record.addDevice(device);
        record.writeBack();
        ActivityController<VSListActivity> run = Robolectric.buildActivity(VSListActivity.class).setup();
        screens.add(run);
        return run.get();
    }

    /** The list's row as shown. */
    static View row(VSListActivity list, int position) {
        ListView listView = list.getListView();
        waitFor(() -> listView.getChildCount() > position);
        return listView.getChildAt(position);
    }

    /** Taps a row and returns the screen it opens. */
    static <T extends Activity> T open(VSListActivity list, int position, Class<T> type) {
        list.getListView().performItemClick(row(list, position), position, 0);
        return started(list, type);
    }

    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The screen the activity started, built from its intent as the host does. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> run = Robolectric.buildActivity(type, intent).setup();
        screens.add(run);
        return run.get();
    }

    /** The user leaves the screen last started (the host pauses, stops and destroys it). */
    static void leave() {
        screens.get(screens.size() - 1).pause().stop().destroy();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        waitFor(() -> true);
    }

    /**
     * Lets the screen's clock run on (delayed work of the main thread comes due), no faster than
     * real time: the decoder's and the screens' own threads keep real time.
     */
    static void advance(long millis) {
        long start = System.currentTimeMillis();
        long[] done = {0};
        waitFor(() -> {
            long step = Math.min(millis, System.currentTimeMillis() - start) - done[0];
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            done[0] += step;
            return done[0] == millis;
        });
    }

    /** A finger pressed on the view and lifted. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> true);
    }

    /** The video tiles shown, in layout order, once each has been set up by its GL view. */
    static List<ViewGroup> tiles(Activity activity, int count) {
        List<ViewGroup> tiles = new ArrayList<>();
        waitFor(() -> {
            tiles.clear();
            collect(activity.getWindow().getDecorView(), tiles);
            for (ViewGroup tile : tiles) {
                if (!(tile instanceof VideoView ? ((VideoView) tile).isSetUp() : ((PlaybackVideoView) tile).isSetUp())) {
                    return false;
                }
            }
            return tiles.size() == count;
        });
        return tiles;
    }

    private static void collect(View view, List<ViewGroup> tiles) {
        if (view instanceof VideoView || view instanceof PlaybackVideoView) {
            tiles.add((ViewGroup) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), tiles);
        }
    }

    /** Stands between the app and a device; once held, the device's answers wait for the test. */
    static final class Gate {
        private final HttpServer server;
        private final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        private volatile boolean holding;

        /** device[4], the device's HTTP port, names the gate from now on. */
        Gate(String[] device) throws IOException {
            String to = "http://" + device[3] + ":" + device[4];
            server = HttpServer.create(new InetSocketAddress(device[3], 0), 0);
            server.createContext("/", ex -> {
                if (holding) {
                    asked.countDown();
                    try {
                        answer.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                HttpURLConnection reply = (HttpURLConnection) new URL(to + ex.getRequestURI()).openConnection();
                reply.setRequestProperty("Authorization", ex.getRequestHeaders().getFirst("Authorization"));
                byte[] body = (reply.getResponseCode() < 400 ? reply.getInputStream() : reply.getErrorStream()).readAllBytes();
                ex.sendResponseHeaders(reply.getResponseCode(), body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            device[4] = String.valueOf(server.getAddress().getPort());
        }

        void hold() {
            holding = true;
        }

        /** Taps the row; once the list has checked the device and started the screen, holds. */
        <T extends Activity> T openHeld(VSListActivity list, int position, Class<T> type) {
            list.getListView().performItemClick(row(list, position), position, 0);
            waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
            hold();
            return started(list, type);
        }

        /**
         * Once the screen's set-up (code of the class setUp) waits at the gate: runs whileAsking,
         * leaves the screen, lets the answers through, and returns when the set-up has ended and
         * what it posted has run.
         */
        void leaveWhileAsking(Class<?> setUp, Runnable whileAsking) throws InterruptedException {
            if (!asked.await(20, TimeUnit.SECONDS)) throw new AssertionError("the screen never asked");
            Thread asking = Thread.getAllStackTraces().entrySet().stream()
                    .filter(t -> Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(setUp.getName())))
                    .findFirst().get().getKey();
            whileAsking.run();
            leave();
            answer.countDown();
            asking.join();
            waitFor(() -> true);
            server.stop(0);
        }
    }

    /** The RTSP URL the tile plays. */
    static String url(ViewGroup tile) {
        try {
            Field path = tile.getClass().getDeclaredField("mPath");
            path.setAccessible(true);
            return (String) path.get(tile);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The title the tile shows over the video. */
    static String title(ViewGroup tile) {
        List<TextView> texts = new ArrayList<>();
        texts(tile, texts);
        return texts.size() == 1 && texts.get(0).isShown() ? texts.get(0).getText().toString() : null;
    }

    private static void texts(View view, List<TextView> texts) {
        if (view instanceof TextView) texts.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
