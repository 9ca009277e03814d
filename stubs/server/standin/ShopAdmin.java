package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The shop-service stand-in's management funcs (organisations, stores, roles, users, contacts,
 * channels, notify settings) and AI camera selection, on ShopServer's data. Lists and maps arrive
 * in loopj's form: key[0]=..., key[0][field]=...
 */
final class ShopAdmin {
    private static final List<String> ADMIN_ONLY = Arrays.asList("StoreDetailList", "StoreDetailModify",
            "ORGList", "ORGUpdate", "RoleList", "RoleDetail", "RoleModify", "ChannelModify", "UserDetailModify");

    private ShopAdmin() {
    }

    static JSONObject answer(String func, JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject data = ShopServer.data();
        if (ADMIN_ONLY.contains(func) && !"1".equals(user.getString("Admin_func"))) {
            return ShopServer.reply(0, "無管理權限");
        }
        String storeId = p.get("storeid");
        if (storeId != null && !ShopServer.owns(user, storeId)) return ShopServer.reply(0, "無此店點權限");
        JSONObject store = (storeId == null) ? null : data.getJSONObject("stores").getJSONObject(storeId);
        switch (func) {
            case "ORGList":
                return ShopServer.reply(1, "").put("List", new JSONArray(data.getJSONArray("orgs").toString()));
            case "ORGUpdate":
                return orgUpdate(data, p);
            case "StoreDetailList":
                return storeDetailList(data, user, p);
            case "StoreDetailModify":
                return storeDetailModify(data, user, rows(p, "storeids").get(0));
            case "StoreContact":
                if (list(p, "contacts").size() > 5) return ShopServer.reply(0, "緊急聯絡人最多5人");
                store.put("contacts", new JSONArray(list(p, "contacts")));
                return ShopServer.reply(1, "");
            case "StoreNotify":
                for (String k : new String[] {"app", "sms"}) {
                    if (p.containsKey(k)) store.getJSONObject("notify").put(k, Integer.parseInt(p.get(k)));
                }
                return ShopServer.reply(1, "").put("app", store.getJSONObject("notify").getInt("app"))
                        .put("sms", store.getJSONObject("notify").getInt("sms"));
            case "UserDetailList":
                return ShopServer.reply(1, "").put("List", page(storeUsers(data, storeId, store), p));
            case "UserDetailModify":
                return userDetailModify(data, user, rows(p, "userids").get(0));
            case "RoleList":
                return roleList(data, p);
            case "RoleDetail":
                return roleDetail(data, role(data, p.get("roleid")));
            case "RoleModify":
                return roleModify(data, p);
            case "ChannelList":
                return channelList(store);
            case "ChannelModify":
                return channelModify(store, rows(p, "channels").get(0));
            case "AI_IPCamList":
                return aiCamList(data, user);
            case "AI_setIPCam":
                return aiSetCams(data, user, p.get("ipcamid_str"));
            default:
                return ShopServer.reply(0, "unknown func " + func);
        }
    }

    /** The children of orgid1 become the rows sent, in orgseq order (highest first); rows left out are removed. */
    private static JSONObject orgUpdate(JSONObject data, Map<String, String> p) throws JSONException {
        int parentId = Integer.parseInt(p.get("orgid1"));
        JSONObject parent = (parentId == 0) ? null : findOrg(data.getJSONArray("orgs"), parentId);
        if (parentId != 0 && parent == null) return ShopServer.reply(0, "無此組織");
        JSONArray old = (parent == null) ? data.getJSONArray("orgs") : parent.optJSONArray("children");
        List<JSONObject> sent = rows(p, "orgids");
        List<JSONObject> kept = new ArrayList<>();
        int lastId = maxOrgId(data.getJSONArray("orgs"));
        for (int i = 0; i < sent.size(); i++) {
            JSONObject row = sent.get(i);
            if (row.getString("orgname").trim().isEmpty()) return ShopServer.reply(0, "請輸入組織名稱");
            int id = row.getInt("orgid");
            JSONObject org = (id == 0) ? new JSONObject().put("orgid", ++lastId)
                    : findOrg(old == null ? new JSONArray() : old, id);
            if (org == null) return ShopServer.reply(0, "無此組織");
            org.put("orgname", row.getString("orgname")).put("orgseq", row.optInt("orgseq", sent.size() - 1 - i));
            kept.add(org);
        }
        for (int i = 0; old != null && i < old.length(); i++) {
            if (!kept.contains(old.getJSONObject(i)) && old.getJSONObject(i).has("children")) {
                return ShopServer.reply(0, "組織下尚有組織，無法刪除");
            }
        }
        kept.sort((a, b) -> b.optInt("orgseq") - a.optInt("orgseq"));
        JSONArray children = new JSONArray();
        for (JSONObject org : kept) children.put(org);
        for (JSONObject org : kept) org.remove("orgseq");
        if (parent == null) data.put("orgs", children);
        else if (children.length() == 0) parent.remove("children");
        else parent.put("children", children);
        return ShopServer.reply(1, "");
    }

    private static JSONObject findOrg(JSONArray orgs, int id) throws JSONException {
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject org = orgs.getJSONObject(i);
            if (org.getInt("orgid") == id) return org;
            JSONObject found = org.has("children") ? findOrg(org.getJSONArray("children"), id) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static int maxOrgId(JSONArray orgs) throws JSONException {
        int max = 0;
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject org = orgs.getJSONObject(i);
            max = Math.max(max, org.getInt("orgid"));
            if (org.has("children")) max = Math.max(max, maxOrgId(org.getJSONArray("children")));
        }
        return max;
    }

    /** "A>B" for the org with that id, or null when it is in no tree. */
    private static String orgPath(JSONArray orgs, int id, String prefix) throws JSONException {
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject org = orgs.getJSONObject(i);
            String path = prefix + org.getString("orgname");
            if (org.getInt("orgid") == id) return path;
            String found = org.has("children") ? orgPath(org.getJSONArray("children"), id, path + ">") : null;
            if (found != null) return found;
        }
        return null;
    }

    private static JSONObject storeDetailList(JSONObject data, JSONObject user, Map<String, String> p)
            throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray ids = user.getJSONArray("stores");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = data.getJSONObject("stores").getJSONObject(ids.getString(i));
            JSONArray cams = s.getJSONArray("cameras");
            String path = orgPath(data.getJSONArray("orgs"), s.getInt("orgid"), "");
            rows.add(new JSONObject().put("storeid", ids.getString(i)).put("storename", s.getString("storename"))
                    .put("orgid", s.getInt("orgid")).put("orgname", (path == null) ? JSONObject.NULL : path)
                    .put("subsid", s.getString("subsid")).put("storestatus", s.getInt("storestatus"))
                    .put("storeremark", s.getString("storeremark")).put("nvrqty", s.getJSONObject("nvrs").length())
                    .put("chqty", cams.length()).put("contact", s.getJSONArray("contacts").length()));
        }
        return ShopServer.reply(1, "").put("List", page(rows, p));
    }

    private static JSONObject storeDetailModify(JSONObject data, JSONObject user, JSONObject row) throws JSONException {
        if (!ShopServer.owns(user, row.getString("storeid"))) return ShopServer.reply(0, "無此店點權限");
        JSONObject org = findOrg(data.getJSONArray("orgs"), row.getInt("orgid"));
        if (org == null || org.has("children")) return ShopServer.reply(0, "請選擇最下層組織");
        if (row.getString("storename").trim().isEmpty()) return ShopServer.reply(0, "請輸入店點名稱");
        JSONObject s = data.getJSONObject("stores").getJSONObject(row.getString("storeid"));
        s.put("storename", row.getString("storename")).put("storestatus", row.getInt("storestatus"))
                .put("storeremark", row.getString("storeremark")).put("orgid", row.getInt("orgid"));
        return ShopServer.reply(1, "");
    }

    /** The store's users in account order; the emergency contacts among them come in their saved order. */
    private static List<JSONObject> storeUsers(JSONObject data, String storeId, JSONObject store) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        List<String> contacts = strings(store.getJSONArray("contacts"));
        List<JSONObject> rows = new ArrayList<>();
        List<Integer> slots = new ArrayList<>();
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String acc = it.next();
            JSONObject u = users.getJSONObject(acc);
            if (!ShopServer.owns(u, storeId)) continue;
            int contact = contacts.contains(u.getString("userid")) ? 1 : 0;
            if (contact == 1) slots.add(rows.size());
            JSONArray roles = new JSONArray();
            for (int i = 0; i < u.getJSONArray("roles").length(); i++) {
                JSONObject role = role(data, u.getJSONArray("roles").getString(i));
                roles.put(new JSONObject().put("roleid", role.getInt("roleid")).put("rolename", role.getString("name")));
            }
            rows.add(new JSONObject().put("userid", u.getString("userid")).put("username", u.getString("username"))
                    .put("useracc", acc).put("email", u.getString("email")).put("mobile", u.getString("mobile"))
                    .put("userstatus", u.getInt("userstatus")).put("tag", u.getString("tag"))
                    .put("roleids", roles).put("contact", contact));
        }
        List<JSONObject> byContact = new ArrayList<>();
        for (int slot : slots) byContact.add(rows.get(slot));
        byContact.sort((a, b) -> contacts.indexOf(a.optString("userid")) - contacts.indexOf(b.optString("userid")));
        for (int i = 0; i < slots.size(); i++) rows.set(slots.get(i), byContact.get(i));
        return rows;
    }

    /** The user with that userid in one of the caller's stores takes the name, status, tag, e-mail and mobile sent. */
    private static JSONObject userDetailModify(JSONObject data, JSONObject caller, JSONObject row) throws JSONException {
        if (row.optString("username").trim().isEmpty()) return ShopServer.reply(0, "請輸入姓名");
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject u = users.getJSONObject(it.next());
            if (!u.getString("userid").equals(row.optString("userid"))) continue;
            for (String id : strings(u.getJSONArray("stores"))) {
                if (!ShopServer.owns(caller, id)) continue;
                for (String k : new String[] {"username", "tag", "email", "mobile"}) u.put(k, row.optString(k));
                u.put("userstatus", row.getInt("userstatus"));
                return ShopServer.reply(1, "");
            }
        }
        return ShopServer.reply(0, "無此帳號");
    }

    private static JSONObject role(JSONObject data, String roleId) throws JSONException {
        JSONArray roles = data.getJSONArray("roles");
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).getString("roleid").equals(roleId)) return roles.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject roleList(JSONObject data, Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray roles = data.getJSONArray("roles");
        for (int i = 0; i < roles.length(); i++) {
            JSONObject r = roles.getJSONObject(i);
            rows.add(new JSONObject().put("roleid", r.getInt("roleid")).put("rolename", r.getString("name"))
                    .put("rolestatus", r.getInt("status")));
        }
        return ShopServer.reply(1, "").put("List", page(rows, p));
    }

    private static final String[] LEVELS = {"Org_v", "Role_v", "User_v", "Storeid_LOG_Operation_v", "Storeid_Player_v",
            "Storeid_Download_v", "Storeid_Store_v", "Storeid_Channel_v", "Storeid_LOG_Alarm_v"};

    private static JSONObject roleDetail(JSONObject data, JSONObject role) throws JSONException {
        if (role == null) return ShopServer.reply(0, "無此權限");
        JSONObject r = ShopServer.reply(1, "").put("roleid", role.getInt("roleid")).put("name", role.getString("name"))
                .put("status", role.getInt("status")).put("User_tag", role.getString("User_tag"));
        for (String k : LEVELS) r.put(k, role.getInt(k));
        JSONArray orgs = new JSONArray();
        for (int id : ints(role.getJSONArray("orgids"))) {
            String name = findOrg(data.getJSONArray("orgs"), id).getString("orgname");
            orgs.put(new JSONObject().put("id", id).put("name", name));
        }
        JSONArray stores = new JSONArray();
        for (String id : strings(role.getJSONArray("storeids"))) {
            String name = data.getJSONObject("stores").getJSONObject(id).getString("storename");
            stores.put(new JSONObject().put("id", id).put("name", name));
        }
        return r.put("orgids", orgs).put("storeids", stores);
    }

    private static JSONObject roleModify(JSONObject data, Map<String, String> p) throws JSONException {
        if (p.get("name") == null || p.get("name").trim().isEmpty()) return ShopServer.reply(0, "名稱必須填寫");
        JSONObject role = role(data, p.get("roleid"));
        if (role == null && !"0".equals(p.get("roleid"))) return ShopServer.reply(0, "無此權限");
        if (role == null) {
            role = new JSONObject().put("roleid", data.getJSONArray("roles").length() + 1);
            data.getJSONArray("roles").put(role);
        }
        role.put("name", p.get("name")).put("status", Integer.parseInt(p.get("status")))
                .put("User_tag", p.get("User_tag"));
        for (String k : LEVELS) role.put(k, Integer.parseInt(p.get(k)));
        JSONArray orgs = new JSONArray();
        for (String id : list(p, "orgids")) orgs.put(Integer.parseInt(id));
        role.put("orgids", orgs).put("storeids", new JSONArray(list(p, "storeids")));
        return ShopServer.reply(1, "").put("roleid", role.getInt("roleid"));
    }

    /** The store's channels, those of one NVR next to each other. */
    private static JSONObject channelList(JSONObject store) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject nvrs = store.getJSONObject("nvrs");
        for (Iterator<String> it = nvrs.keys(); it.hasNext(); ) {
            String nvrId = it.next();
            JSONArray cams = store.getJSONArray("cameras");
            for (int i = 0; i < cams.length(); i++) {
                JSONObject cam = cams.getJSONObject(i);
                if (!cam.getString("nvrid").equals(nvrId)) continue;
                rows.put(new JSONObject().put("nvrid", nvrId).put("nvrname", nvrs.getString(nvrId))
                        .put("chid", cam.getString("chid")).put("chname", cam.getString("chname"))
                        .put("chalert", cam.getInt("chalert")).put("chstatus", cam.getInt("chstatus")));
            }
        }
        return ShopServer.reply(1, "").put("List", rows);
    }

    /** Renames the NVR, and with a chid also sets that channel's name, status and alert. */
    private static JSONObject channelModify(JSONObject store, JSONObject row) throws JSONException {
        if (!store.getJSONObject("nvrs").has(row.getString("nvrid"))) return ShopServer.reply(0, "無此設備");
        if (row.getString("nvrname").trim().isEmpty()) return ShopServer.reply(0, "請輸入名稱");
        store.getJSONObject("nvrs").put(row.getString("nvrid"), row.getString("nvrname"));
        JSONArray cams = store.getJSONArray("cameras");
        for (int i = 0; row.has("chid") && i < cams.length(); i++) {
            JSONObject cam = cams.getJSONObject(i);
            if (!cam.getString("chid").equals(row.getString("chid"))) continue;
            cam.put("chname", row.getString("chname")).put("chstatus", row.getInt("chstatus"))
                    .put("chalert", row.getInt("chalert"));
        }
        return ShopServer.reply(1, "");
    }

    /** The user's stores and cameras with their AI flags, and the user's trial and purchased counts. */
    private static JSONObject aiCamList(JSONObject data, JSONObject user) throws JSONException {
        JSONObject ai = user.getJSONObject("AI");
        JSONObject r = ShopServer.reply(1, "");
        for (Iterator<String> it = ai.keys(); it.hasNext(); ) {
            String k = it.next();
            r.put(k, ai.get(k));
        }
        r.put("AI_ipcam_num", trialCount(ai));
        JSONArray stores = new JSONArray();
        for (String id : strings(user.getJSONArray("stores"))) {
            JSONObject s = data.getJSONObject("stores").getJSONObject(id);
            JSONArray cams = new JSONArray();
            for (int i = 0; i < s.getJSONArray("cameras").length(); i++) {
                JSONObject cam = s.getJSONArray("cameras").getJSONObject(i);
                cams.put(new JSONObject().put("chid", cam.getString("chid")).put("chname", cam.getString("chname"))
                        .put("human_detect", cam.getString("human_detect")));
            }
            stores.put(new JSONObject().put("storeid", id).put("storename", s.getString("storename"))
                    .put("ipcamlist", cams));
        }
        return r.put("storelist", stores);
    }

    /** The cameras named get AI alerts and the user's other cameras lose them, within the trial and purchased counts. */
    private static JSONObject aiSetCams(JSONObject data, JSONObject user, String idList) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(idList).split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        JSONObject ai = user.getJSONObject("AI");
        if (ids.size() > trialCount(ai) + ai.getInt("AI_ipcam_num2")) {
            return ShopServer.reply(0, "您已設定超過選購數量的鏡頭");
        }
        for (String id : strings(user.getJSONArray("stores"))) {
            JSONArray cams = data.getJSONObject("stores").getJSONObject(id).getJSONArray("cameras");
            for (int i = 0; i < cams.length(); i++) {
                JSONObject cam = cams.getJSONObject(i);
                cam.put("human_detect", ids.contains(cam.getString("chid")) ? "1" : "0");
            }
        }
        return ShopServer.reply(1, "");
    }

    /** The trial's cameras while the trial runs (AI_trial_flag "1", up to and including AI_trial_date), else none. */
    private static int trialCount(JSONObject ai) throws JSONException {
        boolean running = "1".equals(ai.getString("AI_trial_flag"))
                && ai.getString("AI_trial_date").compareTo(java.time.LocalDate.now().toString()) >= 0;
        return running ? ai.getInt("AI_ipcam_num") : 0;
    }

    /** Answers 404 when no record names the requested path, and tells whether it did. */
    private static boolean unnamed(HttpExchange ex) throws IOException {
        synchronized (ShopServer.class) {
            if (ShopServer.named(ShopServer.data(), ex.getRequestURI().getPath())) return false;
        }
        ex.sendResponseHeaders(404, -1);
        ex.close();
        return true;
    }

    /** GET of an image under /store/img/ that some record names: a plain placeholder PNG, one solid shape; else 404. */
    static void image(HttpExchange ex) throws IOException {
        if (unnamed(ex)) return;
        BufferedImage img = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 120);
        g.setColor(new Color(0xFF, 0xA0, 0x00));
        g.fillRoundRect(8, 8, 464, 104, 24, 24);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** GET of a page under /store/page/ that some record names: a plain HTML page telling that the service is not bought yet; else 404. */
    static void page(HttpExchange ex) throws IOException {
        if (unnamed(ex)) return;
        byte[] html = ("<html><head><meta charset=\"utf-8\"><title>影像告警</title></head><body><h1>影像告警</h1>"
                + "<p>服務未開通，請洽客服中心申購。</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, html.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(html);
        }
    }

    /** The rows from ListIdx, at most ListQty of them (all when not sent). */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        int from = Math.min(rows.size(), p.containsKey("ListIdx") ? Integer.parseInt(p.get("ListIdx")) : 0);
        int qty = p.containsKey("ListQty") ? Integer.parseInt(p.get("ListQty")) : rows.size();
        return new JSONArray(rows.subList(from, Math.min(rows.size(), from + qty)));
    }

    /** The values sent as key[0], key[1], ... in order. */
    private static List<String> list(Map<String, String> p, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; p.containsKey(key + "[" + i + "]"); i++) out.add(p.get(key + "[" + i + "]"));
        return out;
    }

    /** The maps sent as key[0][field], key[1][field], ... in order. */
    private static List<JSONObject> rows(Map<String, String> p, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; ; i++) {
            String prefix = key + "[" + i + "][";
            JSONObject row = new JSONObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                String k = e.getKey();
                if (k.startsWith(prefix)) row.put(k.substring(prefix.length(), k.length() - 1), e.getValue());
            }
            if (row.length() == 0) return out;
            out.add(row);
        }
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    private static List<Integer> ints(JSONArray a) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getInt(i));
        return out;
    }
}
