package standin;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The host's part of the start (Robolectric stands in for Android): starts the stand-in servers,
 * builds the launcher activity and writes a screenshot of what it shows to target/start/.
 * Run as the README says; -Dstart=vs starts the second client (com.veltazo.gui.VSListActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer.start();
        PushGateway.start();
        String launcher = "vs".equals(System.getProperty("start"))
                ? "com.veltazo.gui.VSListActivity" : "com.cybezo.rtsp.LMTLoginActivity1";
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class))
                .setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        File out = Screens.write(activity, activity.getClass().getSimpleName());
        System.out.println("started " + launcher + ", screen written to " + out);
    }
}
