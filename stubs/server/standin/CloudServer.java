/*
 * Keeps accounts in memory and serves them over HTTP. handle checks the app key, parses the JSON
 * body and passes the method, the path segments and the Session-Token header to answer. answer
 * first routes sign-up, sign-in and phone registration, which need no session (phone registration
 * checks the password instead). It then routes the session, device and phone calls, which need the
 * user's current token; each sign-in replaces that token. A failed check throws Reply, whose code
 * becomes the HTTP status and whose message becomes the payload, and a JSONException from a
 * malformed body or a missing field gives 400. Each request, and addDevice, runs under the
 * server's lock, so the user map changes one call at a time.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud back end of com.zenvivio (no public build): an HTTP server on a free
 * loopback port answering the /v1.1 calls for users, sessions, devices, pairing keys and phones,
 * keeping its data in memory. Replies are {"success": true|false, "messages": payload}; a request
 * must carry the app key (CTK header) given to start, and calls on a user's data the user's
 * session token, Base64-encoded, in the Session-Token header.
 */
public final class CloudServer {
    private static final int PAIRING_MINUTES = 30;

    private static final class User {
        String password;
        String company = "";
        String token;
        String issuedAt;
        final Map<String, String> devices = new LinkedHashMap<>();
        final Map<String, JSONObject> phones = new LinkedHashMap<>();
    }

    private static final class Reply extends Exception {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String ctk;
    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();

    private CloudServer(String ctk) throws IOException {
        this.ctk = ctk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1.1/", this::handle);
        server.start();
    }

    /** Starts a server with no data that accepts the app key ctk. */
    public static CloudServer start(String ctk) throws IOException {
        return new CloudServer(ctk);
    }

    /** The URL to give ZenvivioIOTManager.init as the back end. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Gives a signed-up user a device, as the device's own registration would. */
    public synchronized void addDevice(String email, String sid, String name) {
        users.get(email).devices.put(sid, name);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object payload;
        try {
            synchronized (this) {
                if (!ctk.equals(ex.getRequestHeaders().getFirst("CTK")))
                    throw new Reply(403, "unknown app key");
                String body = ShopServer.read(ex.getRequestBody());
                payload = answer(ex.getRequestMethod(), ex.getRequestURI().getPath().substring("/v1.1/".length()).split("/"),
                        body.isEmpty() ? new JSONObject() : new JSONObject(body), ex.getRequestHeaders().getFirst("Session-Token"));
            }
        } catch (Reply r) {
            code = r.code;
            payload = r.getMessage();
        } catch (JSONException e) {
            code = 400;
            payload = e.getMessage();
        }
        byte[] reply;
        try {
            reply = new JSONObject().put("success", code == 200).put("messages", payload).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object answer(String method, String[] path, JSONObject body, String token) throws Reply, JSONException {
        String route = method + " " + path[0] + (path.length > 1 ? "/" + path[1] : "");
        switch (route) {
            case "POST users":
                if (path.length == 1)
                    return signUp(body);
                break;
            case "POST users/session":
                if (path.length == 2)
                    return signIn(body);
                break;
            case "POST mobile/app":
                if (path.length == 5)
                    return addPhone(user(path[4]), body);
                break;
            default:
                break;
        }
        if (path.length >= 3 && path[0].equals("users") && path[1].equals("session")) {
            User user = signedIn(path[2], token);
            String call = method + (path.length > 3 ? " " + path[3] : "");
            switch (call) {
                case "GET":
                    return status(path[2], user);
                case "DELETE":
                    user.token = null;
                    return new JSONObject();
                case "POST password":
                    return changePassword(user, body);
                default:
                    break;
            }
        } else if (path.length >= 3 && path[0].equals("users") && path[2].equals("devices")) {
            User user = signedIn(path[1], token);
            String call = method + (path.length > 3 ? " " + path[3] : "");
            switch (call) {
                case "GET":
                    return devices(user);
                case "POST pairing_key":
                    Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
                    return new JSONObject().put("pairing_key", UUID.randomUUID().toString().replace("-", ""))
                            .put("created_at", now.toString()).put("expired_at", now.plus(PAIRING_MINUTES, ChronoUnit.MINUTES).toString());
                case "PUT name":
                    device(user, body.optString("zenvivio_sid"));
                    user.devices.put(body.getString("zenvivio_sid"), body.getString("device_name"));
                    return new JSONObject();
                default:
                    if (method.equals("DELETE") && path.length == 4) {
                        device(user, path[3]);
                        user.devices.remove(path[3]);
                        return new JSONObject();
                    }
            }
        } else if (path.length >= 5 && path[0].equals("mobile")) {
            User user = signedIn(path[4], token);
            if (method.equals("GET") && path.length == 6)
                return phones(user, path[5]);
            if (path.length == 5 && (method.equals("PUT") || method.equals("DELETE"))) {
                checkPassword(user, body);
                JSONObject phone = user.phones.get(body.optString("uuid"));
                if (phone == null)
                    throw new Reply(404, "no such phone");
                if (method.equals("DELETE")) {
                    user.phones.remove(body.getString("uuid"));
                } else {
                    phone.put("phone_name", body.getString("phone_name")).put("pushtoken", body.getString("pushtoken"))
                            .put("updated_date", Instant.now().toString());
                }
                return new JSONObject();
            }
        }
        throw new Reply(404, "no such call: " + method + " " + String.join("/", path));
    }

    private User user(String email) throws Reply {
        User user = users.get(email);
        if (user == null)
            throw new Reply(404, "no such user");
        return user;
    }

    private User signedIn(String email, String token) throws Reply {
        User user = user(email);
        String decoded = null;
        try {
            decoded = token == null ? null : new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // not Base64: no session
        }
        if (user.token == null || !user.token.equals(decoded))
            throw new Reply(401, "not signed in");
        return user;
    }

    private static void checkPassword(User user, JSONObject body) throws Reply {
        if (!user.password.equals(body.optString("password")))
            throw new Reply(401, "wrong password");
    }

    private JSONObject signUp(JSONObject body) throws Reply, JSONException {
        String email = body.optString("email"), password = body.optString("password");
        if (email.isEmpty() || password.isEmpty() || !password.equals(body.optString("confirm_password")))
            throw new Reply(400, "email and a confirmed password are needed");
        if (users.containsKey(email))
            throw new Reply(409, "user exists");
        User user = new User();
        user.password = password;
        users.put(email, user);
        return new JSONObject().put("email", email);
    }

    private JSONObject signIn(JSONObject body) throws Reply, JSONException {
        User user = users.get(body.optString("email"));
        if (user == null || !user.password.equals(body.optString("password")))
            throw new Reply(401, "wrong email or password");
        user.token = UUID.randomUUID().toString();
        user.issuedAt = Instant.now().toString();
        return new JSONObject().put("session_token", user.token);
    }

    private static JSONObject status(String email, User user) throws JSONException {
        return new JSONObject().put("company", user.company).put("email", email).put("session_token", user.token)
                .put("session_issued_at", user.issuedAt).put("is_verified", "no").put("is_deleted", "no");
    }

    private static JSONObject changePassword(User user, JSONObject body) throws Reply, JSONException {
        checkPassword(user, body);
        String password = body.optString("new_password");
        if (password.isEmpty() || !password.equals(body.optString("confirmed_new_password")))
            throw new Reply(400, "a confirmed new password is needed");
        user.password = password;
        return new JSONObject();
    }

    private static JSONObject devices(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> d : user.devices.entrySet())
            list.put(new JSONObject().put("name", d.getValue()).put("sid", d.getKey()));
        return new JSONObject().put("Device Numbers", list.length()).put("Devices list", list);
    }

    private static void device(User user, String sid) throws Reply {
        if (!user.devices.containsKey(sid))
            throw new Reply(404, "no such device");
    }

    private static JSONObject addPhone(User user, JSONObject body) throws Reply, JSONException {
        checkPassword(user, body);
        String uuid = body.optString("uuid"), now = Instant.now().toString();
        if (uuid.isEmpty())
            throw new Reply(400, "uuid is needed");
        user.phones.put(uuid, new JSONObject().put("uuid", uuid).put("platform", "android")
                .put("phone_name", body.optString("phone_name")).put("pushtoken", "")
                .put("created_date", now).put("updated_date", now));
        return new JSONObject();
    }

    private static JSONArray phones(User user, String uuid) {
        JSONArray list = new JSONArray();
        if (user.phones.containsKey(uuid))
            list.put(user.phones.get(uuid));
        return list;
    }
}
