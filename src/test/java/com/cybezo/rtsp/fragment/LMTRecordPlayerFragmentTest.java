package com.cybezo.rtsp.fragment;

import static com.cybezo.rtsp.fragment.LMTRecordDetailFragmentTest.choose;
import static com.cybezo.rtsp.fragment.LMTRecordDetailFragmentTest.openRecordings;
import static com.cybezo.rtsp.fragment.LMTRecordDetailFragmentTest.text;
import static com.cybezo.rtsp.fragment.LMTRecordDetailFragmentTest.waitForPlayback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.common.Mp4PlayTime;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;

import standin.Decoder;
import standin.ShopServer;

public class LMTRecordPlayerFragmentTest extends AppTest {

    static final String RECORDER = "rtsp://admin:nvr1234@192.0.2.10:554/1/0/";

    /** Drags the slider's thumb to that part of its length and lets go. */
    static void dragTo(SeekBar slider, float part) {
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * part;
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** yyyyMMddHHmmss moved by that many seconds. */
    static String plus(String time, long seconds) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        return f.format(f.parse(time).getTime() + seconds * 1000);
    }

    static int seconds(String mmss) {
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3, 5));
    }

    static void back(LMTHomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.btn_volume).getParent()).getChildAt(0).performClick();
        waitFor(() -> home.findViewById(R.id.sliderPlayback) == null);
    }

    @Test
    public void sliderSeeksWithinTheHalfHourAndNextAndPreviousMoveByHalfHours() throws Exception {
        LMTHomeActivity home = openRecordings(0);
        choose(home, 0);
        View bottom = waitForPlayback(home);
        String start = Mp4PlayTime.mStringStartTime, end = Mp4PlayTime.mStringEndTime;
        SeekBar slider = bottom.findViewById(R.id.sliderPlayback);

        dragTo(slider, 0.7f);
        int to = slider.getProgress();
        assertTrue(to > 1000 && to < 1500);
        waitFor(() -> !Decoder.url(0).startsWith(RECORDER + start));
        String from = Decoder.url(0).substring(RECORDER.length(), RECORDER.length() + 14);
        assertTrue(from.equals(plus(start, to)) || from.equals(plus(start, to - 1)));
        assertEquals(RECORDER + from + "-" + end + ".3gp", Decoder.url(0));
        waitFor(() -> seconds(text(bottom, R.id.labelStartTime)) >= to);

        // After that far seek, a drop inside what is fetched seeks in the same stream to that second
        waitFor(() -> slider.getSecondaryProgress() >= to + 60);
        String far = Decoder.url(0);
        dragTo(slider, 0.72f);
        int near = slider.getProgress();
        assertTrue(near > to + 10 && near < to + 50);
        waitFor(() -> seconds(text(bottom, R.id.labelStartTime)) >= near);
        assertTrue(seconds(text(bottom, R.id.labelStartTime)) <= near + 2);
        assertEquals(far, Decoder.url(0));
        // and a drop past the fetched part starts a stream there
        dragTo(slider, 0.8f);
        int past = slider.getProgress();
        waitFor(() -> !Decoder.url(0).equals(far));
        String again = Decoder.url(0).substring(RECORDER.length(), RECORDER.length() + 14);
        assertTrue(again.equals(plus(start, past)) || again.equals(plus(start, past - 1)));

        bottom.findViewById(R.id.btnNext).performClick();
        assertEquals(RECORDER + end + "-" + plus(end, 1800) + ".3gp", Decoder.url(0));
        assertTrue(slider.getMax() < 1800);

        bottom.findViewById(R.id.btnPrevious).performClick();
        assertTrue(Decoder.url(0).startsWith(RECORDER + start + "-"));
    }

    @Test
    public void aRecorderWithoutLoginInItsAddressPlays() throws Exception {
        JSONObject door = ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras").getJSONObject(1);
        door.getJSONObject("nvr").remove("user");
        door.getJSONObject("nvr").remove("pass");
        LMTHomeActivity home = openRecordings(1);
        choose(home, 0);
        View bottom = waitForPlayback(home);
        String recorder = "rtsp://192.0.2.10:554/2/0/", start = Mp4PlayTime.mStringStartTime, end = Mp4PlayTime.mStringEndTime;
        assertEquals(recorder + start + "-" + end + ".3gp", Decoder.url(0));

        dragTo(bottom.findViewById(R.id.sliderPlayback), 0.7f);
        waitFor(() -> !Decoder.url(0).startsWith(recorder + start));
        assertTrue(Decoder.url(0).matches(recorder + "\\d{14}-" + end + "\\.3gp"));
        bottom.findViewById(R.id.btnNext).performClick();
        assertEquals(recorder + end + "-" + plus(end, 1800) + ".3gp", Decoder.url(0));
    }

    @Test
    public void aRecorderAddressWithoutAPortIsCheckedOnTheDefaultAndPlays() throws Exception {
        // The other camera records to the same recorder on port 554, so only that port answers Online.
        ShopServer.data().getJSONObject("stores").getJSONObject("1001").getJSONArray("cameras").getJSONObject(0)
                .getJSONObject("nvr").put("port", "");
        LMTHomeActivity home = openRecordings(0);
        choose(home, 0);
        waitForPlayback(home);
        assertTrue(Decoder.url(0).startsWith("rtsp://admin:nvr1234@192.0.2.10:/1/0/"));
    }

    @Test
    public void aRecordingLeftBeforeItsRecorderAnswersStartsNoStream() {
        LMTHomeActivity home = openRecordings(0);
        choose(home, 0);
        waitFor(() -> ShopServer.lastRequest("PlayBackUrl") != null);
        synchronized (ShopServer.class) { // the server answers the recorder's CheckAlive after Back
            waitFor(() -> home.findViewById(R.id.sliderPlayback) != null);
            back(home);
        }
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        for (int ch = 0; ch < 32; ch++) assertNull(Decoder.url(ch));
    }
}
