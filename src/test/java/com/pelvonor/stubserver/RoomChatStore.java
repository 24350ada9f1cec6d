package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lets the chat room tests read what the stand-in server stored and act as another user. */
public final class RoomChatStore {
    private RoomChatStore() {
    }

    public static long coins(StubServer server, long uid) {
        synchronized (server.getApi().getStore()) {
            return server.getApi().getStore().user(uid).getLongValue("coins");
        }
    }

    public static List<JSONObject> giftLogs(StubServer server) {
        return server.getApi().getStore().giftLogs;
    }

    public static Map<Integer, Long> seats(StubServer server, long roomId) {
        synchronized (server.getApi().getStore()) {
            return new HashMap<>(server.getApi().getStore().seats(roomId));
        }
    }

    /** The users asking for a seat in a room, in the order they asked. */
    public static List<Long> wants(StubServer server, long roomId) {
        synchronized (server.getApi().getStore()) {
            return new java.util.ArrayList<>(server.getApi().getStore().wants(roomId));
        }
    }

    public static List<JSONObject> roomHistory(StubServer server, long roomId) {
        synchronized (server.getApi().getStore()) {
            return new java.util.ArrayList<>(server.getApi().getStore().history(roomId));
        }
    }

    /** A seat flag of a room: "close" or "mute", 1 when set. */
    public static int seatFlag(StubServer server, long roomId, int seat, String flag) {
        synchronized (server.getApi().getStore()) {
            return server.getApi().getStore().flags.getOrDefault(roomId + ":" + seat + ":" + flag, 0);
        }
    }

    public static JSONObject user(StubServer server, long uid) {
        return server.getApi().getStore().user(uid);
    }

    /** Puts gifts into a user's bag, as a lucky bag or a prize would. */
    public static void addToBag(StubServer server, long uid, long giftId, long number) {
        synchronized (server.getApi().getStore()) {
            server.getApi().addToBag(server.getApi().getStore().user(uid), giftId, number);
        }
    }

    /** A request made by user uid (token "token" + uid), as the app of another user would. */
    public static Object call(StubServer server, long uid, String path, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        p.put("_uid", String.valueOf(uid));
        p.put("token", "token" + uid);
        for (int i = 0; i + 1 < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return server.getApi().handle(path, p, new HashMap<>());
    }
}
