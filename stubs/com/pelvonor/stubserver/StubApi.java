// Stand-in for the app's backend: the path table of the API (flat JSON answers: status ok/err, fields at top level).
package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One handler per path. Every answer is a flat JSON object; "user/info?infos=a|b|c" answers each
 * named field at the top level. What the app sends is kept in {@link StubStore} and shows in later
 * reads; when one user acts on another, the broker pushes what MqttReceiver reads.
 */
public class StubApi {
    static final long GROUP_CHAT_ID = 316;
    private static final Set<String> COMMON = new LinkedHashSet<>(Arrays.asList("p", "v", "c", "vs", "n", "_uid", "token",
            "_mtime", "_sign", "sm_id", "x", "y", "_deviceid", "_oaid", "_imei", "_androidid", "_rydevicetype"));

    interface Handler {
        Object handle(Req r);
    }

    /** One request: its parameters (query and body together), uploaded files and caller. */
    static class Req {
        final String path;
        final Map<String, String> p;
        final Map<String, byte[]> files;
        final JSONObject me;

        Req(String path, Map<String, String> p, Map<String, byte[]> files, JSONObject me) {
            this.path = path;
            this.p = p;
            this.files = files;
            this.me = me;
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        long num(String k) {
            try {
                return Long.parseLong(str(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JSONObject me() {
            if (me == null) throw new NeedLogin();
            return me;
        }
    }

    static class NeedLogin extends RuntimeException {
    }

    private final StubStore store;
    /** PK invites waiting for an answer: inviting anchor -> invited anchor */
    private final Map<Long, Long> pkApplies = new HashMap<>();
    private final StubBroker broker;
    private final String base;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();

    StubApi(StubStore store, StubBroker broker, String base) {
        this.store = store;
        this.broker = broker;
        this.base = base;
        registerDatingAndPk();
        registerAccountChecks();
        registerOthers();
        registerAccount();
        registerRooms();
        registerGiftsAndChat();
        registerProfile();
        registerWallet();
        registerNoticesAndSkills();
        registerMe();
        registerBottles();
        pkTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                pkTick();
            }
        }, 1000, 1000);
    }

    public StubStore getStore() {
        return store;
    }

    /** Credits coins to me with a wallet entry, and answers ok with them as the one prize (the prize dialogs' name, pic, number). */
    private JSONObject coinPrize(JSONObject me, long coins, String logText) {
        me.put("coins", me.getLongValue("coins") + coins);
        store.log(me, "coins", "in", coins, logText, null);
        JSONObject prize = new JSONObject(true);
        prize.put("name", "金币");
        prize.put("pic", "");
        prize.put("number", String.valueOf(coins));
        JSONObject o = ok();
        o.put("prize", Arrays.asList(prize));
        return o;
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", "ok");
        return o;
    }

    static JSONObject err(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", "err");
        o.put("err_code", code);
        o.put("err_msg", msg);
        return o;
    }

    byte[] file(String path) {
        synchronized (store) {
            return store.files.get(path);
        }
    }

    Object handle(String path, Map<String, String> params, Map<String, byte[]> files) {
        synchronized (store) {
            JSONObject me = null;
            long uid = 0;
            try {
                uid = Long.parseLong(params.getOrDefault("_uid", "0"));
            } catch (NumberFormatException ignored) {
            }
            if (uid != 0) {
                me = store.userByToken(params.getOrDefault("token", ""));
                if (me == null || me.getLongValue("uid") != uid) return err("uid_or_token_err", "登录已失效，请重新登录");
                if (locked(me)) return lockedErr(me);
                store.seen(me, params.get("x"), params.get("y")); // the common parameters carry where the phone is
            }
            Handler h = routes.get(path);
            if (h == null) {
                System.out.println("[stubserver] no handler: " + path);
                return err("no_handler", "服务器没有这个接口：" + path);
            }
            try {
                return h.handle(new Req(path, params, files, me));
            } catch (NeedLogin e) {
                return err("uid_or_token_err", "请先登录");
            }
        }
    }

    private void route(Handler h, String... paths) {
        for (String path : paths) routes.put(path, h);
    }

    /** Paths the app only needs to hear "ok" from; what they change is not read back anywhere. */
    private void plain(String... paths) {
        route(r -> ok(), paths);
    }

    // ---------------------------------------------------------------- account and user/info

    private void registerAccount() {
        route(this::userInfo, "user/info");
        route(r -> {
            JSONObject o = ok();
            o.putAll(store.seed.getJSONObject("menu"));
            return o;
        }, "site/menu");
        Map<String, List<Long>> smsTimes = new HashMap<>();   // a number's code requests in the last minute
        route(r -> {
            String phone = r.str("phone");
            if (!phone.matches("1\\d{10}")) return err("phone_error", "请输入正确的手机号");
            List<Long> times = smsTimes.computeIfAbsent(phone, k -> new ArrayList<>());
            long now = System.currentTimeMillis();
            times.removeIf(t -> now - t > 60_000);
            if (!r.str("c_ticket").isEmpty()) times.clear();   // a passed captcha lifts the demand
            if (times.size() >= 2) {   // a third code within a minute waits for the captcha
                JSONObject o = err("need_captcha", "请先完成安全验证");
                JSONObject detail = new JSONObject(true);
                detail.put("id", "captcha");
                detail.put("route", "/user/sms");
                detail.put("key", phone);
                o.put("err_msg_detail", detail);
                return o;
            }
            times.add(now);
            String code = String.format("%06d", random.nextInt(1000000));
            store.smsCodes.put(phone, code);
            System.out.println("[stubserver] SMS code for " + phone + ": " + code);
            return ok();
        }, "user/sms");
        route(r -> {
            if (r.str("c_ticket").isEmpty()) return err("captcha_error", "安全验证未通过，请重试");
            if ("/user/sms".equals(r.str("c_route"))) smsTimes.remove(r.str("c_key"));
            JSONObject o = ok();
            o.put("msg", "验证成功，请重新获取验证码");
            return o;
        }, "user/is-true-captcha");
        route(this::login, "user/login");
        route(r -> err("login_failed", "一键登录不可用，请使用手机号登录"), "user/login-phone-token");
        route(r -> {
            r.me().put("gender", (int) r.num("gender"));
            return ok();
        }, "user/set-gender");
        route(r -> {
            JSONObject me = r.me();
            String key = r.str("key");
            JSONObject other = store.user(r.num("uid"));
            if ("remark_name".equals(key) && other != null) {
                JSONObject remarks = me.getJSONObject("remarks");
                if (remarks == null) me.put("remarks", remarks = new JSONObject());
                remarks.put(String.valueOf(other.getLongValue("uid")), r.str("value"));
            } else if ("tag".equals(key) && !r.str("category").isEmpty()) {
                // The new editor saves one category at a time: the others stay.
                JSONArray tags = me.getJSONArray("tag_list") == null ? new JSONArray() : me.getJSONArray("tag_list");
                tags.removeIf(t -> r.str("category").equals(((JSONObject) t).getString("category")));
                for (String t : r.str("value").split(",")) {
                    if (t.isEmpty()) continue;
                    JSONObject tag = new JSONObject(true);
                    tag.put("name", t);
                    tag.put("color", "#FF6699");
                    tag.put("category", r.str("category"));
                    tags.add(tag);
                }
                me.put("tag_list", tags);
            } else if ("tag".equals(key)) {
                JSONArray tags = new JSONArray();
                for (String t : r.str("value").split(",")) {
                    if (!t.isEmpty()) tags.add(tagNamed(t));
                }
                me.put("tag_list", tags);
            } else if ("inviter".equals(key)) {
                JSONObject inviter = null;
                for (JSONObject u : store.users.values()) if (r.str("value").equals(u.getString("my_inviter_code")) && u != me) inviter = u;
                if (inviter == null) return err("inviter_error", "邀请码不存在");
                if (me.containsKey("inviter")) return err("inviter_error", "已绑定过师傅");
                me.put("inviter", r.str("value"));
                me.put("invited_at", System.currentTimeMillis() / 1000);
            } else if (key.endsWith("_gift") && store.gifts.containsKey(r.num("value"))) {
                // The gift a visitor sends to see this contact detail.
                JSONObject gift = store.gifts.get(r.num("value")), contactGift = new JSONObject(true);
                contactGift.put("id", gift.getString("id"));
                contactGift.put("name", gift.getString("name"));
                contactGift.put("filename", gift.getString("filename"));
                me.put(key, contactGift);
            } else if (Arrays.asList("phone", "height", "weight", "wechat", "often_haunted", "love", "sex", "mate", "mate_require").contains(key)) { // the profile's detail_* fields
                me.put("detail_" + key, r.str("value"));
            } else if (!key.isEmpty()) {
                me.put(key, r.str("value"));
                if (key.startsWith("room_") && store.hasRoom(me)) {
                    JSONObject info = new JSONObject(true);
                    info.put("key", key);
                    info.put("value", r.str("value"));
                    toRoom("info", me.getLongValue("uid"), info);
                }
            }
            return ok();
        }, "user/set");
        route(r -> {
            JSONObject me = r.me();
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                if (!COMMON.contains(e.getKey())) me.put(e.getKey(), e.getValue());
            }
            if (r.str("birthday").matches("\\d{8}")) { // yyyyMMdd: the age follows it
                me.put("age", java.time.Period.between(java.time.LocalDate.parse(r.str("birthday"), java.time.format.DateTimeFormatter.BASIC_ISO_DATE), java.time.LocalDate.now()).getYears());
            }
            return ok();
        }, "user/update");
        route(r -> {
            r.me().put("video_chat_price", r.str("id"));
            return ok();
        }, "user/set-chat-price");
        route(r -> {
            JSONObject me = r.me();
            JSONObject setting = me.getJSONObject("user_setting");
            if (setting == null) {
                setting = store.seed.getJSONObject("infos").getJSONObject("user_setting").clone();
                me.put("user_setting", setting);
            }
            setting.put(r.str("key"), r.str("value"));
            return ok();
        }, "user-setting/create");
        route(r -> {
            String code = r.str("code");
            for (JSONObject u : store.users.values()) {
                if (code.equals(u.getString("my_inviter_code"))) {
                    JSONObject o = ok();
                    o.put("data", store.brief(u));
                    return o;
                }
            }
            return err("inviter_error", "邀请码不存在");
        }, "user/get-inviter-info");
        route(r -> {
            JSONObject o = ok();
            o.put("login_page_type", "0");
            return o;
        }, "app/login-page-type");
        route(r -> "<html><body><h3>" + r.path + "</h3><p>本地测试服务器的说明页面。</p></body></html>",
                "user/agreement", "user/privacy-agreement", "user/sdk", "user/permission-info", "user/permission",
                "user/withdraw-agreement", "help/index", "pay/page", "user/agreement-girl", "user/agreement-pay");
        route(r -> {
            JSONObject o = ok();
            o.put("data", StubStore.page(store.seed.getJSONArray("teens"), (int) r.num("page"), 10));   // the films teen mode may show, ten a page
            return o;
        }, "help/teens");
        plain("user/visit", "user/locate", "user/click", "help/bug", "user/close");
    }

    private Object login(Req r) {
        String type = r.str("type").isEmpty() ? "phone" : r.str("type");
        JSONObject u;
        boolean isNew = false;
        if ("phone".equals(type)) {
            String phone = r.str("phone");
            String code = r.p.containsKey("ext_token") ? r.str("ext_token") : r.str("code");
            if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) return err("code_error", "验证码错误");
            store.smsCodes.remove(phone);
            if (r.me != null) { // binding a phone to the signed-in account, unless another account holds it
                if (store.userByPhone(phone) != null && store.userByPhone(phone) != r.me) return err("phone_used", "该手机号已绑定其他账号");
                r.me.put("phone", phone);
                return ok();
            }
            u = store.userByPhone(phone);
            if (u != null && locked(u)) return lockedErr(u);
            if (u == null) {
                u = store.createUser(phone, (int) r.num("gender"));
                isNew = true;
            }
        } else { // qq / wx: the account is the one that code or openid belongs to
            String key = type + ":" + r.str("ext_token");
            u = null;
            for (JSONObject x : store.users.values()) {
                if (key.equals(x.getString("ext_key"))) u = x;
            }
            if (u == null) {
                u = store.createUser("", (int) r.num("gender"));
                u.put("ext_key", key);
                isNew = true;
            }
        }
        if (isNew && !r.str("inviter_code").isEmpty()) {
            u.put("inviter", r.str("inviter_code"));
            u.put("invited_at", System.currentTimeMillis() / 1000);
        }
        store.newToken(u);
        JSONObject o = ok();
        o.putAll(u);
        o.put("tls_sign", "sig_" + u.getLongValue("uid"));
        o.put("is_new", isNew ? 1 : 0);
        return o;
    }

    private JSONObject tagNamed(String name) {
        for (Object group : store.seed.getJSONObject("infos").getJSONArray("tag_system_data")) {
            for (Object o : ((JSONObject) group).getJSONArray("list")) {
                if (name.equals(((JSONObject) o).getString("name"))) return (JSONObject) o;
            }
        }
        JSONObject t = new JSONObject(true);
        t.put("name", name);
        t.put("color", "#999999");
        t.put("category", "");
        return t;
    }

    private JSONObject userInfo(Req r) {
        JSONObject me = r.me;
        JSONObject target = store.user(r.num("uid"));
        if (target == null) target = me;
        if (me != null && target != me && ("|" + r.str("infos") + "|").contains("|photo_list|")) { // someone opened a profile
            store.views(target.getLongValue("uid")).remove(me.getLongValue("uid"));
            store.views(target.getLongValue("uid")).put(me.getLongValue("uid"), System.currentTimeMillis() / 1000);
            target.put("view_new_count", target.getIntValue("view_new_count") + 1);
        }
        JSONObject out = ok();
        for (String name : r.str("infos").split("\\|")) {
            if (name.isEmpty()) continue;
            Object v = infoField(name, r, me, target);
            if (v != null) out.put(name, v);
        }
        return out;
    }

    private Object infoField(String name, Req r, JSONObject me, JSONObject target) {
        int page = (int) Math.max(1, r.num("page"));
        long meId = me == null ? 0 : me.getLongValue("uid");
        switch (name) {
            case "domain":
            case "file_domain":
            case "imgthumb_domain":
                return base;
            case "heart_beat":
                return null;
            case "pk_info": // an anchor's heartbeat: her room's last PK push, so that one missed while MQTT resubscribes is caught up
            case "created_at_ms": {
                JSONObject push = lastPkPush.get(meId);
                return push == null ? null : push.get(name.equals("pk_info") ? "data" : name);
            }
            case "show_task": // the room's task icon shows while a task of today is left to claim
                return me == null ? null : tasks(me).stream().allMatch(t -> "已领取".equals(t.getString("button_text"))) ? "0" : "1";
            case "watch_img": // the room's watch-time timer: the current box, its seconds left, "1" counting / "2" ready / "3" all done
                return me == null ? null : "watch/box.png";
            case "watch_time": {
                if (me == null) return null;
                int claimed = me.getIntValue("watch_claimed");
                return claimed >= WATCH_SECONDS.length ? 0 : Math.max(0, WATCH_SECONDS[claimed] - watched(me));
            }
            case "watch_click": {
                if (me == null) return null;
                int claimed = me.getIntValue("watch_claimed");
                return claimed >= WATCH_SECONDS.length ? "3" : watched(me) < WATCH_SECONDS[claimed] ? "1" : "2";
            }
            case "uid":
                return target == null ? null : target.getLongValue("uid");
            case "token":
                return me == null ? null : me.getString("token");
            case "tls_sign":
                return me == null ? null : "sig_" + meId;
            case "chat_server_data": {
                if (me == null) return null;
                JSONObject c = new JSONObject(true);
                c.put("server", "127.0.0.1:" + broker.getPort());
                c.put("client_id", "u" + meId + "_" + System.nanoTime());
                c.put("username", "u" + meId);
                c.put("password", me.getString("token"));
                c.put("topic", Arrays.asList("user_" + meId, "groupchat_" + GROUP_CHAT_ID));
                return c;
            }
            case "roomid":
            case "room_id":
                return store.hasRoom(target) ? target.getLongValue("uid") : 0;
            case "is_fav":
                return me != null && target != null && store.follows(meId).contains(target.getLongValue("uid")) ? 1 : 0;
            case "live_list2":
            case "live_list": {
                String type = r.str("type");
                List<JSONObject> rooms = new ArrayList<>();
                for (JSONObject u : store.users.values()) {
                    if (!store.hasRoom(u)) continue;
                    if ("voice".equals(type) && !"voice".equals(u.getString("room_type"))) continue;
                    if ("fav".equals(type) && !store.follows(meId).contains(u.getLongValue("uid"))) continue;
                    JSONObject b = store.brief(u);
                    b.put("live_count", store.viewers(u.getLongValue("uid")).size());
                    b.put("talk_user", new JSONArray());
                    b.put("chosen", 0);
                    b.put("chosen_avatars", new JSONArray());
                    b.put("is_pk", 0);
                    b.put("pk_type", 0);
                    rooms.add(b);
                }
                return StubStore.page(rooms, page, 20);
            }
            case "near":
            case "dating_list": { // by type: online, and 约会 (dating_list with none; its cards say 在线), only those online; city (in my city); hot (those online first); nearest first
                String search = r.str("search"), type = r.str("type");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject u : store.users.values()) {
                    if (u.getLongValue("uid") == meId) continue;
                    if (!search.isEmpty() && !u.getString("nickname").contains(search) && !search.equals(u.getString("uid"))) continue;
                    if (("online".equals(type) || (name.equals("dating_list") && type.isEmpty())) && !store.online(u)) continue;
                    if ("city".equals(type) && !StubStore.sameCity(me, u)) continue;
                    JSONObject b = store.brief(u);
                    b.put("distance_text", StubStore.distanceText(me, u));
                    list.add(b);
                }
                java.util.function.ToDoubleFunction<JSONObject> far = b -> {
                    double km = StubStore.distanceKm(me, store.user(b.getLongValue("uid")));
                    return km < 0 ? Double.MAX_VALUE : km;
                };
                list.sort("hot".equals(type) ? java.util.Comparator.comparing((JSONObject b) -> !"1".equals(b.getString("is_online"))) : java.util.Comparator.comparingDouble(far));
                return StubStore.page(list, page, 20);
            }
            case "distance_text":
                return StubStore.distanceText(me, target);
            case "is_online":
                return target == null ? null : store.online(target) ? "1" : "0";
            case "last_online_at_text":
                return target == null ? null : store.lastOnlineText(target);
            case "fav_list":
            case "follow_list":
            case "friend_list":
            case "fav_count":
            case "follow_count":
            case "friend_count": {
                if (target == null) return null;
                long t = target.getLongValue("uid");
                List<JSONObject> list = new ArrayList<>();
                if (name.startsWith("fav")) {
                    for (long f : store.follows(t)) if (store.user(f) != null) list.add(store.user(f));
                } else if (name.startsWith("follow")) {
                    list.addAll(store.fans(t));
                } else {
                    for (JSONObject f : store.fans(t)) if (store.follows(t).contains(f.getLongValue("uid"))) list.add(f);
                }
                if (name.endsWith("_count")) return list.size();
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject u : StubStore.page(list, page, 20)) {
                    JSONObject b = store.brief(u);
                    if (name.equals("fav_list") && store.hasRoom(u) && "live".equals(u.getString("room_type"))) { // a followed live anchor can be invited to PK
                        boolean invited = pkApplies.getOrDefault(meId, 0L) == u.getLongValue("uid");
                        b.put("button_text", invited ? "已邀请" : "邀请PK");
                        b.put("button_click", invited ? "0" : "1");
                    }
                    out.add(b);
                }
                return out;
            }
            case "black_list": {
                List<JSONObject> list = new ArrayList<>();
                for (long b : store.blacks.getOrDefault(meId, new LinkedHashSet<>())) list.add(store.brief(store.user(b)));
                return list;
            }
            case "dynamic_list": {
                long uid = r.num("uid");
                List<JSONObject> list = new ArrayList<>();
                boolean fav = "fav".equals(r.str("type"));
                for (JSONObject d : store.dynamics) {
                    if (uid > 0 && d.getLongValue("uid") != uid) continue;
                    if (fav && !store.follows(meId).contains(d.getLongValue("uid"))) continue;
                    list.add(store.showDynamic(d, me));
                }
                return StubStore.page(list, page, 10);
            }
            case "dynamic_count": {
                int n = 0;
                for (JSONObject d : store.dynamics) if (target != null && d.getLongValue("uid") == target.getLongValue("uid")) n++;
                return n;
            }
            case "msg_list":
                return me == null ? null : msgList(me, r.num("uid"), r.str("all"), r.str("chat_text_id"));
            case "coin_log_list": {
                String type = r.str("type");
                String flow = r.str("flow");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject l : store.coinLogs) {
                    if (l.getLongValue("uid") != meId) continue;
                    if (!type.isEmpty() && !type.equals(l.getString("type"))) continue;
                    if (!flow.isEmpty() && !"all".equals(flow) && !flow.equals(l.getString("flow"))) continue;
                    list.add(l);
                }
                return StubStore.page(list, page, 20);
            }
            case "gift_list":
                return new ArrayList<>(store.gifts.values());
            case "gift_log_list":
            case "send_gift_log_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject g : store.giftLogs) {
                    long who = name.startsWith("send") ? g.getLongValue("created_by") : g.getLongValue("to_uid");
                    if (target != null && who == target.getLongValue("uid")) list.add(g);
                }
                return StubStore.page(list, page, 20);
            }
            case "remark_name": {
                JSONObject remarks = me == null ? null : me.getJSONObject("remarks");
                return remarks == null || target == null ? "" : remarks.getString(target.getString("uid"));
            }
            case "money_stat": { // the Me page compares its earnings with "0.00": money with two decimals
                if (target == null) return null;
                JSONObject s = (JSONObject) stat(name, target);
                for (String k : s.keySet()) s.put(k, String.format("%.2f", s.getDoubleValue(k)));
                return s;
            }
            case "today_stat":
            case "rmb":
                return target == null ? null : stat(name, target);
            case "live_list_tags": {
                JSONObject o = new JSONObject(true);
                String tag = target == null ? null : target.getString("live_tags");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject u : store.users.values()) {
                    if (u != target && store.hasRoom(u) && tag != null && tag.equals(u.getString("live_tags"))) list.add(store.brief(u));
                }
                o.put("list", list);
                o.put("tags_title", tag == null ? "" : tag);
                o.put("tags_icon", "");
                return o;
            }
            case "view_new": {
                JSONObject o = new JSONObject();
                o.put("count", target == null ? "0" : String.valueOf(target.getIntValue("view_new_count")));
                return o;
            }
            case "view_list": {
                if (target == null) return null;
                List<JSONObject> list = new ArrayList<>();
                for (Map.Entry<Long, Long> v : store.views(target.getLongValue("uid")).entrySet()) {
                    JSONObject b = store.brief(store.user(v.getKey()));
                    b.put("view_at_text", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(v.getValue() * 1000)));
                    list.add(0, b);
                }
                target.put("view_new_count", 0);
                JSONObject o = new JSONObject(true);
                o.put("show", 1);
                o.put("avatar", list.isEmpty() ? "" : list.get(0).getString("avatar"));
                o.put("count", String.valueOf(list.size()));
                o.put("list", StubStore.page(list, page, 20));
                return o;
            }
            case "photo_count":
            case "video_count":
                return target == null ? null : target.getJSONArray(name.replace("count", "list")) == null ? 0 : target.getJSONArray(name.replace("count", "list")).size();
            case "gift_wall": {
                Map<Long, JSONObject> wall = new java.util.LinkedHashMap<>();
                for (JSONObject g : store.giftLogs) {
                    if (target == null || g.getLongValue("to_uid") != target.getLongValue("uid")) continue;
                    JSONObject w = wall.computeIfAbsent(g.getLongValue("gift_id"), k -> new JSONObject(true));
                    w.put("gift_id", g.getString("gift_id"));
                    w.put("gift_name", g.getString("name"));
                    w.put("gift_pic", g.getString("filename"));
                    w.put("num", w.getIntValue("num") + g.getIntValue("number"));
                }
                return new ArrayList<>(wall.values());
            }
            case "select_tag_list": {
                List<JSONObject> list = new ArrayList<>();
                JSONArray mine = target == null ? null : target.getJSONArray("tag_list");
                if (mine != null) for (Object t : mine) {
                    JSONObject tag = new JSONObject(true);
                    tag.putAll((JSONObject) t);
                    tag.put("id", tag.getString("name"));
                    tag.put("is_select", 1);
                    list.add(tag);
                }
                return list;
            }
            case "live_tags_raw":
                return target == null ? null : Arrays.asList(target.getString("live_tags") == null || target.getString("live_tags").isEmpty() ? new String[0] : target.getString("live_tags").split(","));
            case "in_room":
                return target == null ? null : String.valueOf(store.inRoom(target.getLongValue("uid")));
            case "video_chat_money":
            case "voice_chat_money":
                return target == null ? null : target.getLongValue(name.replace("money", "price"));
            case "room_lock":
                return target == null ? null : target.getString("room_password") == null || target.getString("room_password").isEmpty() ? "0" : "1";
            case "room_password":
                return target != null && target == me ? target.getString("room_password") == null ? "" : target.getString("room_password") : "";
            case "room_msg_history":
                return target == null ? null : store.history(target.getLongValue("uid"));
            case "room_admin": {
                List<JSONObject> list = new ArrayList<>();
                for (long a : store.admins(target == null ? 0 : target.getLongValue("uid"))) list.add(store.brief(store.user(a)));
                return list;
            }
            case "is_admin":
            case "room_in_talk":
            case "shut_up_state":
            case "can_kick":
            case "can_shut_up":
            case "can_close_seat":
            case "can_mute_seat":
            case "can_lock":
            case "can_stop_live":
            case "can_stop_voice":
            case "can_invite_talk": {
                long roomId = r.num("created_in_id") > 0 ? r.num("created_in_id") : store.inRoom(meId);
                long who = target == null ? 0 : target.getLongValue("uid");
                boolean manager = meId == roomId || store.admins(roomId).contains(meId);
                if (name.equals("is_admin")) return who == roomId || store.admins(roomId).contains(who) ? 1 : 0;
                if (name.equals("room_in_talk")) return store.seats(roomId).containsValue(who) ? 1 : 0;
                if (name.equals("shut_up_state")) return store.shutUps(roomId).contains(who) ? 1 : 0;
                if (name.equals("can_lock")) return me != null && me.getIntValue("patrol") == 1 && who != meId ? 1 : 0; // the site's moderators lock accounts
                if (name.startsWith("can_stop")) return meId == roomId ? 1 : 0;
                return manager && who != roomId ? 1 : 0;
            }
            case "inviter_number":
            case "inviter_user":
            case "inviter_son_number": { // my apprentices; their apprentices (is_son=1, 徒孙), each with the apprentice who invited him
                List<JSONObject> list = new ArrayList<>();
                String code = target == null ? "-" : target.getString("my_inviter_code");
                boolean sons = name.equals("inviter_son_number") || (name.equals("inviter_user") && "1".equals(r.str("is_son")));
                for (JSONObject a : store.users.values()) {
                    if (!code.equals(a.getString("inviter"))) continue;
                    if (!sons) list.add(apprenticeRow(a, null));
                    else for (JSONObject s : store.users.values()) if (a.getString("my_inviter_code").equals(s.getString("inviter"))) list.add(apprenticeRow(s, a));
                }
                // filter: the VIP level kept (0: all); order_key join_time or inviter_num (their own apprentices), order_val 1 descending
                String filter = r.str("filter"), key = r.str("order_key");
                if (!filter.isEmpty() && !"0".equals(filter)) list.removeIf(a -> !filter.equals(a.getJSONObject("vip_data").getString("level")));
                Comparator<JSONObject> by = Comparator.comparingLong(a -> a.getLongValue("inviter_num".equals(key) ? "count" : "created_at"));
                if (!key.isEmpty()) list.sort("1".equals(r.str("order_val")) ? by.reversed() : by);
                return name.equals("inviter_user") ? StubStore.page(list, page, 20) : String.valueOf(list.size());
            }
            case "top_inviter": {
                String code = target == null ? null : target.getString("inviter");
                for (JSONObject u : store.users.values()) if (code != null && code.equals(u.getString("my_inviter_code"))) return store.brief(u);
                return null;
            }
            case "chat_price_list": {
                List<JSONObject> list = new ArrayList<>();
                for (Object o : store.seed.getJSONObject("infos").getJSONArray("chat_price_list")) {
                    JSONObject p = new JSONObject(true);
                    p.putAll((JSONObject) o);
                    p.put("id", p.getString("price")); // price stays the number that video_chat_price holds (the wheel starts on it); id is what user/set-chat-price sets
                    p.put("price_detail", p.getString("text"));
                    p.put("is_select", target != null && p.getString("id").equals(target.getString("video_chat_price")) ? 1 : 0);
                    list.add(p);
                }
                return list;
            }
            case "new_notice_count": {
                int n = 0;
                for (JSONObject x : store.notices) if (x.getLongValue("to_uid") == meId && x.getIntValue("read") == 0) n++;
                return String.valueOf(n);
            }
            case "pay_type_list": { // each pay type carries the amounts it offers
                JSONArray types = (JSONArray) JSON.parse(JSON.toJSONString(store.seed.getJSONObject("infos").get("pay_type_list")).replace("{base}", base));
                for (Object t : types) ((JSONObject) t).put("pay_config", store.seed.getJSONObject("infos").get("pay_config"));
                return types;
            }
            case "noble_list_data":
            case "noble_tabs":
            case "noble_level_data": {
                List<JSONObject> levels = new ArrayList<>();
                for (Object o : store.seed.getJSONObject("infos").getJSONArray("noble_levels")) levels.add(0, nobleLevel((JSONObject) o, target));
                if (name.equals("noble_level_data")) {
                    long want = r.num("level") > 0 ? r.num("level") : target == null ? 0 : target.getLongValue("noble_level");
                    for (JSONObject l : levels) if (l.getLongValue("level") == want) return l;
                    return null;
                }
                if (name.equals("noble_list_data")) {
                    JSONObject o = new JSONObject(true);
                    o.put("list", levels);
                    return o;
                }
                List<JSONObject> tabs = new ArrayList<>();
                for (JSONObject l : levels) {
                    JSONObject t = new JSONObject(true);
                    t.put("noble_level", l.getIntValue("level"));
                    t.put("noble_name", l.getString("name"));
                    t.put("pick", l.getIntValue("level") == 1 ? 1 : 0);
                    tabs.add(t);
                }
                return tabs;
            }
            case "ward_list":
            case "to_ward_list":
            case "ward_count":
            case "to_ward_count": {
                List<JSONObject> list = new ArrayList<>();
                long t = target == null ? 0 : target.getLongValue("uid");
                for (JSONObject w : store.wards) {
                    long who = name.startsWith("to_") ? w.getLongValue("uid") : w.getLongValue("to_uid");
                    if (who != t) continue;
                    JSONObject b = store.brief(store.user(name.startsWith("to_") ? w.getLongValue("to_uid") : w.getLongValue("uid")));
                    b.put("ward_level", w.getString("level"));
                    b.put("end_at", w.getString("end_at"));
                    JSONObject ward = new JSONObject(true); // as the ward pages read it: the level and the days left
                    ward.put("level", w.getString("level"));
                    ward.put("end_day", String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(w.getString("end_at")))));
                    b.put("ward_data", ward);
                    list.add(b);
                }
                return name.endsWith("_count") ? String.valueOf(list.size()) : StubStore.page(list, page, 20);
            }
            case "task_list":
                return "award".equals(r.str("task_type")) ? awardTasks(me) : tasks(me);
            case "task_string1": // what the VIP prize beside it is
                return "会长每日可领取" + VIP_DAILY_COINS + "金币";
            case "task_vip_can_get": // the award page's VIP prize: "1" until claimed today (a user without VIP is offered it)
                return me == null || day(System.currentTimeMillis() / 1000).substring(0, 10).equals(me.getString("vip_prize_day")) ? "0" : "1";
            case "join_club_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : clubsOf(meId)) list.add(clubView(m));
                return StubStore.page(list, page, 20);
            }
            case "club_data":
                return target == null ? null : clubData(target);
            case "room_province_zone":
                return target == null || !store.hasRoom(target) ? "" : target.getString("province") + "榜";
            case "room_province_day_rank_text":
            case "room_hour_rank_text": {
                if (target == null || !store.hasRoom(target)) return "";
                List<JSONObject> rooms = roomIncomeRank(name.contains("hour") ? "this-hour" : "province", target);
                for (JSONObject b : rooms) if (b.getLongValue("uid") == target.getLongValue("uid")) return "第" + b.getString("rank") + "名";
                return "未上榜";
            }
            case "club_create_intro": {
                JSONObject o = new JSONObject(true);
                o.put("intro", "创建粉丝团后，粉丝每月" + store.seed.getJSONObject("infos").getLongValue("club_price") + "金币加入，名称2-3个字");
                return o;
            }
            case "join_club_data": { // my membership of the target's club
                JSONObject o = new JSONObject(true);
                o.put("name", "");
                for (JSONObject m : clubsOf(meId)) if (target != null && m.getLongValue("anchor") == target.getLongValue("uid")) o = clubView(m).getJSONObject("join_club_data");
                o.put("percent", "0");
                return o;
            }
            case "join_club_button_text":
                return target == null || !"1".equals(clubData(target).getString("state")) ? "" : "加入粉丝团(" + store.seed.getJSONObject("infos").getLongValue("club_price") + "金币/月)";
            case "club_coin":
                return String.valueOf(store.seed.getJSONObject("infos").getLongValue("club_price"));
            case "update_club_button_text":
                return "确定修改";
            case "in_club_name":
                return target == null ? "" : clubData(target).getString("name");
            case "club_act_user_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : store.clubs) if (target != null && m.getLongValue("anchor") == target.getLongValue("uid")) list.add(store.brief(store.user(m.getLongValue("uid"))));
                return list;
            }
            case "club_intro": {
                JSONObject o = new JSONObject(true);
                o.put("detail_name", "粉丝团规则");
                o.put("intro", "加入粉丝团" + store.seed.getJSONObject("infos").getLongValue("club_price") + "金币/月，可佩戴一个粉丝团徽章");
                return o;
            }
            case "squad_list": {
                String kwd = r.str("kwd");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject q : store.squads) if (q.getIntValue("is_checked") == 1 && q.getString("name").contains(kwd)) list.add(squadView(q, meId));
                return StubStore.page(list, page, r.num("pageSize") > 0 ? (int) r.num("pageSize") : 20);
            }
            case "squad_invitation": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject e : store.squadInvites) if (e.getLongValue("to_uid") == meId) list.add(e);
                return StubStore.page(list, page, 20);
            }
            case "squad_detail": {
                JSONObject q = squadOf(meId);
                return q == null ? null : squadView(q, meId);
            }
            case "dating_stream_id":
                return target == null ? null : "dating_" + target.getString("uid");
            case "video_chat_price_text":
            case "current_price":
                return target == null ? null : name.equals("current_price") ? target.getString("video_chat_price") : store.priceText(target.getString("video_chat_price"));
            case "withdraw_info": { // the withdraw rules: what the withdraw/create takes and gives
                if (target == null) return null;
                long rate = store.seed.getJSONObject("infos").getLongValue("rmb_rate");
                JSONObject o = new JSONObject(true);
                o.put("info", "1. 提现前请先完成实名认证并设置提现账号；\n2. 每次提现全部积分，" + rate + "积分兑换1元；\n3. 当前积分" + target.getLongValue("money")
                        + "，可提现" + stat("rmb", target) + "元，提交后从积分中扣除。");
                return o;
            }
            case "my_page_rate_text":
            case "now_rate_text": { // my share of what I earn, from the rate data (now, and the most the tasks raise it to)
                JSONObject rate = (JSONObject) infoField("rate_data", r, me, target);
                if (rate == null) return null;
                return name.equals("now_rate_text") ? rate.getString("rate") + "%" : "当前分成比例" + rate.getString("rate") + "%，完成任务最高可达" + rate.getString("max_rate") + "%";
            }
            case "ward_discountable": { // beside 守护: the most a ward level takes off its price now, none when no level has a discount
                long most = 0;
                for (Object o : store.seed.getJSONObject("infos").getJSONArray("ward_level_data")) most = Math.max(most, ((JSONObject) o).getLongValue("discount"));
                return most > 0 ? "开通守护最高立减" + most + "金币" : "";
            }
            case "video_chat_pric_desc": // the video show's call button: what a call with the user costs
                return target == null ? null : store.priceText(target.getString("video_chat_price"));
            case "my_type_tag_data": {
                // The tags offered in one category, those the user holds marked.
                JSONObject group = new JSONObject(true);
                JSONArray list = new JSONArray();
                JSONArray names = store.seed.getJSONObject("type_tags").getJSONArray(r.str("category"));
                JSONArray mine = target == null ? null : target.getJSONArray("tag_list");
                if (names != null) for (Object n : names) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("id", n);
                    tag.put("name", n);
                    tag.put("category", r.str("category"));
                    boolean held = false;
                    if (mine != null) for (Object t : mine) held |= n.equals(((JSONObject) t).getString("name")) && r.str("category").equals(((JSONObject) t).getString("category"));
                    tag.put("is_select", held ? 1 : 0);
                    list.add(tag);
                }
                group.put("category", r.str("category"));
                group.put("list", list);
                return Arrays.asList(group);
            }
            case "phone_gift":
            case "wechat_gift":
            case "qq_gift": {
                if (target == null || target.containsKey(name)) break;
                JSONObject none = new JSONObject(true);
                none.put("id", "0");
                none.put("name", "");
                none.put("filename", "");
                return none;
            }
            case "display_contact": { // the contacts whose owner set a gift to see them
                List<String> list = new ArrayList<>();
                for (String k : new String[]{"phone", "wechat", "qq"}) if (target != null && target.get(k + "_gift") instanceof JSONObject) list.add("detail_" + k);
                return list;
            }
            case "detail_phone":
            case "detail_wechat":
            case "detail_qq": { // its owner sees it; a visitor once he has sent the owner the gift it asks for
                if (target == null) return null;
                String value = target.getString(name) == null ? "" : target.getString(name);
                Object gift = target.get(name.substring(7) + "_gift");
                if (target == me) return value;
                if (gift instanceof JSONObject) for (JSONObject g : store.giftLogs) {
                    if (g.getLongValue("created_by") == meId && g.getLongValue("to_uid") == target.getLongValue("uid") && g.getString("gift_id").equals(((JSONObject) gift).getString("id"))) return value;
                }
                return "";
            }
            case "wealth_level":
            case "wealth_next_level":
            case "wealth_next_level_progress":
            case "wealth_level_percent":
            case "wealth_next_level_need_coins":
            case "exp":
            case "wealth_level_list":
            case "live_level":
            case "live_next_level":
            case "live_next_level_progress":
            case "live_next_level_need_money":
            case "income":
            case "live_level_list": {
                if (target == null) return null;
                String kind = name.startsWith("live") || name.equals("income") ? "live" : "wealth";
                JSONArray table = store.seed.getJSONObject("level_table").getJSONArray(kind);
                if (name.endsWith("_list")) { // the table: each level and what it takes
                    List<JSONObject> rows = new ArrayList<>();
                    for (int i = 1; i < table.size(); i++) {
                        JSONObject row = new JSONObject(true);
                        row.put("code", String.valueOf(i));
                        row.put("number", (kind.equals("live") ? "累计收益" : "累计消费") + table.getLongValue(i) + "金币");
                        rows.add(row);
                    }
                    return rows;
                }
                long[] l = level(target, kind); // level, exp, the level's start, the next level's start
                long percent = l[3] > l[2] ? (l[1] - l[2]) * 100 / (l[3] - l[2]) : 100;
                if (name.endsWith("_level")) return (int) l[0] + (name.contains("next") ? 1 : 0);
                if (name.endsWith("_progress")) return (int) percent;
                if (name.endsWith("_percent")) return String.valueOf(percent);
                if (name.contains("_need_")) return l[3] - l[1];
                return String.valueOf(l[1]);
            }
            case "ad_list": { // the banners of the place that asks (code)
                List<Object> list = new ArrayList<>();
                for (Object o : store.seed.getJSONObject("infos").getJSONArray("ad_list")) {
                    if (r.str("code").isEmpty() || r.str("code").equals(((JSONObject) o).getString("code"))) list.add(o);
                }
                return list;
            }
            case "anns": // the system notices, ten a page
                return StubStore.page((JSONArray) JSON.parse(JSON.toJSONString(store.seed.getJSONObject("infos").get("anns")).replace("{base}", base)), page, 10);
            case "bulletin_title": { // the messages tab's notice bar: the titles of the system notices
                List<String> titles = new ArrayList<>();
                for (Object o : store.seed.getJSONObject("infos").getJSONArray("anns")) titles.add(((JSONObject) o).getString("title"));
                return titles;
            }
            case "live_list_history": { // 最近访问: the rooms I entered, newest first
                List<JSONObject> rooms = new ArrayList<>();
                JSONArray visited = me == null ? null : me.getJSONArray("room_history");
                if (visited != null) for (Object id : visited) if (store.user(((Number) id).longValue()) != null) rooms.add(store.brief(store.user(((Number) id).longValue())));
                return StubStore.page(rooms, page, 20);
            }
            case "mass_list": { // who a mass message reaches: the newest users who take mass messages, neither side blocking the other
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject u : store.users.values()) {
                    long uid = u.getLongValue("uid");
                    JSONObject setting = u.getJSONObject("user_setting");
                    if (uid == meId || u.getIntValue("closed") == 1 || (setting != null && setting.getIntValue("get_mass_msg") == 0)) continue;
                    if (store.blacks.getOrDefault(uid, new LinkedHashSet<>()).contains(meId) || store.blacks.getOrDefault(meId, new LinkedHashSet<>()).contains(uid)) continue;
                    list.add(0, store.brief(u));
                }
                return StubStore.page(list, 1, 20);
            }
            case "is_show_mass":
                return me == null ? "0" : "1";
            case "first_pay_status": // 1: no recharge paid yet; 2: paid, its prize waits; 0: prize taken
                return me == null ? "0" : me.getIntValue("first_pay_prized") == 1 ? "0" : firstPaid(me) == null ? "1" : "2";
            case "first_pay_gift": { // each pack is sold once: a paid order of it greys it out
                JSONObject gift = (JSONObject) JSON.parse(JSON.toJSONString(store.seed.getJSONObject("infos").get("first_pay_gift")));
                for (Object o : gift.getJSONArray("item")) ((JSONObject) o).put("button_click", packOrder(me, ((JSONObject) o).getString("id"), true) == null ? 1 : 0);
                return gift;
            }
            case "inviter_data": { // what my apprentices' spending earned me
                if (target == null) return null;
                long rate = store.seed.getLongValue("invite_rate");
                long[] earned = inviteEarned(target);
                JSONObject o = new JSONObject(true);
                o.put("money", String.valueOf(earned[0] - target.getLongValue("invite_claimed")));
                o.put("sum_money", String.valueOf(earned[0]));
                o.put("today_money", String.valueOf(earned[1]));
                o.put("downline", String.valueOf(earned[2]));
                o.put("tips", "徒弟每消费100金币，您得" + rate + "积分");
                o.put("percent_pic", "");
                o.put("intro", "好友注册时填写您的邀请码即成为您的徒弟；徒弟每消费100金币，您得" + rate + "积分，领取后计入我的积分。");
                return o;
            }
            case "inviter_share_info": { // what a shared invite carries: the inviter's sign-up link
                JSONObject who = store.user(r.num("inviter")) == null ? target : store.user(r.num("inviter"));
                if (who == null) return null;
                JSONObject o = new JSONObject(true);
                o.put("title", who.getString("nickname") + "邀请你一起来玩");
                o.put("intro", "注册时填写邀请码" + who.getString("my_inviter_code") + "，领取新人奖励");
                o.put("link", base + "user/share-page?code=" + who.getString("my_inviter_code"));
                o.put("image", who.getString("avatar"));
                return o;
            }
            case "vip_more_notice": { // the VIP's level name and a line of its rights
                if (target == null) return null;
                JSONObject level = store.seed.getJSONObject("infos").getJSONArray("vip_level_data").getJSONObject(0);
                boolean vip = target.getJSONObject("vip_data") != null && !"0".equals(target.getJSONObject("vip_data").getString("level"));
                return Arrays.asList(vip ? level.getString("name") : "普通用户", vip ? "尊享<font color='#FC4B5D'>" + level.getString("name") + "</font>特权，" + day(target.getLongValue("vip_end")) + "到期"
                        : "开通<font color='#FC4B5D'>" + level.getString("name") + "</font>享专属特权");
            }
            case "vip_level_data": { // the levels, the one held with its end
                JSONArray levels = (JSONArray) JSON.parse(JSON.toJSONString(store.seed.getJSONObject("infos").get("vip_level_data")));
                JSONObject vip = target == null ? null : target.getJSONObject("vip_data");
                for (Object o : levels) {
                    if (vip != null && ((JSONObject) o).getString("level").equals(vip.getString("level"))) ((JSONObject) o).put("end_at_text", day(target.getLongValue("vip_end")) + "到期");
                }
                return levels;
            }
            case "grade_chat_page_info": { // the rating page after a call: the partner, what the call cost, the tags by stars
                if (target == null) return null;
                JSONObject o = new JSONObject(true);
                JSONObject user = new JSONObject(true);
                for (String k : new String[]{"uid", "nickname", "avatar"}) user.put(k, target.getString(k));
                o.put("user_info", user);
                long coins = 0;
                for (JSONObject c : store.calls) if (c.getString("id").equals(r.str("coin_chat_id"))) coins = c.getLongValue("coins");
                o.put("chat_coins", "本次通话消费<font color='#FC3672'>" + coins + "</font>金币");
                o.put("star_tag", store.seed.get("grade_star_tag"));
                return o;
            }
            case "up_length_task_list": // the anchor's salary: today's and tomorrow's, and the tasks of today that raise tomorrow's
                return target == null ? null : salary(target);
            case "exchange_label": // the room tasks' points are exchanged for coins at the site's rate
                return "积分可兑换金币：" + store.seed.getJSONObject("infos").getJSONObject("money_exchange_data").getString("tips");
            case "live_property_text":
            case "yesterday_live_property_text":
            case "yesterday_live_property_diff": { // the task centre's banner: what the user earned today, yesterday, and the difference
                if (target == null) return null;
                JSONObject s = (JSONObject) stat("money_stat", target);
                long today = s.getLongValue("today"), yesterday = s.getLongValue("yesterday");
                if (name.startsWith("live")) return "今日收益" + today + "积分";
                if (name.endsWith("_text")) return "昨日收益" + yesterday + "积分";
                return today == yesterday ? "" : "（比昨日" + (today > yesterday ? "+" : "") + (today - yesterday) + "）";
            }
            case "today_money_text": // the speed-dating page: what she earned today
                return target == null ? null : "今日收益 <font color='#FC3672'>" + ((JSONObject) stat("money_stat", target)).getString("today") + "</font> 积分";
            case "sys_dating_stat": { // users signed in, calls connected today, women waiting in speed dating
                long day = todayStart() * 1000;
                JSONObject o = new JSONObject(true);
                o.put("user_online_count", String.valueOf(new LinkedHashSet<>(store.tokens.values()).size()));
                o.put("today_success_count", String.valueOf(store.calls.stream().filter(c -> c.getLongValue("start_at") >= day).count()));
                o.put("girl_online_count", String.valueOf(store.users.values().stream().filter(u -> u.getIntValue("dating") == 1).count()));
                return o;
            }
            case "video_match_price_desc": { // a match costs what the matched woman asks: the range of the women waiting now
                List<Long> prices = new ArrayList<>();
                for (JSONObject u : datingCandidates(me)) prices.add(u.getLongValue("video_chat_price"));
                if (prices.isEmpty()) return "暂无空闲的人，匹配成功后按对方价格计费";
                long min = java.util.Collections.min(prices), max = java.util.Collections.max(prices);
                return "视频 <font color='#FC3672'>" + (min == max ? "" + min : min + "-" + max) + "</font> 金币/分钟";
            }
            case "coins_tip_item": { // the one-key recharge box offers the first pack not bought yet
                for (Object o : store.seed.getJSONObject("infos").getJSONObject("first_pay_gift").getJSONArray("item")) {
                    JSONObject pack = (JSONObject) o;
                    if (packOrder(me, pack.getString("id"), true) != null) continue;
                    List<String> intro = new ArrayList<>();
                    for (Object i : pack.getJSONArray("list")) intro.add(((JSONObject) i).getString("intro"));
                    JSONObject t = new JSONObject(true);
                    t.put("title", pack.getString("title"));
                    t.put("notice", "限购一次");
                    t.put("list", String.join(" + ", intro));
                    t.put("info", pack.get("list"));
                    t.put("price", pack.getString("price"));
                    t.put("category", pack.getString("category"));
                    t.put("goods_id", pack.getString("id"));
                    return t;
                }
                return null;
            }
            case "bag_item_price": { // what the gifts in the bag are worth
                long sum = 0;
                if (me != null) for (Object o : bag(me)) {
                    JSONObject gift = store.gifts.get(((JSONObject) o).getLongValue("type_id"));
                    if (gift != null && "gift".equals(((JSONObject) o).getString("type"))) sum += gift.getLongValue("price") * ((JSONObject) o).getLongValue("number");
                }
                return String.valueOf(sum);
            }
            case "pay_to_user_info": { // whom "recharge for someone" last picked (user/set-pay-to-uid)
                JSONObject to = me == null ? null : store.user(me.getLongValue("pay_to_uid"));
                return to == null ? null : store.brief(to);
            }
            case "last_pay_list":
            case "last_withdraw_list":
            case "last_invite_reward_list": { // the tickers: the newest paid recharges, withdrawals, invite rewards taken
                List<String> list = new ArrayList<>();
                long rate = Math.max(1, store.seed.getJSONObject("infos").getLongValue("rmb_rate"));
                if (name.equals("last_pay_list")) {
                    for (JSONObject o : store.orders) {
                        if ("paid".equals(o.getString("status")) && store.user(o.getLongValue("uid")) != null) list.add(0, store.user(o.getLongValue("uid")).getString("nickname") + " 充值了<font color='#FC3672'>" + o.getString("price") + "</font>元");
                    }
                } else {
                    String kind = name.equals("last_withdraw_list") ? "提现申请" : "邀请奖励";
                    for (JSONObject l : store.coinLogs) {
                        if (!kind.equals(l.getString("name")) || store.user(l.getLongValue("uid")) == null) continue;
                        long n = Math.abs(l.getLongValue("number"));
                        list.add(0, store.user(l.getLongValue("uid")).getString("nickname") + (kind.equals("提现申请") ? " 提现了<font color='#FC3672'>" + n / rate + "</font>元" : " 领取了邀请奖励<font color='#FC3672'>" + n + "</font>积分"));
                    }
                }
                return list.size() > 10 ? list.subList(0, 10) : list;
            }
            case "vip_invite_upgrade":
            case "vip_commission_detail":
            case "vip_gain_list":
            case "vip_current_status": { // the guild-leader VIP: the gift coins sent towards it (free-vip/up-vip), its rights, the apprentices still wanted for the legion
                if (target == null) return null;
                JSONObject level = store.seed.getJSONObject("infos").getJSONArray("vip_level_data").getJSONObject(0);
                long price = level.getLongValue("price"), sent = -target.getLongValue("vip_gift_used"), apprentices = 0;
                if (name.equals("vip_commission_detail")) return "每月累计送出" + price + "金币的礼物可开通" + level.getString("name") + "一个月，已用于开通的送礼不再计入。";
                JSONObject o = new JSONObject(true);
                if (name.equals("vip_gain_list")) {
                    List<String> rights = new ArrayList<>();
                    JSONArray rows = level.getJSONArray("vip_rule_text");
                    for (int i = 1; i < rows.size(); i++) rights.add(rows.getJSONArray(i).getString(0) + "：" + rows.getJSONArray(i).getString(2));
                    o.put("title", level.getString("name") + "特权");
                    o.put("list", rights);
                    return o;
                }
                for (JSONObject u : store.users.values()) if (target.getString("my_inviter_code").equals(u.getString("inviter"))) apprentices++;
                if (name.equals("vip_current_status")) return apprentices >= LEGION_APPRENTICES ? "已可升级军团长" : "再邀请<font color='#FC4B5D'>" + (LEGION_APPRENTICES - apprentices) + "</font>位徒弟即可升级军团长";
                for (JSONObject g : store.giftLogs) if (g.getLongValue("created_by") == target.getLongValue("uid")) sent += g.getLongValue("price") * g.getLongValue("number");
                o.put("title", "送礼开通" + level.getString("name"));
                o.put("invite_score", String.valueOf(sent));
                o.put("invite_percent", (int) Math.min(100, sent * 100 / Math.max(1, price)));
                o.put("condition", sent >= price ? "已可开通" + level.getString("name") : "再送出" + (price - sent) + "金币的礼物即可开通" + level.getString("name") + "，去送礼>");
                return o;
            }
            case "vip_live_info": { // where the VIP page's 去送礼> leads: another user's live room
                JSONObject o = new JSONObject(true);
                o.put("id", "");
                o.put("room_enter_cover", "");
                for (JSONObject u : store.users.values()) {
                    if (u == target || !store.hasRoom(u) || !"live".equals(u.getString("room_type"))) continue;
                    o.put("id", u.getString("uid"));
                    o.put("room_enter_cover", u.getString("room_enter_cover"));
                    break;
                }
                return o;
            }
            case "is_pre_auth": // the start-live page asks for the real-name pre-auth until it (or the full auth) is done
                return target == null ? null : target.getIntValue("is_pre_auth") == 1 || target.getIntValue("is_auth") == 1 ? 1 : 0;
            case "show_phone": // the pre-auth asks for a phone and its code when the account has none
                return target == null ? null : target.getString("phone") == null || target.getString("phone").isEmpty() ? 1 : 0;
            case "is_auth_type": // 0 nothing submitted, 1 personal, 2 family (auth/create); a seeded auth is personal
                return target == null ? null : target.containsKey(name) ? target.getIntValue(name) : target.getIntValue("is_auth");
            case "is_video_auth":
                return target == null ? null : target.getIntValue(name);
            case "voice_sign": // the recorded voice sign (user/edit-voice-sign), none until one is recorded
                return target == null ? null : target.get(name);
            case "avatar_list":
            case "auth_video_list":
            case "question_log_list":
            case "photo_list":
            case "video_list":
            case "public_photo_list":
            case "public_video_list": { // the user's uploads and answers, an empty list until there are some; the public photos (profile album) and videos (video show) apart; the photo and video lists in pages of 20 when a page is asked for (the profile editor asks for all)
                if (target == null) return null;
                JSONArray all = target.getJSONArray(name.replace("public_", ""));
                if (all == null) return new JSONArray();
                List<Object> list = new ArrayList<>();
                for (Object o : all) if (!name.startsWith("public_") || "1".equals(((JSONObject) o).getString("is_public"))) list.add(o);
                return r.str("page").isEmpty() || !name.matches("(public_)?(photo|video)_list") ? list : StubStore.page(list, page, 20);
            }
            default:
                break;
        }
        if (target != null && target.containsKey(name) && !(target != me && (name.equals("phone") || name.equals("token")))) {
            return target.get(name);
        }
        JSONObject infos = store.seed.getJSONObject("infos");
        if (infos.containsKey(name)) return JSON.parse(JSON.toJSONString(infos.get(name)).replace("{base}", base));
        if (name.endsWith("_list")) return new JSONArray();
        if (name.endsWith("_count")) return 0;
        return null;
    }

    /** One noble level as the noble screen shows it: icon, privileges and three price cards. */
    private JSONObject nobleLevel(JSONObject table, JSONObject who) {
        JSONObject l = new JSONObject(true);
        l.put("level", table.getIntValue("level"));
        l.put("name", table.getString("name"));
        l.put("icon", "noble/" + table.getIntValue("level") + ".png");
        l.put("end_at", who != null && table.getString("level").equals(who.getString("noble_level")) ? day(who.getLongValue("noble_end_at")) : "");
        JSONObject intro = new JSONObject(true);
        intro.put("icon", "noble/intro.png");
        intro.put("title", table.getString("name") + "标识");
        intro.put("content", "开通" + table.getLongValue("coin") + "金币/月");
        l.put("intro_list", Arrays.asList(intro));
        List<JSONObject> amount = new ArrayList<>();
        for (int months : new int[]{1, 3, 12}) {
            JSONObject a = new JSONObject(true);
            a.put("id", table.getIntValue("level") + "_" + months);
            a.put("category", "noble");
            a.put("month", months + "个月");
            a.put("rmb", table.getIntValue("rmb") * months);
            a.put("giveaway", "送" + table.getLongValue("coin") * months + "金币");
            amount.add(a);
        }
        l.put("amount", amount);
        return l;
    }

    /**
     * The anchor's salary (seed "salary"): a base and a raise for each task done that day; what she does today
     * raises tomorrow's salary, what she did yesterday today's. Tasks: gifts received ("income", coins) and the
     * users who sent them ("senders").
     */
    private JSONObject salary(JSONObject u) {
        JSONObject conf = store.seed.getJSONObject("salary");
        long day = todayStart();
        long[] pay = {conf.getLongValue("base"), conf.getLongValue("base")}; // today's, tomorrow's
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : conf.getJSONArray("tasks")) {
            JSONObject t = (JSONObject) o;
            long need = t.getLongValue("need"), done = 0;
            for (int d = 0; d < 2; d++) { // yesterday, today
                long income = 0;
                Set<Long> senders = new LinkedHashSet<>();
                for (JSONObject g : store.giftLogs) {
                    long at = g.getLongValue("created_at") - (day - 86400 + d * 86400L);
                    if (g.getLongValue("to_uid") != u.getLongValue("uid") || at < 0 || at >= 86400) continue;
                    income += g.getLongValue("price") * g.getLongValue("number");
                    senders.add(g.getLongValue("created_by"));
                }
                done = "income".equals(t.getString("code")) ? income : senders.size();
                if (done >= need) pay[d] += t.getLongValue("money");
            }
            JSONObject progress = new JSONObject(true);
            progress.put("percent", (int) Math.min(100, done * 100 / Math.max(1, need)));
            progress.put("percent_text", Math.min(done, need) + "/" + need);
            JSONObject row = new JSONObject(true);
            row.put("title", t.getString("title"));
            row.put("intro", t.getString("intro"));
            row.put("money_text", "+" + t.getString("money"));
            row.put("money_intro", done >= need ? "明日工资已加" : "完成后明日工资加");
            row.put("progress", Arrays.asList(progress));
            rows.add(row);
        }
        List<JSONObject> cards = new ArrayList<>();
        for (long p : pay) {
            JSONObject card = new JSONObject(true);
            card.put("content", String.valueOf(p));
            cards.add(card);
        }
        JSONObject o = new JSONObject(true);
        o.put("card", cards);
        o.put("rule_data", conf.get("rule_data"));
        o.put("list", rows);
        return o;
    }

    /** Income and spending of a user from the coin log: money_stat (money earned), today_stat, rmb. */
    private Object stat(String name, JSONObject u) {
        if (name.equals("rmb")) return u.getLongValue("money") / Math.max(1, store.seed.getJSONObject("infos").getLongValue("rmb_rate"));
        long day = System.currentTimeMillis() / 1000 - java.time.LocalTime.now().toSecondOfDay();
        long today = 0, yesterday = 0, sum = 0, pay = 0, send = 0;
        for (JSONObject l : store.coinLogs) {
            if (l.getLongValue("uid") != u.getLongValue("uid")) continue;
            long at = l.getLongValue("created_at"), n = l.getLongValue("number");
            if ("money".equals(l.getString("type")) && n > 0) {
                sum += n;
                if (at >= day) today += n;
                else if (at >= day - 86400) yesterday += n;
            } else if ("coins".equals(l.getString("type")) && at >= day) {
                if (n > 0) pay += n;
                else send -= n;
            }
        }
        JSONObject o = new JSONObject(true);
        if (name.equals("money_stat")) {
            o.put("today", String.valueOf(today));
            o.put("yesterday", String.valueOf(yesterday));
            o.put("sum", String.valueOf(sum));
        } else {
            o.put("money", String.valueOf(today));
            o.put("win", "0");
            o.put("pay", String.valueOf(pay));
            o.put("send", String.valueOf(send));
        }
        return o;
    }

    /**
     * A user's wealth (coins spent) or live (money earned) level from the seed's level table: exp is the
     * seeded level's start plus what the coin log adds; the level follows exp. Returns level, exp, the
     * level's start, the next level's start.
     */
    private long[] level(JSONObject u, String kind) {
        JSONArray table = store.seed.getJSONObject("level_table").getJSONArray(kind);
        boolean wealth = kind.equals("wealth");
        if (!u.containsKey(kind + "_base")) u.put(kind + "_base", table.getLongValue(Math.min(u.getIntValue(kind + "_level"), table.size() - 1)));
        long exp = u.getLongValue(kind + "_base");
        for (JSONObject l : store.coinLogs) if (l.getLongValue("uid") == u.getLongValue("uid")) exp += counts(l, wealth);
        int level = 0;
        while (level + 1 < table.size() && exp >= table.getLongValue(level + 1)) level++;
        u.put(kind + "_level", level);
        return new long[]{level, exp, table.getLongValue(level), level + 1 < table.size() ? table.getLongValue(level + 1) : exp};
    }

    /** What a wallet entry counts for: the coins spent (wealth), or the money earned from another user (live, charm), else 0. */
    private static long counts(JSONObject l, boolean spent) {
        long n = l.getLongValue("number");
        if (spent) return "coins".equals(l.getString("type")) && n < 0 ? -n : 0;
        return "money".equals(l.getString("type")) && n > 0 && !l.getJSONObject("custom_text").getJSONArray("custom").isEmpty() ? n : 0;
    }

    /** The user's first paid order, or null (orders stay unpaid until a payment is confirmed). */
    private JSONObject firstPaid(JSONObject u) {
        for (JSONObject o : store.orders) if (o.getLongValue("uid") == u.getLongValue("uid") && "paid".equals(o.getString("status"))) return o;
        return null;
    }

    /** The user's order of first-recharge pack goods (only a paid one if paid), or null. */
    private JSONObject packOrder(JSONObject u, String goods, boolean paid) {
        for (JSONObject o : store.orders) {
            if (u != null && o.getLongValue("uid") == u.getLongValue("uid") && goods.equals(o.getString("goods")) && "first_pay".equals(o.getString("category"))
                    && (!paid || "paid".equals(o.getString("status")))) return o;
        }
        return null;
    }

    /** The inviter's share of the coins the apprentices spent: all time, today; and the number of apprentices. */
    private long[] inviteEarned(JSONObject u) {
        Set<Long> apprentices = new LinkedHashSet<>();
        for (JSONObject a : store.users.values()) if (u.getString("my_inviter_code").equals(a.getString("inviter"))) apprentices.add(a.getLongValue("uid"));
        long day = todayStart(), spent = 0, today = 0;
        for (JSONObject l : store.coinLogs) {
            if (!apprentices.contains(l.getLongValue("uid"))) continue;
            spent += counts(l, true);
            if (l.getLongValue("created_at") >= day) today += counts(l, true);
        }
        long rate = store.seed.getLongValue("invite_rate");
        return new long[]{spent * rate / 100, today * rate / 100, apprentices.size()};
    }

    /**
     * An apprentice as the apprentice lists show him: his own apprentices, the coins he spent today, his live days this month;
     * his sign-up day, VIP, and what his spending earned his inviter yesterday and today; and who invited him.
     */
    private JSONObject apprenticeRow(JSONObject a, JSONObject upline) {
        JSONObject row = store.brief(a);
        long count = 0, today = 0, yesterday = 0, day = todayStart(), rate = store.seed.getLongValue("invite_rate");
        for (JSONObject u : store.users.values()) if (a.getString("my_inviter_code").equals(u.getString("inviter"))) count++;
        for (JSONObject l : store.coinLogs) {
            if (l.getLongValue("uid") != a.getLongValue("uid") || l.getLongValue("created_at") < day - 86400) continue;
            if (l.getLongValue("created_at") >= day) today += counts(l, true);
            else yesterday += counts(l, true);
        }
        row.put("created_at", a.getLongValue("created_at"));
        row.put("vip", "0".equals(row.getJSONObject("vip_data").getString("level")) ? "0" : "1");
        row.put("yesterday", String.valueOf(yesterday * rate / 100));
        row.put("today", String.valueOf(today * rate / 100));
        Set<String> liveDays = new LinkedHashSet<>();
        if (a.getJSONArray("live_days") != null) liveDays.addAll(a.getJSONArray("live_days").toJavaList(String.class));
        if (store.hasRoom(a)) liveDays.add(java.time.LocalDate.now().toString());
        liveDays.removeIf(d -> !d.startsWith(java.time.YearMonth.now().toString()));
        row.put("count", String.valueOf(count));
        row.put("today_turnover", String.valueOf(today));
        row.put("inviter_effect", String.valueOf(liveDays.size()));
        if (upline != null) row.put("upline", store.brief(upline));
        return row;
    }

    /** The money (积分) an invite winner's prize adds. */
    private static final long INVITE_WINNER_MONEY = 100;

    /**
     * The invite winner of each of the last seven days, today first: the teacher whose apprentices spent the most
     * that day. Each is the day (yyyyMMdd), her uid and her share of that spending; a day nobody's apprentice spent is left out.
     */
    private List<long[]> inviteWinners() {
        long rate = store.seed.getLongValue("invite_rate");
        List<long[]> winners = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            java.time.LocalDate day = java.time.LocalDate.now().minusDays(d);
            long from = day.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond(), to = day.plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            Map<Long, Long> spent = new LinkedHashMap<>();
            for (JSONObject l : store.coinLogs) {
                JSONObject apprentice = store.user(l.getLongValue("uid"));
                if (l.getLongValue("created_at") < from || l.getLongValue("created_at") >= to || apprentice == null || counts(l, true) == 0) continue;
                for (JSONObject t : store.users.values()) if (t.getString("my_inviter_code").equals(apprentice.getString("inviter"))) spent.merge(t.getLongValue("uid"), counts(l, true), Long::sum);
            }
            spent.entrySet().stream().max(Map.Entry.comparingByValue()).ifPresent(e -> winners.add(new long[]{
                    Long.parseLong(day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)), e.getKey(), e.getValue() * rate / 100}));
        }
        return winners;
    }

    // ---------------------------------------------------------------- rooms

    private JSONObject room(Req r) {
        JSONObject anchor = store.user(r.num("id") > 0 ? r.num("id") : r.num("roomid"));
        return store.hasRoom(anchor) || (anchor != null && anchor == r.me) ? anchor : null; // an anchor enters before going live
    }

    private JSONObject roomMsg(String type, long roomId, Object data) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("room_id", String.valueOf(roomId));
        m.put("msg_id", String.valueOf(store.nextId()));
        m.put("created_at_ms", System.currentTimeMillis());
        m.put("data", data);
        return m;
    }

    private void toRoom(String type, long roomId, Object data) {
        broker.publish("room_" + roomId, roomMsg(type, roomId, data));
    }

    private JSONObject userData(JSONObject u) {
        JSONObject d = new JSONObject(true);
        d.put("user", store.brief(u));
        d.put("view_count", String.valueOf(store.viewers(u.getLongValue("uid")).size()));
        return d;
    }

    /** Whether u runs room roomId: its anchor or one of its admins. */
    private boolean manages(JSONObject u, long roomId) {
        return u.getLongValue("uid") == roomId || store.admins(roomId).contains(u.getLongValue("uid"));
    }

    /** The data of a room operation (kick, admin, shut-up) as RoomOperaEntity reads it: the user acted on and a line. */
    private JSONObject opera(JSONObject who, String text) {
        JSONObject d = new JSONObject(true);
        d.put("user", store.brief(who));
        d.put("text", text);
        return d;
    }

    private void pushUserList(long roomId) {
        JSONObject m = roomMsg("room_user_list", roomId, viewerList(roomId));
        m.put("count", store.viewers(roomId).size());
        broker.publish("room_" + roomId, m);
    }

    private List<JSONObject> viewerList(long roomId) {
        List<JSONObject> list = new ArrayList<>();
        for (long v : store.viewers(roomId)) list.add(store.brief(store.user(v)));
        return list;
    }

    private JSONObject talkList(long roomId) {
        JSONObject t = new JSONObject(true);
        JSONArray seats = new JSONArray();
        JSONArray talk = new JSONArray();
        for (int s = 1; s <= 8; s++) {
            JSONObject seat = new JSONObject(true);
            Long uid = store.seats(roomId).get(s);
            seat.put("seat", s);
            seat.put("mute", store.flags.getOrDefault(roomId + ":" + s + ":mute", 0));
            seat.put("close", store.flags.getOrDefault(roomId + ":" + s + ":close", 0));
            seat.put("video", store.flags.getOrDefault(roomId + ":" + s + ":video", 0));
            seat.put("uid", uid == null ? 0 : uid);
            seat.put("stream_id", uid == null ? "" : "stream_" + roomId + "_" + uid);
            if (uid != null) {
                JSONObject user = store.brief(store.user(uid));
                JSONObject ward = new JSONObject(true); // the seated user's guard of this room's anchor
                ward.put("level", "0");
                ward.put("end_day", "");
                for (JSONObject w : store.wards) if (w.getLongValue("uid") == uid && w.getLongValue("to_uid") == roomId) {
                    ward.put("level", w.getString("level"));
                    ward.put("end_day", w.getString("end_at"));
                }
                user.put("ward_data", ward);
                seat.put("user", user);
                talk.add(user);
            }
            seats.add(seat);
        }
        t.put("queue", store.user(roomId) == null ? 0 : store.user(roomId).getIntValue("room_queue"));
        t.put("stream_id", "stream_" + roomId);
        t.put("seat_list_data", seats);
        t.put("talk_user", talk);
        t.put("talk_user_count", talk.size());
        JSONArray want = new JSONArray();
        for (long w : store.wants(roomId)) want.add(store.brief(store.user(w)));
        t.put("want_talk_user", want);
        t.put("want_talk_user_count", want.size());
        t.put("master_online", 1);
        t.put("master_video", String.valueOf(store.flags.getOrDefault(roomId + ":master:video", 0)));
        return t;
    }

    private void registerRooms() {
        route(r -> {
            JSONObject me = r.me();
            JSONObject anchor = room(r);
            if (anchor == null) return err("room_404", "房间不存在或已关闭");
            long roomId = anchor.getLongValue("uid");
            String password = anchor.getString("room_password");
            if (password != null && !password.isEmpty() && roomId != me.getLongValue("uid")) {
                if (r.str("password").isEmpty()) return err("need_password", "请输入房间密码");
                if (!password.equals(r.str("password"))) return err("password_error", "密码错误");
            }
            if (store.flags.getOrDefault(roomId + ":kicked:" + me.getLongValue("uid"), 0) == 1) return err("kicked", "你已被踢出该房间");
            if (anchor == me && !r.str("room_type").isEmpty()) me.put("room_type", r.str("room_type"));
            store.viewers(roomId).add(me.getLongValue("uid"));
            if (roomId != me.getLongValue("uid")) { // the rooms I entered, newest first (live_list_history)
                JSONArray visited = me.getJSONArray("room_history");
                if (visited == null) me.put("room_history", visited = new JSONArray());
                visited.remove(roomId);
                visited.add(0, roomId);
            }
            JSONObject o = ok();
            o.putAll(store.seed.getJSONObject("room_state"));
            o.put("room_icon_list", roomIcons());
            o.put("room_show_check_in", checkIns.contains(checkInKey(me)) ? "0" : "1");
            o.putAll(store.brief(anchor));
            o.put("distance_text", StubStore.distanceText(me, anchor));
            o.put("room_notice", anchor.getString("room_notice"));
            String tags = anchor.getString("live_tags");
            o.put("tag", tags == null || tags.isEmpty() ? new JSONArray() : Arrays.asList(tags.split(",")));
            List<String> rankConfig = new ArrayList<>();
            for (Object rank : store.seed.getJSONObject("menu").getJSONArray("rank")) rankConfig.add(JSON.toJSONString(rank));
            o.put("rank_config", rankConfig);
            o.put("room_background", anchor.getString("room_background") == null ? "" : anchor.getString("room_background"));
            o.put("room_lock", password == null || password.isEmpty() ? 0 : 1);
            o.put("show_pk", "live".equals(anchor.getString("room_type")) ? 1 : 0); // PK is between live rooms
            o.put("club_data", clubData(anchor));
            o.put("show_club", 1); // every room has its anchor's fans group (FansGroupDialog)
            o.put("room_show_club", "1".equals(clubData(anchor).getString("state")) || anchor == me ? "1" : "0"); // the anchor sees the button to open one
            o.put("pkState", pkQueue.containsKey(roomId) ? 1 : 2); // 1: waiting in the PK match queue, 2: not matching
            JSONObject pk = pks.get(roomId);
            if (pk != null) { // a viewer entering mid-PK gets its state (RoomStateInfo.pk_info.data)
                JSONObject pkInfo = new JSONObject(true);
                pkInfo.put("data", pkInfo(pk, pk.getLongValue("a") == roomId ? "a" : "b", pk.getLongValue("a") == roomId ? "b" : "a"));
                o.put("pk_info", pkInfo);
            }
            o.put("view_count", String.valueOf(store.viewers(roomId).size()));
            o.put("live_next_level", anchor.getIntValue("live_level") + 1);
            o.put("live_level_percent", "0");
            o.put("is_fav", store.follows(me.getLongValue("uid")).contains(roomId));
            o.put("user", store.brief(me));
            o.put("free_talk_closed", anchor.getString("free_talk_closed") == null ? "0" : anchor.getString("free_talk_closed"));
            o.put("queue", anchor.getIntValue("room_queue"));
            o.put("room_msg_history", store.history(roomId));
            o.put("tls_sign", "sig_" + me.getLongValue("uid"));
            o.put("stream_id", "stream_" + roomId);
            o.put("live_play_url", base + "live/stream_" + roomId + ".flv");
            toRoom("room_in", roomId, userData(me));
            pushUserList(roomId);
            return o;
        }, "room/in");
        route(r -> {
            JSONObject anchor = room(r);
            if (anchor != null && store.viewers(anchor.getLongValue("uid")).remove(r.me().getLongValue("uid"))) {
                store.wants(anchor.getLongValue("uid")).remove(r.me().getLongValue("uid"));
                if (store.seats(anchor.getLongValue("uid")).values().remove(r.me().getLongValue("uid"))) {
                    toRoom("room_talk_user_list", anchor.getLongValue("uid"), talkList(anchor.getLongValue("uid")));
                }
                pushUserList(anchor.getLongValue("uid"));
            }
            return ok();
        }, "room/out");
        route(r -> {
            JSONObject anchor = room(r);
            JSONObject o = ok();
            long roomId = anchor == null ? 0 : anchor.getLongValue("uid");
            List<JSONObject> list = new ArrayList<>();
            if (anchor != null) list.add(store.brief(anchor)); // the room itself comes first
            list.addAll(viewerList(roomId));
            o.put("data", StubStore.page(list, (int) r.num("page"), 30));
            o.put("count", store.viewers(roomId).size());
            return o;
        }, "room/user-list");
        route(r -> {
            JSONObject anchor = room(r);
            JSONObject o = ok();
            o.put("data", talkList(anchor == null ? 0 : anchor.getLongValue("uid")));
            return o;
        }, "room/talk-user-list");
        route(r -> {
            JSONObject me = r.me();
            JSONObject anchor = room(r);
            if (anchor == null) return err("room_404", "房间不存在或已关闭");
            String content = r.str("content");
            if (content.trim().isEmpty()) return err("empty", "请输入内容");
            long roomId = anchor.getLongValue("uid");
            if (store.shutUps(roomId).contains(me.getLongValue("uid"))) return err("shut_up", "你已被禁言");
            JSONObject data = new JSONObject(true);
            data.put("user", store.brief(me));
            JSONObject o = ok();
            if (r.path.equals("room/send")) {
                data.put("content", content);
                data.put("raw_content", content);
                data.put("like_count", "0");
                data.put("created_at", System.currentTimeMillis() / 1000);
                String type = "room_text";
                if (store.user(r.num("to_uid")) != null) {
                    type = "room_user_at";
                    data.put("to_uid", r.str("to_uid"));
                }
                JSONObject m = roomMsg(type, roomId, data);
                List<JSONObject> history = store.history(roomId);
                history.add(m);
                if (history.size() > 20) history.remove(0);
                broker.publish("room_" + roomId, m);
                return o;
            }
            String priceKey = r.path.endsWith("speaker") ? "speaker_price" : "broadcast".equals(r.str("type")) ? "broadcast_bullet_price" : "bullet_price";
            if (!store.pay(me, anchor, store.seed.getJSONObject("infos").getLongValue(priceKey), r.path)) return err("no_coin", "金币不足，请充值");
            JSONObject msg = new JSONObject();
            msg.put("content", content);
            data.put("msg", msg);
            toRoom(r.path.endsWith("speaker") ? "room_speaker" : "bullet", roomId, data);
            o.put("has_coins", me.getLongValue("coins"));
            return o;
        }, "room/send", "room/send-bullet", "room/send-speaker");
        route(r -> {
            JSONObject me = r.me();
            if (r.num("video") == 1 || !me.containsKey("room_type")) me.put("room_type", r.num("video") == 1 || !"voice".equals(r.str("type")) ? "live" : "voice");
            me.put("is_live", 1);
            if (me.getJSONArray("live_days") == null) me.put("live_days", new JSONArray());
            if (!me.getJSONArray("live_days").contains(java.time.LocalDate.now().toString())) me.getJSONArray("live_days").add(java.time.LocalDate.now().toString()); // the apprentice lists count the days live
            long roomId = me.getLongValue("uid");
            store.viewers(roomId).add(roomId);
            JSONObject msg = roomMsg("start_live", roomId, userData(me));
            msg.getJSONObject("data").put("text", "开始直播了"); // the line the room's message list shows (RoomOperaEntity)
            broker.publish("room_" + roomId, msg);
            JSONObject o = ok();
            o.put("msg", msg);
            return o;
        }, "room/start-live");
        route(r -> {
            JSONObject me = r.me();
            long roomId = me.getLongValue("uid");
            me.put("is_live", 0);
            if (r.path.equals("room/end-live")) me.put("room_type", "voice"); // the room stays open as a voice room (BaseRoomHelper.endLive)
            JSONObject msg = roomMsg("room_end_live", roomId, userData(me));
            msg.getJSONObject("data").put("text", "结束了直播"); // the line the room's message list shows (RoomOperaEntity)
            broker.publish("room_" + roomId, msg);
            store.viewers(roomId).clear();
            store.seats(roomId).clear();
            JSONObject o = ok();
            o.put("msg", msg);
            return o;
        }, "room/end-live", "room/stop", "room/stop-voice");
        route(r -> {
            JSONObject anchor = room(r);
            if (anchor == null) return err("room_404", "房间不存在或已关闭");
            long roomId = anchor.getLongValue("uid");
            JSONObject me = r.me();
            long uid = r.num("uid") > 0 ? r.num("uid") : me.getLongValue("uid");
            Map<Integer, Long> seats = store.seats(roomId);
            store.wants(roomId).remove(uid);
            if (r.path.endsWith("want-talk")) {
                if (r.path.endsWith("/want-talk")) store.wants(roomId).add(uid);
            } else if (r.path.endsWith("end-talk")) {
                seats.values().remove(uid);
                if (uid != me.getLongValue("uid")) {
                    JSONObject d = new JSONObject(true);
                    d.put("to_user", store.brief(store.user(uid)));
                    d.put("title", "提示");
                    d.put("msg", "已被抱下麦");
                    d.put("to_user_msg", "你已被房主抱下麦");
                    toRoom("end_talk", roomId, d);
                }
            } else {
                seats.values().remove(uid);
                int seat = (int) r.num("seat");
                for (int s = 1; seat == 0 && s <= 8; s++) if (!seats.containsKey(s)) seat = s;
                if (seat == 0) return err("seat_full", "麦位已满");
                if (store.flags.getOrDefault(roomId + ":" + seat + ":close", 0) == 1) return err("seat_closed", "该麦位已封禁");
                seats.put(seat, uid);
                JSONObject agree = new JSONObject();
                agree.put("uid", uid);
                agree.put("seat", seat);
                toRoom("room_mic_agree", roomId, agree);
            }
            JSONObject list = talkList(roomId);
            toRoom("room_talk_user_list", roomId, list);
            JSONObject o = ok();
            o.putAll(list);
            return o;
        }, "room/start-talk", "room/end-talk", "room/want-talk", "room/end-want-talk");
        route(r -> {
            JSONObject anchor = room(r);
            if (anchor == null) return err("room_404", "房间不存在或已关闭");
            long roomId = anchor.getLongValue("uid");
            int seat = (int) r.num("seat");
            for (Map.Entry<Integer, Long> e : store.seats(roomId).entrySet()) if (seat == 0 && e.getValue() == r.me().getLongValue("uid")) seat = e.getKey();
            if (seat == 0) return err("not_on_seat", "你不在麦上");
            boolean on = r.path.startsWith("room/open") || r.path.endsWith("on-talk");
            store.flags.put(roomId + ":" + seat + (r.path.endsWith("seat") ? ":close" : ":mute"), on ? 0 : 1);
            if (r.path.endsWith("close-seat")) store.seats(roomId).remove(seat);
            toRoom("room_talk_user_list", roomId, talkList(roomId));
            return ok();
        }, "room/on-talk", "room/off-talk", "room/close-mic", "room/open-mic", "room/close-seat", "room/open-seat");
        route(r -> {
            JSONObject anchor = room(r);
            if (anchor == null) return err("room_404", "房间不存在或已关闭");
            JSONObject d = new JSONObject();
            d.put("uid", r.num("uid"));
            d.put("seat", (int) r.num("seat"));
            toRoom("room_invite_mic", anchor.getLongValue("uid"), d);
            return ok();
        }, "room/invite-talk");
        route(r -> {
            JSONObject anchor = room(r);
            if (anchor == null) return err("room_404", "房间不存在或已关闭");
            long roomId = anchor.getLongValue("uid");
            JSONObject who = store.user(r.num("uid"));
            if (who == null) return err("user_404", "用户不存在");
            if (!manages(r.me(), roomId)) return err("no_right", "没有权限");
            store.viewers(roomId).remove(who.getLongValue("uid"));
            store.seats(roomId).values().remove(who.getLongValue("uid"));
            store.flags.put(roomId + ":kicked:" + who.getLongValue("uid"), 1);
            toRoom("room_kick", roomId, opera(who, who.getString("nickname") + " 被踢出了房间"));
            pushUserList(roomId);
            return ok();
        }, "room/kick");
        route(r -> {
            JSONObject me = r.me();
            boolean remove = r.path.endsWith("remove-password");
            me.put("room_password", remove ? "" : r.str("password"));
            JSONObject info = new JSONObject(true);
            info.put("key", remove ? "remove_room_pwd" : "room_pwd");
            info.put("value", remove ? "0" : "1");
            if (store.hasRoom(me)) toRoom("info", me.getLongValue("uid"), info);
            JSONObject o = ok();
            o.put("msg", remove ? "房间密码已取消" : "房间密码已设置");
            return o;
        }, "room/set-password", "room/remove-password");
        route(r -> {
            JSONObject anchor = room(r);
            String password = anchor == null ? null : anchor.getString("room_password");
            return password == null || password.isEmpty() || password.equals(r.str("password")) ? ok() : err("password_error", "密码错误");
        }, "room/voice-check-pwd");
        route(r -> {
            JSONObject me = r.me();
            String tags = r.str("tags").isEmpty() ? r.str("tag") : r.str("tags");
            me.put("live_tags", tags);
            if (r.path.endsWith("set-tags") && store.hasRoom(me)) {
                JSONObject info = new JSONObject(true);
                info.put("key", "tags");
                info.put("value", tags);
                toRoom("info", me.getLongValue("uid"), info);
            }
            JSONObject o = ok();
            o.put("live_tags_raw", tags.isEmpty() ? new JSONArray() : Arrays.asList(tags.split(",")));
            o.put("room_cover", me.getString("room_cover"));
            return o;
        }, "room/set-live-tags", "room/set-tags");
        route(r -> {
            JSONObject anchor = room(r);
            JSONObject who = store.user(r.num("uid"));
            if (anchor == null || who == null) return err("room_404", "房间不存在或已关闭");
            long roomId = anchor.getLongValue("uid");
            boolean admin = r.path.endsWith("set-admin");
            if (!manages(r.me(), roomId) || (admin && r.me() != anchor)) return err("no_right", "没有权限");
            Set<Long> set = admin ? store.admins(roomId) : store.shutUps(roomId);
            boolean on = set.add(who.getLongValue("uid"));
            if (!on) set.remove(who.getLongValue("uid"));
            String type = "room_" + (on ? "set_" : "unset_") + (admin ? "admin" : "shut_up");
            String text = who.getString("nickname") + (admin ? on ? " 被设为管理员" : " 被取消管理员" : on ? " 被禁言" : " 被解除禁言");
            toRoom(type, roomId, opera(who, text));
            return ok();
        }, "room/set-admin", "room/shut-up");
        route(r -> { // an anchor on live invites another live anchor to a PK; the invite reaches that room as pk_apply
            JSONObject me = r.me();
            JSONObject to = store.user(r.num("to_uid"));
            if (to == null || to == me || !store.hasRoom(to) || !"live".equals(to.getString("room_type"))) return err("not_live", "对方不在直播");
            if (me.getIntValue("is_live") != 1 || !"live".equals(me.getString("room_type"))) return err("not_live", "请先开播");
            if ("0".equals(to.getString("pk_switch"))) return err("pk_closed", "对方已关闭PK邀请");
            pkApplies.put(me.getLongValue("uid"), to.getLongValue("uid"));
            JSONObject d = new JSONObject(true);
            d.put("from_user", store.brief(me));
            d.put("to_user", store.brief(to));
            d.put("timeout", 30);
            toRoom("pk_apply", to.getLongValue("uid"), d);
            return ok();
        }, "pk/apply");
        route(r -> { // the invited anchor answers the invite of to_uid: accepting starts the PK in both rooms, refusing tells the inviter
            JSONObject me = r.me();
            JSONObject from = store.user(r.num("to_uid"));
            if (from == null || !Long.valueOf(me.getLongValue("uid")).equals(pkApplies.get(from.getLongValue("uid")))) return err("pk_404", "邀请已失效");
            pkApplies.remove(from.getLongValue("uid"));
            if (r.path.endsWith("refuse")) {
                JSONObject d = new JSONObject(true);
                d.put("from_user", store.brief(from));
                d.put("to_user", store.brief(me));
                toRoom("pk_refuse", from.getLongValue("uid"), d);
                return ok();
            }
            if (from.getIntValue("is_live") != 1) return err("not_live", "对方已下播");
            JSONObject pk = new JSONObject(true);
            pk.put("pk_id", String.valueOf(store.nextId()));
            pk.put("a", from.getLongValue("uid"));
            pk.put("b", me.getLongValue("uid"));
            pk.put("end_at", System.currentTimeMillis() / 1000 + PK_SECONDS);
            pks.put(from.getLongValue("uid"), pk);
            pks.put(me.getLongValue("uid"), pk);
            pushPk(pk, "1", "");
            return ok();
        }, "pk/accept", "pk/refuse");
        route(r -> { // an anchor leaves the PK early: the other side wins and both rooms go back to live
            JSONObject pk = pks.get(r.me().getLongValue("uid"));
            if (pk == null) return err("pk_404", "当前没有PK");
            long other = pk.getLongValue("a") == r.me().getLongValue("uid") ? pk.getLongValue("b") : pk.getLongValue("a");
            pks.remove(pk.getLongValue("a"));
            pks.remove(pk.getLongValue("b"));
            pushPk(pk, "0", String.valueOf(other));
            return ok();
        }, "pk/quit");
        route(r -> { // an anchor opens (or renames) her fans club; the stand-in approves the name at once and tells the room
            JSONObject me = r.me();
            String name = r.str("name").trim();
            if (name.length() < 2 || name.length() > 3) return err("name_error", "粉丝团名称为2-3个字");
            if (r.path.endsWith("rename") && !"1".equals(me.getString("club_state"))) return err("club_404", "请先创建粉丝团");
            me.put("club_name", name);
            me.put("club_state", "1");
            JSONObject d = new JSONObject(true);
            d.put("room_show_club", "1");
            d.put("club_data", clubData(me));
            if (store.hasRoom(me)) toRoom("room_update", me.getLongValue("uid"), d);
            return ok();
        }, "club/create", "club/rename", "fans-club/edit-name");
        route(r -> { // anchor uid's fans club as the room's fans group dialog shows it, with my membership
            JSONObject anchor = store.user(r.num("uid"));
            if (anchor == null) return err("user_404", "用户不存在");
            long price = store.seed.getJSONObject("infos").getLongValue("club_price");
            JSONObject mine = null;
            List<String> avatars = new ArrayList<>();
            for (JSONObject m : store.clubs) {
                if (m.getLongValue("anchor") != anchor.getLongValue("uid")) continue;
                avatars.add(store.user(m.getLongValue("uid")).getString("avatar"));
                if (r.me != null && m.getLongValue("uid") == r.me.getLongValue("uid")) mine = m;
            }
            JSONObject name = new JSONObject(true);
            name.put("status", 2); // 0 refused, 1 in review, else approved
            name.put("value", anchor.getString("club_name") == null || anchor.getString("club_name").isEmpty() ? anchor.getString("nickname") + "团" : anchor.getString("club_name"));
            name.put("is_editable", 1);
            name.put("not_editable_hint", "");
            name.put("price_text", "");
            JSONObject help = new JSONObject(true);
            help.put("title", "粉丝团说明");
            help.put("content", "加入粉丝团" + price + "金币/月，可佩戴粉丝团徽章");
            JSONObject badge = new JSONObject(true);
            badge.put("name", "专属徽章");
            badge.put("pic", "");
            JSONObject club = new JSONObject(true);
            club.put("club_help", help);
            club.put("club_rank", 0);
            club.put("member_avatar", avatars);
            club.put("member_count", avatars.size());
            club.put("name", name);
            club.put("prerogative_list", Arrays.asList(badge));
            club.put("join_price", (mine == null ? "加入" : "续费") + "(" + price + "金币/月)");
            club.put("is_join", mine == null ? 0 : 1);
            club.put("end_at", mine == null ? "" : day(mine.getLongValue("end_time")));
            club.put("renew_title", mine == null ? "加入粉丝团" : "续费粉丝团");
            club.put("renew_content", "是否" + (mine == null ? "加入" : "续费") + "粉丝团？(" + price + "金币/月)");
            JSONObject o = ok();
            o.put("avatar", anchor.getString("avatar"));
            o.put("nickname", anchor.getString("nickname"));
            o.put("sign", anchor.getString("sign") == null ? "" : anchor.getString("sign"));
            o.put("status", "1");
            o.put("club", club);
            return o;
        }, "fans-club/detail");
        route(r -> { // my ward of to_uid: its end day, and what the buy button says
            String end = "";
            for (JSONObject w : store.wards) if (w.getLongValue("uid") == r.me().getLongValue("uid") && w.getLongValue("to_uid") == r.num("to_uid")) end = w.getString("end_at");
            JSONObject d = new JSONObject(true);
            d.put("status", end);
            d.put("text", end.isEmpty() ? "开通守护" : "续费守护");
            JSONObject o = ok();
            o.put("data", d);
            return o;
        }, "ward/status");
        route(r -> {
            JSONObject anchor = store.user(r.num("roomid"));
            if (!store.hasRoom(anchor)) return err("room_404", "房间不存在或已关闭");
            for (Object o : store.seed.getJSONObject("infos").getJSONArray("motion_list")) {
                JSONObject m = (JSONObject) o;
                if (!m.getString("id").equals(r.str("id"))) continue;
                JSONObject d = new JSONObject(true);
                d.putAll(m);
                d.put("created_by", r.me().getString("uid"));
                d.put("text", r.me().getString("nickname") + " 发送了 " + m.getString("name"));
                d.put("point", new JSONArray());
                toRoom("motion", anchor.getLongValue("uid"), d);
                return ok();
            }
            return err("motion_404", "动画不存在");
        }, "room/motion");
        route(r -> {
            JSONObject me = r.me();
            long roomId = me.getLongValue("uid");
            if (r.path.endsWith("switch-free-talk")) {
                me.put("free_talk_closed", r.num("state") == 0 ? "1" : "0");
            } else {
                boolean open = r.path.endsWith("open-queue");
                me.put("room_queue", open ? 1 : 0);
                toRoom(open ? "open_queue" : "close_queue", roomId, new JSONObject());
                toRoom("room_talk_user_list", roomId, talkList(roomId));
            }
            return ok();
        }, "room/open-queue", "room/close-queue", "room/switch-free-talk");
        route(r -> {
            JSONObject me = r.me();
            if (!checkIns.add(checkInKey(me))) return err("checked_in", "今天已经签到过了");
            long days = checkIns.stream().filter(k -> k.startsWith(me.getString("uid") + ":")).count();
            JSONObject o = coinPrize(me, CHECK_IN_COINS, "房间签到");
            o.put("msg", "签到成功");
            o.put("day_text", "已累计签到" + days + "天");
            o.put("tips", "每天签到可领取金币");
            return o;
        }, "room/check-in");
        route(r -> { // a viewer pokes the anchor back (UserBackToStampDialog): the room sees it
            JSONObject me = r.me();
            long roomId = store.inRoom(me.getLongValue("uid"));
            if (roomId == 0) return err("room_404", "你不在房间中");
            JSONObject d = new JSONObject(true);
            d.put("text", me.getString("nickname") + " 戳了戳主播");
            d.put("img", "");
            toRoom("text", roomId, d);
            return ok();
        }, "poke/send");
        plain("room/refuse-talk", "room/shared", "room/check-voice-auth", "room/send-skill-invite", "task-log/create");
        registerWheel();
        registerWatch();
        route(r -> {
            JSONObject o = ok();
            o.put("data", "主播每收到" + DRAGON_BALL_COINS + "金币的礼物，龙珠就会集满爆开，房间里的观众都有机会获得奖励。");
            return o;
        }, "gift-log/lz-rule");
    }

    /** Each host's dragon ball: the coins of gifts received since it last burst; it bursts at DRAGON_BALL_COINS. */
    private static final long DRAGON_BALL_COINS = 1000;
    private final Map<Long, Long> dragonBalls = new HashMap<>();

    /** The draw when a host's dragon ball bursts: the viewer whose gift filled it wins coins; the draw_log line, the ball gone (ball_type 0). */
    private JSONObject dragonBallDraw(JSONObject winner, JSONObject host, JSONObject giftLog) {
        long win = DRAGON_BALL_COINS / 10 * (1 + new Random().nextInt(5));
        winner.put("coins", winner.getLongValue("coins") + win);
        store.log(winner, "coins", "in", win, "龙珠奖励", null);
        JSONObject d = new JSONObject(true);
        d.put("id", store.nextId());
        d.put("user", store.brief(winner));
        d.put("roomid", host.getLongValue("uid"));
        d.put("to_uid", host.getLongValue("uid"));
        d.put("gift_id", giftLog.getLongValue("gift_id"));
        d.put("gift_name", giftLog.getString("name"));
        d.put("gift_img", giftLog.getString("filename"));
        d.put("gift_number", giftLog.getLongValue("number"));
        d.put("win_coin", win);
        d.put("user_coins", winner.getLongValue("coins"));
        d.put("type", 1);
        d.put("show_text", "1");
        d.put("msg_text", "");
        d.put("ball_type", 0);
        d.put("ball_percent", 0);
        d.put("send_time", System.currentTimeMillis() / 1000);
        d.put("created_at", System.currentTimeMillis() / 1000);
        return d;
    }

    /** Room check-ins: one per user and day ("uid:yyyy-MM-dd"), each worth CHECK_IN_COINS. */
    private static final int CHECK_IN_COINS = 10;
    private final Set<String> checkIns = new LinkedHashSet<>();

    /** PKs under way, under both anchors' ids: pk_id, a (inviter), b, score_a, score_b, end_at */
    final Map<Long, JSONObject> pks = new HashMap<>();
    private static final int PK_SECONDS = 300;
    private static final int PUNISH_SECONDS = 60;
    private final java.util.Timer pkTimer = new java.util.Timer("stubserver-pk", true);
    private long lastPkMs;
    /** Each room's last pk_info push, which its anchor's heartbeat carries again (pk_info, created_at_ms) */
    private final Map<Long, JSONObject> lastPkPush = new HashMap<>();

    /** Gift coins to an anchor in a PK count for their side; both rooms see the new blood bar. */
    private void pkScore(long toUid, long coins) {
        JSONObject pk = pks.get(toUid);
        if (pk == null || !"1".equals(pk.getString("stage"))) return; // gifts in the punishment stage don't score
        String side = pk.getLongValue("a") == toUid ? "score_a" : "score_b";
        pk.put(side, pk.getLongValue(side) + coins);
        pushPk(pk, "1", "");
    }

    /** The backend pokes viewer uid on the anchor's behalf (room_anchor_poke: the user poked); no app request asks for it. */
    void anchorPoke(long roomId, long uid) {
        synchronized (store) {
            toRoom("room_anchor_poke", roomId, store.brief(store.user(uid)));
        }
    }

    /** The anchor's room reloads her skills (MsgHelper.handleRoomUpdateMessage: room_skill "1"). */
    private void skillsChanged(JSONObject anchor) {
        if (!store.hasRoom(anchor)) return;
        JSONObject d = new JSONObject(true);
        d.put("room_skill", "1");
        toRoom("room_update", anchor.getLongValue("uid"), d);
    }

    /** The PK state as each room reads it (PKInfo): info1 is the room's own anchor, info2 the other side; stage 1 PK, 2 punishment, 0 over. */
    private void pushPk(JSONObject pk, String stage, String winUid) {
        pk.put("stage", stage);
        pk.put("win_uid", winUid);
        for (String[] s : new String[][]{{"a", "b"}, {"b", "a"}}) {
            long room = pk.getLongValue(s[0]);
            JSONObject m = roomMsg("pk_info", room, pkInfo(pk, s[0], s[1]));
            lastPkMs = Math.max(lastPkMs + 1, System.currentTimeMillis()); // the app drops PK messages not newer than the last
            m.put("created_at_ms", lastPkMs);
            lastPkPush.put(room, m);
            broker.publish("room_" + room, m);
        }
    }

    /** The PK as room pk.side reads it, in its stored stage (pushed, and in room/in for who enters mid-PK). */
    private JSONObject pkInfo(JSONObject pk, String side, String other) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject d = new JSONObject(true);
        d.put("pk_id", pk.getString("pk_id"));
        d.put("roomid", pk.getString(side));
        d.put("stage", pk.getString("stage"));
        d.put("pk_type", pk.containsKey("pk_type") ? pk.getIntValue("pk_type") : 1); // 1 invited, 2 random match, 3 interactive match
        d.put("pk_time", Math.max(0, pk.getLongValue("end_at") - now));
        d.put("punish_time", Math.max(0, pk.getLongValue("punish_end") - now));
        d.put("win_uid", pk.getString("win_uid"));
        d.put("pk_punishment", pk.containsKey("punishment") ? pk.getString("punishment") : "2".equals(pk.getString("stage")) ? "输方接受惩罚" : "");
        JSONObject bonus = store.gifts.get(PK_BONUS_GIFT); // at stake while the PK runs; then the winner's room claims it, the other room sees what it got
        boolean won = "2".equals(pk.getString("stage")) && pk.getString(side).equals(pk.getString("win_uid"));
        d.put("bonus_pic", bonus == null || "0".equals(pk.getString("stage")) || "0".equals(pk.getString("win_uid")) ? "" : bonus.getString("filename"));
        d.put("bonus_text", bonus == null || !"2".equals(pk.getString("stage")) || won ? "" : bonus.getString("name") + "×" + PK_BONUS_NUMBER);
        d.put("info1", pkSide(pk, side, other));
        d.put("info2", pkSide(pk, other, side));
        return d;
    }

    /** Every second: a PK whose time is up goes to its punishment stage (the higher score wins, "0" a draw), and after that ends. */
    private void pkTick() {
        synchronized (store) {
            long now = System.currentTimeMillis() / 1000;
            for (JSONObject pk : new LinkedHashSet<>(pks.values())) {
                if ("1".equals(pk.getString("stage")) && now >= pk.getLongValue("end_at")) {
                    long a = pk.getLongValue("score_a"), b = pk.getLongValue("score_b");
                    pk.put("punish_end", now + PUNISH_SECONDS);
                    pushPk(pk, "2", a == b ? "0" : pk.getString(a > b ? "a" : "b"));
                } else if ("2".equals(pk.getString("stage")) && now >= pk.getLongValue("punish_end")) {
                    pks.remove(pk.getLongValue("a"));
                    pks.remove(pk.getLongValue("b"));
                    pushPk(pk, "0", pk.getString("win_uid"));
                }
            }
        }
    }

    void stop() {
        pkTimer.cancel();
    }

    private JSONObject pkSide(JSONObject pk, String side, String other) {
        JSONObject u = store.user(pk.getLongValue(side));
        JSONObject user = new JSONObject(true);
        for (String k : new String[]{"uid", "nickname", "avatar", "room_cover"}) user.put(k, u.getString(k));
        user.put("live_code", "stream_" + u.getString("uid"));
        user.put("room_server", "");
        user.put("pk_level_star", "0");
        JSONObject o = new JSONObject(true);
        o.put("score", pk.getLongValue("score_" + side));
        o.put("stop_audio", pk.getIntValue("shield_" + u.getString("uid")));
        o.put("topic", Arrays.asList("room_" + pk.getLongValue(other)));
        o.put("user", user);
        o.put("avatars", new JSONArray());
        return o;
    }

    private static String checkInKey(JSONObject u) {
        return u.getString("uid") + ":" + java.time.LocalDate.now();
    }

    /** The user's bag as user/info bag_item_list serves it: one entry per gift, {id, type, type_id, number, item}. */
    private JSONArray bag(JSONObject u) {
        if (!(u.get("bag_item_list") instanceof JSONArray)) u.put("bag_item_list", new JSONArray());
        return u.getJSONArray("bag_item_list");
    }

    void addToBag(JSONObject u, long giftId, long number) {
        JSONObject gift = store.gifts.get(giftId);
        for (Object o : bag(u)) {
            JSONObject entry = (JSONObject) o;
            if ("gift".equals(entry.getString("type")) && entry.getLongValue("type_id") == giftId) {
                entry.put("number", String.valueOf(entry.getLongValue("number") + number));
                return;
            }
        }
        JSONObject item = new JSONObject(true);
        item.put("name", gift.getString("name"));
        item.put("filename", gift.getString("filename"));
        item.put("intro", gift.getString("intro"));
        item.put("combo", gift.getString("combo"));
        item.put("effect", "");
        item.put("send_number", gift.get("send_number"));
        JSONObject entry = new JSONObject(true);
        entry.put("id", String.valueOf(store.nextId()));
        entry.put("type", "gift");
        entry.put("type_id", String.valueOf(giftId));
        entry.put("number", String.valueOf(number));
        entry.put("end_at_text", "");
        entry.put("item", item);
        bag(u).add(entry);
    }

    /** Puts number of a gift pack (seed gift_packs: a name, a picture, the gifts it holds) into u's bag, as one entry of type pack. */
    private void addPackToBag(JSONObject u, JSONObject pack, long number) {
        for (Object o : bag(u)) {
            JSONObject entry = (JSONObject) o;
            if ("pack".equals(entry.getString("type")) && entry.getString("type_id").equals(pack.getString("id"))) {
                entry.put("number", String.valueOf(entry.getLongValue("number") + number));
                return;
            }
        }
        JSONArray gifts = new JSONArray();
        for (Object o : pack.getJSONArray("gifts")) {
            JSONObject gift = store.gifts.get(((JSONObject) o).getLongValue("gift_id")), g = new JSONObject(true);
            g.put("gift_id", gift.getString("id"));
            g.put("name", gift.getString("name"));
            g.put("filename", gift.getString("filename"));
            g.put("number", ((JSONObject) o).getString("number"));
            gifts.add(g);
        }
        JSONObject item = new JSONObject(true);
        item.put("name", pack.getString("name"));
        item.put("filename", pack.getString("filename"));
        item.put("intro", pack.getString("intro"));
        item.put("combo", "0");
        item.put("effect", "");
        item.put("send_number", Arrays.asList(1));
        item.put("item", gifts);
        JSONObject entry = new JSONObject(true);
        entry.put("id", String.valueOf(store.nextId()));
        entry.put("type", "pack");
        entry.put("type_id", pack.getString("id"));
        entry.put("number", String.valueOf(number));
        entry.put("end_at_text", "");
        entry.put("item", item);
        bag(u).add(entry);
    }

    private boolean takeFromBag(JSONObject u, long giftId, long number) {
        for (Object o : bag(u)) {
            JSONObject entry = (JSONObject) o;
            if (!"gift".equals(entry.getString("type")) || entry.getLongValue("type_id") != giftId) continue;
            if (entry.getLongValue("number") < number) return false;
            entry.put("number", String.valueOf(entry.getLongValue("number") - number));
            if (entry.getLongValue("number") == 0) bag(u).remove(entry);
            return true;
        }
        return false;
    }

    /** Watch-time boxes: box i opens WATCH_SECONDS[i] s after the previous one was claimed and holds WATCH_COINS[i] coins. */
    private static final long[] WATCH_SECONDS = {60, 180, 300};
    private static final long[] WATCH_COINS = {5, 10, 20};

    /** Seconds the user has watched towards the current box; the clock starts at the first look. */
    private long watched(JSONObject me) {
        me.putIfAbsent("watch_started_at", System.currentTimeMillis());
        return (System.currentTimeMillis() - me.getLongValue("watch_started_at")) / 1000;
    }

    private void registerWatch() {
        route(r -> {
            JSONObject me = r.me();
            int claimed = me.getIntValue("watch_claimed");
            List<JSONObject> list = new ArrayList<>();
            List<JSONObject> prizes = new ArrayList<>();
            for (int i = 0; i < WATCH_SECONDS.length; i++) {
                JSONObject box = new JSONObject(true);
                box.put("name", WATCH_COINS[i] + "金币");
                box.put("pic", "");
                long left = i == claimed ? WATCH_SECONDS[i] - watched(me) : 0;
                box.put("click", i < claimed ? "3" : i > claimed ? "0" : left > 0 ? "1" : "2");
                box.put("time", Math.max(0, left));
                list.add(box);
                JSONObject prize = new JSONObject(true);
                prize.put("name", WATCH_COINS[i] + "金币");
                prize.put("pic", "");
                prizes.add(prize);
            }
            JSONObject o = ok();
            o.put("list", list);
            o.put("prize", prizes);
            return o;
        }, "watch/info");
        route(r -> {
            JSONObject me = r.me();
            int claimed = me.getIntValue("watch_claimed");
            if (claimed >= WATCH_SECONDS.length) return err("watch_done", "今天的宝箱已经领完了");
            if (watched(me) < WATCH_SECONDS[claimed]) return err("watch_not_yet", "观看时间还不够哦");
            JSONObject o = coinPrize(me, WATCH_COINS[claimed], "观看奖励");
            me.put("watch_claimed", ++claimed);
            me.put("watch_started_at", System.currentTimeMillis());
            o.put("msg", "领取成功");
            o.put("day_text", "已开启" + claimed + "个宝箱");
            o.put("tips", "继续观看可开启下一个宝箱");
            boolean more = claimed < WATCH_SECONDS.length;
            o.put("watch_img", "");
            o.put("watch_time", more ? WATCH_SECONDS[claimed] : 0);
            o.put("watch_click", more ? "1" : "3");
            return o;
        }, "watch/get-prize");
    }

    /** The lucky wheel: ten segments (0 wins nothing, 1..9 a gift of the list), one spin costs WHEEL_COST diamonds. */
    private static final int WHEEL_COST = 10;
    /** The coins the diamond ranking's first five each claim once. */
    private static final long[] DIAMOND_PRIZES = {500, 300, 200, 100, 50};

    /** The gift ("wa", the first of the list) that buys the wheel's diamonds: its sender gets WHEEL_COST diamonds each. */
    private JSONObject waGift() {
        return store.gifts.isEmpty() ? null : store.gifts.values().iterator().next();
    }

    /** The diamonds each user got sending the wheel's gift (uid, diamonds), most first; who got none is left out. */
    private List<Map.Entry<Long, Long>> diamondRank() {
        Map<Long, Long> got = new LinkedHashMap<>();
        for (JSONObject g : store.giftLogs) {
            if (g.getLongValue("gift_id") == waGift().getLongValue("id") && store.user(g.getLongValue("created_by")) != null) got.merge(g.getLongValue("created_by"), g.getLongValue("number") * WHEEL_COST, Long::sum);
        }
        List<Map.Entry<Long, Long>> rank = new ArrayList<>(got.entrySet());
        rank.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return rank;
    }

    private final List<JSONObject> wheelHistory = new ArrayList<>();

    private List<JSONObject> wheelPrizes() {
        List<JSONObject> prizes = new ArrayList<>();
        JSONObject none = new JSONObject(true);
        none.put("type", "empty");
        none.put("name", "谢谢参与");
        none.put("pic", "");
        none.put("num_text", "");
        prizes.add(none);
        List<JSONObject> gifts = new ArrayList<>(store.gifts.values());
        for (int i = 0; i < 9 && !gifts.isEmpty(); i++) {
            JSONObject g = gifts.get(i % gifts.size());
            JSONObject p = new JSONObject(true);
            p.put("type", "gift");
            p.put("gift_id", g.getString("id"));
            p.put("name", g.getString("name"));
            p.put("pic", g.getString("filename"));
            p.put("num_text", "×" + (i + 1));
            p.put("number", String.valueOf(i + 1));
            prizes.add(p);
        }
        return prizes;
    }

    private void registerWheel() {
        route(r -> {
            JSONObject me = r.me();
            JSONObject o = ok();
            o.put("diamond", String.valueOf(me.getLongValue("diamond")));
            o.put("consumption", WHEEL_COST);
            o.put("rule", "每次转动消耗" + WHEEL_COST + "钻石，奖品放入背包");
            o.put("prize_list", wheelPrizes());
            o.put("history_list", new ArrayList<>(wheelHistory));
            JSONObject wa = new JSONObject(true);
            wa.put("id", store.gifts.isEmpty() ? "" : store.gifts.values().iterator().next().getString("id"));
            wa.put("diamond", String.valueOf(WHEEL_COST));
            o.put("wa", wa);
            return o;
        }, "game/wheel");
        route(r -> {
            JSONObject me = r.me();
            long diamond = me.getLongValue("diamond");
            if (diamond < WHEEL_COST) return err("no_diamond", "钻石不足");
            me.put("diamond", diamond - WHEEL_COST);
            List<JSONObject> prizes = wheelPrizes();
            int index = new Random().nextInt(prizes.size());
            JSONObject o = ok();
            o.put("diamond", String.valueOf(me.getLongValue("diamond")));
            o.put("index", index);
            List<JSONObject> won = new ArrayList<>();
            if (index != 0) {
                JSONObject p = new JSONObject(true);
                p.put("name", prizes.get(index).getString("name"));
                p.put("number", prizes.get(index).getString("number"));
                won.add(p);
                addToBag(me, prizes.get(index).getLongValue("gift_id"), prizes.get(index).getLongValue("number"));
                JSONObject h = new JSONObject(true);
                h.put("avatar", me.getString("avatar"));
                h.put("content", me.getString("nickname") + " 抽中 " + p.getString("name") + "×" + p.getString("number"));
                wheelHistory.add(0, h);
                if (wheelHistory.size() > 20) wheelHistory.remove(20);
            }
            o.put("prize", won);
            return o;
        }, "game/wheel-result");
    }

    // ---------------------------------------------------------------- gifts, chat, calls

    private JSONObject coinEntry(JSONObject from, JSONObject to, long coins) {
        JSONObject c = new JSONObject(true);
        JSONObject mine = new JSONObject(true);
        mine.put("uid", from.getLongValue("uid"));
        mine.put("to_uid", to.getLongValue("uid"));
        mine.put("coins", -coins);
        mine.put("money", 0);
        mine.put("has_coins", from.getLongValue("coins"));
        JSONObject theirs = new JSONObject(true);
        theirs.put("uid", from.getLongValue("uid"));
        theirs.put("to_uid", to.getLongValue("uid"));
        theirs.put("coins", 0);
        theirs.put("money", coins);
        theirs.put("has_money", to.getLongValue("money"));
        c.put(from.getString("uid"), mine);
        c.put(to.getString("uid"), theirs);
        return c;
    }

    /** A private message as both the user topic and msg_list carry it. */
    private JSONObject chatMessage(JSONObject from, JSONObject to, JSONObject data) {
        JSONObject m = new JSONObject(true);
        String id = String.valueOf(store.nextId());
        m.put("type", "text");
        m.put("msg_id", id);
        m.put("chat_text_id", id);
        m.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
        m.put("uid", from.getString("uid"));
        m.put("to_uid", to.getString("uid"));
        m.put("nickname", from.getString("nickname"));
        m.put("avatar", from.getString("avatar"));
        m.put("to_nickname", to.getString("nickname"));
        m.put("to_avatar", to.getString("avatar"));
        m.put("push", 0);
        m.put("data", data);
        m.put("read", 0);
        return m;
    }

    private JSONObject deliver(JSONObject m) {
        store.messages.add(m);
        broker.publish("user_" + m.getString("to_uid"), m);
        return m;
    }

    private JSONObject msgList(JSONObject me, long peer, String all, String fromId) {
        List<JSONObject> between = new ArrayList<>();
        String a = me.getString("uid");
        String b = String.valueOf(peer);
        for (JSONObject m : store.messages) {
            if (m.getJSONArray("deleted_by") != null && m.getJSONArray("deleted_by").contains(a)) continue; // chat/del: gone for who deleted it
            if ((a.equals(m.getString("uid")) && b.equals(m.getString("to_uid"))) || (b.equals(m.getString("uid")) && a.equals(m.getString("to_uid")))) {
                between.add(m);
            }
        }
        long mark = fromId.matches("\\d+") ? Long.parseLong(fromId) : -1;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : between) {
            long id = m.getLongValue("chat_text_id");
            if (mark < 0 || ("1".equals(all) ? id < mark : id > mark)) list.add(m);
        }
        boolean more = list.size() > 20 && !"1".equals(all);
        if (list.size() > 20) list = "1".equals(all) ? list.subList(list.size() - 20, list.size()) : list.subList(0, 20);
        JSONObject o = new JSONObject(true);
        o.put("list", new ArrayList<>(list));
        o.put("over", more ? "1" : "0");
        return o;
    }

    /** Gift streaks: sender, receivers, gift and room -> [the streak's count so far, when last sent (ms)]. */
    private final Map<String, long[]> combos = new HashMap<>();
    private static final long COMBO_MILLIS = 5000;

    /** A combo gift sent again within COMBO_MILLIS of the last send to the same receivers adds to its streak; returns the streak's count with this send. */
    private long combo(JSONObject me, String to, JSONObject gift, long number, long roomId) {
        long now = System.currentTimeMillis();
        String key = me.getString("uid") + ":" + to + ":" + gift.getString("id") + ":" + roomId;
        long[] streak = combos.get(key);
        long count = gift.getIntValue("combo") == 1 && streak != null && now - streak[1] <= COMBO_MILLIS ? streak[0] + number : number;
        combos.put(key, new long[]{count, now});
        return count;
    }

    /** A gift from me to `to` as the gift logs keep it (the giver's and receiver's names and avatars), kept newest first. */
    private JSONObject giftLog(JSONObject me, JSONObject to, JSONObject gift, long number, long roomId) {
        JSONObject log = new JSONObject(true);
        log.putAll(gift);
        log.put("id", store.nextId());
        log.put("gift_id", gift.getLongValue("id"));
        log.put("number", number);
        log.put("roomid", roomId);
        log.put("to_uid", to.getLongValue("uid"));
        log.put("created_by", me.getLongValue("uid"));
        log.put("created_at", System.currentTimeMillis() / 1000);
        log.put("user_nickname", me.getString("nickname"));
        log.put("user_avatar", me.getString("avatar"));
        log.put("to_nickname", to.getString("nickname"));
        log.put("to_user_avatar", to.getString("avatar"));
        store.giftLogs.add(0, log);
        return log;
    }

    private void registerGiftsAndChat() {
        route(r -> {
            JSONObject me = r.me();
            JSONObject gift = store.gifts.get(r.num("gift_id"));
            if (gift == null) return err("gift_404", "礼物不存在");
            long number = Math.max(1, r.num("number"));
            long roomId = r.num("roomid");
            long cost = gift.getLongValue("price") * number;
            if (r.num("to_uid") == GROUP_CHAT_ID) { // a gift to the group chat: the sender pays, the log names the group
                if (!store.pay(me, null, cost, "送礼物 " + gift.getString("name"))) return err("no_coin", "金币不足，请充值");
                JSONObject group = store.seed.getJSONObject("group_chat"), as = new JSONObject(true);
                as.put("uid", GROUP_CHAT_ID);
                as.put("nickname", group.getString("name"));
                as.put("avatar", group.getString("avatar"));
                JSONObject log = giftLog(me, as, gift, number, 0);
                log.put("combo_number", (int) combo(me, String.valueOf(GROUP_CHAT_ID), gift, number, 0));
                JSONObject coin = new JSONObject(true);
                coin.put("has_coins", me.getLongValue("coins"));
                coin.put("created_at", log.getLongValue("created_at"));
                JSONObject o = ok();
                o.put("gift_log", log);
                o.put("coin_log", coin);
                return o;
            }
            JSONObject to = store.user(r.num("to_uid") > 0 ? r.num("to_uid") : roomId);
            if (to == null) return err("user_404", "用户不存在");
            if ("bag".equals(r.str("created_from"))) {
                if (!takeFromBag(me, gift.getLongValue("id"), number)) return err("bag_not_enough", "背包里的礼物不够了");
            } else if (!store.pay(me, to, cost, "送礼物 " + gift.getString("name"))) return err("no_coin", "金币不足，请充值");
            JSONObject log = giftLog(me, to, gift, number, roomId);
            boolean inRoom = store.hasRoom(store.user(roomId)) && "room".equals(r.str("created_in"));
            if (gift == waGift()) me.put("diamond", me.getLongValue("diamond") + WHEEL_COST * number); // the wheel's gift buys diamonds
            log.put("user_gender", me.getIntValue("gender"));
            log.put("user_wealth_level", me.getIntValue("wealth_level"));
            log.put("user_wealth_level_percent", "0");
            long streak = combo(me, to.getString("uid"), gift, number, roomId);
            log.put("combo_number", (int) streak);
            log.put("combo_change_number", (int) number);
            log.put("combo_new", streak == number ? "1" : "0");
            log.put("is_group", "0");
            log.put("like_count", "0");
            log.put("effect_audio", "");
            log.put("effect_length", 0);
            log.put("pk_lucky_text", "");
            long ball = inRoom ? dragonBalls.merge(to.getLongValue("uid"), cost, Long::sum) : 0; // the host's dragon ball fills with the room gifts' coins
            boolean burst = ball >= DRAGON_BALL_COINS;
            if (burst) dragonBalls.put(to.getLongValue("uid"), 0L);
            log.put("ball_type", inRoom ? 1 : 0);
            log.put("ball_percent", burst ? 100 : (int) (ball * 100 / DRAGON_BALL_COINS));
            log.put("ball_dragon_img", "dragon_ball/dragon.webp");
            log.put("ball_wave_img", "dragon_ball/wave.png");
            pkScore(to.getLongValue("uid"), cost);
            JSONObject coin = new JSONObject(true);
            coin.put("has_coins", me.getLongValue("coins"));
            coin.put("send_time", System.currentTimeMillis() / 1000);
            coin.put("updated_at", System.currentTimeMillis() / 1000);
            coin.put("to_uid_income", cost);
            coin.put("to_uid_has_coins", to.getLongValue("coins"));
            coin.put("room_rank", "");
            coin.put("room_exp_text", "");
            coin.put("msg", "");
            JSONObject o = ok();
            o.putAll(gift); // the gift's fields at the top too: a gift from a profile or chat (GiftPopWindow) reads its name, picture, price and effects there
            o.put("gift_log", log);
            o.put("coin_log", coin);
            if (inRoom) {
                JSONObject item = new JSONObject(true);
                item.put("gift_log", log);
                item.put("coin_log", coin);
                JSONObject m = roomMsg("gift_log", roomId, new JSONArray(Arrays.asList(item)));
                m.put("hide_uid", Arrays.asList(me.getString("uid"))); // the sender lists it from this answer
                broker.publish("room_" + roomId, m);
            } else {
                JSONObject data = new JSONObject(true);
                data.putAll(gift);
                data.put("data_type", "gift");
                data.put("number", number);
                data.put("coin_log", coinEntry(me, to, cost));
                if (r.str("created_in").isEmpty()) o.put("coin_log", data.get("coin_log")); // sent from a chat or a profile (GiftPopWindow): each side's entry keyed by uid, as the message carries it
                o.put("msg", deliver(chatMessage(me, to, data)));
            }
            if (burst) toRoom("draw_log", to.getLongValue("uid"), new JSONArray(Arrays.asList(dragonBallDraw(me, to, log))));
            return o;
        }, "gift-log/create");
        route(r -> {
            JSONObject me = r.me();
            long toUid = r.num("to_uid");
            JSONObject data;
            String content = r.str("content");
            JSONObject parsed = null;
            try {
                Object v = JSON.parse(content);
                if (v instanceof JSONObject) parsed = (JSONObject) v;
            } catch (Exception ignored) {
            }
            data = new JSONObject(true);
            if (parsed != null && parsed.containsKey("type")) {
                data.putAll(parsed);
                data.put("data_type", parsed.getString("type"));
            } else {
                if (content.trim().isEmpty()) return err("empty", "请输入内容");
                data.put("data_type", "text");
                data.put("content", content);
            }
            if (toUid == GROUP_CHAT_ID) {
                JSONObject group = store.seed.getJSONObject("group_chat");
                JSONObject m = chatMessage(me, me, data);
                m.put("type", data.getString("data_type"));
                m.put("to_uid", String.valueOf(GROUP_CHAT_ID));
                m.put("to_nickname", group.getString("name"));
                m.put("to_avatar", group.getString("avatar"));
                m.put("groupchat_id", GROUP_CHAT_ID);
                m.put("groupchat_name", group.getString("name"));
                m.put("groupchat_avatar", group.getString("avatar"));
                data.put("user", store.brief(me));
                m.put("hide_uid", Arrays.asList(me.getString("uid"))); // the sender lists it from this answer
                broker.publish("groupchat_" + GROUP_CHAT_ID, m);
                JSONObject o = ok();
                o.put("msg", m);
                return o;
            }
            JSONObject to = store.user(toUid);
            if (to == null) return err("user_404", "用户不存在");
            if (store.blacks.getOrDefault(toUid, new LinkedHashSet<>()).contains(me.getLongValue("uid"))) {
                return err("user_block", "对方已将你拉黑");
            }
            long price = to.getLongValue("text_chat_price");
            if (!store.pay(me, to, price, "私信")) return err("no_coin", "金币不足，请充值");
            data.put("coin_log", coinEntry(me, to, price));
            JSONObject o = ok();
            o.put("msg", deliver(chatMessage(me, to, data)));
            return o;
        }, "coin/text");
        route(r -> {
            List<String> sent = new ArrayList<>();
            for (String uid : r.str("to_uid").split(",")) {
                Map<String, String> one = new java.util.HashMap<>(r.p);
                one.put("to_uid", uid);
                if ("ok".equals(((JSONObject) routes.get("coin/text").handle(new Req("coin/text", one, r.files, r.me))).getString("status"))) sent.add(uid);
            }
            JSONObject o = ok();
            o.put("to_uid", sent);
            o.put("content", r.str("content"));
            return o;
        }, "coin/group");
        route(r -> {
            JSONObject me = r.me();
            String id = r.str("text_id");
            for (JSONObject m : store.messages) {
                if (id.equals(m.getString("chat_text_id")) && (me.getString("uid").equals(m.getString("uid")) || me.getString("uid").equals(m.getString("to_uid")))) {
                    JSONObject o = ok();
                    o.put("msg", m);
                    return o;
                }
            }
            return err("msg_404", "消息不存在");
        }, "chat/text");
        route(r -> {
            JSONObject me = r.me();
            JSONObject to = store.user(r.num("to_uid"));
            if (to == null) return ok();
            JSONObject m = new JSONObject(true);
            m.put("type", "typing");
            m.put("uid", me.getString("uid"));
            m.put("to_uid", to.getString("uid"));
            m.put("msg_id", String.valueOf(store.nextId()));
            broker.publish("user_" + to.getString("uid"), m);
            return ok();
        }, "user/send");
        route(r -> {
            JSONObject me = r.me();
            String a = me.getString("uid");
            String peer = r.str("to_uid");
            store.messages.removeIf(m -> (a.equals(m.getString("uid")) && peer.equals(m.getString("to_uid")))
                    || (peer.equals(m.getString("uid")) && a.equals(m.getString("to_uid"))));
            return ok();
        }, "chat/del-all-text", "chat/del-all");
        route(r -> {
            String a = r.me().getString("uid");
            String peer = r.str("to_uid");
            for (JSONObject m : store.messages) {
                if (a.equals(m.getString("to_uid")) && (peer.isEmpty() || peer.equals(m.getString("uid")))) m.put("read", 1);
            }
            return ok();
        }, "chat/read", "chat/read-all", "staff/read");
        route(r -> {
            JSONObject me = r.me();
            JSONObject to = store.user(r.num("to_uid"));
            if (to == null) { // near_supei: my text (detail) to up to people_count other users, each one reached paid for
                long price = store.seed.getJSONObject("infos").getLongValue("strike_up_price"), reached = 0;
                for (JSONObject u : store.users.values()) {
                    if (reached == Math.max(1, r.num("people_count")) || me.getLongValue("coins") < price) break;
                    if (u == me || u.getIntValue("closed") == 1 || store.blacks.getOrDefault(u.getLongValue("uid"), new LinkedHashSet<>()).contains(me.getLongValue("uid"))) continue;
                    store.pay(me, null, price, "附近速配");
                    strikeUp(me, u, r.str("detail").trim().isEmpty() ? "你好，可以认识一下吗？" : r.str("detail").trim());
                    reached++;
                }
                return reached > 0 ? ok() : me.getLongValue("coins") < price ? err("no_coin", "金币不足，请充值") : err("no_user", "附近暂时没有人");
            }
            strikeUp(me, to, "你好，可以认识一下吗？");
            JSONObject o = ok();
            JSONObject gift = new JSONObject();
            gift.put("filename", store.gifts.values().iterator().next().getString("filename"));
            o.put("data", gift);
            return o;
        }, "coin/strike-up");
        route(this::call, "coin/chat-to", "coin/chat-cancel", "coin/chat-refuse", "coin/chat-start", "coin/chat-end",
                "coin/pop-chat-cancel", "coin/chat-in");
        plain("chat/sort", "chat/report");
        route(this::dating, "room/start-dating", "room/end-dating", "room/start-video-match", "room/end-video-match",
                "room/out-video-match", "room/connect-video-match");
        route(this::callAdvert, "room/pop-video-chat", "ad/sys-video-chat");
        route(r -> { // the call's room as one side sees the other (id): the peer and the pair's message topic
            JSONObject peer = store.user(r.num("id"));
            if (peer == null) return err("user_404", "用户不存在");
            long a = r.me().getLongValue("uid"), b = peer.getLongValue("uid");
            JSONObject o = ok();
            o.putAll(store.brief(peer));
            o.put("id", peer.getString("uid"));
            o.put("is_fav", store.follows(a).contains(b) ? "1" : "0");
            o.put("distance_text", StubStore.distanceText(r.me(), peer));
            o.put("room_ann", "");
            o.put("room_icon_list", callIcons());
            o.put("dating_chat_topic", Arrays.asList("dating_chat_" + Math.min(a, b) + "_" + Math.max(a, b)));
            return o;
        }, "room/dating-in");
    }

    /** The room icons (games, ranks, web game) as the room screens show them. */
    private Object roomIcons() {
        return JSON.parse(JSON.toJSONString(store.seed.getJSONObject("room_state").get("room_icon_list")).replace("{base}", base));
    }

    /** The room icons the call screen acts on (AVChatRoomIconListView): its four actions, and the web game as a plain url icon, which it opens as a web page. */
    private JSONArray callIcons() {
        JSONArray icons = new JSONArray();
        for (Object i : (JSONArray) roomIcons()) {
            String action = ((JSONObject) i).getJSONObject("custom").getString("action");
            if ("web/game".equals(action)) ((JSONObject) i).remove("custom");
            if (Arrays.asList("game/wheel", "rank/diamond", "rank/invite-winner", "ward/index", "web/game").contains(action)) icons.add(i);
        }
        return icons;
    }

    /** A strike-up message (a greeting the receiver may answer within the hour, until end_time in ms as the app reads it) from me to `to`. */
    private void strikeUp(JSONObject me, JSONObject to, String content) {
        JSONObject data = new JSONObject(true);
        data.put("data_type", "strike_up_text");
        data.put("content", content);
        data.put("end_time", System.currentTimeMillis() + 3600 * 1000L);
        deliver(chatMessage(me, to, data));
    }

    /** A woman other than the caller who takes paid video calls: the one the call adverts offer to a man. */
    private JSONObject advertised(JSONObject me) {
        if (me.getIntValue("gender") == 2) return null;
        for (JSONObject u : store.users.values()) {
            if (u.getIntValue("gender") == 2 && u.getLongValue("video_chat_price") > 0) return u;
        }
        return null;
    }

    /** The pop-up (room/pop-video-chat) and system (ad/sys-video-chat) video-call adverts. */
    private Object callAdvert(Req r) {
        JSONObject her = advertised(r.me());
        JSONObject o = ok();
        if (r.path.startsWith("room/")) {
            JSONObject param = new JSONObject(true);
            param.put("state", her == null ? "0" : "1");
            param.put("interval", "30");
            o.put("pop_param", param);
            if (her == null) return o;
            JSONObject user = new JSONObject(true);
            user.put("uid", her.getString("uid"));
            user.put("nickname", her.getString("nickname"));
            user.put("avatar", her.getString("avatar"));
            user.put("content", "邀请你视频聊天");
            o.put("user", user);
            return o;
        }
        if (her == null) return o;
        JSONObject ad = new JSONObject(true);
        ad.put("content", "想和你视频聊天");
        ad.put("refresh_time", 60);
        ad.put("first_at", 30);
        o.put("ad", ad);
        JSONObject user = new JSONObject(true);
        for (String k : new String[]{"uid", "nickname", "avatar", "live_level", "video_chat_price"}) user.put(k, her.get(k));
        o.put("user", user);
        return o;
    }

    /** The topic women in speed dating hear video-match offers on (their room/start-dating topics). */
    static final String ORDER_TOPIC = "order_video_match";

    /**
     * Speed dating and video match: a woman waits in dating; a man asking for a match is offered to
     * the waiting women (order pop_dialog); the first to take him is pushed to him as video_match.
     */
    private Object dating(Req r) {
        JSONObject me = r.me();
        String uid = me.getString("uid");
        JSONObject o = ok();
        if (r.path.endsWith("start-dating")) {
            me.put("dating", 1);
            o.put("stream_id", "dating_" + uid);
            o.put("mic", "1");
            o.put("dating_ann", "速配中，有人想和你视频时会弹出邀请");
            o.put("dating_server_topic", Arrays.asList("dating_" + uid, ORDER_TOPIC));
            JSONObject stat = new JSONObject(true);
            stat.put("today_beans", "0");
            stat.put("today_view_count", "0");
            stat.put("today_chat_count", String.valueOf(store.calls.stream().filter(c -> uid.equals(c.getString("to_uid"))).count()));
            stat.put("data", new JSONArray());
            o.put("home_user_list", stat);
        } else if (r.path.endsWith("start-video-match")) {
            me.put("video_match", 1);
            JSONObject offer = new JSONObject(true);
            offer.put("id", uid);
            offer.put("cover", me.getString("avatar"));
            offer.put("dating_play_url", base + "live/dating_" + uid + ".flv");
            offer.put("video_match_text", me.getString("nickname") + " 想和你视频");
            offer.put("open_magisk", 0);
            order("pop_dialog", offer);
        } else if (r.path.endsWith("connect-video-match")) {
            JSONObject man = store.user(r.num("uid"));
            if (man == null || man.getIntValue("video_match") == 0) return err("match_over", "对方已结束匹配");
            man.remove("video_match");
            JSONObject data = new JSONObject(true);
            data.put("match_uid", uid);
            JSONObject m = new JSONObject(true);
            m.put("type", "video_match");
            m.put("msg_id", String.valueOf(store.nextId()));
            m.put("data", data);
            broker.publish("user_" + man.getString("uid"), m);
            JSONObject gone = new JSONObject(true);
            gone.put("id", man.getString("uid"));
            order("video_match_remove", gone);
        } else if (r.path.endsWith("end-dating")) {
            if (me.remove("dating") != null) datingMsg(me, "end_dating"); // men looking at her move on
        } else if (me.remove("video_match") != null) {
            JSONObject gone = new JSONObject(true);
            gone.put("id", uid);
            order("video_match_remove", gone);
        }
        return o;
    }

    private void order(String type, JSONObject data) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("msg_id", String.valueOf(store.nextId()));
        m.put("data", data);
        broker.publish(ORDER_TOPIC, m);
    }

    /** 1:1 call signalling: each step is pushed to the other side as chat_to, chat_start, ... */
    private Object call(Req r) {
        JSONObject me = r.me();
        String step = r.path.substring(r.path.indexOf("chat-") + 5);
        JSONObject call = null;
        for (JSONObject c : store.calls) {
            if (c.getString("id").equals(r.str("id")) || c.getString("id").equals(r.str("chat_id"))) call = c;
        }
        if ("to".equals(step)) {
            JSONObject to = store.user(r.num("to_uid"));
            if (to == null) return err("user_404", "用户不存在");
            String chatType = r.str("type").isEmpty() ? "video" : r.str("type");
            long price = to.getLongValue("voice".equals(chatType) ? "voice_chat_price" : "video_chat_price");
            if (me.getLongValue("coins") < price) return err("no_coin", "金币不足，请充值");
            call = new JSONObject(true);
            call.put("id", String.valueOf(store.nextId()));
            call.put("uid", me.getString("uid"));
            call.put("to_uid", to.getString("uid"));
            call.put("chat_type", chatType);
            call.put("created_from", r.str("created_from"));
            call.put("price", price);
            call.put("nickname", me.getString("nickname"));
            call.put("avatar", me.getString("avatar"));
            call.put("to_nickname", to.getString("nickname"));
            call.put("to_avatar", to.getString("avatar"));
            call.put("room_id", call.getString("id"));
            store.calls.add(call);
        }
        if (call == null) {
            for (JSONObject c : store.calls) {
                if (me.getString("uid").equals(c.getString("uid")) || me.getString("uid").equals(c.getString("to_uid"))) call = c;
            }
        }
        if (call == null) return err("chat_404", "通话不存在");
        if ("start".equals(step) && call.containsKey("end_at")) return err("chat_over", "通话已结束");
        if (step.contains("cancel") || "refuse".equals(step)) call.putIfAbsent("end_at", System.currentTimeMillis());
        if ("start".equals(step)) call.put("start_at", System.currentTimeMillis());
        if ("in".equals(step)) { // the caller goes on into another minute: refused when the coins don't cover it
            long minutes = call.getLongValue("minutes") + 1;
            if (call.containsKey("end_at")) return err("chat_over", "通话已结束");
            if (store.user(call.getLongValue("uid")).getLongValue("coins") < (minutes + 1) * call.getLongValue("price")) {
                return err("no_coin", "金币不足，通话结束");
            }
            call.put("minutes", minutes);
            return ok();
        }
        if ("end".equals(step) && call.containsKey("start_at") && !call.containsKey("end_at")) {
            call.put("end_at", System.currentTimeMillis());
            long minutes = Math.max(call.getLongValue("minutes") + 1, (call.getLongValue("end_at") - call.getLongValue("start_at") + 59999) / 60000);
            JSONObject caller = store.user(call.getLongValue("uid"));
            JSONObject callee = store.user(call.getLongValue("to_uid"));
            long cost = Math.min(caller.getLongValue("coins"), minutes * call.getLongValue("price"));
            store.pay(caller, callee, cost, "视频通话");
            call.put("coins", cost);
            JSONObject data = new JSONObject(true);
            data.put("data_type", "chat");
            data.put("chat_type", call.getString("chat_type"));
            data.put("content", "通话时长 " + minutes + " 分钟");
            data.put("answer", false);
            data.put("coin_log", coinEntry(caller, callee, cost));
            deliver(chatMessage(caller, callee, data));
        }
        String other = me.getString("uid").equals(call.getString("uid")) ? call.getString("to_uid") : call.getString("uid");
        JSONObject m = new JSONObject(true);
        m.putAll(call);
        m.put("type", "chat_" + (step.equals("pop-chat-cancel") ? "cancel" : step));
        m.put("msg_id", String.valueOf(store.nextId()));
        m.put("created_at_ms", System.currentTimeMillis());
        broker.publish("user_" + other, m);
        JSONObject o = ok();
        o.putAll(call);
        o.put("chat_id", call.getString("id"));
        o.put("tls_sign", "sig_" + me.getLongValue("uid"));
        return o;
    }

    // ---------------------------------------------------------------- profile, media, social

    private void addToList(JSONObject u, String list, JSONObject item) {
        JSONArray a = u.getJSONArray(list);
        if (a == null) u.put(list, a = new JSONArray());
        a.add(item);
    }

    private JSONObject fileItem(String filename) {
        JSONObject p = new JSONObject(true);
        p.put("id", store.nextId());
        p.put("filename", filename);
        p.put("cover", filename);
        p.put("cover_filename", filename);
        p.put("is_seen", "1");
        p.put("price", 0);
        p.put("like_count", 0);
        p.put("dislike_count", 0);
        return p;
    }

    private void registerProfile() {
        route(r -> {
            JSONObject me = r.me();
            JSONObject o = ok();
            JSONArray names = new JSONArray();
            String kind = r.str("upload_type").isEmpty() ? "image" : r.str("upload_type");
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                String original = f.getKey().substring(f.getKey().indexOf('|') + 1);
                String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
                String name = "upload/" + kind + "/" + me.getLongValue("uid") + "_" + store.nextId() + ext;
                store.files.put(name, f.getValue());
                names.add(name);
            }
            o.put("file_list", names);
            return o;
        }, "upload/file");
        route(r -> {
            JSONObject o = ok();
            o.put("exist", 1);
            o.put("name", r.str("path"));
            o.put("bucket", "");
            return o;
        }, "file/check");
        route(r -> {
            JSONObject o = ok();
            o.put("data", "");
            return o;
        }, "file/sign");
        route(r -> {
            JSONObject me = r.me();
            for (String a : r.str("avatars").split("[,|]")) {
                if (a.isEmpty()) continue;
                me.put("avatar", a);
                addToList(me, "avatar_list", fileItem(a));
            }
            return ok();
        }, "avatar/create");
        route(r -> {
            JSONObject me = r.me();
            String list = r.path.startsWith("photo") ? "photo_list" : "video_list";
            String files = r.str("photos") + "|" + r.str("filename") + "|" + r.str("video_url") + "|" + r.str("filenames");
            JSONArray added = new JSONArray();
            for (String f : files.split("[,|]")) {
                if (f.isEmpty()) continue;
                JSONObject item = fileItem(f);
                if (!r.str("video_cover").isEmpty()) item.put("cover", r.str("video_cover"));
                if (!r.str("video_cover").isEmpty()) item.put("cover_filename", r.str("video_cover"));
                item.put("length", r.str("length"));
                item.put("public_at", System.currentTimeMillis() / 1000); // passed at once: no review here
                String pub = r.str("is_public").isEmpty() ? r.str("public") : r.str("is_public"); // the profile album sends public=1
                if (!pub.isEmpty()) item.put("is_public", pub);
                // Private photos (all but the album's) and private videos cost what the site sets.
                if (list.equals("photo_list") ? !"1".equals(pub) : "0".equals(pub)) {
                    item.put("price", store.seed.getJSONObject("infos").getIntValue(list.equals("photo_list") ? "private_photo_price" : "private_video_price"));
                }
                addToList(me, list, item);
                added.add(item);
            }
            JSONObject o = ok();
            o.put(list, added);
            return o;
        }, "photo/create", "video/create");
        route(r -> {
            JSONArray a = r.me().getJSONArray(r.path.startsWith("photo") ? "photo_list" : "video_list");
            if (a != null) a.removeIf(x -> ((JSONObject) x).getString("id").equals(r.str("id")));
            return ok();
        }, "photo/delete", "video/delete");
        route(r -> {
            JSONObject me = r.me();
            me.put("background", r.str("background").isEmpty() ? r.str("filename") : r.str("background"));
            return ok();
        }, "background/create");
        JSONArray covers = store.seed.getJSONObject("infos").getJSONArray("background_list"); // the covers offered: placeholder art, one colour each
        int[] colours = {0xF4B183, 0x9DC3E6, 0xA9D18E, 0xC9A0DC};
        for (int i = 0; i < covers.size(); i++) store.files.put(covers.getJSONObject(i).getString("filename"), StubServer.png(colours[i % colours.length]));
        route(r -> {
            JSONObject me = r.me();
            JSONObject to = store.user(r.num("fuid") > 0 ? r.num("fuid") : r.num("uid"));
            if (to == null) return err("user_404", "用户不存在");
            if (r.path.endsWith("create")) {
                store.follows(me.getLongValue("uid")).add(to.getLongValue("uid"));
                JSONObject m = new JSONObject(true);
                m.put("type", "user_relation");
                m.put("msg_id", String.valueOf(store.nextId()));
                m.put("uid", me.getString("uid"));
                m.put("to_uid", to.getString("uid"));
                m.put("nickname", me.getString("nickname"));
                m.put("avatar", me.getString("avatar"));
                m.put("created_at_ms", String.valueOf(System.currentTimeMillis()));
                m.put("data", store.brief(me));
                broker.publish("user_" + to.getString("uid"), m);
                long roomId = r.num("roomid");
                if (store.hasRoom(store.user(roomId)) && roomId == to.getLongValue("uid")) toRoom("user_fav", roomId, userData(me));
            } else {
                store.follows(me.getLongValue("uid")).remove(to.getLongValue("uid"));
            }
            JSONObject o = ok();
            o.put("is_fav", r.path.endsWith("create") ? 1 : 0);
            return o;
        }, "user-fav/create", "user-fav/delete");
        route(r -> {
            long uid = r.num("fuid") > 0 ? r.num("fuid") : r.num("uid");
            Set<Long> set = store.blacks.computeIfAbsent(r.me().getLongValue("uid"), k -> new LinkedHashSet<>());
            if (store.user(uid) == null) return err("user_404", "用户不存在");
            if (r.path.endsWith("create")) set.add(uid);
            else set.remove(uid);
            return ok();
        }, "user-blacklist/create", "user-blacklist/delete");
        route(r -> {
            JSONObject me = r.me();
            String photos = r.str("photos");
            if (r.str("content").trim().isEmpty() && photos.replace("|", "").isEmpty() && r.str("video_url").isEmpty()) {
                return err("empty", "请添加内容");
            }
            JSONObject d = store.addDynamic(me, r.str("content"), Arrays.asList(photos.split("\\|")), r.str("video_url"));
            for (Object v : d.getJSONArray("video_list")) {
                ((JSONObject) v).put("cover", r.str("video_cover"));
                ((JSONObject) v).put("length", r.str("video_length"));
            }
            JSONObject o = ok();
            o.putAll(store.showDynamic(d, me));
            return o;
        }, "dynamic/create");
        route(r -> {
            JSONObject d = store.dynamic(r.num("id"));
            if (d == null) return err("dynamic_404", "动态不存在");
            JSONObject o = ok();
            o.putAll(store.showDynamic(d, r.me));
            o.put("dynamic", store.showDynamic(d, r.me));
            return o;
        }, "dynamic/view");
        route(r -> {
            JSONObject me = r.me();
            JSONObject d = store.dynamic(r.num("id"));
            if (d == null) return err("dynamic_404", "动态不存在");
            if (d.getLongValue("uid") != me.getLongValue("uid")) return err("no_right", "只能删除自己的动态");
            store.dynamics.remove(d);
            return ok();
        }, "dynamic/delete");
        route(r -> {
            JSONObject me = r.me();
            JSONObject d = store.dynamic(r.num("id"));
            if (d == null) return err("dynamic_404", "动态不存在");
            JSONArray likes = d.getJSONArray("likes");
            boolean removed = likes.removeIf(x -> ((JSONObject) x).getLongValue("uid") == me.getLongValue("uid"));
            if (!removed) {
                JSONObject like = new JSONObject(true);
                like.put("uid", me.getLongValue("uid"));
                like.put("nickname", me.getString("nickname"));
                like.put("avatar", me.getString("avatar"));
                like.put("like_at", System.currentTimeMillis() / 1000);
                likes.add(0, like);
                notice(me, d.getLongValue("uid"), "like", d);
            }
            JSONObject o = ok();
            o.putAll(store.showDynamic(d, me));
            return o;
        }, "dynamic/like");
        route(r -> {
            JSONObject me = r.me();
            JSONObject d = store.dynamic(r.num("created_in_id") > 0 ? r.num("created_in_id") : r.num("dynamic_id") > 0 ? r.num("dynamic_id") : r.num("id"));
            if (d == null) return err("dynamic_404", "动态不存在");
            if (r.str("content").trim().isEmpty()) return err("empty", "请输入评论内容");
            JSONObject c = new JSONObject(true);
            c.put("id", store.nextId());
            c.put("content", r.str("content"));
            c.put("created_by_user", store.brief(me));
            JSONObject to = store.user(r.num("to_uid"));
            if (to != null) c.put("to_user", store.brief(to));
            c.put("created_at_text", "刚刚");
            d.getJSONArray("comment_list").add(c);
            notice(me, d.getLongValue("uid"), "comment", d);
            JSONObject o = ok();
            o.put("comment", c);
            o.putAll(c);
            return o;
        }, "comment/create");
        route(r -> {
            for (JSONObject d : store.dynamics) {
                d.getJSONArray("comment_list").removeIf(x -> ((JSONObject) x).getString("id").equals(r.str("id")));
            }
            return ok();
        }, "dynamic/delete-comment");
        route(r -> {
            JSONObject o = ok();
            o.put("tag", store.seed.getJSONArray("material_tags"));
            return o;
        }, "material/tag-newcomer");
        route(r -> {
            JSONArray list = new JSONArray();
            for (Object x : store.seed.getJSONArray("music_list")) {
                JSONObject m = ((JSONObject) x).clone();
                m.put("file", base + m.getString("file")); // a full URL: the "use" button downloads it as given
                list.add(m);
            }
            JSONObject o = ok();
            o.put("list", list);
            return o;
        }, "video/music-list");
        // The tracks: a second of silence each (MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz).
        byte[] silence = new byte[417 * 38];
        for (int i = 0; i < silence.length; i += 417) System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x64}, 0, silence, i, 4);
        for (Object x : store.seed.getJSONArray("music_list")) store.files.put(((JSONObject) x).getString("file"), silence);
        route(r -> {
            JSONArray info = new JSONArray();
            long page = Math.max(1, r.num("page")), i = 0;
            for (Object x : store.seed.getJSONArray("materials")) {
                JSONObject m = (JSONObject) x;
                if (r.num("type_id") > 0 && m.getLongValue("type_id") != r.num("type_id")) continue;
                if (i++ / 10 != page - 1) continue;
                JSONObject item = m.clone();
                item.put("time", "今天");
                info.add(item);
            }
            JSONObject o = ok();
            o.put("info", info);
            return o;
        }, "material/graphic");
        route(r -> {
            for (Object x : store.seed.getJSONArray("materials")) {
                JSONObject m = (JSONObject) x;
                if (m.getLongValue("id") == r.num("material_id")) m.put("share_num", m.getIntValue("share_num") + 1);
            }
            return ok();
        }, "material/incr-num");
        route(this::media, "photo/view", "video/view", "photo/mai", "video/mai", "video/pay", "photo/like", "photo/dislike", "video/like", "video/dislike");
        plain("user/share", "video-verification/create");
        route(r -> {
            JSONObject me = r.me();
            JSONObject item = fileItem(r.str("filename"));
            item.put("cover", r.str("cover_filename"));
            item.put("cover_filename", r.str("cover_filename"));
            item.put("length", r.str("length"));
            item.put("uid", me.getLongValue("uid"));
            addToList(me, "auth_video_list", item);
            me.put("auth_video_filename", r.str("filename"));
            me.put("is_video_auth", 1);
            return ok();
        }, "auth-video/create");
        route(r -> err("no_auth", "实名认证暂不可用"), "auth/create2", "auth/person", "auth/check-person");
    }

    private void registerNoticesAndSkills() {
        route(r -> {
            long me = r.me().getLongValue("uid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : store.notices) if (n.getLongValue("to_uid") == me) list.add(n);
            for (JSONObject n : list) n.put("read", 1);
            JSONObject o = ok();
            o.put("notice_list", StubStore.page(list, (int) r.num("page"), 20));
            return o;
        }, "notice/list");
        route(r -> {
            long me = r.me().getLongValue("uid");
            store.notices.removeIf(n -> n.getLongValue("to_uid") == me);
            return ok();
        }, "notice/clear");
        route(r -> {
            JSONObject me = r.me();
            JSONObject gift = store.gifts.get(r.num("gift_id"));
            if (gift == null) return err("gift_404", "礼物不存在");
            if (r.str("content").trim().isEmpty()) return err("empty", "请填写才艺内容");
            JSONObject skill = new JSONObject(true);
            skill.put("skill_id", String.valueOf(store.nextId()));
            skill.put("content", r.str("content"));
            skill.put("gift_id", gift.getString("id"));
            skill.put("gift_name", gift.getString("name"));
            skill.put("gift_filename", gift.getString("filename"));
            skill.put("gift_price", gift.getLongValue("price"));
            skill.put("count", r.str("count"));
            skill.put("checked_at", String.valueOf(System.currentTimeMillis() / 1000));
            addToList(me, "skill_list", skill);
            skillsChanged(me);
            return ok();
        }, "user/create-skill");
        route(r -> {
            JSONArray a = r.me().getJSONArray("skill_list");
            if (a != null) a.removeIf(x -> ((JSONObject) x).getString("skill_id").equals(r.str("skill_id")));
            skillsChanged(r.me());
            return ok();
        }, "user/delete-skill");
        route(r -> {
            JSONObject me = r.me();
            if (r.path.endsWith("delete-voice-sign")) {
                me.remove("voice_sign");
                return ok();
            }
            if (r.str("path").isEmpty()) return err("empty", "请先录制语音");
            JSONObject sign = new JSONObject(true);
            sign.put("path", r.str("path"));
            sign.put("duration", (int) r.num("duration"));
            sign.put("status", 2);
            me.put("voice_sign", sign);
            return ok();
        }, "user/edit-voice-sign", "user/delete-voice-sign");
        route(r -> {
            List<JSONObject> rooms = new ArrayList<>();
            for (JSONObject u : store.users.values()) if (store.hasRoom(u)) rooms.add(u);
            int at = 0;
            for (int i = 0; i < rooms.size(); i++) if (rooms.get(i).getLongValue("uid") == r.num("id")) at = i + 1;
            if (rooms.isEmpty()) return err("room_404", "没有其他房间");
            JSONObject o = ok();
            JSONObject next = rooms.get(at % rooms.size());
            o.putAll(store.brief(next));
            o.put("id", next.getString("uid"));
            return o;
        }, "room/next");
        route(r -> {
            JSONObject anchor = store.user(r.num("uid"));
            if (anchor == null) return err("user_404", "用户不存在");
            List<JSONObject> fans = new ArrayList<>();
            for (JSONObject f : store.fans(anchor.getLongValue("uid"))) {
                long sent = 0;
                for (JSONObject g : store.giftLogs) {
                    if (g.getLongValue("created_by") == f.getLongValue("uid") && g.getLongValue("to_uid") == anchor.getLongValue("uid")) sent += g.getLongValue("price") * g.getLongValue("number");
                }
                JSONObject b = store.brief(f);
                b.put("score", sent);
                fans.add(b);
            }
            fans.sort((a, b) -> Long.compare(b.getLongValue("score"), a.getLongValue("score")));
            JSONObject o = ok();
            for (int i = 0; i < fans.size(); i++) {
                fans.get(i).put("rank", String.valueOf(i + 1));
                fans.get(i).put("text", "贡献 " + fans.get(i).getLongValue("score"));
                if (r.me != null && fans.get(i).getLongValue("uid") == r.me.getLongValue("uid")) o.put("user_rank", fans.get(i));
            }
            o.put("data", StubStore.page(fans, (int) r.num("page"), 20));
            return o;
        }, "fans-club/rank");
    }

    /** Photos and videos: viewing (seen when free, own or bought), buying (coins to the owner), liking. */
    private Object media(Req r) {
        JSONObject me = r.me();
        String kind = r.path.startsWith("photo") ? "photo" : "video";
        JSONObject item = null, owner = null;
        for (JSONObject u : store.users.values()) {
            JSONArray list = u.getJSONArray(kind + "_list");
            if (list != null) for (Object o : list) if (((JSONObject) o).getString("id").equals(r.str("id"))) {
                item = (JSONObject) o;
                owner = u;
            }
        }
        if (item == null) return err(kind + "_404", "内容不存在");
        JSONArray buyers = item.getJSONArray("buyers");
        if (buyers == null) item.put("buyers", buyers = new JSONArray());
        JSONObject o = ok();
        String step = r.path.substring(r.path.indexOf('/') + 1);
        long price = item.getLongValue("price");
        if (step.equals("mai") || step.equals("pay")) {
            if (!buyers.contains(me.getLongValue("uid")) && owner != me) {
                if (!store.pay(me, owner, price, "购买" + (kind.equals("photo") ? "照片" : "视频"))) return err("no_coin", "金币不足，请充值");
                buyers.add(me.getLongValue("uid"));
            }
            o.put("coin_log", coinEntry(me, owner, price).getJSONObject(me.getString("uid")));
        } else if (step.endsWith("like")) {
            String key = step.equals("like") ? "likers" : "dislikers";
            JSONArray who = item.getJSONArray(key);
            if (who == null) item.put(key, who = new JSONArray());
            if (!who.remove((Object) me.getLongValue("uid"))) who.add(me.getLongValue("uid"));
            item.put("like_count", item.getJSONArray("likers") == null ? 0 : item.getJSONArray("likers").size());
            item.put("dislike_count", item.getJSONArray("dislikers") == null ? 0 : item.getJSONArray("dislikers").size());
            o.put("like", item.getJSONArray("likers") != null && item.getJSONArray("likers").contains(me.getLongValue("uid")) ? 1 : 0);
            o.put("like_count", item.getIntValue("like_count"));
            o.put("dislike_count", item.getIntValue("dislike_count"));
            return o;
        }
        JSONObject view = new JSONObject(true);
        view.putAll(item);
        view.remove("buyers");
        view.put("uid", owner.getLongValue("uid"));
        view.put("is_seen", price == 0 || owner == me || buyers.contains(me.getLongValue("uid")) ? "1" : "0");
        o.put(kind, view);
        o.put("seen_text", "");
        if ("0".equals(view.getString("is_seen"))) {
            JSONObject dialog = new JSONObject(true);
            dialog.put("title", "查看需要" + price + "金币");
            dialog.put("vip_text", "");
            o.put("dialog", dialog);
        }
        return o;
    }

    // ---------------------------------------------------------------- drift bottles (5 throws and 5 picks a day)

    private final List<JSONObject> bottles = new ArrayList<>();
    private final Map<Long, int[]> bottleUse = new HashMap<>();

    private void registerBottles() {
        route(r -> {
            int[] used = bottleUse.computeIfAbsent(r.me().getLongValue("uid"), k -> new int[2]);
            JSONObject d = new JSONObject(true);
            d.put("send", 5 - used[0]);
            d.put("fishing", 5 - used[1]);
            for (String k : new String[]{"white_webp", "night_webp", "fishing_white_webp", "fishing_night_webp", "white_send_webp", "night_send_webp"}) {
                d.put(k, "bottle/" + k + ".webp");
            }
            JSONObject o = ok();
            o.put("data", d);
            return o;
        }, "bottle/index");
        // Placeholder art: the backgrounds one colour each; the pick-up and throw animations three colours, 1 s a frame, played once.
        store.files.put("bottle/white_webp.webp", webp(0xffbfe6ff));
        store.files.put("bottle/night_webp.webp", webp(0xff1b2a4a));
        for (String k : new String[]{"fishing_white_webp", "white_send_webp"}) store.files.put("bottle/" + k + ".webp", webp(0xff8fd3ff, 0xff5bb8f0, 0xff2e8fd6));
        for (String k : new String[]{"fishing_night_webp", "night_send_webp"}) store.files.put("bottle/" + k + ".webp", webp(0xff3a4f7a, 0xff2a3b63, 0xff1b2a4a));
        route(r -> {
            JSONObject me = r.me();
            int[] used = bottleUse.computeIfAbsent(me.getLongValue("uid"), k -> new int[2]);
            if (r.str("content").trim().isEmpty()) return err("empty", "写点什么再扔吧");
            if (used[0] >= 5) return err("no_chance", "今天的机会用完了");
            used[0]++;
            JSONObject b = new JSONObject(true);
            b.putAll(store.brief(me));
            b.put("id", String.valueOf(store.nextId()));
            b.put("uid", me.getLongValue("uid"));
            b.put("gender", me.getIntValue("gender"));
            b.put("age", me.getIntValue("age"));
            b.put("content", r.str("content"));
            b.put("created_at", System.currentTimeMillis() / 1000);
            b.put("reply_count", 0);
            bottles.add(0, b);
            return ok();
        }, "bottle/send");
        route(r -> {
            JSONObject me = r.me();
            int[] used = bottleUse.computeIfAbsent(me.getLongValue("uid"), k -> new int[2]);
            if (used[1] >= 5) return err("no_chance", "今天的机会用完了");
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject b : bottles) if (b.getLongValue("uid") != me.getLongValue("uid")) others.add(b);
            used[1]++;
            if (others.isEmpty()) return err("no_bottle", "什么也没捞到，再试试吧");
            JSONObject o = ok();
            o.put("bottle", others.get(random.nextInt(others.size())));
            return o;
        }, "bottle/find");
        route(r -> {
            JSONObject me = r.me();
            for (JSONObject b : bottles) {
                if (b.getString("id").equals(r.str("id"))) {
                    if (r.str("content").trim().isEmpty()) return err("empty", "请输入内容");
                    b.put("reply_count", b.getIntValue("reply_count") + 1);
                    JSONObject data = new JSONObject(true);
                    data.put("data_type", "text");
                    data.put("content", r.str("content"));
                    deliver(chatMessage(me, store.user(b.getLongValue("uid")), data));
                    return ok();
                }
            }
            return err("bottle_404", "漂流瓶不存在");
        }, "bottle/reply");
        route(r -> {
            long me = r.me().getLongValue("uid");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject b : bottles) if (b.getLongValue("uid") == me) mine.add(b);
            JSONObject o = ok();
            o.put("list", StubStore.page(mine, (int) Math.max(1, r.num("page")), 20));
            return o;
        }, "bottle/list");
        route(r -> {
            long me = r.me().getLongValue("uid");
            bottles.removeIf(b -> b.getLongValue("uid") == me && (r.path.equals("bottle/clear") || b.getString("id").equals(r.str("id"))));
            return ok();
        }, "bottle/delete", "bottle/clear");
    }

    // ---------------------------------------------------------------- speed-dating browsing, PK matching, room wishes

    /** Seconds a man looks at one dating woman before the next is offered; a woman he passed is not offered again for REFUSE_SECONDS. */
    private static final int DATING_LOOK_SECONDS = 15;
    private static final long REFUSE_SECONDS = 600;

    /** Whether u is in a call that has started and not ended. */
    private boolean inCall(JSONObject u) {
        for (JSONObject c : store.calls) {
            if ((u.getString("uid").equals(c.getString("uid")) || u.getString("uid").equals(c.getString("to_uid")))
                    && c.containsKey("start_at") && !c.containsKey("end_at")) return true;
        }
        return false;
    }

    /** The users in speed dating (room/start-dating) a man may be offered: the other gender, not in a call, not passed by him lately. */
    private List<JSONObject> datingCandidates(JSONObject me) {
        JSONObject refused = me == null ? null : me.getJSONObject("dating_refused");
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : store.users.values()) {
            if (u == me || u.getIntValue("dating") != 1 || inCall(u) || (me != null && u.getIntValue("gender") == me.getIntValue("gender"))) continue;
            if (refused != null && now - refused.getLongValue(u.getString("uid")) < REFUSE_SECONDS) continue;
            list.add(u);
        }
        return list;
    }

    /** A dating woman as the browsing man's screen reads her (JoinDating); her topic tells him when she stops. */
    private JSONObject joinDating(JSONObject me, JSONObject her) {
        JSONObject o = ok();
        String uid = her.getString("uid");
        o.put("id", uid);
        o.put("home_id", her.getLongValue("uid"));
        for (String k : new String[]{"nickname", "avatar", "city", "age", "job", "sign", "video_chat_price"}) o.put(k, her.get(k) == null ? "" : her.get(k));
        o.put("room_enter_cover", her.getString("room_enter_cover") == null ? her.getString("avatar") : her.getString("room_enter_cover"));
        o.put("detail_height", her.getString("detail_height") == null || her.getString("detail_height").isEmpty() ? "秘密" : her.getString("detail_height"));
        o.put("is_fav", me != null && store.follows(me.getLongValue("uid")).contains(her.getLongValue("uid")) ? 1 : 0);
        o.put("bottom_price_text", "视频聊天 <font color='#FF4D81'>" + her.getString("video_chat_price") + "金币/分钟</font>");
        o.put("chat_noble_discount", "");
        o.put("dating_play_url", base + "live/dating_" + uid + ".flv");
        o.put("mic", "1");
        o.put("dating_next_time", DATING_LOOK_SECONDS);
        o.put("dating_server_topic", Arrays.asList("room_dating_" + uid));
        if (me != null) me.put("dating_seen", her.getLongValue("uid"));
        return o;
    }

    /** Tells the men looking at her (her room_dating topic) that her dating changed, e.g. end_dating. */
    private void datingMsg(JSONObject her, String type) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("msg_id", String.valueOf(store.nextId()));
        m.put("room_id", her.getString("uid"));
        broker.publish("room_dating_" + her.getString("uid"), m);
    }

    /** Anchors waiting for a PK match: anchor uid -> pk_type (2 random, 3 interactive). */
    private final Map<Long, Integer> pkQueue = new LinkedHashMap<>();
    /** PK matches an anchor has a day, the price of one more, and of drawing another punishment. */
    private static final int PK_BLOOD_MAX = 3;
    private static final long PK_BLOOD_PRICE = 50;
    private static final long PUNISH_PRICE = 20;
    private static final String[] PUNISHMENTS = {"唱一首歌", "学三声猫叫", "做十个深蹲", "讲一个笑话"};
    /** The PK bonus: PK_BONUS_NUMBER of gift PK_BONUS_GIFT, into the bag of each user in the winner's room who claims it. */
    private static final long PK_BONUS_GIFT = 2;
    private static final long PK_BONUS_NUMBER = 5;

    /** The PK matches left to u today, as PKInviteDialog1 reads pk_blood: now of max; a new day fills them up. */
    private JSONObject pkBlood(JSONObject u) {
        String today = java.time.LocalDate.now().toString();
        if (!today.equals(u.getString("pk_blood_day"))) {
            u.put("pk_blood_day", today);
            u.put("pk_blood", "{\"now\":" + PK_BLOOD_MAX + ",\"max\":" + PK_BLOOD_MAX + "}");
        }
        return JSON.parseObject(u.getString("pk_blood"));
    }

    /** Room wishes: wid, name, intro, the gift coins that fulfil it. A viewer pays WISH_COINS to draw the anchor a new wish. */
    private static final long WISH_COINS = 100;
    private static final String[][] WISHES = {{"1", "唱一首歌", "收到520金币的礼物，主播为大家唱一首歌", "520"},
            {"2", "跳一段舞", "收到1314金币的礼物，主播为大家跳一段舞", "1314"}, {"3", "讲个故事", "收到200金币的礼物，主播为大家讲个故事", "200"}};

    /** A wish as SlotMachine reads it (Wish); its progress is the gift coins the anchor got since it was drawn at since (0: not drawn). */
    private JSONObject wishView(String[] w, JSONObject anchor, long since) {
        long got = 0;
        for (JSONObject g : store.giftLogs) {
            if (since > 0 && g.getLongValue("to_uid") == anchor.getLongValue("uid") && g.getLongValue("created_at") >= since) got += g.getLongValue("price") * g.getLongValue("number");
        }
        JSONObject o = new JSONObject(true);
        o.put("wid", Integer.parseInt(w[0]));
        o.put("wish_id", w[0]);
        o.put("name", w[1]);
        o.put("icon", "");
        o.put("intro", w[2]);
        o.put("coin", String.valueOf(WISH_COINS));
        o.put("progress", Math.min(got, Long.parseLong(w[3])) + "/" + w[3]);
        o.put("status", since == 0 ? 0 : got >= Long.parseLong(w[3]) ? 2 : 1);
        return o;
    }

    private void registerDatingAndPk() {
        route(r -> { // the next dating woman for a man browsing, another than the last when there is one; else the live rooms to go to
            JSONObject me = r.me;
            List<JSONObject> list = datingCandidates(me);
            if (list.size() > 1 && me != null) list.removeIf(u -> u.getLongValue("uid") == me.getLongValue("dating_seen"));
            if (!list.isEmpty()) return joinDating(me, list.get(random.nextInt(list.size())));
            JSONObject o = ok();
            o.put("action", "room/no-dating");
            o.put("msg", "暂时没有人在约会");
            o.put("intro", "去看看正在直播的房间吧");
            List<JSONObject> live = new ArrayList<>();
            for (JSONObject u : store.users.values()) {
                if (!store.hasRoom(u) || u == me || live.size() == 2) continue;
                JSONObject b = store.brief(u);
                b.put("online_count", store.viewers(u.getLongValue("uid")).size());
                live.add(b);
            }
            o.put("live_list", live);
            return o;
        }, "room/join-dating");
        route(r -> { // the woman picked on the home dating page, while she is still free
            for (JSONObject u : datingCandidates(r.me)) if (u.getLongValue("uid") == r.num("to_uid")) return joinDating(r.me, u);
            return err("dating_busy", "Ta已被抢走，去看看其他人吧");
        }, "room/join-dating-from-index");
        route(r -> { // a random free dating woman, whom the man then calls
            List<JSONObject> list = datingCandidates(r.me());
            if (list.isEmpty()) return err("no_dating", "暂时没有空闲的人，请稍后再试");
            JSONObject o = ok();
            o.put("uid", list.get(random.nextInt(list.size())).getString("uid"));
            return o;
        }, "room/join-dating-rand");
        route(r -> { // a man passes a dating woman: she is not offered to him again for a while
            JSONObject me = r.me();
            JSONObject her = store.user(r.num("uid"));
            if (her == null) return err("user_404", "用户不存在");
            JSONObject refused = me.getJSONObject("dating_refused");
            if (refused == null) me.put("dating_refused", refused = new JSONObject());
            refused.put(her.getString("uid"), System.currentTimeMillis() / 1000);
            return ok();
        }, "room/refuse-dating");

        for (JSONObject u : store.users.values()) pkBlood(u);
        store.seed.getJSONObject("infos").put("punish_price", PUNISH_PRICE);
        route(r -> { // a live anchor asks for a random PK (origin "skill": an interactive one): matched with one waiting, else she waits
            JSONObject me = r.me();
            long uid = me.getLongValue("uid");
            if (me.getIntValue("is_live") != 1 || !"live".equals(me.getString("room_type"))) return err("not_live", "请先开播");
            if (pks.containsKey(uid) || pkQueue.containsKey(uid)) return err("pk_busy", "正在PK或匹配中");
            JSONObject blood = pkBlood(me);
            if (blood.getIntValue("now") <= 0) return err("need_buy", "今天的PK次数已用完，花费" + PK_BLOOD_PRICE + "金币购买一次？");
            blood.put("now", blood.getIntValue("now") - 1);
            me.put("pk_blood", blood.toJSONString());
            int type = "skill".equals(r.str("origin")) ? 3 : 2;
            Long other = null;
            for (Map.Entry<Long, Integer> e : pkQueue.entrySet()) if (other == null && e.getValue() == type && store.hasRoom(store.user(e.getKey()))) other = e.getKey();
            if (other == null) {
                pkQueue.put(uid, type);
                return ok();
            }
            pkQueue.remove(other);
            JSONObject pk = new JSONObject(true);
            pk.put("pk_id", String.valueOf(store.nextId()));
            pk.put("a", other);
            pk.put("b", uid);
            pk.put("pk_type", type);
            if (type == 3) pk.put("punishment", PUNISHMENTS[random.nextInt(PUNISHMENTS.length)]);
            pk.put("end_at", System.currentTimeMillis() / 1000 + PK_SECONDS);
            pks.put(other, pk);
            pks.put(uid, pk);
            pushPk(pk, "1", "");
            return ok();
        }, "pk/join-season");
        route(r -> { // leaving the match queue gives the match back
            JSONObject me = r.me();
            if (pkQueue.remove(me.getLongValue("uid")) == null) return err("pk_404", "当前没有在匹配");
            JSONObject blood = pkBlood(me);
            blood.put("now", Math.min(blood.getIntValue("max"), blood.getIntValue("now") + 1));
            me.put("pk_blood", blood.toJSONString());
            return ok();
        }, "pk/cancel");
        route(r -> { // what one more PK match costs (pk/buy-blood-text), and buying it
            JSONObject me = r.me();
            JSONObject blood = pkBlood(me);
            if (blood.getIntValue("now") >= blood.getIntValue("max")) return err("pk_full", "PK次数已满");
            JSONObject o = ok();
            if (r.path.endsWith("text")) {
                o.put("msg", "花费" + PK_BLOOD_PRICE + "金币购买1次PK机会？（现有" + blood.getIntValue("now") + "/" + blood.getIntValue("max") + "次）");
                return o;
            }
            if (!store.pay(me, null, PK_BLOOD_PRICE, "购买PK次数")) return err("no_coin", "金币不足，请充值");
            blood.put("now", blood.getIntValue("now") + 1);
            me.put("pk_blood", blood.toJSONString());
            return o;
        }, "pk/buy", "pk/buy-blood-text");
        route(r -> { // whether the anchor takes friends' PK invites ("1") or not ("0"); no status only reads it; pk/apply obeys it
            JSONObject me = r.me();
            if (!r.str("status").isEmpty()) me.put("pk_switch", "1".equals(r.str("status")) ? "1" : "0");
            JSONObject o = ok();
            o.put("switch", me.getString("pk_switch") == null ? "1" : me.getString("pk_switch"));
            return o;
        }, "pk/switch");
        route(r -> { // during an interactive PK an anchor pays to draw another punishment; both rooms see it
            JSONObject me = r.me();
            JSONObject pk = pks.get(me.getLongValue("uid"));
            if (pk == null || !pk.getString("pk_id").equals(r.str("pk_id")) || !pk.containsKey("punishment")) return err("pk_404", "当前没有互动PK");
            if (!"1".equals(pk.getString("stage"))) return err("pk_stage", "惩罚阶段无法更换");
            if (!store.pay(me, null, PUNISH_PRICE, "更换PK惩罚")) return err("no_coin", "金币不足，请充值");
            String was = pk.getString("punishment");
            while (was.equals(pk.getString("punishment"))) pk.put("punishment", PUNISHMENTS[random.nextInt(PUNISHMENTS.length)]);
            pushPk(pk, "1", "");
            return ok();
        }, "pk/change-text");
        route(r -> { // an anchor in a PK stops (1) or lets (0) her sound reach the other room; the PK's stop_audio says so
            JSONObject me = r.me();
            JSONObject pk = pks.get(me.getLongValue("uid"));
            if (pk == null) return err("pk_404", "当前没有PK");
            pk.put("shield_" + me.getString("uid"), "1".equals(r.str("audio_value")) ? 1 : 0);
            pushPk(pk, pk.getString("stage"), pk.getString("win_uid"));
            return ok();
        }, "pk/shield-own-audio");
        route(r -> { // a user in the winner's room claims the PK bonus once, in the punishment stage
            JSONObject me = r.me();
            long roomId = store.inRoom(me.getLongValue("uid"));
            JSONObject pk = pks.get(roomId);
            if (pk == null || !"2".equals(pk.getString("stage")) || !String.valueOf(roomId).equals(pk.getString("win_uid"))) return err("bonus_404", "没有可领取的PK奖励");
            JSONArray claimed = pk.getJSONArray("bonus_claimed");
            if (claimed == null) pk.put("bonus_claimed", claimed = new JSONArray());
            if (claimed.contains(me.getLongValue("uid"))) return err("bonus_got", "已经领取过了");
            claimed.add(me.getLongValue("uid"));
            addToBag(me, PK_BONUS_GIFT, PK_BONUS_NUMBER);
            JSONObject gift = store.gifts.get(PK_BONUS_GIFT), prize = new JSONObject(true);
            prize.put("name", gift.getString("name"));
            prize.put("pic", gift.getString("filename"));
            prize.put("number", String.valueOf(PK_BONUS_NUMBER));
            JSONObject o = ok();
            o.put("prize", Arrays.asList(prize));
            return o;
        }, "pk/get-bonus");

        route(r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String[] w : WISHES) list.add(wishView(w, r.me(), 0));
            JSONObject o = ok();
            o.put("data", list);
            return o;
        }, "wishing/wish-list");
        route(r -> { // a viewer pays to draw the anchor another wish; the room sees it (re_wishing)
            JSONObject me = r.me();
            JSONObject anchor = store.user(r.num("room_id"));
            if (!store.hasRoom(anchor)) return err("room_404", "房间不存在或已关闭");
            if (!store.pay(me, null, WISH_COINS, "帮主播换愿望")) return err("no_coin", "金币不足，请充值");
            String[] w;
            do w = WISHES[random.nextInt(WISHES.length)]; while (w[0].equals(anchor.getString("wish_id")) && WISHES.length > 1);
            anchor.put("wish_id", w[0]);
            anchor.put("wish_since", System.currentTimeMillis() / 1000);
            toRoom("re_wishing", anchor.getLongValue("uid"), wishView(w, anchor, anchor.getLongValue("wish_since")));
            return ok();
        }, "wishing/refresh-wish");
        route(r -> { // the anchor performs her wish once the gifts since it was drawn reach it; the room's wish is then cleared
            JSONObject me = r.me();
            for (String[] w : WISHES) {
                if (!w[0].equals(me.getString("wish_id")) || !w[0].equals(r.str("wish_id"))) continue;
                if (wishView(w, me, me.getLongValue("wish_since")).getIntValue("status") != 2) return err("wish_not_done", "心愿还没有达成");
                me.remove("wish_id");
                me.remove("wish_since");
                JSONObject none = new JSONObject(true);
                none.put("wid", 0);
                toRoom("re_wishing", me.getLongValue("uid"), none);
                return ok();
            }
            return err("wish_404", "当前没有这个心愿");
        }, "wishing/perform");
    }

    // ---------------------------------------------------------------- real-name auth, questions, reports, locks, ratings

    /** The gender an ID number gives (15 digits, or 17 and a check digit): 1 man, 2 woman; 0 for no valid number. */
    private static int idCardGender(String id) {
        id = id.trim().toUpperCase();
        if (id.matches("\\d{15}")) return (id.charAt(14) - '0') % 2 == 1 ? 1 : 2;
        if (!id.matches("\\d{17}[\\dX]")) return 0;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return 0;
        return (id.charAt(16) - '0') % 2 == 1 ? 1 : 2;
    }

    /** A locked account (user/lock): until lock_end (-1: for good) its requests get user_block. */
    private static boolean locked(JSONObject u) {
        long end = u.getLongValue("lock_end");
        return end == -1 || end > System.currentTimeMillis() / 1000;
    }

    private static JSONObject lockedErr(JSONObject u) {
        long end = u.getLongValue("lock_end");
        return err("user_block", "账号已被封禁（" + u.getString("lock_reason") + "），" + (end == -1 ? "永久封禁" : "解封时间 " + day(end)));
    }

    private JSONObject squad(String id) {
        for (JSONObject q : store.squads) if (q.getString("squad_id").equals(id)) return q;
        return null;
    }

    private static final int AUTH_VIDEO_MAX = 3;
    private static final String[][] QUESTIONS = {{"1", "你理想中的约会是什么样的？"}, {"2", "周末你最喜欢做什么？"},
            {"3", "你最拿手的一道菜是什么？"}, {"4", "最近让你开心的一件小事是什么？"}};

    private void registerAccountChecks() {
        route(r -> { // pre-auth (AuthDialog): name and ID number, and the SMS code sent to the phone when it asks for one
            JSONObject me = r.me();
            if (me.getIntValue("is_pre_auth") == 1) return err("auth_done", "已经认证过了");
            int gender = idCardGender(r.str("card_id"));
            if (gender == 0) return err("card_error", "请输入正确的身份证号码");
            if (r.str("card_name").trim().isEmpty()) return err("name_error", "请输入姓名");
            if (r.p.containsKey("phone")) {
                if (r.str("code").isEmpty() || !r.str("code").equals(store.smsCodes.get(r.str("phone")))) return err("code_error", "验证码错误");
                store.smsCodes.remove(r.str("phone"));
            }
            JSONObject pre = new JSONObject(true);
            pre.put("card_name", r.str("card_name").trim());
            pre.put("card_id", r.str("card_id").trim().toUpperCase());
            pre.put("phone", r.str("phone"));
            me.put("pre_auth", pre);
            me.put("is_pre_auth", 1);
            me.put("gender", gender);
            JSONObject o = ok();
            o.put("gender", gender);
            return o;
        }, "auth/pre-create");
        route(r -> { // real-name auth: personal with a bank card, or under a family (guild) id; each submission uses one of the tries
            JSONObject me = r.me();
            int rest = me.containsKey("auth_rest_times") ? me.getIntValue("auth_rest_times") : store.seed.getJSONObject("infos").getIntValue("auth_rest_times");
            if (rest <= 0) return err("auth_limit", "提交次数已用完，请联系客服人工审核");
            me.put("auth_rest_times", String.valueOf(rest - 1));
            boolean family = "2".equals(r.str("auth_type"));
            int gender = idCardGender(r.str("card_id"));
            if (r.str("card_name").trim().isEmpty()) return err("name_error", "请输入真实姓名");
            if (gender == 0) return err("card_error", "身份证号码有误");
            if (family ? squad(r.str("auth_type_id")) == null : !r.str("bank_id").replace(" ", "").matches("\\d{12,19}")) {
                return err(family ? "family_404" : "bank_error", family ? "家族不存在，请核对家族ID" : "银行卡号有误");
            }
            JSONObject auth = new JSONObject(true);
            auth.put("card_name", r.str("card_name").trim());
            auth.put("card_id", r.str("card_id").trim().toUpperCase());
            auth.put("bank_id", family ? "" : r.str("bank_id").replace(" ", ""));
            auth.put("alipay_id", r.str("alipay_id"));
            auth.put("auth_type_id", family ? r.str("auth_type_id") : "0");
            me.put("auth", auth);
            me.put("is_auth", 1);
            me.put("is_auth_type", family ? 2 : 1);
            me.put("gender", gender);
            JSONObject o = ok();
            o.put("gender", gender);
            return o;
        }, "auth/create");
        route(r -> {
            JSONObject q = squad(r.str("auth_type_id"));
            if (q == null) return err("family_404", "家族不存在，请核对家族ID");
            JSONObject o = ok();
            o.put("notice", "您将以家族「" + q.getString("name") + "」成员的身份认证，收益由家族结算，认证后不能更改。");
            return o;
        }, "auth/family-infos");
        route(r -> {
            JSONArray videos = r.me().getJSONArray("auth_video_list");
            return videos != null && videos.size() >= AUTH_VIDEO_MAX ? err("auth_video_full", "认证视频最多" + AUTH_VIDEO_MAX + "个") : ok();
        }, "auth-video/can-up-auth-video");

        JSONArray questions = new JSONArray();
        for (String[] q : QUESTIONS) {
            JSONObject o = new JSONObject(true);
            o.put("id", q[0]);
            o.put("question", q[1]);
            questions.add(o);
        }
        store.seed.getJSONObject("infos").put("question_list", questions); // what QuesitonListActivity offers
        route(r -> { // my answer to one question; profiles show them (question_log_list), a new answer replaces the old
            JSONObject me = r.me();
            JSONObject question = null;
            for (Object o : questions) if (((JSONObject) o).getString("id").equals(r.str("question_id"))) question = (JSONObject) o;
            if (question == null) return err("question_404", "问题不存在");
            if (r.str("value").trim().isEmpty()) return err("empty", "请输入回答");
            JSONArray answered = me.getJSONArray("question_log_list");
            if (answered == null) me.put("question_log_list", answered = new JSONArray());
            answered.removeIf(x -> ((JSONObject) x).getString("id").equals(r.str("question_id")));
            JSONObject a = new JSONObject(true);
            a.putAll(question);
            a.put("answer", r.str("value").trim());
            answered.add(a);
            return ok();
        }, "user/set-question");
        route(r -> { // a report of a user (or of what type / type_id name), kept for review
            JSONObject me = r.me();
            if (r.str("content").trim().isEmpty()) return err("empty", "请填写举报内容");
            if (r.num("to_uid") > 0 && store.user(r.num("to_uid")) == null) return err("user_404", "用户不存在");
            JSONObject report = new JSONObject(true);
            report.put("id", store.nextId());
            report.put("uid", me.getLongValue("uid"));
            for (String k : new String[]{"to_uid", "type", "type_id", "content", "pics", "video_url", "video_cover"}) report.put(k, r.str(k));
            report.put("created_at", System.currentTimeMillis() / 1000);
            store.reports.add(0, report);
            JSONObject o = ok();
            o.put("msg", "举报成功，我们会尽快处理");
            return o;
        }, "user-report/create");
        route(r -> { // a moderator (seed patrol 1) locks uid for time seconds (0: for good), or unlocks
            JSONObject me = r.me();
            if (me.getIntValue("patrol") != 1) return err("no_right", "没有权限");
            JSONObject who = store.user(r.num("uid"));
            if (who == null || who == me) return err("user_404", "用户不存在");
            JSONObject o = ok();
            if (r.path.endsWith("unlock")) {
                if (!locked(who)) return err("not_locked", "该用户没有被封号");
                who.remove("lock_end");
                who.remove("lock_reason");
                o.put("msg", "已解封");
                return o;
            }
            if (r.str("content").trim().isEmpty()) return err("empty", "请填写一个原因");
            who.put("lock_end", r.num("time") > 0 ? System.currentTimeMillis() / 1000 + r.num("time") : -1);
            who.put("lock_reason", r.str("content").trim());
            o.put("msg", "已封号");
            return o;
        }, "user/lock", "user/unlock");
        route(r -> { // each side rates the other once per call (coin_chat_id; without it, their last call)
            JSONObject me = r.me();
            String meId = me.getString("uid"), other = r.str("to_uid");
            int star = (int) r.num("star");
            if (star < 1 || star > 5) return err("star_error", "请选择评分");
            JSONObject call = null;
            for (JSONObject c : store.calls) {
                boolean between = (meId.equals(c.getString("uid")) && other.equals(c.getString("to_uid"))) || (other.equals(c.getString("uid")) && meId.equals(c.getString("to_uid")));
                if (between && (r.str("coin_chat_id").isEmpty() || c.getString("id").equals(r.str("coin_chat_id")))) call = c;
            }
            if (call == null) return err("chat_404", "通话不存在");
            if (call.containsKey("grade_" + meId)) return err("graded", "已经评价过了");
            JSONObject grade = new JSONObject(true);
            grade.put("star", star);
            grade.put("grade_id", r.str("grade_id"));
            grade.put("content", r.str("content"));
            call.put("grade_" + meId, grade);
            return ok();
        }, "coin/grade");
        route(r -> { // a viewer's rating of an anchor's room; a new one replaces hers
            JSONObject me = r.me();
            JSONObject anchor = store.user(r.num("to_uid"));
            int star = (int) r.num("star");
            if (anchor == null || anchor == me) return err("user_404", "用户不存在");
            if (star < 1 || star > 5) return err("star_error", "请选择评价");
            JSONObject grades = anchor.getJSONObject("room_grades");
            if (grades == null) anchor.put("room_grades", grades = new JSONObject());
            grades.put(me.getString("uid"), star);
            return ok();
        }, "room/grade");
        route(r -> { // deletes my conversation with to_uid: its messages are gone for me, not for the other side
            String a = r.me().getString("uid"), peer = r.str("to_uid");
            for (JSONObject m : store.messages) {
                if (!(a.equals(m.getString("uid")) && peer.equals(m.getString("to_uid"))) && !(peer.equals(m.getString("uid")) && a.equals(m.getString("to_uid")))) continue;
                JSONArray by = m.getJSONArray("deleted_by");
                if (by == null) m.put("deleted_by", by = new JSONArray());
                if (!by.contains(a)) by.add(a);
            }
            return ok();
        }, "chat/del");
    }

    // ---------------------------------------------------------------- gifts to all mics, the anchor-gift guide, legion VIP, seat video

    private static final int LUCKY_GIFT_TIP_SECONDS = 600;
    private static final int LEGION_APPRENTICES = 5;

    private void registerOthers() {
        route(r -> { // one gift to each user named (the voice room's send-to-all-mics), paid at once; the room sees one group_gift_log
            JSONObject me = r.me();
            JSONObject gift = store.gifts.get(r.num("gift_id"));
            JSONObject anchor = store.user(r.num("roomid"));
            if (gift == null) return err("gift_404", "礼物不存在");
            if (!store.hasRoom(anchor)) return err("room_404", "房间不存在或已关闭");
            List<JSONObject> to = new ArrayList<>();
            for (String uid : r.str("to_uid").split(",")) if (uid.trim().matches("\\d+") && store.user(Long.parseLong(uid.trim())) != null) to.add(store.user(Long.parseLong(uid.trim())));
            if (to.isEmpty()) return err("user_404", "请选择送礼对象");
            long number = Math.max(1, r.num("number")), price = gift.getLongValue("price") * number;
            boolean fromBag = "bag".equals(r.str("created_from"));
            if (fromBag ? !takeFromBag(me, gift.getLongValue("id"), number * to.size()) : me.getLongValue("coins") < price * to.size()) {
                return fromBag ? err("bag_not_enough", "背包里的礼物不够了") : err("no_coin", "金币不足，请充值");
            }
            long now = System.currentTimeMillis() / 1000;
            List<JSONObject> group = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (JSONObject u : to) {
                if (!fromBag) store.pay(me, u, price, "送礼物 " + gift.getString("name"));
                giftLog(me, u, gift, number, anchor.getLongValue("uid"));
                JSONObject g = new JSONObject(true);
                g.put("uid", u.getLongValue("uid"));
                g.put("nickname", u.getString("nickname"));
                g.put("avatar", u.getString("avatar"));
                group.add(g);
                names.add(u.getString("nickname"));
            }
            JSONObject giftLog = new JSONObject(true);
            giftLog.putAll(gift);
            giftLog.put("gift_id", gift.getLongValue("id"));
            giftLog.put("number", number);
            long streak = combo(me, to.stream().map(u -> u.getString("uid")).reduce((a, b) -> a + "," + b).orElse(""), gift, number, anchor.getLongValue("uid"));
            giftLog.put("combo_number", (int) streak);
            giftLog.put("combo_new", streak == number ? "1" : "0");
            giftLog.put("is_group", "1");
            giftLog.put("nickname", String.join("、", names));
            giftLog.put("at", now);
            JSONObject room = new JSONObject(true);
            room.put("id", anchor.getLongValue("uid"));
            room.put("like_count", "0");
            room.put("room_rank", "");
            room.put("room_exp_text", "");
            JSONObject user = store.brief(me);
            user.put("coins", me.getLongValue("coins"));
            JSONObject o = ok();
            o.put("gift_log", giftLog);
            o.put("room", room);
            o.put("user", user);
            o.put("group", group);
            JSONObject m = new JSONObject(true);
            m.putAll(o);
            m.remove("status");
            m.put("type", "group_gift_log");
            m.put("room_id", anchor.getString("uid"));
            m.put("msg_id", String.valueOf(store.nextId()));
            m.put("created_at_ms", System.currentTimeMillis());
            broker.publish("room_" + anchor.getString("uid"), m);
            return o;
        }, "gift-log/group");
        route(r -> { // opens number packs of the bag entry id: their gifts go into the bag
            JSONObject me = r.me();
            long number = Math.max(1, r.num("number"));
            for (Object o : bag(me)) {
                JSONObject entry = (JSONObject) o;
                if (!entry.getString("id").equals(r.str("id"))) continue;
                if (!"pack".equals(entry.getString("type"))) return err("not_pack", "这个物品不能打开");
                if (entry.getLongValue("number") < number) return err("bag_not_enough", "背包里的礼包不够了");
                entry.put("number", String.valueOf(entry.getLongValue("number") - number));
                if (entry.getLongValue("number") == 0) bag(me).remove(entry);
                for (Object g : entry.getJSONObject("item").getJSONArray("item")) {
                    addToBag(me, ((JSONObject) g).getLongValue("gift_id"), ((JSONObject) g).getLongValue("number") * number);
                }
                JSONObject user = new JSONObject(true);
                user.put("coins", me.getLongValue("coins"));
                JSONObject out = ok();
                out.put("user", user);
                out.put("action", "refresh");
                return out;
            }
            return err("bag_404", "背包里没有这个物品");
        }, "user-bag/use");
        for (JSONObject u : store.users.values()) { // the packs the seed puts in bags (a user's bag_packs: pack id -> number)
            JSONObject packs = u.getJSONObject("bag_packs");
            if (packs != null) for (Object o : store.seed.getJSONArray("gift_packs")) {
                if (packs.containsKey(((JSONObject) o).getString("id"))) addPackToBag(u, (JSONObject) o, packs.getLongValue(((JSONObject) o).getString("id")));
            }
        }
        route(r -> { // a new user's guide to a live anchor to send a first gift (next=1: another one); none once they have sent one
            JSONObject me = r.me;
            JSONObject o = ok();
            o.put("interval", LUCKY_GIFT_TIP_SECONDS);
            if (me == null || System.currentTimeMillis() / 1000 - me.getLongValue("created_at") > 7 * 86400L) return o;
            for (JSONObject g : store.giftLogs) if (g.getLongValue("created_by") == me.getLongValue("uid")) return o;
            List<JSONObject> live = new ArrayList<>();
            for (JSONObject u : store.users.values()) if (store.hasRoom(u) && u != me) live.add(u);
            if (live.isEmpty()) return o;
            int at = 0;
            for (int i = 0; i < live.size(); i++) if (live.get(i).getLongValue("uid") == me.getLongValue("gift_tip_uid")) at = r.num("next") == 1 ? i + 1 : i;
            JSONObject anchor = live.get(at % live.size());
            me.put("gift_tip_uid", anchor.getLongValue("uid"));
            JSONObject d = new JSONObject(true);
            d.put("id", anchor.getString("uid"));
            for (String k : new String[]{"nickname", "avatar", "room_cover", "room_enter_cover"}) d.put(k, anchor.getString(k) == null ? "" : anchor.getString(k));
            d.put("package_luck_info", "进" + anchor.getString("nickname") + "的房间送出第一份礼物，交个朋友吧");
            o.put("user_data", d);
            return o;
        }, "room/lucky-gift-tip");
        route(r -> { // a guild leader (VIP 1) with enough apprentices becomes a legion leader (VIP 2) for a month, or renews it
            JSONObject me = r.me();
            JSONObject vip = me.getJSONObject("vip_data");
            String level = vip == null ? "0" : vip.getString("level");
            if (!"1".equals(level) && !"2".equals(level)) return err("need_vip", "请先开通会长");
            long apprentices = 0;
            for (JSONObject u : store.users.values()) if (me.getString("my_inviter_code").equals(u.getString("inviter"))) apprentices++;
            if (apprentices < LEGION_APPRENTICES) return err("not_enough", "再邀请" + (LEGION_APPRENTICES - apprentices) + "位徒弟即可升级军团长");
            long from = Math.max(System.currentTimeMillis() / 1000, "2".equals(level) ? me.getLongValue("vip_end") : 0);
            me.put("vip_end", from + 30 * 86400L);
            JSONObject legion = new JSONObject(true);
            legion.put("level", "2");
            legion.put("name", "军团长");
            legion.put("update_des", "军团长，到期 " + day(me.getLongValue("vip_end")));
            me.put("vip_data", legion);
            JSONObject o = ok();
            o.put("msg", "2".equals(level) ? "续费成功" : "升级成功");
            return o;
        }, "free-vip/up-legion");
        route(r -> { // whether lucky beans missing are bought with coins (user/info auto_buy)
            r.me().put("auto_buy", "1".equals(r.str("set")) ? "1" : "0");
            return ok();
        }, "game/set-auto-buy");
        route(r -> { // whom my recharge is for (RechargeCoinsFragment's friend picker)
            JSONObject to = store.user(r.num("uid"));
            if (to == null) return err("user_404", "用户不存在");
            r.me().put("pay_to_uid", to.getString("uid"));
            return ok();
        }, "user/set-pay-to-uid");
        route(r -> { // a voice-room seat (or the anchor's own place) turns its camera on or off; the seat list shows it
            JSONObject anchor = room(r);
            if (anchor == null) return err("room_404", "房间不存在或已关闭");
            long roomId = anchor.getLongValue("uid");
            int seat = (int) r.num("seat");
            boolean mine = Long.valueOf(r.me().getLongValue("uid")).equals(store.seats(roomId).get(seat));
            if (!mine && r.me() != anchor) return err("not_on_seat", "你不在麦上");
            store.flags.put(roomId + ":" + (mine ? String.valueOf(seat) : "master") + ":video", r.path.endsWith("start-video") ? 1 : 0);
            toRoom("room_talk_user_list", roomId, talkList(roomId));
            return ok();
        }, "room/start-video", "room/end-video");
    }

    /** A plain page for the app's web views: a title and its paragraphs. */
    private static String page(String title, List<String> lines) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>").append(title).append("</h3>");
        for (String line : lines) b.append("<p>").append(line).append("</p>");
        return b.append("</body></html>").toString();
    }

    /** A WebP of 1x1 lossless frames, one colour (ARGB) each; two or more frames make an animation (1 s a frame, played once). */
    private static byte[] webp(int... argb) {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write('W'); body.write('E'); body.write('B'); body.write('P');
        if (argb.length > 1) {
            chunk(body, "VP8X", new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // animation flag, canvas 1x1
            chunk(body, "ANIM", new byte[]{0, 0, 0, 0, 1, 0}); // background, loop count 1
        }
        for (int c : argb) {
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            if (argb.length > 1) frame.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xe8, 3, 0, 0}, 0, 16); // at 0,0, 1x1, 1000 ms
            chunk(frame, "VP8L", vp8l(c));
            if (argb.length > 1) chunk(body, "ANMF", frame.toByteArray()); else body.write(frame.toByteArray(), 0, frame.size());
        }
        java.io.ByteArrayOutputStream riff = new java.io.ByteArrayOutputStream();
        chunk(riff, "RIFF", body.toByteArray());
        return riff.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String fourcc, byte[] data) {
        out.write(fourcc.getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, 4);
        for (int i = 0; i < 4; i++) out.write(data.length >> (8 * i));
        out.write(data, 0, data.length);
        if ((data.length & 1) == 1) out.write(0);
    }

    /** VP8L bitstream of one 1x1 pixel: no transform, no colour cache, five one-symbol prefix codes (G, R, B, A, distance). */
    private static byte[] vp8l(int argb) {
        long bits = 0;
        int n = 3; // transform, colour cache, meta prefix codes: all 0
        for (int shift : new int[]{8, 16, 0, 24}) {
            bits |= (0b101L | (long) ((argb >>> shift) & 0xff) << 3) << n; // simple code, 1 symbol, 8-bit symbol
            n += 11;
        }
        bits |= 1L << n; // distance: simple code, 1 symbol, 1-bit symbol 0
        n += 4;
        byte[] b = new byte[5 + (n + 7) / 8];
        b[0] = 0x2f; // signature; then width-1, height-1 = 0, alpha hint 0, version 0
        for (int i = 5; i < b.length; i++) b[i] = (byte) (bits >>> (8 * (i - 5)));
        return b;
    }

    /** like / comment notices go to the author's user topic. */
    private void notice(JSONObject me, long authorUid, String type, JSONObject dynamic) {
        if (authorUid == me.getLongValue("uid")) return;
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("msg_id", String.valueOf(store.nextId()));
        m.put("uid", me.getLongValue("uid"));
        m.put("to_uid", authorUid);
        m.put("nickname", me.getString("nickname"));
        m.put("avatar", me.getString("avatar"));
        m.put("dynamic_id", dynamic.getLongValue("id"));
        m.put("content", dynamic.getString("content"));
        m.put("created_at_ms", System.currentTimeMillis());
        store.notices.add(0, m);
        broker.publish("user_" + authorUid, m);
    }

    // ---------------------------------------------------------------- tickets, help, cars, guilds

    /** Midnight today, in epoch seconds: where "today" begins for daily tasks, stats and ranks. */
    private static long todayStart() {
        return java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    private static String day(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    /** One message of a ticket as the ticket screen reads it: admin_id "0" is the user's own side. */
    private JSONObject ticketEntry(JSONObject who, String adminId, Req r) {
        JSONObject e = new JSONObject(true);
        e.put("title", r.str("title"));
        e.put("avatar", who.getString("avatar"));
        e.put("admin_id", adminId);
        e.put("created_at_text", day(System.currentTimeMillis() / 1000));
        List<JSONObject> photos = new ArrayList<>();
        for (String f : r.str("photos").split(",")) {
            if (f.isEmpty()) continue;
            JSONObject ph = new JSONObject(true);
            ph.put("filename", f);
            photos.add(ph);
        }
        e.put("photo_list", photos);
        List<JSONObject> videos = new ArrayList<>();
        if (!r.str("video_url").isEmpty()) {
            JSONObject v = new JSONObject(true);
            v.put("url", r.str("video_url"));
            v.put("cover", r.str("video_cover"));
            videos.add(v);
        }
        e.put("video_list", videos);
        return e;
    }

    private JSONObject ticket(Req r) {
        for (JSONObject t : store.tickets) {
            if (t.getString("id").equals(r.str("id")) && t.getLongValue("uid") == r.me().getLongValue("uid")) return t;
        }
        return null;
    }

    private JSONObject squadOf(long uid) {
        for (JSONObject q : store.squads) if (q.getJSONArray("members").contains(uid)) return q;
        return null;
    }

    private JSONObject squadView(JSONObject q, long meId) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"squad_id", "name", "avatar", "desc", "broadcast", "is_checked"}) o.put(k, q.get(k));
        o.put("users_count", q.getJSONArray("members").size());
        o.put("rank", q.getLongValue("leader") == meId ? 201 : 1);
        o.put("has_submitted", q.getJSONArray("requests").contains(meId));
        return o;
    }

    /** A fans-club membership of uid in anchor's club as the club lists show it. */
    private JSONObject clubView(JSONObject m) {
        JSONObject anchor = store.user(m.getLongValue("anchor"));
        String clubName = anchor.getString("club_name") == null || anchor.getString("club_name").isEmpty() ? anchor.getString("nickname") + "团" : anchor.getString("club_name");
        long price = store.seed.getJSONObject("infos").getLongValue("club_price");
        JSONObject o = new JSONObject(true);
        o.put("uid", anchor.getLongValue("uid"));
        o.put("to_uid", anchor.getString("uid"));
        o.put("avatar", anchor.getString("avatar"));
        o.put("field_avatar", anchor.getString("avatar"));
        o.put("nickname", anchor.getString("nickname"));
        o.put("title", anchor.getString("nickname"));
        o.put("club_name", clubName);
        o.put("club_level", "1");
        o.put("exp", m.getString("exp"));
        o.put("text", "亲密度 " + m.getLongValue("exp"));
        o.put("text2", "到期时间 " + day(m.getLongValue("end_time")));
        o.put("end_time", day(m.getLongValue("end_time")));
        o.put("club_coin", String.valueOf(price));
        o.put("pick", m.getIntValue("pick") == 1 ? "1" : "0");
        o.put("show_end", m.getLongValue("end_time") < System.currentTimeMillis() / 1000 ? "1" : "0");
        o.put("renew_title", "续费");
        o.put("renew_content", "是否续费粉丝团？(" + price + "金币/月)");
        o.put("in_room", String.valueOf(store.inRoom(anchor.getLongValue("uid"))));
        o.put("in_room_text", "");
        o.put("is_live", store.hasRoom(anchor) ? "1" : "0");
        JSONObject badge = new JSONObject(true);
        badge.put("name", clubName);
        badge.put("club_level", "1");
        badge.put("badge", m.getIntValue("pick") == 1 ? "1" : "0");
        o.put("join_club_data", badge);
        return o;
    }

    /** Rooms on live ranked by the gift coins they received this hour ("this-hour") or today in room's province ("province"). */
    private List<JSONObject> roomIncomeRank(String name, JSONObject room) {
        long now = System.currentTimeMillis() / 1000;
        long since = "this-hour".equals(name) ? now - now % 3600 : todayStart();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : store.users.values()) {
            if (!store.hasRoom(u) || ("province".equals(name) && !String.valueOf(u.getString("province")).equals(room.getString("province")))) continue;
            long income = 0;
            for (JSONObject g : store.giftLogs) if (g.getLongValue("to_uid") == u.getLongValue("uid") && g.getLongValue("created_at") >= since) income += g.getLongValue("price") * g.getLongValue("number");
            JSONObject b = store.brief(u);
            b.put("score", income);
            b.put("text", income + "金币");
            list.add(b);
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("score"), a.getLongValue("score")));
        for (int i = 0; i < list.size(); i++) list.get(i).put("rank", String.valueOf(i + 1));
        return list;
    }

    /** An anchor's own fans club as rooms show it (RoomStateInfo.ClubData): state "" none, "1" open; number of members. */
    private JSONObject clubData(JSONObject anchor) {
        JSONObject o = new JSONObject(true);
        String state = anchor.getString("club_state") == null ? "" : anchor.getString("club_state");
        o.put("name", state.isEmpty() ? "" : anchor.getString("club_name"));
        o.put("state", state);
        int n = 0;
        for (JSONObject m : store.clubs) if (m.getLongValue("anchor") == anchor.getLongValue("uid")) n++;
        o.put("number", String.valueOf(n));
        o.put("rank", "");
        return o;
    }

    private List<JSONObject> clubsOf(long uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : store.clubs) if (m.getLongValue("uid") == uid) list.add(m);
        return list;
    }

    /** The task centre's tasks with this user's progress: done once the thing is done, claimable once a day. */
    private List<JSONObject> tasks(JSONObject me) {
        long meId = me == null ? 0 : me.getLongValue("uid");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.seed.getJSONObject("infos").getJSONArray("task_list")) {
            JSONObject t = new JSONObject(true);
            t.putAll((JSONObject) o);
            boolean done = "check_in".equals(t.getString("code"));
            long day = todayStart(); // a daily task counts what was done today
            if ("dynamic".equals(t.getString("code"))) for (JSONObject d : store.dynamics) done |= d.getLongValue("uid") == meId && d.getLongValue("created_at") >= day;
            if ("send_gift".equals(t.getString("code"))) for (JSONObject g : store.giftLogs) done |= g.getLongValue("created_by") == meId && g.getLongValue("created_at") >= day;
            boolean claimed = me != null && today.equals(me.getString("task_claimed_" + t.getString("id")));
            t.put("percent", done ? 100 : 0);
            t.put("percent_text", (done ? 1 : 0) + "/1");
            t.put("money", t.getString("prize_intro").replaceAll("\\D", ""));
            JSONObject progress = new JSONObject(true);
            progress.put("percent", done ? 100 : 0);
            progress.put("percent_text", t.getString("percent_text"));
            t.put("progress", Arrays.asList(progress));
            t.put("button_click", done && !claimed ? "1" : "0");
            if (claimed) t.put("button_text", "已领取");
            else if (done) t.put("button_text", "领取");
            list.add(t);
        }
        return list;
    }

    /** The coins a VIP claims each day on the award page (user/get-vip-prize). */
    private static final long VIP_DAILY_COINS = 20;

    /**
     * The room's award tasks (seed award_task_list), each leading to the screen of its action, with this user's
     * state: done (is_finish 1, its prize claimed once by task-log/create), claimed, or to do.
     */
    private List<JSONObject> awardTasks(JSONObject me) {
        long meId = me == null ? 0 : me.getLongValue("uid");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.seed.getJSONObject("infos").getJSONArray("award_task_list")) {
            JSONObject t = new JSONObject(true);
            t.putAll((JSONObject) o);
            boolean done = false;
            if ("invite".equals(t.getString("action"))) done = me != null && store.users.values().stream().anyMatch(u -> me.getString("my_inviter_code").equals(u.getString("inviter")));
            if ("live".equals(t.getString("action"))) done = me != null && me.containsKey("room_type");
            if ("video".equals(t.getString("action"))) done = store.calls.stream().anyMatch(c -> c.containsKey("start_at") && (c.getLongValue("uid") == meId || c.getLongValue("to_uid") == meId));
            boolean claimed = me != null && me.getIntValue("award_claimed_" + t.getString("id")) == 1;
            t.put("is_finish", done && !claimed ? "1" : "0");
            t.put("text", claimed ? "已领取" : done ? "领取" : t.getString("text"));
            t.put("style", done && !claimed ? "1" : "0");
            list.add(t);
        }
        return list;
    }

    private void registerMe() {
        route(r -> { // close my account: its sessions end and its phone is free for a new account
            JSONObject me = r.me();
            store.tokens.values().removeIf(v -> v == me.getLongValue("uid"));
            me.put("token", "");
            me.put("phone", "");
            me.put("closed", 1);
            return ok();
        }, "user/close");
        route(r -> { // the guild-leader VIP is earned by gifts sent: each month costs the level's price in gift coins
            JSONObject me = r.me();
            JSONObject level = store.seed.getJSONObject("infos").getJSONArray("vip_level_data").getJSONObject(0);
            long sent = 0;
            for (JSONObject g : store.giftLogs) if (g.getLongValue("created_by") == me.getLongValue("uid")) sent += g.getLongValue("price") * g.getLongValue("number");
            long need = level.getLongValue("price") * Math.max(1, r.num("month")) + me.getLongValue("vip_gift_used");
            if (sent < need) return err("not_enough", "再送出" + (need - sent) + "金币的礼物即可开通" + level.getString("name"));
            me.put("vip_gift_used", need);
            long from = Math.max(System.currentTimeMillis() / 1000, me.getLongValue("vip_end"));
            me.put("vip_end", from + Math.max(1, r.num("month")) * 30 * 86400L);
            JSONObject vip = new JSONObject(true);
            vip.put("level", level.getString("level"));
            vip.put("name", level.getString("name"));
            vip.put("update_des", level.getString("name") + "，到期 " + day(me.getLongValue("vip_end")));
            me.put("vip_data", vip);
            JSONObject o = ok();
            o.put("msg", "开通成功");
            return o;
        }, "free-vip/up-vip");
        route(r -> { // my invite code, share link and posters
            JSONObject me = r.me();
            JSONObject data = new JSONObject(true);
            data.put("inviter_code", me.getString("my_inviter_code"));
            data.put("share_link", base + "user/share-page?code=" + me.getString("my_inviter_code"));
            data.put("share_text", "我在这里交朋友，填我的邀请码" + me.getString("my_inviter_code") + "领新人奖励");
            JSONObject methods = new JSONObject(true);
            List<JSONObject> head = new ArrayList<>();
            for (String d : new String[]{"1. 分享海报或链接给好友", "2. 好友注册时填写您的邀请码", "3. 好友充值您可获得奖励"}) {
                JSONObject h = new JSONObject(true);
                h.put("desc", d);
                head.add(h);
            }
            methods.put("head", head);
            data.put("methods", methods);
            List<JSONObject> posters = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                JSONObject p = new JSONObject(true);
                p.put("content", "poster/" + i + ".png");
                posters.add(p);
            }
            data.put("posters", posters);
            JSONObject o = ok();
            o.put("data", data);
            return o;
        }, "user/poster-info");
        route(r -> { // the Me tab's web entries (mall_url, material_url, free_vip_url) and the rooms' web game: pages from the site's data
            JSONObject infos = store.seed.getJSONObject("infos");
            List<String> lines = new ArrayList<>();
            if (r.path.endsWith("mall")) {
                for (Object o : infos.getJSONArray("limo_list")) lines.add("座驾 " + ((JSONObject) o).getString("name") + "：" + ((JSONObject) o).getString("price") + "金币/" + ((JSONObject) o).getString("days") + "天");
                for (Object o : infos.getJSONArray("noble_levels")) lines.add("贵族 " + ((JSONObject) o).getString("name") + "：" + ((JSONObject) o).getString("coin") + "金币/月");
                return page("商城", lines);
            }
            if (r.path.endsWith("material")) {
                for (Object o : store.seed.getJSONArray("materials")) lines.add(((JSONObject) o).getString("text_content"));
                lines.add("好友注册时填写您的邀请码，即成为您的徒弟");
                return page("地推物料", lines);
            }
            if (r.path.endsWith("free-vip")) {
                JSONObject level = infos.getJSONArray("vip_level_data").getJSONObject(0);
                for (Object row : level.getJSONArray("vip_rule_text")) lines.add(((JSONArray) row).getString(0) + "：" + ((JSONArray) row).getString(2));
                lines.add(infos.getString("vip_welfare_rule"));
                return page("免费成为" + level.getString("name"), lines);
            }
            lines.add("这是本地测试服务器提供的网页游戏页面。");
            lines.add("<a href=\"javascript:android.close()\">关闭</a><script>window.android && android.hideProgress();</script>");
            return page("网页游戏", lines);
        }, "web/mall", "web/material", "web/free-vip", "web/game");
        route(r -> { // claim a finished task's prize once a day; other task ids (room tasks) are only acknowledged
            JSONObject me = r.me();
            for (JSONObject t : tasks(me)) {
                if (!t.getString("id").equals(r.str("task_id"))) continue;
                if (!"1".equals(t.getString("button_click"))) return err("task_not_done", t.getIntValue("percent") == 100 ? "今日已领取" : "任务未完成");
                long coins = Long.parseLong("0" + t.getString("prize_intro").replaceAll("\\D", ""));
                me.put("task_claimed_" + t.getString("id"), new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
                return coinPrize(me, coins, "任务奖励：" + t.getString("title"));
            }
            for (JSONObject t : awardTasks(me)) { // an award task's prize, once
                if (!t.getString("id").equals(r.str("task_id"))) continue;
                if (!"1".equals(t.getString("is_finish"))) return err("task_not_done", "已领取".equals(t.getString("text")) ? "已领取" : "任务未完成");
                me.put("award_claimed_" + t.getString("id"), 1);
                return coinPrize(me, Long.parseLong("0" + t.getString("prize_intro").replaceAll("\\D", "")), "任务奖励：" + t.getString("intro"));
            }
            return ok();
        }, "task-log/create");
        route(r -> { // a VIP's daily prize on the award page; a user without VIP is offered to open it
            JSONObject me = r.me();
            JSONObject vip = me.getJSONObject("vip_data");
            if (vip == null || "0".equals(vip.getString("level"))) return err("to_vip", "开通会长后每天可领取" + VIP_DAILY_COINS + "金币");
            String today = day(System.currentTimeMillis() / 1000).substring(0, 10);
            if (today.equals(me.getString("vip_prize_day"))) return err("vip_prize_got", "今天已经领取过了");
            me.put("vip_prize_day", today);
            return coinPrize(me, VIP_DAILY_COINS, "会长每日奖励");
        }, "user/get-vip-prize");
        route(r -> { // join or renew anchor to_uid's fans club for a month, paid to the anchor
            JSONObject me = r.me();
            JSONObject anchor = store.user(r.num("to_uid"));
            if (anchor == null || anchor == me) return err("user_404", "粉丝团不存在");
            long price = store.seed.getJSONObject("infos").getLongValue("club_price");
            if (!store.pay(me, anchor, price, "加入粉丝团")) return err("no_coin", "金币不足，请充值");
            JSONObject m = null;
            for (JSONObject x : clubsOf(me.getLongValue("uid"))) if (x.getLongValue("anchor") == anchor.getLongValue("uid")) m = x;
            long now = System.currentTimeMillis() / 1000;
            if (m == null) {
                m = new JSONObject(true);
                m.put("uid", me.getLongValue("uid"));
                m.put("anchor", anchor.getLongValue("uid"));
                m.put("exp", 0);
                m.put("pick", 0);
                store.clubs.add(m);
            }
            m.put("end_time", Math.max(now, m.getLongValue("end_time")) + 30 * 86400L);
            m.put("exp", m.getLongValue("exp") + price);
            return ok();
        }, "fans-club/join", "club/join");
        route(r -> { // wear (or take off) the badge of to_uid's club; only one is worn
            JSONObject me = r.me();
            JSONObject worn = null;
            for (JSONObject m : clubsOf(me.getLongValue("uid"))) {
                boolean pick = m.getLongValue("anchor") == r.num("to_uid") && m.getIntValue("pick") == 0;
                m.put("pick", pick ? 1 : 0);
                if (pick) worn = m;
            }
            String name = worn == null ? "" : clubView(worn).getString("club_name");
            me.put("club_pick", name);
            JSONObject o = ok();
            o.put("club_pick", name);
            return o;
        }, "fans-club/pick", "club/set-badge");
        route(r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : clubsOf(r.me().getLongValue("uid"))) list.add(clubView(m));
            JSONObject o = ok();
            o.put("data", StubStore.page(list, (int) r.num("page"), 20));
            JSONObject help = new JSONObject(true);
            help.put("title", "粉丝团说明");
            help.put("content", "加入主播的粉丝团，佩戴粉丝团徽章");
            o.put("club_help", help);
            return o;
        }, "fans-club/card-list");
        route(r -> {
            JSONObject me = r.me();
            if (r.str("title").isEmpty()) return err("title_empty", "请输入问题");
            JSONObject t = new JSONObject(true);
            t.put("id", String.valueOf(store.nextId()));
            t.put("uid", me.getLongValue("uid"));
            t.put("title", r.str("title"));
            t.put("contact_content", r.str("contact_content"));
            t.put("status_text", "待回复");
            t.put("created_at_text", day(System.currentTimeMillis() / 1000));
            JSONArray entries = new JSONArray();
            entries.add(ticketEntry(me, "0", r));
            t.put("entries", entries);
            store.tickets.add(0, t);
            JSONObject o = ok();
            o.put("id", t.getString("id"));
            return o;
        }, "ticket/create");
        route(r -> {
            long meId = r.me().getLongValue("uid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : store.tickets) {
                if (t.getLongValue("uid") != meId) continue;
                JSONObject q = new JSONObject(true);
                for (String k : new String[]{"id", "title", "status_text", "created_at_text"}) q.put(k, t.getString(k));
                list.add(q);
            }
            JSONObject o = ok();
            o.put("list", StubStore.page(list, (int) r.num("page"), 20));
            return o;
        }, "ticket/list");
        route(r -> {
            JSONObject t = ticket(r);
            if (t == null) return err("ticket_404", "工单不存在");
            JSONObject o = ok();
            List<JSONObject> entries = t.getJSONArray("entries").toJavaList(JSONObject.class);
            o.put("list", StubStore.page(entries, (int) r.num("page"), 20));
            return o;
        }, "ticket/view");
        route(r -> {
            JSONObject t = ticket(r);
            if (t == null) return err("ticket_404", "工单不存在");
            if (r.str("title").isEmpty()) return err("title_empty", "请输入内容");
            t.getJSONArray("entries").add(ticketEntry(r.me(), "0", r));
            t.put("status_text", "待回复");
            return ok();
        }, "ticket/reply");
        route(r -> {
            JSONObject o = ok();
            o.put("list", JSON.parse(store.seed.getJSONObject("infos").getString("help_list").replace("{base}", base)));
            return o;
        }, "help/list");
        route(r -> { // the car store: what can be bought, for how many days
            JSONObject o = ok();
            o.put("data", StubStore.page(store.seed.getJSONObject("infos").getJSONArray("limo_list").toJavaList(JSONObject.class), (int) r.num("page"), 20));
            return o;
        }, "limo/list");
        route(r -> {
            JSONObject me = r.me();
            JSONObject car = null;
            for (Object o : store.seed.getJSONObject("infos").getJSONArray("limo_list")) if (((JSONObject) o).getString("id").equals(r.str("id"))) car = (JSONObject) o;
            if (car == null) return err("limo_404", "座驾不存在");
            if (!store.pay(me, null, car.getLongValue("price"), "购买座驾" + car.getString("name"))) return err("no_coin", "金币不足，请充值");
            JSONArray mine = me.getJSONArray("limo");
            if (mine == null) me.put("limo", mine = new JSONArray());
            JSONObject own = null;
            for (Object o : mine) if (((JSONObject) o).getString("id").equals(car.getString("id"))) own = (JSONObject) o;
            long from = System.currentTimeMillis() / 1000;
            if (own == null) {
                own = new JSONObject(true);
                own.putAll(car);
                own.remove("price");
                own.remove("days");
                own.put("is_default", "0");
                mine.add(own);
            } else {
                from = Math.max(from, own.getLongValue("end_time"));
            }
            own.put("end_time", from + car.getLongValue("days") * 86400);
            own.put("end_at", day(own.getLongValue("end_time")));
            return ok();
        }, "limo/create");
        route(r -> {
            JSONArray mine = r.me().getJSONArray("limo");
            boolean found = false;
            if (mine != null) for (Object o : mine) {
                JSONObject c = (JSONObject) o;
                boolean pick = c.getString("id").equals(r.str("id"));
                found |= pick;
                c.put("is_default", pick && "1".equals(r.str("drive")) ? "1" : "0");
            }
            return found ? ok() : err("limo_404", "您还没有这辆座驾");
        }, "limo/set-default");
        route(r -> {
            JSONObject me = r.me();
            long meId = me.getLongValue("uid");
            if (squadOf(meId) != null) return err("squad_exist", "您已加入帮派");
            if (r.str("name").isEmpty()) return err("name_empty", "请输入帮派名称");
            long price = store.seed.getJSONObject("infos").getLongValue("squad_price");
            if (!store.pay(me, null, price, "创建帮派")) return err("no_coin", "金币不足，请充值");
            JSONObject q = new JSONObject(true);
            q.put("squad_id", String.valueOf(store.nextId()));
            q.put("name", r.str("name"));
            q.put("desc", r.str("desc"));
            q.put("avatar", r.str("avatar"));
            q.put("broadcast", "");
            q.put("is_checked", 1);
            q.put("leader", meId);
            q.put("members", new JSONArray(new ArrayList<>(Arrays.asList(meId))));
            q.put("requests", new JSONArray());
            store.squads.add(q);
            return ok();
        }, "squad/create");
        route(r -> {
            JSONObject me = r.me();
            JSONObject q = squadOf(me.getLongValue("uid"));
            JSONObject to = store.user(r.num("to_uid"));
            if (q == null) return err("squad_404", "您还没有帮派");
            if (to == null || squadOf(to.getLongValue("uid")) != null) return err("squad_exist", "对方已加入帮派");
            JSONObject e = new JSONObject(true);
            e.put("event_id", String.valueOf(store.nextId()));
            e.put("squad_id", q.getString("squad_id"));
            e.put("to_uid", to.getLongValue("uid"));
            e.put("avatar", q.getString("avatar"));
            e.put("message", me.getString("nickname") + "邀请您加入帮派" + q.getString("name"));
            store.squadInvites.add(e);
            return ok();
        }, "squad/send-invite");
        route(r -> {
            long meId = r.me().getLongValue("uid");
            JSONObject e = null;
            for (JSONObject x : store.squadInvites) if (x.getString("event_id").equals(r.str("invite_id")) && x.getLongValue("to_uid") == meId) e = x;
            if (e == null) return err("invite_404", "邀请已失效");
            store.squadInvites.remove(e);
            if (r.path.endsWith("reject-invite")) return ok();
            if (squadOf(meId) != null) return err("squad_exist", "您已加入帮派");
            for (JSONObject q : store.squads) if (q.getString("squad_id").equals(e.getString("squad_id"))) q.getJSONArray("members").add(meId);
            return ok();
        }, "squad/accept-invite", "squad/reject-invite");
        route(r -> {
            long meId = r.me().getLongValue("uid");
            for (JSONObject q : store.squads) {
                if (!q.getString("squad_id").equals(r.str("squad_id"))) continue;
                if (!q.getJSONArray("requests").contains(meId)) q.getJSONArray("requests").add(meId);
                return ok();
            }
            return err("squad_404", "帮派不存在");
        }, "squad/submit-join-req");
        route(r -> {
            long meId = r.me().getLongValue("uid");
            JSONObject q = squadOf(meId);
            if (q == null) return err("squad_404", "您还没有帮派");
            if (r.path.endsWith("destroy-squad")) {
                if (q.getLongValue("leader") != meId) return err("not_leader", "只有帮主可以解散帮派");
                store.squads.remove(q);
            } else {
                if (q.getLongValue("leader") == meId) return err("is_leader", "帮主不能退出，请先转让或解散");
                q.getJSONArray("members").remove((Object) meId);
            }
            return ok();
        }, "squad/exit-squad", "squad/destroy-squad");
    }

    // ---------------------------------------------------------------- wallet and payments (orders stay unpaid)

    private void registerWallet() {
        route(r -> {
            JSONObject me = r.me();
            JSONObject order = new JSONObject(true);
            for (String k : new String[]{"oid", "sys_pay_type", "price", "number", "pay_config_id", "type", "type_id"}) {
                order.put(k, r.str(k));
            }
            order.put("uid", me.getLongValue("uid"));
            order.put("status", "unpaid");
            order.put("created_at", System.currentTimeMillis() / 1000);
            store.orders.add(order);
            System.out.println("[stubserver] order " + order.getString("oid") + " created, unpaid");
            return ok();
        }, "pay/start");
        route(r -> {
            r.me();
            String code = r.str("code");
            String oid = System.currentTimeMillis() + "_" + r.me.getLongValue("uid");
            JSONObject earlier = "first_pay".equals(r.str("category")) ? packOrder(r.me, r.str("goods"), false) : null;
            if (earlier != null) return err("pack_once", "paid".equals(earlier.getString("status")) ? "该礼包限购一次" : "该礼包已有待支付的订单");
            if (!r.str("goods").isEmpty()) { // buying goods (noble, gift packs) has no pay/start: the payment request is the order
                JSONObject order = new JSONObject(true);
                order.put("oid", oid);
                order.put("sys_pay_type", code);
                order.put("price", r.str("rmb"));
                order.put("goods", r.str("goods"));
                order.put("category", r.str("category"));
                order.put("uid", r.me.getLongValue("uid"));
                order.put("status", "unpaid");
                order.put("created_at", System.currentTimeMillis() / 1000);
                store.orders.add(order);
            }
            JSONObject o = ok();
            if (code.startsWith("wx")) {
                JSONObject data = new JSONObject(true);
                data.put("prepay_id", "stub_" + oid);
                data.put("app_id", "");
                data.put("channel", "");
                o.put("data", data);
            } else if (code.startsWith("alipay")) {
                o.put("data", "out_trade_no=" + oid + "&total_amount=" + r.str("rmb") + "&trade_status=WAIT_BUYER_PAY");
            } else {
                o.put("data", base + "pay/page?oid=" + oid);
                o.put("url", base + "pay/page?oid=" + oid);
            }
            return o;
        }, "pay/order");
        route(r -> { // the first recharge's prize, once: coins for its price at the recharge rate
            JSONObject me = r.me();
            JSONObject paid = firstPaid(me);
            if (paid == null) return err("no_first_pay", "完成首充后才能领取");
            if (me.getIntValue("first_pay_prized") == 1) return err("first_pay_prized", "首充奖励已领取");
            me.put("first_pay_prized", 1);
            return coinPrize(me, (long) (paid.getDoubleValue("price") * store.seed.getJSONObject("infos").getLongValue("rmb_rate")), "首充奖励");
        }, "gift-log/first-pay-prize");
        route(r -> { // the invite earnings not taken yet go to my money (积分)
            JSONObject me = r.me();
            long money = inviteEarned(me)[0] - me.getLongValue("invite_claimed");
            if (money <= 0) return err("no_invite_money", "暂无可领取的积分");
            me.put("invite_claimed", me.getLongValue("invite_claimed") + money);
            me.put("money", me.getLongValue("money") + money);
            store.log(me, "money", "in", money, "邀请奖励", null);
            JSONObject o = ok();
            o.put("invite_money", "0");
            return o;
        }, "user/get-invite-money");
        route(r -> {
            JSONObject me = r.me();
            long money = r.num("money") > 0 ? r.num("money") : r.num("number");
            if (money <= 0 || me.getLongValue("money") < money) return err("not_enough", "余额不足");
            JSONObject to = store.user(r.num("to_uid")) == null ? me : store.user(r.num("to_uid"));
            me.put("money", me.getLongValue("money") - money);
            to.put("coins", to.getLongValue("coins") + money);
            store.log(me, "money", "out", -money, "兑换金币", to == me ? null : to);
            store.log(to, "coins", "in", money, "兑换金币", to == me ? null : me);
            JSONObject o = ok();
            o.put("has_money", me.getLongValue("money"));
            o.put("has_coins", me.getLongValue("coins"));
            o.put("msg", "兑换成功");
            return o;
        }, "pay/exchange");
        route(r -> {
            JSONObject me = r.me();
            long money = "money".equals(r.str("row")) ? r.me().getLongValue("money") : r.num("money");
            if (me.getIntValue("is_auth") != 1) return err(me.getIntValue("is_pre_auth") == 1 ? "no_full_auth" : "no_auth", "提现前请先完成实名认证并设置提现账号");
            if (money <= 0 || me.getLongValue("money") < money) return err("not_enough", "可提现余额不足");
            me.put("money", me.getLongValue("money") - money);
            store.log(me, "money", "out", -money, "提现申请", null);
            JSONObject o = ok();
            o.put("msg", "提现申请已提交");
            return o;
        }, "withdraw/create");
        route(r -> {
            JSONObject o = ok();
            List<JSONObject> list = new ArrayList<>();
            if ("income".equals(r.str("type")) && store.user(r.num("room_id")) != null) { // live rooms by gift income: this hour, or today in the room's province
                JSONObject room = store.user(r.num("room_id"));
                list = roomIncomeRank(r.str("name"), room);
                for (JSONObject b : list) if (b.getLongValue("uid") == room.getLongValue("uid")) o.put("myself", b);
                o.put("list", StubStore.page(list, (int) r.num("page"), 20));
                o.put("intro", "按直播间收到的礼物金币排名");
                o.put("intro_name", "province".equals(r.str("name")) ? room.getString("province") + "榜" : "小时榜");
                return o;
            }
            if ("club".equals(r.str("type"))) { // the members of anchor uid's fans club, closest first
                List<JSONObject> members = new ArrayList<>();
                for (JSONObject m : store.clubs) if (m.getLongValue("anchor") == r.num("uid")) members.add(m);
                members.sort((a, b) -> Long.compare(b.getLongValue("exp"), a.getLongValue("exp")));
                for (JSONObject m : members) {
                    JSONObject view = clubView(m);
                    JSONObject b = store.brief(store.user(m.getLongValue("uid")));
                    b.put("rank", String.valueOf(list.size() + 1));
                    b.put("title", b.getString("nickname"));
                    b.put("text", view.getString("text"));
                    b.put("text2", view.getString("text2"));
                    JSONObject badge = view.getJSONObject("join_club_data");
                    badge.put("percent", "0");
                    b.put("join_club_data", badge);
                    list.add(b);
                }
                o.put("list", StubStore.page(list, (int) r.num("page"), 20));
                return o;
            }
            if ("invite".equals(r.str("type"))) { // teachers by the friends who bound their code: today (time_type day), else all the store keeps; my place at the top
                long since = "day".equals(r.str("time_type")) ? todayStart() : -1;
                Map<String, Long> invites = new HashMap<>();
                for (JSONObject u : store.users.values()) if (u.containsKey("inviter") && u.getLongValue("invited_at") >= since) invites.merge(u.getString("inviter"), 1L, Long::sum);
                List<JSONObject> teachers = new ArrayList<>(store.users.values());
                teachers.removeIf(u -> !invites.containsKey(u.getString("my_inviter_code")));
                teachers.sort(java.util.Comparator.comparingLong((JSONObject u) -> invites.get(u.getString("my_inviter_code"))).reversed());
                for (JSONObject u : teachers) {
                    JSONObject b = store.brief(u);
                    b.put("score", invites.get(u.getString("my_inviter_code")));
                    b.put("rank", String.valueOf(list.size() + 1));
                    list.add(b);
                    if (r.me == u) o.put("rank", list.size());
                }
                o.put("list", StubStore.page(list, (int) r.num("page"), 20));
                return o;
            }
            boolean charm = r.str("type").contains("charm");
            // a period (day: since midnight, week: the last seven days, last_week: the seven days before) ranks by the coins spent (wealth) or earned (charm) in it
            long since = "week".equals(r.str("period")) ? System.currentTimeMillis() / 1000 - 7 * 86400L
                    : "last_week".equals(r.str("period")) ? System.currentTimeMillis() / 1000 - 14 * 86400L
                    : "day".equals(r.str("period")) ? todayStart() : -1;
            long until = "last_week".equals(r.str("period")) ? since + 7 * 86400L : Long.MAX_VALUE;
            Map<Long, Long> score = new HashMap<>();
            for (JSONObject l : store.coinLogs) if (since >= 0 && l.getLongValue("created_at") >= since && l.getLongValue("created_at") < until) score.merge(l.getLongValue("uid"), counts(l, !charm), Long::sum);
            List<JSONObject> users = new ArrayList<>(store.users.values());
            if ("city".equals(r.str("scope"))) users.removeIf(u -> !StubStore.sameCity(r.me, u)); // the same-city tab's ranks: only users in the caller's city
            users.sort(java.util.Comparator.comparingLong((JSONObject u) -> score.getOrDefault(u.getLongValue("uid"), 0L))
                    .thenComparingLong(u -> u.getLongValue(charm ? "money" : "wealth_level")).reversed());
            for (JSONObject u : users) {
                JSONObject b = store.brief(u);
                b.put("score", since >= 0 ? score.getOrDefault(u.getLongValue("uid"), 0L) : u.getLongValue(charm ? "money" : "wealth_level"));
                b.put("rank", String.valueOf(list.size() + 1));
                b.put("text", (charm ? "魅力值 " : since >= 0 ? "财富值 " : "财富等级 ") + b.getLongValue("score"));
                list.add(b);
                if (r.me == u) o.put("myself", b);
            }
            if (o.containsKey("myself") && ("day".equals(r.str("period")) || "week".equals(r.str("period")))) { // where I stood last week (上周排名)
                Map<String, String> lastWeek = new HashMap<>(r.p);
                lastWeek.put("period", "last_week");
                o.getJSONObject("myself").put("last_rank", ((JSONObject) routes.get("rank/list").handle(new Req(r.path, lastWeek, r.files, r.me))).getJSONObject("myself").getString("rank"));
            }
            o.put("list", StubStore.page(list, (int) r.num("page"), 20));
            o.put("intro", "");
            o.put("intro_name", "");
            return o;
        }, "rank/list", "rank", "rank/last", "rank/list-for-room");
        route(r -> { // the diamond ranking: who got the most diamonds sending the wheel's gift; the top five each claim a prize once
            List<Map.Entry<Long, Long>> rank = diamondRank();
            long fifth = rank.size() < DIAMOND_PRIZES.length ? 0 : rank.get(DIAMOND_PRIZES.length - 1).getValue();
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : rank) {
                JSONObject u = store.user(e.getKey());
                int at = list.size();
                boolean prized = at < DIAMOND_PRIZES.length, claimed = u.getIntValue("diamond_prize_claimed") == 1, mine = u == r.me;
                JSONObject row = new JSONObject(true);
                row.put("uid", u.getString("uid"));
                row.put("rank_number", String.valueOf(at + 1));
                row.put("avatar", u.getString("avatar"));
                row.put("nickname", u.getString("nickname"));
                row.put("score", String.valueOf(e.getValue()));
                row.put("prize_money", prized ? String.valueOf(DIAMOND_PRIZES[at]) : "");
                row.put("button_text", !prized ? "差" + (fifth - e.getValue() + 1) + "钻石进前五" : claimed ? "已领取" : mine ? "领取" : "未领取");
                row.put("button_click", prized && mine && !claimed ? "1" : "0");
                list.add(row);
            }
            List<String> prizes = new ArrayList<>();
            for (int i = 0; i < DIAMOND_PRIZES.length; i++) prizes.add("第" + (i + 1) + "名" + DIAMOND_PRIZES[i] + "金币");
            JSONObject o = ok();
            o.put("intro", "在幸运转盘送主播" + waGift().getString("name") + "，每个获赠" + WHEEL_COST + "钻石；按获得的钻石排名，前五名各可领取一次奖励：" + String.join("，", prizes));
            o.put("list", list);
            return o;
        }, "rank/diamond");
        route(r -> {
            JSONObject me = r.me();
            List<Map.Entry<Long, Long>> rank = diamondRank();
            for (int i = 0; i < Math.min(rank.size(), DIAMOND_PRIZES.length); i++) {
                if (rank.get(i).getKey() != me.getLongValue("uid")) continue;
                if (me.getIntValue("diamond_prize_claimed") == 1) return err("prize_got", "奖励已领取");
                me.put("diamond_prize_claimed", 1);
                return coinPrize(me, DIAMOND_PRIZES[i], "钻石榜奖励");
            }
            return err("not_in_rank", "进入钻石榜前五名才能领取奖励");
        }, "rank/get-diamond-prize");
        route(r -> { // the invite winners of the last seven days, today's (still open) first; a past day's winner claims her prize once
            JSONObject me = r.me();
            JSONObject o = ok();
            List<JSONObject> list = new ArrayList<>();
            for (long[] w : inviteWinners()) {
                JSONObject teacher = store.user(w[1]);
                String day = String.valueOf(w[0]);
                boolean today = day.equals(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
                boolean claimed = teacher.getJSONArray("invite_winner_claimed") != null && teacher.getJSONArray("invite_winner_claimed").contains(day);
                JSONObject row = new JSONObject(true);
                row.put("uid", teacher.getString("uid"));
                row.put("nickname", teacher.getString("nickname"));
                row.put("avatar", teacher.getString("avatar"));
                row.put("room_enter_cover", teacher.getString("room_enter_cover") == null ? "" : teacher.getString("room_enter_cover"));
                row.put("date", today ? "今天" : day.substring(4, 6) + "-" + day.substring(6));
                row.put("prize_text", "徒弟贡献" + w[2] + "积分，奖励" + INVITE_WINNER_MONEY + "积分");
                row.put("winner_id", day);
                row.put("button_text", today ? "进行中" : claimed ? "已领取" : teacher == me ? "领取" : "未领取");
                row.put("button_click", !today && !claimed && teacher == me ? "1" : "0");
                list.add(row);
            }
            o.put("list", list);
            return o;
        }, "rank/invite-winner-history");
        route(r -> {
            JSONObject me = r.me();
            String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            for (long[] w : inviteWinners()) {
                if (!String.valueOf(w[0]).equals(r.str("winner_id")) || today.equals(r.str("winner_id"))) continue;
                if (w[1] != me.getLongValue("uid")) return err("not_winner", "你不是这一天的收徒冠军");
                JSONArray claimed = me.getJSONArray("invite_winner_claimed");
                if (claimed == null) me.put("invite_winner_claimed", claimed = new JSONArray());
                if (claimed.contains(r.str("winner_id"))) return err("prize_got", "奖励已领取");
                claimed.add(r.str("winner_id"));
                me.put("money", me.getLongValue("money") + INVITE_WINNER_MONEY);
                store.log(me, "money", "in", INVITE_WINNER_MONEY, "收徒冠军奖励", null);
                JSONObject o = ok();
                o.put("title", "领取成功");
                o.put("content", "获得收徒冠军奖励" + INVITE_WINNER_MONEY + "积分，已计入我的积分");
                o.put("avatar", me.getString("avatar"));
                o.put("nickname", me.getString("nickname"));
                o.put("button_text", "知道了");
                return o;
            }
            return err("winner_404", "这一天没有可领取的奖励");
        }, "rank/get-invite-winner-prize");
        route(r -> {
            JSONObject me = r.me();
            long beans = 0;
            long cost = Math.max(r.num("price"), r.num("coins")) * Math.max(1, r.num("number"));
            for (Object o : store.seed.getJSONObject("infos").getJSONArray("lucky_bean_options")) {
                JSONObject option = (JSONObject) o;
                if (option.getLongValue("coins") == r.num("coin")) {
                    cost = option.getLongValue("coins");
                    beans = option.getLongValue("lucky_bean");
                }
            }
            if (!store.pay(me, null, cost, r.path)) return err("no_coin", "金币不足，请充值");
            me.put("lucky_bean", String.valueOf(me.getLongValue("lucky_bean") + beans));
            JSONObject o = ok();
            o.put("lucky_bean", me.getString("lucky_bean"));
            o.put("has_coins", me.getLongValue("coins"));
            return o;
        }, "game/buy-lucky-bean");
        route(r -> { // opens lucky bags (and blind boxes) for lucky beans; auto=1 first buys the beans missing with coins, one each
            JSONObject me = r.me();
            JSONObject bag = null;
            for (Object o : store.seed.getJSONObject("infos").getJSONArray("lucky_bag_data")) if (((JSONObject) o).getString("id").equals(r.str("type_id"))) bag = (JSONObject) o;
            if (bag == null) return err("bag_404", "福袋不存在");
            long number = Math.max(1, r.num("open_num"));
            long need = bag.getLongValue("price") * number - me.getLongValue("lucky_bean");
            if (need > 0) {
                if (!"1".equals(r.str("auto"))) {
                    JSONObject o = err("no_lucky_bean", "幸运币不足");
                    JSONObject detail = new JSONObject(true);
                    detail.put("need_lucky_bean_num", String.valueOf(need));
                    o.put("err_msg_detail", detail);
                    return o;
                }
                if (!store.pay(me, null, need, r.path)) return err("no_coin", "金币不足，请充值");
                me.put("lucky_bean", String.valueOf(me.getLongValue("lucky_bean") + need));
            }
            me.put("lucky_bean", String.valueOf(me.getLongValue("lucky_bean") - bag.getLongValue("price") * number));
            List<JSONObject> gifts = new ArrayList<>(store.gifts.values());
            Map<String, Integer> won = new LinkedHashMap<>();
            Random random = new Random();
            for (int i = 0; i < number; i++) won.merge(gifts.get(random.nextInt(gifts.size())).getString("id"), 1, Integer::sum);
            for (Map.Entry<String, Integer> e : won.entrySet()) addToBag(me, Long.parseLong(e.getKey()), e.getValue());
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : won.entrySet()) {
                JSONObject g = store.gifts.get(Long.parseLong(e.getKey()));
                JSONObject item = new JSONObject(true);
                item.put("gift_name", g.getString("name"));
                item.put("gift_num", String.valueOf(e.getValue()));
                item.put("image", g.getString("filename"));
                list.add(item);
            }
            JSONObject o = ok();
            o.put("list", list);
            o.put("has_lucky_bean", me.getString("lucky_bean"));
            return o;
        }, "game/lucky-bag");
        route(r -> { // a month of a noble level, priced from the server's own table
            JSONObject me = r.me();
            JSONObject level = null;
            for (Object o : store.seed.getJSONObject("infos").getJSONArray("noble_levels")) if (((JSONObject) o).getLongValue("level") == r.num("level")) level = (JSONObject) o;
            if (level == null) return err("noble_404", "贵族等级不存在");
            if (!store.pay(me, null, level.getLongValue("coin"), "开通贵族" + level.getString("name"))) {
                JSONObject o = err("no_coin_to_noble", "金币不足，开通" + level.getString("name") + "需要" + level.getLongValue("coin") + "金币");
                JSONObject detail = new JSONObject(true);
                detail.put("coin_text", level.getLongValue("coin") + "金币");
                detail.put("pay_text", "直接支付" + level.getLongValue("rmb") + "元开通");
                detail.put("rmb", level.getString("rmb"));
                o.put("err_msg_detail", detail);
                return o;
            }
            me.put("noble_level", level.getString("level"));
            me.put("noble_end_at", System.currentTimeMillis() / 1000 + 30 * 86400L);
            return ok();
        }, "noble/create", "noble/renew");
        route(r -> { // number months of a ward level for to_uid, priced from ward_level_data
            JSONObject me = r.me();
            JSONObject to = store.user(r.num("to_uid"));
            if (to == null || to == me) return err("user_404", "请先选择您要守护的Ta");
            JSONObject level = null;
            for (Object o : store.seed.getJSONObject("infos").getJSONArray("ward_level_data")) if (((JSONObject) o).getString("level").equals(r.str("level"))) level = (JSONObject) o;
            if (level == null) return err("ward_404", "守护等级不存在");
            long months = Math.max(1, r.num("number"));
            if (!store.pay(me, to, level.getLongValue("coin_price") * months - level.getLongValue("discount"), "开通" + level.getString("name"))) return err("no_coin", "金币不足，请充值");
            JSONObject w = new JSONObject(true);
            w.put("uid", me.getLongValue("uid"));
            w.put("to_uid", to.getLongValue("uid"));
            w.put("level", level.getString("level"));
            w.put("end_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + months * 30 * 86400000L)));
            store.wards.add(w);
            return ok();
        }, "ward/create");
    }
}
