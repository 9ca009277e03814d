package com.zenvivio;

import android.content.Context;

import com.zenvivio.liborbwebiot.DeviceInfo;
import com.zenvivio.liborbwebiot.UserInfo;
import com.zenvivio.liborbwebiot.ZenvivioIOTManager;
import com.zenvivio.m2m.TunnelAPIs;

import java.util.function.Consumer;

/**
 * The README's example of com.zenvivio: what a calling app does. Init, sign in, list the devices,
 * open a tunnel to the first one and ask it over CGI who it is, then send a message through the
 * messenger. Each step starts from the reply of the one before; out hears what came back.
 */
public final class ZenvivioExample {
    public static void run(Context context, String backendUrl, String ctk, String tunnelDir, int deviceCgiPort,
                           String brokerUri, Consumer<String> out) {
        ZenvivioIOTManager iot = ZenvivioIOTManager.getInstance();
        iot.init(false, backendUrl, ctk);

        UserInfo me = new UserInfo();
        me.email = "ann@home.test";
        me.password = "pw1";
        iot.UserSignIn(me, (signedIn, session) -> iot.DeviceGetList(session, (listed, devices, message) -> {
            DeviceInfo device = devices.get(0);
            out.accept("device " + device.name);

            // the device's CGI port, reached through the P2P tunnel on a local port (the handle)
            TunnelAPIs tunnel = new TunnelAPIs();
            tunnel.init(tunnelDir);
            String peer = tunnel.startConnClient(7, "phone-1", device.sid);
            int handle = tunnel.addClientPortMapping(peer, 0, deviceCgiPort);
            iot.CGI_GetDeviceInfo(handle, (ok, info, reply) -> {
                out.accept("serial " + info.SerialNum);
                tunnel.stopConnClient(peer);

                iot.MessangerCreate(context, brokerUri, "phone-1", me.email, me.password,
                        new ZenvivioIOTManager.MessangerClientListener() {
                            @Override
                            public void onConnectDone(boolean connected, Object client, String error) {
                                iot.MessengerSubscribe(client, device.sid + "/event", new ZenvivioIOTManager.MessangerSubscribeListener() {
                                    @Override
                                    public void onMessageArrived(String topic, String text) {
                                        out.accept("message " + text);
                                        iot.MessangerFree(client);
                                    }

                                    @Override
                                    public void onSubscribeDone(boolean subscribed, String error) {
                                        iot.MessengerPublish(client, device.sid + "/event", "hello");
                                    }
                                });
                            }

                            @Override
                            public void connectionLost(String error) {
                            }
                        });
            });
        }));
    }
}
