/*
 * Serves camera CGI replies over HTTP on an ephemeral loopback port, started before the tunnel
 * host so that a failed tunnel init or host start can shut it down and throw. Each request body is
 * parsed as a form and answered as JSON; a missing or non-numeric command gives 400 with the
 * exception text. answer and the two getters share one lock, so pairingKey and wifiAps read as the
 * last accepted pairing left them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvivio.m2m.TunnelAPIs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for a camera reached through the P2P tunnel (com.zenvivio CGI): hosts the tunnel under
 * its ID and answers POST /cgi (command 1000 device info, 1001 pairing request, 1004 RTSP info)
 * on a loopback port, from what it holds; a pairing request is kept.
 */
public final class TunnelCamera {
    private final String sid;
    private final String user;
    private final String password;
    private final int channels;
    private final TunnelAPIs tunnel = new TunnelAPIs();
    private final HttpServer server;
    private String pairingKey;
    private String wifiAps;

    private TunnelCamera(String sid, String user, String password, int channels, String tunnelDir) throws IOException {
        this.sid = sid;
        this.user = user;
        this.password = password;
        this.channels = channels;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cgi", this::handle);
        server.start();
        if (tunnel.init(tunnelDir) != 0 || tunnel.startConnHost(7, "127.0.0.1", sid) != 0) {
            server.stop(0);
            throw new IOException("tunnel host not started");
        }
    }

    /** Starts a camera with ID sid, an account, and channels streams, hosting in tunnelDir. */
    public static TunnelCamera start(String sid, String user, String password, int channels, String tunnelDir) throws IOException {
        return new TunnelCamera(sid, user, password, channels, tunnelDir);
    }

    /** The camera's CGI port at its end of the tunnel. */
    public int cgiPort() {
        return server.getAddress().getPort();
    }

    public synchronized String pairingKey() {
        return pairingKey;
    }

    public synchronized String wifiAps() {
        return wifiAps;
    }

    public void stop() {
        tunnel.stopConnHost(sid);
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int code = 200;
        try {
            Map<String, String> p = ShopServer.form(ShopServer.read(ex.getRequestBody()));
            reply = answer(p).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | NumberFormatException e) {
            code = 400;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject answer(Map<String, String> p) throws JSONException {
        switch (Integer.parseInt(String.valueOf(p.get("command")))) {
            case 1000:
                JSONArray capability = new JSONArray()
                        .put(new JSONObject().put("PTZ", new JSONArray().put("pan").put("tilt")))
                        .put(new JSONObject().put("VIDEO_QUALITY", new JSONArray().put("high").put("low")))
                        .put(new JSONObject().put("PICTURE_ADJUSTMENT", new JSONArray().put("brightness")))
                        .put(new JSONObject().put("SUPPORT_NOTIFY", "yes"))
                        .put(new JSONObject().put("SUPPORT_PUSHTOTALK", "no"))
                        .put(new JSONObject().put("SUPPORT_FISHEYE", "no"));
                return new JSONObject().put("DeviceType", "IPCAM").put("DeviceName", "Camera " + sid)
                        .put("SerialNum", sid).put("HardwareVersion", "1.0").put("SoftwareVersion", "1.0.0")
                        .put("Capability", capability);
            case 1001:
                String key = p.get("pairing_key");
                if (key == null || key.isEmpty())
                    return new JSONObject().put("STATUS", 2);
                pairingKey = key;
                wifiAps = p.get("wifiaps");
                return new JSONObject().put("STATUS", 0);
            case 1004:
                if (!user.equals(p.get("username")) || !password.equals(p.get("password")))
                    return new JSONObject().put("STATUS", 401);
                JSONArray urls = new JSONArray();
                for (int ch = 0; ch < channels; ch++)
                    urls.put(new JSONObject().put("CHANNEL_ID", ch).put("URL", "rtsp://127.0.0.1:554/" + sid + "/ch" + ch));
                return new JSONObject().put("MAX_Channels", channels).put("STATUS", 0).put("AliveUrl", urls);
            default:
                return new JSONObject().put("STATUS", 404);
        }
    }
}
