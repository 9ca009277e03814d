package com.cybezo.rtsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.cybezo.rtsp.data.MenuItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the tests that go about Home. */
public abstract class HomeAppTest extends AppTest {

    /** Taps the tab at that place in the tab bar and returns the view with that id once its screen shows it. */
    public static <T extends View> T tab(LMTHomeActivity home, int index, int id) {
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(index).performClick();
        waitFor(() -> home.findViewById(id) != null && home.findViewById(id).isShown());
        return home.findViewById(id);
    }

    /** Scrolls the list to its last row, again until the condition holds (reaching the end loads a page). */
    public static void scrollToEnd(ListView list, BooleanSupplier loaded) {
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return loaded.getAsBoolean();
        });
    }

    /** Opens the drawer with the menu button and taps the item of that name. */
    public static void menu(LMTHomeActivity home, String name) {
        home.findViewById(R.id.button_home_menu).performClick();
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertTrue(drawer.isShown());
        for (int i = 0; i < drawer.getCount(); i++) {
            if (name.equals(((MenuItem) drawer.getItemAtPosition(i)).name)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }
}
