/*
 * Starts an in-memory Moquette MQTT broker on a loopback port chosen at construction. It also
 * makes bindService for paho's MqttService resolve to a service that Robolectric creates, so the
 * app's messenger code can connect inside a unit test.
 */
package com.zenvivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

/** An MQTT broker on a free loopback port, and the app's MqttService bound as the system would bind it. */
final class LocalBroker {
    private final Server server = new Server();
    final String uri;

    LocalBroker() throws IOException {
        int port;
        // Port 0 makes the system pick a free port; the socket is closed straight away so the
        // broker can bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        // With persistence off nothing goes to disk, and each broker starts empty.
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(p));
        uri = "tcp://127.0.0.1:" + port;
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        // Robolectric's bindService only reaches a service registered like this, so without it the
        // messenger would never get the MqttService binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    void stop() {
        // Only the broker is stopped; nothing here undoes the bindService registration.
        server.stopServer();
    }
}
