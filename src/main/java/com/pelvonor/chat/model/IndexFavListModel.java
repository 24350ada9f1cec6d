package com.pelvonor.chat.model;

import java.util.List;

/**
 * user/info answer of the followed-anchors feed: how many the user follows, one page of them, and
 * recommended rooms for a short list.
 */
public class IndexFavListModel {
    public int fav_count;
    public List<FavListBean> fav_list;
    public List<LiveList2Model.LiveList2Bean> live_list2;

    public static class FavListBean {
        public String uid;
        public String avatar;
        public String default_avatar_frame;
        public String nickname;
        public String sign;
        public int gender;
        public int age;
        public int wealth_level;
        public String noble_level;
        public String in_room;
        public String in_room_text;
        public String last_online_at_text;
        public String room_cover;
        public String room_enter_cover;

        /**
         * The feed drops a user it already holds: two entries are the same user when their uids
         * match.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof FavListBean && uid != null && uid.equals(((FavListBean) obj).uid);
        }

        @Override
        public int hashCode() {
            return uid == null ? 0 : uid.hashCode();
        }
    }
}
