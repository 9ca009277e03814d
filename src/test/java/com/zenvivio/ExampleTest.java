/*
 * Runs ZenvivioExample end to end against a CloudServer, a TunnelCamera and a LocalBroker, and
 * checks the three lines it reports, in order.
 */
package com.zenvivio;

import static com.cybezo.rtsp.AppTest.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.TunnelCamera;

/** The README's example runs against the stand-ins. */
public class ExampleTest extends CloudTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void exampleRuns() throws Exception {
        // The example signs in as ann with pw1 and opens its tunnel to the first listed device's
        // sid, so the account, the device and the camera must all exist first and share CAM-7.
        signedIn("ann@home.test", "pw1");
        cloud.addDevice("ann@home.test", "CAM-7", "Door");
        TunnelCamera camera = TunnelCamera.start("CAM-7", "admin", "secret", 1, dir.getRoot().getPath());
        LocalBroker broker = new LocalBroker();
        List<String> out = new CopyOnWriteArrayList<>();
        try {
            ZenvivioExample.run(RuntimeEnvironment.getApplication(), cloud.url(), CTK, dir.getRoot().getPath(),
                    camera.cgiPort(), broker.uri, out::add);
            // run returns before its callbacks finish. The three lines come from the device list,
            // the CGI reply and the messenger, in that order, because each step starts from the
            // reply before it.
            waitFor(() -> out.size() == 3);
            assertEquals("[device Door, serial CAM-7, message hello]", out.toString());
        } finally {
            camera.stop();
            broker.stop();
        }
    }
}
