package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSONObject;

/** Lets the login, sign-up and advert tests read what the stand-in server keeps: the SMS code it logged, its users, its config. */
public final class StartStore {
    private StartStore() {
    }

    public static String smsCode(StubServer server, String phone) {
        synchronized (server.getApi().getStore()) {
            return server.getApi().getStore().smsCodes.get(phone);
        }
    }

    public static JSONObject userByPhone(StubServer server, String phone) {
        synchronized (server.getApi().getStore()) {
            return server.getApi().getStore().userByPhone(phone);
        }
    }

    /** A new account without gender, as a first phone login leaves it: its user (uid, token). */
    public static JSONObject newUser(StubServer server, String phone) {
        synchronized (server.getApi().getStore()) {
            JSONObject u = server.getApi().getStore().createUser(phone, 0);
            server.getApi().getStore().newToken(u);
            return u;
        }
    }

    /** A user/info field the server answers from its config (seed "infos"); null removes it. */
    public static void setConfig(StubServer server, String name, Object value) {
        synchronized (server.getApi().getStore()) {
            JSONObject infos = server.getApi().getStore().seed.getJSONObject("infos");
            if (value == null) infos.remove(name);
            else infos.put(name, value);
        }
    }
}
