package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for a Messoa IP camera of the VS client: its HTTP side on an ephemeral port of this
 * machine's loopback address, every path behind Basic auth. The codec CGI answers the codecs of
 * streams 1-3 ("codec=A@B@C"), the RTSP-port CGI one RTSPPort... line per stream port. Its RTSP
 * side, those ports of the same address, holds the same login (NvrServer.rtspLogin).
 */
public final class MessoaCamera {
    private static final String[] PORT_NAMES = {"MJPEG1", "MPEG41", "MPEG42", "MJPEG3", "H2642", "H2641"};

    private final HttpServer server;
    private final String user;
    private final String password;
    private final String[] codecs;
    private final int[] rtspPorts;

    /** codecs: of streams 1-3 (H264, MPEG4, MJPEG or OFF); rtspPorts: in PORT_NAMES order. */
    public MessoaCamera(String user, String password, String[] codecs, int[] rtspPorts) throws IOException {
        this.user = user;
        this.password = password;
        this.codecs = codecs;
        this.rtspPorts = rtspPorts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        for (int port : rtspPorts) NvrServer.rtspLogin(host(), port, user + ":" + password);
    }

    /** The address a user types as the camera's host. */
    public String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        for (int port : rtspPorts) NvrServer.rtspLogin(host(), port, null);
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
            NvrServer.reply(ex, 401, "Unauthorized\n");
            return;
        }
        String path = ex.getRequestURI().getPath();
        if (path.equals("/cgi-bin/codec.cgi")) {
            NvrServer.reply(ex, 200, "codec=" + String.join("@", codecs) + "\n");
        } else if (path.equals("/cgi-bin/rtsp_port.cgi")) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < PORT_NAMES.length; i++) {
                body.append("RTSPPort").append(PORT_NAMES[i]).append('=').append(rtspPorts[i]).append('\n');
            }
            NvrServer.reply(ex, 200, body.append("RTSPAuthentication=1\n").toString());
        } else if (path.equals("/")) {
            NvrServer.reply(ex, 200, "<html><body>camera</body></html>\n");
        } else {
            NvrServer.reply(ex, 404, "Not Found\n");
        }
    }
}
