/*
 * Checks the CGI requests that ZenvivioIOTManager sends through a TunnelAPIs client tunnel to a
 * TunnelCamera. Before each test the camera CAM-7 starts with admin/secret credentials, and the
 * tunnel is initialised on the same temporary folder. A client then connects to CAM-7, and a port
 * mapping to the camera's CGI port yields the handle that every CGI call takes. After each test
 * the client is stopped before the camera. The last test instead registers a P2PHostManager for
 * CAM-7 and watches a second client arrive.
 */
package com.zenvivio;

import static com.cybezo.rtsp.AppTest.waitFor;
import static com.zenvivio.CloudTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvivio.liborbwebiot.CGIRtspInfo;
import com.zenvivio.liborbwebiot.ZenvivioIOTManager;
import com.zenvivio.liborbwebiot.ZenvivioP2PManager;
import com.zenvivio.m2m.P2PHostManager;
import com.zenvivio.m2m.TunnelAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.TunnelCamera;

/** Device CGI through the P2P tunnel stand-in to a camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCgiTest {
    /**
     * A new folder for each test, so whatever the camera and tunnel keep there never carries over
     * between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final ZenvivioIOTManager iot = ZenvivioIOTManager.getInstance();
    private final TunnelAPIs tunnel = new TunnelAPIs();
    private TunnelCamera camera;
    private String peer;
    private int handle;

    @Before
    public void openTunnel() throws Exception {
        camera = TunnelCamera.start("CAM-7", "admin", "secret", 2, dir.getRoot().getPath());
        tunnel.init(dir.getRoot().getPath());
        // The returned peer string names this client connection for the later mapping, type
        // queries and stop.
        peer = tunnel.startConnClient(7, "phone-1", "CAM-7");
        // The tests need a positive handle, so setup fails here on anything else.
        handle = tunnel.addClientPortMapping(peer, 0, camera.cgiPort());
        assertTrue(handle > 0);
    }

    @After
    public void closeTunnel() {
        tunnel.stopConnClient(peer);
        camera.stop();
    }

    @Test
    public void rtspInfoListsTheChannelsWhenAnotherCamerasTunnelHasStopped() throws Exception {
        // A second camera with one channel, reached by a second client on the same TunnelAPIs, is
        // opened and torn down first; the checks that follow show that this leaves the CAM-7
        // tunnel and its mapping usable.
        TunnelCamera yard = TunnelCamera.start("YARD-2", "admin", "secret", 1, dir.getRoot().getPath());
        String second = tunnel.startConnClient(4, "phone-1", "YARD-2");
        assertEquals(4, tunnel.GetClientTunnelConnType(second));
        assertEquals(0, tunnel.stopConnClient(second));
        yard.stop();
        // The CAM-7 client was opened with 7 but reports 1 here; the host-manager test expects the
        // same value for its second client.
        assertEquals(1, tunnel.GetClientTunnelConnType(peer));
        // A failed call hands on null, so a failure shows up as a NullPointerException on the next
        // line rather than as a failed assertion.
        CGIRtspInfo info = await(done -> iot.CGI_GetRTSPInfo(handle, "admin", "secret", (ok, ri, message) -> done.accept(ok ? ri : null)));
        // The camera was started with 2 in setup, and that count comes back as MAX_Channels; entry
        // 1 of AliveUrls names channel 1 of CAM-7.
        assertEquals(2, info.MAX_Channels);
        assertEquals("rtsp://127.0.0.1:554/CAM-7/ch1", info.AliveUrls.get(1));
    }

    @Test
    public void pairingRequestReachesTheCamera() {
        // The message is the camera's status reply as a string; with "0" the camera has stored
        // both the key and the Wi-Fi name.
        assertEquals("0", await(done -> iot.CGI_SendParingReq("key-1", "home-wifi", handle, (ok, message) -> done.accept(message))));
        assertEquals("key-1", camera.pairingKey());
        assertEquals("home-wifi", camera.wifiAps());
    }

    @Test
    public void refusedPairingPassesTheCameraStatusOn() {
        // With an empty key the camera answers "2", which is handed on unchanged as the message;
        // ok is not checked.
        assertEquals("2", await(done -> iot.CGI_SendParingReq("", "home-wifi", handle, (ok, message) -> done.accept(message))));
    }

    @Test
    public void theHostsManagerHearsEachClientComingIn() {
        // The host manager may call back on another thread, hence the copy-on-write list.
        List<String> incoming = new CopyOnWriteArrayList<>();
        P2PHostManager host = new P2PHostManager();
        host.mConnectResultListener = new P2PHostManager.ConnectResultListener() {
            public void onClientInComing(int p2pType, String peerAddress, String clientId) {
                incoming.add(clientId);
            }

            public void onMsg(String msg) {
            }
        };
        // Registered under CAM-7 before the second client connects, so that connection is reported
        // to this listener.
        ZenvivioP2PManager.getInstance().addP2PHostManager("CAM-7", host);
        String second = tunnel.startConnClient(7, "phone-2", "CAM-7");
        waitFor(() -> !incoming.isEmpty());
        // Only the device-id-and-underscore prefix of the reported client id is checked.
        assertTrue(incoming.get(0).startsWith("CAM-7_"));
        assertEquals(1, tunnel.GetClientTunnelConnType(second));
        // Stopped here because closeTunnel only stops the client from setup.
        tunnel.stopConnClient(second);
    }
}
