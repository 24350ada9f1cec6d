/*
 * Both lists are public and filled directly by field access, with no getters or setters.
 */
package com.pelvonor.chat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * user/info squad_list and squad_invitation: factions to join and the invitations I received.
 */
public class SquadListModel {
    /**
     * Both lists start empty, so code reading them sees size 0 instead of null when the data omits
     * them.
     */
    public List<SquadListBean> squad_list = new ArrayList<>();
    public List<SquadInvitationBean> squad_invitation = new ArrayList<>();

    public static class SquadListBean {
        public String squad_id;
        public String avatar;
        public String name;
        public String desc;
        public int users_count;
        public boolean has_submitted;
    }

    public static class SquadInvitationBean {
        public String event_id;
        public String avatar;
        public String message;
    }
}
