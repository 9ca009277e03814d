package com.cybezo.rtsp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cybezo.rtsp.api.LMTSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.ShopServer;

/** Base of the app's tests: each starts as a new process, with the shop-service stand-in's data fresh; replies are waited for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start();
        restart();
        LMTHomeActivity.Home = null;
    }

    /** As a new process starts the app: no session or camera list in memory, the preferences kept. */
    public static void restart() throws Exception {
        LMTSession.sharedSession(RuntimeEnvironment.getApplication()).cleanInstance();
        ((LMTApplication) RuntimeEnvironment.getApplication()).setCamList(null);
    }

    /** The login screen as the launcher starts it. */
    public static LMTLoginActivity1 startLogin() {
        return Robolectric.buildActivity(LMTLoginActivity1.class).setup().get();
    }

    /** Types the account and password into the login screen and presses the login button. */
    public static void typeAndLogin(LMTLoginActivity1 login, String account, String password) {
        ((EditText) login.findViewById(R.id.editText_account)).setText(account);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** Waits for the activity to start another one, and returns that one's intent. */
    public static Intent nextStarted(android.app.Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Signs in from the login screen and returns Home, as the user reaches it. */
    public static LMTHomeActivity signIn(String account, String password) {
        LMTLoginActivity1 login = startLogin();
        typeAndLogin(login, account, password);
        return Robolectric.buildActivity(LMTHomeActivity.class, nextStarted(login)).setup().get();
    }

    /** Whether a shown TextView under the view holds exactly that text. */
    public static boolean showsText(android.view.View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Whether the last dialog shown is still showing with that text. */
    public static boolean dialogShows(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), text);
    }

    /** Runs the main looper until the condition holds (replies arrive from the network threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A Home's LIVE tab checks its camera half a second after it shows: that reply is let in within
     * the test, or it would rebuild the next test's session from this test's Home. The decoder
     * stand-in's camera streams end with the test, as they end with the app's process.
     */
    @org.junit.After
    public void stopStreams() {
        if (LMTHomeActivity.Home != null) {
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end);
        }
        com.selvetix.ipcam.NativeCalls.stopStreaming();
    }
}
