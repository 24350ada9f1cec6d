package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Lets the me tab's tests read what the stand-in server stored. */
public final class MeStore {
    private MeStore() {
    }

    public static JSONObject user(StubServer server, long uid) {
        return server.getApi().getStore().user(uid);
    }

    public static List<JSONObject> orders(StubServer server) {
        return server.getApi().getStore().orders;
    }

    public static String smsCode(StubServer server, String phone) {
        return server.getApi().getStore().smsCodes.get(phone);
    }

    /**
     * Which gift counts as first depends on the gifts map's iteration order. With no gifts, next()
     * throws NoSuchElementException.
     */
    public static String firstGiftId(StubServer server) {
        return server.getApi().getStore().gifts.values().iterator().next().getString("id");
    }
}
