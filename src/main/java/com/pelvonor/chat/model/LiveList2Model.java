/*
 * Holds a list of live rooms with a tags title and a tags icon. Each LiveList2Bean exposes public
 * fields that are read directly, except talk_user and live_flv_url, which are private behind
 * accessors. The outer list starts empty, while the nested lists stay null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveList2Model implements Serializable {
    /**
     * Starts as an empty ArrayList, so it is iterable without a null check unless a caller assigns
     * null.
     */
    public List<LiveList2Bean> live_list2 = new ArrayList<>();
    public String tags_title;
    public String tags_icon;

    /**
     * IndexFavListModel reuses this type for its live_list2 list, so adding or renaming a field
     * here changes that model as well.
     */
    public static class LiveList2Bean implements Serializable {
        public String id;
        public String uid;
        public String nickname;
        public String avatar;
        public String city;
        public String in_room;
        public String room_cover;
        public String room_enter_cover;
        public String view_count;
        public String live_count;
        /**
         * chosen and is_pk are ints that read 0 when unset, and pk_type is a separate string.
         */
        public int chosen;
        public List<String> chosen_avatars;
        public List<String> live_tags;
        public String live_tags_pic;
        public int is_pk;
        public String pk_type;
        /**
         * Unlike the public fields above, these two are private and must be reached through their
         * getter and setter.
         */
        private List<String> talk_user;
        private String live_flv_url;

        public String getLive_flv_url() {
            return live_flv_url;
        }

        public void setLive_flv_url(String live_flv_url) {
            this.live_flv_url = live_flv_url;
        }

        public List<String> getTalk_user() {
            return talk_user;
        }

        public void setTalk_user(List<String> talk_user) {
            this.talk_user = talk_user;
        }
    }
}
