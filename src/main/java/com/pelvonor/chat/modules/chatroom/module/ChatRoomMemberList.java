/*
 * Serializable data for one room's member list: the room id, a member count and the members. Each
 * member carries what is needed to show it: nickname, avatar, frame, wealth and live levels, noble
 * level, and vip and ward data. Members are equal when their ids are equal, so list and set
 * lookups match a member by id alone, whatever its other fields.
 */
package com.pelvonor.chat.modules.chatroom.module;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoomMemberList implements Serializable {
    private String room_id;
    /**
     * Stored independently of data; nothing here keeps it equal to data.size().
     */
    private int count;
    /**
     * Starts as an empty list, but setData can replace it with any list, including null.
     */
    private ArrayList<ChatRoomMember> data = new ArrayList<>();

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ChatRoomMember> getData() {
        return data;
    }

    public void setData(ArrayList<ChatRoomMember> data) {
        this.data = data;
    }

    /**
     * One member entry; the fields are filled through the setters, or by whatever deserialises
     * into this class.
     */
    public static class ChatRoomMember implements Serializable {
        private long id;
        private String nickname;
        private String avatar;
        private String default_avatar_frame;
        /**
         * Both levels are plain ints and default to 0 when never set; noble_level is kept as a
         * string.
         */
        private int wealth_level;
        private int live_level;
        private String noble_level;
        private Vip_data vip_data;
        private Ward_data ward_data;
        @Override
        public boolean equals(Object o) {
            // Only the id is compared. Two entries for id 7 with different nicknames are equal, so
            // contains, remove or a HashSet treat a refreshed copy as the same member.
            return o instanceof ChatRoomMember && ((ChatRoomMember) o).id == id;
        }
        
        @Override
        public int hashCode() {
            // Derived from the id alone to match equals; Long's hash folds the high and low 32
            // bits, so small ids hash to themselves (id 5 gives 5).
            return Long.valueOf(id).hashCode();
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getDefault_avatar_frame() {
            return default_avatar_frame;
        }

        public void setDefault_avatar_frame(String default_avatar_frame) {
            this.default_avatar_frame = default_avatar_frame;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }

        public Ward_data getWard_data() {
            return ward_data;
        }

        public void setWard_data(Ward_data ward_data) {
            this.ward_data = ward_data;
        }
    }
}
