/*
 * Checks that the ZenvivioIOTManager messenger stops delivering a topic once it is unsubscribed,
 * over paho's Android MQTT service and a LocalBroker on loopback. A new broker starts before each
 * test. connect must run before subscribe or publish, because they all use the client object it
 * stores. After each test that client is freed before the broker stops.
 */
package com.zenvivio;

import static com.cybezo.rtsp.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvivio.liborbwebiot.ZenvivioIOTManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Messenger calls through the paho Android service to a broker on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
    private final ZenvivioIOTManager iot = ZenvivioIOTManager.getInstance();
    private LocalBroker broker;
    private final List<String> arrived = new CopyOnWriteArrayList<>();
    /**
     * Set by connect; a test that never connects still passes null to MessangerFree in stopBroker.
     */
    private Object client;

    @Before
    public void startBroker() throws Exception {
        broker = new LocalBroker();
    }

    @After
    public void stopBroker() {
        iot.MessangerFree(client);
        broker.stop();
    }

    private void connect() {
        // Slot 0 holds the connect result and slot 1 the client; slot 0 stays null until
        // onConnectDone runs, and that is what the wait checks.
        Object[] done = new Object[2];
        iot.MessangerCreate(RuntimeEnvironment.getApplication(), broker.uri, "phone-1", "ann", "pw1",
                new ZenvivioIOTManager.MessangerClientListener() {
                    @Override
                    public void onConnectDone(boolean result, Object c, String error) {
                        done[0] = result;
                        done[1] = c;
                    }

                    @Override
                    public void connectionLost(String error) {
                    }
                });
        waitFor(() -> done[0] != null);
        assertTrue((Boolean) done[0]);
        client = done[1];
    }

    private void subscribe(String topic) {
        // Slot 0 records that onSubscribeDone ran and slot 1 its result, so a false result is not
        // taken for still waiting.
        boolean[] done = new boolean[2];
        iot.MessengerSubscribe(client, topic, new ZenvivioIOTManager.MessangerSubscribeListener() {
            @Override
            public void onMessageArrived(String t, String message) {
                // Stored as topic:text so that one assertion checks both.
                arrived.add(t + ":" + message);
            }

            @Override
            public void onSubscribeDone(boolean result, String error) {
                done[0] = true;
                done[1] = result;
            }
        });
        waitFor(() -> done[0]);
        assertTrue(done[1]);
    }

    @Test
    public void unsubscribedTopicGetsNoMore() {
        connect();
        // Two topics on one client, so unsubscribing one must leave the other delivering.
        subscribe("cam/1/event");
        subscribe("cam/1/state");
        // MessengerUnSubscribe returns its result at once, with no listener to wait on.
        assertTrue(iot.MessengerUnSubscribe(client, "cam/1/event"));
        // one connection keeps order: once the later message is in, the earlier one would be too
        iot.MessengerPublish(client, "cam/1/event", "motion");
        iot.MessengerPublish(client, "cam/1/state", "online");
        waitFor(() -> !arrived.isEmpty());
        assertEquals("[cam/1/state:online]", arrived.toString());
    }
}
