// Stand-in for the app's backend: the in-memory state (users, follows, rooms, gifts, messages, dynamics, orders), seeded from seed.json.
package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/** Everything the server knows. Callers hold the store's monitor while they change it. */
public class StubStore {
    final JSONObject seed;
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** uid -> uids that uid follows */
    final Map<Long, Set<Long>> follows = new HashMap<>();
    final Map<Long, Set<Long>> blacks = new HashMap<>();
    /** room id (the anchor's uid) -> uids in the room */
    final Map<Long, Set<Long>> viewers = new HashMap<>();
    /** room id -> seat -> uid (voice rooms) */
    final Map<Long, Map<Integer, Long>> seats = new HashMap<>();
    final Map<Long, Set<Long>> admins = new HashMap<>();
    final Map<Long, Set<Long>> shutUps = new HashMap<>();
    final Map<Long, Set<Long>> wants = new HashMap<>();
    /** "room:seat:mute" / "room:seat:close" -> 1 when set */
    final Map<String, Integer> flags = new HashMap<>();
    final Map<Long, List<JSONObject>> history = new HashMap<>();
    final Map<Long, JSONObject> gifts = new LinkedHashMap<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> dynamics = new ArrayList<>();
    final List<JSONObject> notices = new ArrayList<>();
    /** uid -> (viewer uid -> when) of profile views */
    final Map<Long, Map<Long, Long>> views = new HashMap<>();
    final List<JSONObject> giftLogs = new ArrayList<>();
    final List<JSONObject> coinLogs = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    /** wards bought: uid guards to_uid at level until end_at */
    final List<JSONObject> wards = new ArrayList<>();
    /** customer service tickets, newest first: id, uid, title, status_text, entries */
    final List<JSONObject> tickets = new ArrayList<>();
    /** guilds: squad_id, name, leader, members, requests; and the invitations sent */
    final List<JSONObject> squads = new ArrayList<>();
    final List<JSONObject> squadInvites = new ArrayList<>();
    /** fans-club memberships: uid in anchor's club until end_time, exp, pick (badge worn) */
    final List<JSONObject> clubs = new ArrayList<>();
    final List<JSONObject> calls = new ArrayList<>();
    /** user reports, newest first, kept for review */
    final List<JSONObject> reports = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000); // never reused after a reset: the app drops a message id it has seen
    private long nextUid = 20001;

    public StubStore() {
        seed = JSON.parseObject(readSeed());
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            u.put("id", u.getLongValue("uid"));
            users.put(u.getLongValue("uid"), u);
            tokens.put(u.getString("token"), u.getLongValue("uid"));
        }
        for (Object o : seed.getJSONArray("follows")) {
            JSONArray pair = (JSONArray) o;
            follows(pair.getLongValue(0)).add(pair.getLongValue(1));
        }
        for (Object o : seed.getJSONArray("gifts")) {
            JSONObject g = (JSONObject) o;
            gifts.put(g.getLongValue("id"), g);
        }
        for (Map.Entry<String, Object> e : seed.getJSONObject("locations").entrySet()) { // where each seed user last was, and when
            JSONObject at = (JSONObject) e.getValue(), u = users.get(Long.parseLong(e.getKey()));
            seen(u, at.getString("x"), at.getString("y"));
            u.put("active_at", u.getLongValue("active_at") - at.getLongValue("active_minutes_ago") * 60);
        }
        for (Object o : seed.getJSONArray("dynamics")) {
            JSONObject d = (JSONObject) o;
            addDynamic(users.get(d.getLongValue("uid")), d.getString("content"), d.getJSONArray("photos").toJavaList(String.class), null);
        }
        for (Object o : seed.getJSONArray("coin_history")) { // both sides' wallet entries, dated days_ago back
            JSONObject h = (JSONObject) o;
            JSONObject from = users.get(h.getLongValue("uid")), to = users.get(h.getLongValue("to_uid"));
            log(from, "coins", "out", -h.getLongValue("coins"), h.getString("intro"), to);
            log(to, "money", "in", h.getLongValue("coins"), h.getString("intro"), from);
            for (JSONObject l : coinLogs.subList(0, 2)) {
                l.put("created_at", l.getLongValue("created_at") - h.getLongValue("days_ago") * 86400);
                l.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(l.getLongValue("created_at") * 1000)));
            }
        }
    }

    private static String readSeed() {
        try (InputStream in = StubStore.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed.json missing from the class path", e);
        }
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    JSONObject user(long uid) {
        return users.get(uid);
    }

    JSONObject userByToken(String token) {
        Long uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (phone.equals(u.getString("phone"))) return u;
        }
        return null;
    }

    /** A new account: no gender yet (the app asks for it), the seed's welcome coins. */
    JSONObject createUser(String phone, int gender) {
        long uid = nextUid++;
        JSONObject u = new JSONObject(true);
        u.put("uid", uid);
        u.put("id", uid);
        u.put("nickname", "用户" + uid);
        u.put("gender", gender);
        u.put("age", 18);
        u.put("phone", phone);
        u.put("avatar", "");
        u.put("sign", "");
        u.put("introduction", "");
        u.put("province", "");
        u.put("city", "");
        u.put("coins", seed.getLongValue("new_user_coins"));
        u.put("money", 0);
        u.put("wealth_level", 0);
        u.put("live_level", 0);
        u.put("my_inviter_code", String.valueOf(uid));
        u.put("video_chat_price", "0");
        u.put("voice_chat_price", "0");
        u.put("text_chat_price", "0");
        u.put("created_at", System.currentTimeMillis() / 1000);
        u.put("active_at", System.currentTimeMillis() / 1000);
        users.put(uid, u);
        return u;
    }

    String newToken(JSONObject u) {
        tokens.values().removeIf(v -> v == u.getLongValue("uid"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getLongValue("uid"));
        u.put("token", token);
        return token;
    }

    Set<Long> follows(long uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    List<JSONObject> fans(long uid) {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
            if (e.getValue().contains(uid) && users.containsKey(e.getKey())) list.add(users.get(e.getKey()));
        }
        return list;
    }

    Set<Long> viewers(long roomId) {
        return viewers.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
    }

    Map<Integer, Long> seats(long roomId) {
        return seats.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
    }

    /** The public face of a user, as lists, rooms and messages show it. */
    JSONObject brief(JSONObject u) {
        JSONObject b = new JSONObject(true);
        for (String k : new String[]{"uid", "id", "nickname", "avatar", "gender", "age", "province", "city", "sign", "job",
                "wealth_level", "live_level", "room_type", "is_live", "room_title", "room_cover", "room_enter_cover",
                "live_tags", "video_chat_price", "voice_chat_price", "is_auth", "is_video_auth", "auth_video_filename", "tag_list",
                "detail_height", "detail_weight", "voice_sign", "vip_data", "noble_level", "is_stealth", "default_avatar_frame"}) {
            if (u.containsKey(k)) b.put(k, u.get(k));
        }
        b.putIfAbsent("vip_data", seed.getJSONObject("infos").get("vip_data"));
        b.putIfAbsent("noble_level", "0");
        b.putIfAbsent("is_stealth", "0");
        b.putIfAbsent("tag_list", new JSONArray());
        long in = inRoom(u.getLongValue("uid"));
        b.put("in_room", String.valueOf(in));
        b.put("in_room_text", in > 0 ? "在房间中" : "");
        b.put("in_club_name", "");
        b.put("in_club_level", "0");
        if (u.containsKey("room_type")) b.put("view_count", String.valueOf(viewers(u.getLongValue("uid")).size()));
        int openPhotos = 0;
        if (u.getJSONArray("photo_list") != null) for (Object p : u.getJSONArray("photo_list")) if ("1".equals(((JSONObject) p).getString("is_public"))) openPhotos++;
        b.put("open_photo_count", openPhotos);
        b.put("is_online", online(u) ? "1" : "0");
        b.put("last_online_at_text", lastOnlineText(u));
        b.put("distance_text", ""); // how far depends on who looks: the lists and user/info put it (distanceText)
        b.put("dating_tag_text", inCall(u.getLongValue("uid")) ? "忙碌" : hasRoom(u) ? "直播中" : online(u) ? "空闲" : "离线");
        b.put("created_at_text", "刚刚");
        b.put("video_chat_price_text", priceText(u.getString("video_chat_price")));
        b.put("room_chat_topic", roomTopics(u.getLongValue("uid")));
        return b;
    }

    /** A user is online while live or for ONLINE_SECONDS after his app last called the server. */
    static final long ONLINE_SECONDS = 600;
    /** Users within CITY_KM of each other are in the same city. */
    static final double CITY_KM = 50;

    /** The user's app called: he is active now, and where his phone is (x latitude, y longitude; "0" when it has no fix). */
    void seen(JSONObject u, String x, String y) {
        u.put("active_at", System.currentTimeMillis() / 1000);
        try {
            double lat = Double.parseDouble(x), lng = Double.parseDouble(y);
            if (lat == 0 && lng == 0) return;
            u.put("x", lat);
            u.put("y", lng);
        } catch (NumberFormatException | NullPointerException ignored) {
        }
    }

    boolean online(JSONObject u) {
        return hasRoom(u) || System.currentTimeMillis() / 1000 - u.getLongValue("active_at") < ONLINE_SECONDS;
    }

    String lastOnlineText(JSONObject u) {
        long minutes = (System.currentTimeMillis() / 1000 - u.getLongValue("active_at")) / 60;
        if (online(u)) return "在线";
        if (u.getLongValue("active_at") == 0) return "离线"; // never seen since the server started
        return minutes < 60 ? minutes + "分钟前" : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前";
    }

    /** Kilometres between two users' last positions (great circle), or -1 when either has none. */
    static double distanceKm(JSONObject a, JSONObject b) {
        if (a == null || b == null || !a.containsKey("x") || !b.containsKey("x")) return -1;
        double lat1 = Math.toRadians(a.getDoubleValue("x")), lat2 = Math.toRadians(b.getDoubleValue("x"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b.getDoubleValue("y") - a.getDoubleValue("y")) / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** How far the user is from the viewer, as the lists show it ("800m", "3.5km"); "" for himself or when unknown. */
    static String distanceText(JSONObject viewer, JSONObject u) {
        double km = viewer == u ? -1 : distanceKm(viewer, u);
        if (km < 0) return "";
        return km < 1 ? Math.max(10, Math.round(km * 100) * 10) + "m" : km < 100 ? String.format("%.1fkm", km) : Math.round(km) + "km";
    }

    /** Same city: within CITY_KM of the viewer; when the viewer's position is unknown, the same city in both profiles. */
    static boolean sameCity(JSONObject viewer, JSONObject u) {
        if (viewer == null) return false;
        if (viewer.containsKey("x")) return distanceKm(viewer, u) >= 0 && distanceKm(viewer, u) <= CITY_KM;
        return viewer.getString("city") != null && !viewer.getString("city").isEmpty() && viewer.getString("city").equals(u.getString("city"));
    }

    /** Whether the user is in a 1:1 call that has started and not ended. */
    boolean inCall(long uid) {
        for (JSONObject c : calls) {
            if (c.containsKey("start_at") && !c.containsKey("end_at") && (uid == c.getLongValue("uid") || uid == c.getLongValue("to_uid"))) return true;
        }
        return false;
    }

    /** A call price in the words the price list shows it ("免费", "20金币/分钟"). */
    String priceText(String price) {
        for (Object o : seed.getJSONObject("infos").getJSONArray("chat_price_list")) {
            if (((JSONObject) o).getString("price").equals(price)) return ((JSONObject) o).getString("text");
        }
        return "0".equals(price) ? "免费" : price + "金币/分钟";
    }

    /** The room a user is in (the anchor's uid), or 0. */
    long inRoom(long uid) {
        for (Map.Entry<Long, Set<Long>> e : viewers.entrySet()) {
            if (e.getValue().contains(uid) && hasRoom(users.get(e.getKey()))) return e.getKey();
        }
        return 0;
    }

    /** room id -> uids: the room's admins, its shut-up users. */
    Set<Long> admins(long roomId) {
        return admins.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
    }

    Map<Long, Long> views(long uid) {
        return views.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    Set<Long> wants(long roomId) {
        return wants.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
    }

    Set<Long> shutUps(long roomId) {
        return shutUps.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
    }

    /** The last room_text messages of a room, which room/in and room_msg_history show. */
    List<JSONObject> history(long roomId) {
        return history.computeIfAbsent(roomId, k -> new ArrayList<>());
    }

    static List<String> roomTopics(long roomId) {
        List<String> topics = new ArrayList<>();
        topics.add("room_" + roomId);
        return topics;
    }

    boolean hasRoom(JSONObject u) {
        return u != null && u.containsKey("room_type") && u.getIntValue("is_live") == 1;
    }

    JSONObject addDynamic(JSONObject by, String content, List<String> photos, String video) {
        JSONObject d = new JSONObject(true);
        long id = nextId();
        d.put("id", id);
        d.put("uid", by.getLongValue("uid"));
        d.put("content", content == null ? "" : content);
        JSONArray photoList = new JSONArray();
        for (String p : photos) {
            if (p == null || p.isEmpty()) continue;
            JSONObject photo = new JSONObject();
            photo.put("id", nextId());
            photo.put("filename", p);
            photo.put("cover", p);
            photoList.add(photo);
        }
        d.put("photo_list", photoList);
        JSONArray videoList = new JSONArray();
        if (video != null && !video.isEmpty()) {
            JSONObject v = new JSONObject();
            v.put("id", nextId());
            v.put("filename", video);
            videoList.add(v);
        }
        d.put("video_list", videoList);
        d.put("likes", new JSONArray());
        d.put("comment_list", new JSONArray());
        d.put("created_at", System.currentTimeMillis() / 1000);
        dynamics.add(0, d);
        return d;
    }

    JSONObject dynamic(long id) {
        for (JSONObject d : dynamics) {
            if (d.getLongValue("id") == id) return d;
        }
        return null;
    }

    /** A dynamic as the viewer sees it: author, counts and whether the viewer liked it. */
    JSONObject showDynamic(JSONObject d, JSONObject viewer) {
        JSONObject out = new JSONObject(true);
        out.putAll(d);
        out.put("created_by_user", brief(users.get(d.getLongValue("uid"))));
        out.put("like_count", d.getJSONArray("likes").size());
        out.put("comment_count", d.getJSONArray("comment_list").size());
        out.put("created_at_text", "刚刚");
        long liked = 0;
        for (Object o : d.getJSONArray("likes")) {
            if (viewer != null && ((JSONObject) o).getLongValue("uid") == viewer.getLongValue("uid")) {
                liked = ((JSONObject) o).getLongValue("like_at");
            }
        }
        out.put("like_at", liked);
        return out;
    }

    /** Moves coins from payer to the receiver's money and logs both sides. Returns false when short. */
    boolean pay(JSONObject payer, JSONObject receiver, long coins, String kind) {
        if (payer.getLongValue("coins") < coins) return false;
        payer.put("coins", payer.getLongValue("coins") - coins);
        log(payer, "coins", "out", -coins, kind, receiver);
        if (receiver != null && coins > 0) {
            receiver.put("money", receiver.getLongValue("money") + coins);
            log(receiver, "money", "in", coins, kind, payer);
        }
        return true;
    }

    /** One wallet entry as the wallet lists show it; the other party, if any, is a link in the text. */
    void log(JSONObject u, String type, String flow, long amount, String kind, JSONObject other) {
        JSONObject l = new JSONObject(true);
        long now = System.currentTimeMillis() / 1000;
        l.put("id", nextId());
        l.put("uid", u.getLongValue("uid"));
        l.put("type", type);
        l.put("flow", flow);
        l.put("number", amount);
        l.put("coins", "coins".equals(type) ? amount : 0);
        l.put("money", "money".equals(type) ? amount : 0);
        l.put("has_coins", u.getLongValue("coins"));
        l.put("has_money", u.getLongValue("money"));
        l.put("intro", kind);
        l.put("name", kind);
        l.put("created_at", now);
        l.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(now * 1000)));
        JSONObject text = new JSONObject(true);
        JSONArray custom = new JSONArray();
        if (other != null) {
            JSONObject link = new JSONObject(true);
            link.put("title", other.getString("nickname"));
            JSONObject params = new JSONObject();
            params.put("id", other.getString("uid"));
            link.put("params", params);
            custom.add(link);
        }
        text.put("text", other == null ? kind : kind + " [##]");
        text.put("custom", custom);
        l.put("custom_text", text);
        coinLogs.add(0, l);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
