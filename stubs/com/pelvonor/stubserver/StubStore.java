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
    final Map<Long, JSONObject> gifts = new LinkedHashMap<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> dynamics = new ArrayList<>();
    final List<JSONObject> giftLogs = new ArrayList<>();
    final List<JSONObject> coinLogs = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> calls = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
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
        for (String k : new String[]{"uid", "id", "nickname", "avatar", "gender", "age", "province", "city", "sign",
                "wealth_level", "live_level", "room_type", "is_live", "room_title", "room_cover", "room_enter_cover",
                "view_count", "live_tags", "video_chat_price", "voice_chat_price", "is_auth", "is_video_auth"}) {
            if (u.containsKey(k)) b.put(k, u.get(k));
        }
        b.put("is_online", 1);
        b.put("distance_text", "1.2km");
        b.put("room_chat_topic", roomTopics(u.getLongValue("uid")));
        return b;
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
        log(payer, "coins", "out", -coins, kind);
        if (receiver != null && coins > 0) {
            receiver.put("money", receiver.getLongValue("money") + coins);
            log(receiver, "money", "in", coins, kind);
        }
        return true;
    }

    void log(JSONObject u, String type, String flow, long amount, String kind) {
        JSONObject l = new JSONObject(true);
        l.put("id", nextId());
        l.put("uid", u.getLongValue("uid"));
        l.put("type", type);
        l.put("flow", flow);
        l.put("number", amount);
        l.put("coins", "coins".equals(type) ? amount : 0);
        l.put("money", "money".equals(type) ? amount : 0);
        l.put("intro", kind);
        l.put("name", kind);
        l.put("created_at", System.currentTimeMillis() / 1000);
        coinLogs.add(0, l);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
