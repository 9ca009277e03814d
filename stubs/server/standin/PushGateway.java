package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push gateway the VS client names (http://api.pushgateway.example, no public
 * build): port 80 of the address stubs/hosts gives that name. DELETE
 * /PushMessage/v1/mobile/TOKEN with the form type, deviceID, appcode drops pushes of that device
 * to that phone; each one taken is kept for the tests.
 */
public final class PushGateway {
    private static final String KEY = "standin.PushGateway";
    private static final List<Map<String, String>> deletes = new ArrayList<>();

    private PushGateway() {
    }

    /** Starts the gateway once per JVM (one left by another class loader is replaced) and forgets earlier calls. */
    public static synchronized void start() throws IOException {
        deletes.clear();
        if (System.getProperties().get(KEY) == PushGateway.class) return;
        Object old = System.getProperties().get(KEY + ".server");
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("api.pushgateway.example"), 80), 0);
        server.createContext("/PushMessage/v1/mobile/", PushGateway::handle);
        server.start();
        System.getProperties().put(KEY, PushGateway.class);
        System.getProperties().put(KEY + ".server", server);
    }

    /** The DELETEs taken: token, type, deviceID, appcode. */
    public static synchronized List<Map<String, String>> deletes() {
        return new ArrayList<>(deletes);
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (!"DELETE".equals(ex.getRequestMethod())) {
            NvrServer.reply(ex, 405, "{\"result\":\"method not allowed\"}");
            return;
        }
        Map<String, String> call = new LinkedHashMap<>();
        call.put("token", ex.getRequestURI().getPath().substring("/PushMessage/v1/mobile/".length()));
        call.putAll(ShopServer.form(ShopServer.read(ex.getRequestBody())));
        if (call.get("deviceID") == null || call.get("deviceID").isEmpty()) {
            NvrServer.reply(ex, 400, "{\"result\":\"no deviceID\"}");
            return;
        }
        synchronized (PushGateway.class) {
            deletes.add(call);
        }
        NvrServer.reply(ex, 200, "{\"result\":\"OK\",\"deviceID\":\"" + call.get("deviceID") + "\"}");
    }
}
