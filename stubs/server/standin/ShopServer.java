package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop-service server (no public build): an HTTPS server on port 443 of the
 * address that stubs/hosts gives the .example names (this machine). It answers POST
 * /store/api/app.php by "func" from stubs/shop-data.json, kept in memory and changed by the calls
 * that set things (the management and AI camera funcs are in ShopAdmin, which also serves GET
 * /store/img/NAME, a placeholder image, and GET /store/page/NAME, a plain page). GET
 * /store/media/NAME serves the snapshot (a generated JPEG) or clip (a small MP4 box file) that an
 * alarm or fault row names, GET /store/clip/NAME the clip of a camera's event; a name no record
 * holds is answered 404. The app trusts it through
 * target/tls/trust.p12 (made by stubs/tls.sh).
 */
public final class ShopServer {
    static final String DATA = "stubs/shop-data.json";
    private static final String KEY = "standin.ShopServer";

    private static JSONObject data;
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, Map<String, String>> requests = new LinkedHashMap<>();

    private ShopServer() {
    }

    /** Starts the server once per JVM (a server left by another class loader is replaced) and loads the data. */
    public static synchronized void start() throws Exception {
        reset();
        if (System.getProperties().get(KEY) == ShopServer.class) return;
        Object old = System.getProperties().get(KEY + ".server");
        if (old instanceof HttpsServer) ((HttpsServer) old).stop(0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("store-api.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/store/api/app.php", ShopServer::handle);
        server.createContext("/store/img/", ShopAdmin::image);
        server.createContext("/store/page/", ShopAdmin::page);
        server.createContext("/store/media/", ShopServer::media);
        server.createContext("/store/clip/", ShopServer::media);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.getProperties().put(KEY, ShopServer.class);
        System.getProperties().put(KEY + ".server", server);
    }

    /** Stops the server until the next start(), for a test of an unreachable server. */
    public static synchronized void stop() {
        Object server = System.getProperties().remove(KEY + ".server");
        if (server instanceof HttpsServer) ((HttpsServer) server).stop(0);
        System.getProperties().remove(KEY);
    }

    /** Reloads the data file: every change made by earlier calls is gone, and so are the sessions. */
    public static synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        sessions.clear();
        requests.clear();
    }

    /** The live data, for a test that sets up what the server holds. */
    public static synchronized JSONObject data() {
        return data;
    }

    /** The parameters of the last request of that func, or null. */
    public static synchronized Map<String, String> lastRequest(String func) {
        return requests.get(func);
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            Map<String, String> p = form(read(ex.getRequestBody()));
            synchronized (ShopServer.class) {
                requests.put(p.get("func"), p);
                reply = answer(p).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = ("{\"result\":0,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JSONObject answer(Map<String, String> p) throws Exception {
        String func = String.valueOf(p.get("func"));
        switch (func) {
            case "Login":
                return login(p);
            case "ForgotPassword":
                return forgotPassword(String.valueOf(p.get("acc")));
            case "CheckAlive":
                return checkAlive(p.get("ip"), p.get("port"));
            default:
                break;
        }
        String acc = sessions.get(p.get("sid"));
        if (acc == null) return reply(-99, "登入逾時，請重新登入");
        JSONObject user = data.getJSONObject("users").getJSONObject(acc);
        switch (func) {
            case "Logout":
                sessions.remove(p.get("sid"));
                return reply(1, "");
            case "IPCAMList":
                return ipcamList(user, p.get("storeid"));
            case "setMotionByCH":
            case "setWDRByCH":
            case "setBrightnessByCH":
            case "setSensitivityByCH":
            case "setMDScheduleByCH":
                return setByCh(user, p);
            case "VideoList":
                return videoList(user, p);
            case "PlayBackUrl":
                return playBackUrl(user, p);
            case "ORGList":
            case "ORGUpdate":
            case "StoreDetailList":
            case "StoreDetailModify":
            case "StoreContact":
            case "StoreNotify":
            case "UserDetailList":
            case "UserDetailModify":
            case "RoleList":
            case "RoleDetail":
            case "RoleModify":
            case "ChannelList":
            case "ChannelModify":
            case "AI_IPCamList":
            case "AI_setIPCam":
                return ShopAdmin.answer(func, user, p);
            case "StoreList":
                return storeList(user, p);
            case "OperationList":
                return page(match(data.getJSONArray("operations"), p), p);
            default:
                break;
        }
        if (!owns(user, p.get("storeid"))) return reply(0, "無此店點權限");
        JSONObject store = data.getJSONObject("stores").getJSONObject(p.get("storeid"));
        switch (func) {
            case "PhoneList":
                return reply(1, "").put("List", phoneList(store));
            case "Alarm":
                if (store.getInt("alarm") != 1) return reply(0, "尚未申購本服務");
                store.put("alert", p.get("trigger"));
                return reply(1, "");
            case "AlarmList":
            case "FaultList":
                return page(match(store.getJSONArray(func.equals("AlarmList") ? "alarms" : "faults"), p), p);
            case "AlarmList_ReadAll":
            case "FaultList_ReadAll":
                JSONArray rows = store.getJSONArray(func.startsWith("Alarm") ? "alarms" : "faults");
                for (int i = 0; i < rows.length(); i++) rows.getJSONObject(i).put("newid", "0");
                return reply(1, "");
            default:
                return reply(0, "unknown func " + func);
        }
    }

    /** The user's stores (favor 0) or favourites (favor 1) as the store lists read them, paged. */
    private static JSONObject storeList(JSONObject user, Map<String, String> p) throws JSONException {
        JSONArray ids = user.optJSONArray("1".equals(p.get("favor")) ? "favorites" : "stores");
        JSONArray rows = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject s = data.getJSONObject("stores").getJSONObject(ids.getString(i));
            rows.put(new JSONObject().put("storeid", ids.getString(i)).put("storename", s.getString("storename"))
                    .put("servicetel", s.getString("servicetel")).put("errmsg", s.optString("errmsg"))
                    .put("alarmqty", unread(s, "alarms")).put("faultqty", unread(s, "faults")));
        }
        return page(rows, p);
    }

    /** The store's fixed numbers (contact "0"), then its saved emergency contacts in their order: name and mobile. */
    private static JSONArray phoneList(JSONObject store) throws JSONException {
        JSONArray list = new JSONArray(store.getJSONArray("phones").toString()), ids = store.getJSONArray("contacts");
        JSONObject users = data.getJSONObject("users");
        for (int i = 0; i < ids.length(); i++) {
            for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                JSONObject u = users.getJSONObject(it.next());
                if (!u.getString("userid").equals(ids.getString(i))) continue;
                list.put(new JSONObject().put("contact", "1").put("subject", u.getString("username"))
                        .put("content", u.getString("mobile")));
            }
        }
        return list;
    }

    /** Rows within starttime..endtime ("yyyy-MM-dd HH:mm", either may be empty), human ones only if human=1, newest first. */
    private static JSONArray match(JSONArray rows, Map<String, String> p) throws JSONException {
        String from = p.get("starttime"), to = p.get("endtime");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String minute = r.getString("time").substring(0, 16);
            if (from != null && !from.isEmpty() && minute.compareTo(from) < 0) continue;
            if (to != null && !to.isEmpty() && minute.compareTo(to) > 0) continue;
            if ("1".equals(p.get("human")) && !"1".equals(r.optString("human"))) continue;
            found.add(r);
        }
        Collections.sort(found, (a, b) -> b.optString("time").compareTo(a.optString("time")));
        return new JSONArray(found);
    }

    /** ListQty rows (50 when not given) from ListIdx. */
    private static JSONObject page(JSONArray rows, Map<String, String> p) throws JSONException {
        int idx = Integer.parseInt(p.getOrDefault("ListIdx", "0"));
        int end = Math.min(rows.length(), idx + Integer.parseInt(p.getOrDefault("ListQty", "50")));
        JSONArray out = new JSONArray();
        for (int i = idx; i < end; i++) out.put(rows.get(i));
        return reply(1, "").put("List", out);
    }

    /** Rows of the store's alarms or faults not yet read. */
    public static int unread(JSONObject store, String key) throws JSONException {
        JSONArray rows = store.optJSONArray(key);
        int n = 0;
        for (int i = 0; rows != null && i < rows.length(); i++) {
            String id = rows.getJSONObject(i).optString("newid");
            if (!id.isEmpty() && !id.equals("0")) n++;
        }
        return n;
    }

    private static JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        String acc = String.valueOf(p.get("acc"));
        if (!users.has(acc) || !users.getJSONObject(acc).getString("pwd").equals(p.get("pwd"))) {
            return reply(0, "帳號或密碼錯誤");
        }
        JSONObject user = users.getJSONObject(acc);
        if (user.getInt("userstatus") != 1) return reply(0, "帳號已停用");
        if (p.get("tokenid") != null) user.put("tokenid", p.get("tokenid"));
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, acc);
        JSONObject r = reply(1, "");
        r.put("sid", sid);
        r.put("Userid", user.getString("userid"));
        JSONArray stores = new JSONArray();
        JSONArray ids = user.getJSONArray("stores");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = data.getJSONObject("stores").getJSONObject(ids.getString(i));
            stores.put(new JSONObject().put("storeid", ids.getString(i))
                    .put("storename", s.getString("storename")).put("servicetel", s.getString("servicetel")));
        }
        r.put("Store", stores);
        r.put("ErrMesg", data.getJSONObject("ErrMesg"));
        r.put("ver", "v" + data.getString("ver"));
        r.put("verinfo", data.getString("verinfo"));
        for (String k : new String[] {"AI_func", "AI_func2", "Admin_func", "store_flag", "pwdtime"}) {
            r.put(k, user.getString(k));
        }
        JSONObject notice = data.getJSONObject("notice");
        for (String k : new String[] {"force_appver", "notify_appver", "notify_appurl"}) {
            r.put(k, notice.getString(k));
        }
        return r;
    }

    /** The account gets a new password (the old one stops working); the mail it would get is printed. */
    private static JSONObject forgotPassword(String acc) throws JSONException {
        if (!data.getJSONObject("users").has(acc)) return reply(0, "查無此帳號");
        JSONObject user = data.getJSONObject("users").getJSONObject(acc);
        user.put("pwd", UUID.randomUUID().toString().substring(0, 8));
        System.out.println("ShopServer mail to " + user.getString("email") + ": 新密碼 " + user.getString("pwd"));
        return reply(1, "新密碼已寄至您的電子信箱");
    }

    private static JSONObject ipcamList(JSONObject user, String storeId) throws JSONException {
        if (!owns(user, storeId)) return reply(0, "無此店點權限");
        JSONObject s = data.getJSONObject("stores").getJSONObject(storeId);
        JSONObject r = reply(1, s.optString("msg"));
        r.put("List", s.getJSONArray("cameras"));
        r.put("alarm", s.getInt("alarm")).put("recday", s.getInt("recday"));
        r.put("alarmqty", unread(s, "alarms")).put("faultqty", unread(s, "faults"));
        return r;
    }

    /** A camera, or the recorder (nvr) a camera records to, at that address answers as its own "online" flag says. */
    private static JSONObject checkAlive(String ip, String port) throws JSONException {
        JSONObject stores = data.getJSONObject("stores");
        for (Iterator<String> it = stores.keys(); it.hasNext(); ) {
            JSONArray cams = stores.getJSONObject(it.next()).getJSONArray("cameras");
            for (int i = 0; i < cams.length(); i++) {
                JSONObject c = cams.getJSONObject(i);
                JSONObject nvr = c.optJSONObject("nvr");
                JSONObject found = c.getString("ip").equals(ip) && c.getString("rtspport").equals(port) ? c
                        : nvr != null && nvr.getString("ip").equals(ip) && nvr.getString("port").equals(port) ? nvr : null;
                if (found != null) return reply(1, "").put("status", found.optBoolean("online", true) ? "Online" : "Offline");
            }
        }
        return reply(0, "查無此設備");
    }

    private static final Map<String, String> SETTINGS = new HashMap<>();
    static {
        SETTINGS.put("setMotionByCH", "chMotion");
        SETTINGS.put("setWDRByCH", "chWDR");
        SETTINGS.put("setBrightnessByCH", "chBrightness");
        SETTINGS.put("setSensitivityByCH", "chSensitivity");
        SETTINGS.put("setMDScheduleByCH", "ui_schedule");
    }

    /** Stores val (val2 for the schedule) on the camera, or with apply=all on every camera of the store. */
    private static JSONObject setByCh(JSONObject user, Map<String, String> p) throws JSONException {
        if (!owns(user, p.get("storeid"))) return reply(0, "無此店點權限");
        JSONArray cams = data.getJSONObject("stores").getJSONObject(p.get("storeid")).getJSONArray("cameras");
        String value = p.containsKey("val2") ? p.get("val2") : p.get("val");
        boolean all = "all".equals(p.get("apply")), found = false;
        for (int i = 0; i < cams.length(); i++) {
            JSONObject c = cams.getJSONObject(i);
            if (all || c.getString("chid").equals(p.get("ipcamid"))) {
                c.put(SETTINGS.get(p.get("func")), value);
                found = true;
            }
        }
        return found ? reply(1, "") : reply(0, "查無此攝影機");
    }

    private static JSONObject camera(String storeId, String chid) throws JSONException {
        JSONArray cams = data.getJSONObject("stores").getJSONObject(storeId).getJSONArray("cameras");
        for (int i = 0; i < cams.length(); i++) {
            if (cams.getJSONObject(i).getString("chid").equals(chid)) return cams.getJSONObject(i);
        }
        return null;
    }

    /**
     * The camera's events (newest first in the data, "ago" minutes before now) from starttime to
     * endtime, ListQty of them from ListIdx on; the subject begins with the event's time.
     */
    private static JSONObject videoList(JSONObject user, Map<String, String> p) throws Exception {
        if (!owns(user, p.get("storeid"))) return reply(0, "無此店點權限");
        JSONObject cam = camera(p.get("storeid"), p.get("ipcamid"));
        if (cam == null) return reply(0, "查無此攝影機");
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long from = minute.parse(p.get("starttime")).getTime(), to = minute.parse(p.get("endtime")).getTime() + 59999;
        int skip = Integer.parseInt(p.get("ListIdx")), qty = Integer.parseInt(p.get("ListQty"));
        JSONArray events = cam.optJSONArray("events"), list = new JSONArray();
        for (int i = 0; events != null && i < events.length() && list.length() < qty; i++) {
            JSONObject e = new JSONObject(events.getJSONObject(i).toString());
            long time = System.currentTimeMillis() - e.getLong("ago") * 60000;
            if (time < from || time > to || skip-- > 0) continue;
            e.remove("ago");
            list.put(e.put("subject", new SimpleDateFormat("MM-dd HH:mm ").format(new Date(time)) + e.getString("subject")));
        }
        return reply(1, "").put("List", list);
    }

    /** The camera's recording from starttime to endtime on its recorder, kept for the store's recday days. */
    private static JSONObject playBackUrl(JSONObject user, Map<String, String> p) throws Exception {
        if (!owns(user, p.get("storeid"))) return reply(0, "無此店點權限");
        JSONObject cam = camera(p.get("storeid"), p.get("ipcamid"));
        JSONObject nvr = cam == null ? null : cam.optJSONObject("nvr");
        if (nvr == null) return reply(0, "此攝影機無錄影");
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm"), compact = new SimpleDateFormat("yyyyMMddHHmmss");
        Date start = minute.parse(p.get("starttime")), end = minute.parse(p.get("endtime"));
        Calendar kept = Calendar.getInstance();
        kept.add(Calendar.DAY_OF_MONTH, -data.getJSONObject("stores").getJSONObject(p.get("storeid")).getInt("recday"));
        kept.set(Calendar.HOUR_OF_DAY, 0);
        kept.set(Calendar.MINUTE, 0);
        if (start.before(kept.getTime()) || !start.before(new Date()) || !end.after(start)) return reply(0, "查無錄影資料");
        String login = nvr.optString("user").isEmpty() ? "" : nvr.getString("user") + ":" + nvr.getString("pass") + "@";
        return reply(1, "").put("url", "rtsp://" + login + nvr.getString("ip") + ":" + nvr.getString("port") + "/"
                + nvr.getString("ch") + "/0/" + compact.format(start) + "-" + compact.format(end) + ".3gp");
    }

    static boolean owns(JSONObject user, String storeId) throws JSONException {
        JSONArray ids = user.getJSONArray("stores");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(storeId)) return true;
        }
        return false;
    }

    static JSONObject reply(int result, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg);
    }

    /**
     * GET /store/media/NAME and /store/clip/NAME: the snapshot or clip that some record names (an
     * alarm or fault row, a camera's event), else 404.
     */
    private static void media(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        synchronized (ShopServer.class) {
            if (named(data, path)) body = path.endsWith(".jpg") ? jpeg(path) : clip(path);
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** Whether some address that the node holds, at any depth, has that path. */
    static boolean named(Object node, String path) {
        if (node instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                if (named(((JSONObject) node).opt(it.next()), path)) return true;
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                if (named(((JSONArray) node).opt(i), path)) return true;
            }
        }
        return node instanceof String && ((String) node).startsWith("https://") && path.equals(URI.create((String) node).getPath());
    }

    /** A 320x180 JPEG in a colour of its own name, with a darker band across the middle. */
    private static byte[] jpeg(String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 320; x++) img.setRGB(x, y, y >= 75 && y < 105 ? (rgb >> 1) & 0x7F7F7F : rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** An ISO media file of two boxes: ftyp (isom) and mdat holding the clip's name. */
    private static byte[] clip(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.writeBytes("ftypisom");
        d.writeInt(0x200);
        d.writeBytes("isommp41");
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        d.writeInt(8 + name.length);
        d.writeBytes("mdat");
        d.write(name);
        return out.toByteArray();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }
}
