package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * user/info squad_detail: my faction, or null when I have none.
 */
public class SquadDetailModel {
    public SquadDetailBean squad_detail;

    public static class SquadDetailBean implements Serializable {
        public String squad_id;
        public String name;
        public String avatar;
        public String desc;
        public String broadcast;
        public int users_count;
        /** 201 is the leader. */
        public int rank;
        /** 0 while the faction is under review. */
        public int is_checked;
    }
}
