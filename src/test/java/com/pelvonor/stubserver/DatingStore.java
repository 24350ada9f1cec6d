package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSONObject;

/** Lets the speed dating tests read what the stand-in server stored. */
public final class DatingStore {
    private DatingStore() {
    }

    /** The rating (coin/grade) a user gave for a call, or null. */
    public static JSONObject grade(StubServer server, String callId, long uid) {
        synchronized (server.getApi().getStore()) {
            for (JSONObject c : server.getApi().getStore().calls) {
                if (callId.equals(c.getString("id"))) return c.getJSONObject("grade_" + uid);
            }
            return null;
        }
    }
}
