package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an NVR of the VS client (com.veltazo.gui): its HTTP side on an ephemeral port of this
 * machine's loopback address. GET /device_info.xml lists one CH_INFO per channel (URIs chNN/0 and
 * chNN/1); GET /ptz.cgi takes a command only with key = md5hex(user:password:ptz.cgi). Its RTSP side,
 * port 554 of the same address, holds the same login (see rtspLogin).
 */
public final class NvrServer {
    private static final int RTSP_PORT = 554;
    private final HttpServer server;
    private final String user;
    private final String password;
    private final int channels;
    private final List<String> commands = new ArrayList<>();
    private int rejected;

    public NvrServer(String user, String password, int channels) throws IOException {
        this.user = user;
        this.password = password;
        this.channels = channels;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/device_info.xml", this::deviceInfo);
        server.createContext("/ptz.cgi", this::ptz);
        server.start();
        rtspLogin(host(), RTSP_PORT, user + ":" + password);
    }

    /**
     * Sets (null: clears) the login a device's RTSP side at host:port holds, in target/rtsp where
     * the decoder stand-in (stubs/native/native-lib.c) reads it when a stream to that address opens.
     */
    static void rtspLogin(String host, int port, String login) {
        try {
            Path file = Paths.get("target", "rtsp", host + "_" + port);
            Files.createDirectories(file.getParent());
            if (login == null) {
                Files.deleteIfExists(file);
            } else {
                Files.write(file, (login + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The address a user types as the NVR's host. */
    public String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The PTZ commands taken, each as its query without the key, in the order received. */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** How many PTZ requests came with a wrong key. */
    public synchronized int rejected() {
        return rejected;
    }

    public void stop() {
        rtspLogin(host(), RTSP_PORT, null);
        server.stop(0);
    }

    private void deviceInfo(HttpExchange ex) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DEVICE_INFO>\n");
        for (int ch = 0; ch < channels; ch++) {
            String nn = String.format("ch%02d", ch);
            xml.append("  <CH_INFO><ID>").append(ch + 1).append("</ID><TYPE>IPC</TYPE><STREAM_NUM>2</STREAM_NUM>")
                    .append("<URI>").append(nn).append("/0</URI><URI>").append(nn).append("/1</URI>")
                    .append("<PTZ>1</PTZ></CH_INFO>\n");
        }
        reply(ex, 200, xml.append("</DEVICE_INFO>\n").toString());
    }

    private void ptz(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String key = null;
        StringBuilder rest = new StringBuilder();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("key=")) {
                key = pair.substring(4);
            } else {
                rest.append(rest.length() == 0 ? "" : "&").append(pair);
            }
        }
        boolean ok = md5(user + ":" + password + ":ptz.cgi").equals(key);
        synchronized (this) {
            if (ok) {
                commands.add(rest.toString());
            } else {
                rejected++;
            }
        }
        reply(ex, ok ? 200 : 401, ok ? "OK\n" : "Unauthorized\n");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
