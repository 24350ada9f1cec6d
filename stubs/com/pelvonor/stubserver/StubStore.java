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
                "view_count", "live_tags", "video_chat_price", "voice_chat_price", "is_auth", "is_video_auth", "auth_video_filename", "tag_list",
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
        b.put("is_online", "1");
        b.put("last_online_at_text", "在线");
        b.put("distance_text", "1.2km");
        b.put("created_at_text", "刚刚");
        b.put("video_chat_price_text", u.getString("video_chat_price") + "金币/分钟");
        b.put("room_chat_topic", roomTopics(u.getLongValue("uid")));
        return b;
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
