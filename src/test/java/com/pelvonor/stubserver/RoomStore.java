package com.pelvonor.stubserver;

/** Lets the rooms part's tests put the stand-in server's fans clubs back as seeded. */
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
}
