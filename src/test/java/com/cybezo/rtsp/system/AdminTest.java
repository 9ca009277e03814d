package com.cybezo.rtsp.system;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.LMTHomeActivity;
import com.cybezo.rtsp.R;
import com.cybezo.rtsp.data.MenuItem;

import java.time.Duration;

/** The admin's screens as reached from Home's drawer, and the touches a user makes on them. */
public abstract class AdminTest extends AppTest {
    protected LMTHomeActivity home;

    /** Signs in as the admin (store 中山店, which has the alarm service) and picks a drawer item. */
    protected void drawer(String item) {
        home = signIn("demo", "demo1234");
        waitFor(() -> showsText(home.getWindow().getDecorView(), "收銀台"));
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((MenuItem) drawer.getItemAtPosition(i)).name.equals(item)) drawer.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the screen on top: the last one added over the tabs, else the current tab's. */
    protected View top() {
        androidx.fragment.app.Fragment f = home.getSupportFragmentManager().findFragmentByTag("RecordDetail");
        if (f == null) f = home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        return f.getView();
    }

    /** The first shown view under root with exactly that text, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list (a child of it) that shows the text, once the list shows it. */
    public static View row(AdapterView<?> list, String text) {
        waitFor(() -> {
            frame();
            if (rowOf(list, text) != null) return true;
            // Not among the rows on screen: scroll on, as a user would.
            if (list instanceof AbsListView && list.canScrollVertically(1)) {
                ((AbsListView) list).scrollListBy(list.getHeight() / 2);
            }
            return false;
        });
        return rowOf(list, text);
    }

    /** Lets the clock run one display frame, so pending layouts happen. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    private static View rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the list row showing the text. */
    public static void tapRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view with that id inside the list row showing the text. */
    public static void tapInRow(AdapterView<?> list, String text, int id) {
        row(list, text).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap in the middle of the view. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger: down at (x, y0), moved to y1 in steps, then up; held first for a long press if asked. */
    public static void drag(View view, float x, float y0, float y1, boolean longPress) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        for (int i = 1; i <= 10; i++) {
            float y = y0 + (y1 - y0) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
