package com.pelvonor.stubserver;

/** Lets the room tests put the stand-in server's fans clubs back as seeded, and move its clock on. */
public final class RoomStore {
    private RoomStore() {
    }

    public static void dropClub(StubServer server, long anchor) {
        StubStore store = server.getApi().getStore();
        synchronized (store) {
            store.clubs.removeIf(m -> m.getLongValue("anchor") == anchor);
            store.user(anchor).remove("club_name");
            store.user(anchor).remove("club_state");
        }
    }

    /** Ends the current stage of the anchor's PK (its time, or its punishment) now, as if its minutes had passed. */
    public static void endPkStage(StubServer server, long anchor) {
        synchronized (server.getApi().getStore()) {
            com.alibaba.fastjson.JSONObject pk = server.getApi().pks.get(anchor);
            pk.put("1".equals(pk.getString("stage")) ? "end_at" : "punish_end", System.currentTimeMillis() / 1000);
        }
    }

    /** The backend's poke of a viewer on the anchor's behalf. */
    public static void anchorPoke(StubServer server, long roomId, long uid) {
        server.getApi().anchorPoke(roomId, uid);
    }
}
