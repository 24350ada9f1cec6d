/*
 * Holds a parsed room switch message: Msg wraps one DataBean, which pairs the anchor User with a
 * view count kept as text. VoiceRoomPresenter.fromLive reads the user's room type, id, nickname
 * and topic list from here, along with the view count, and copies them into the room state.
 */
package com.pelvonor.chat.modules.room.model;

import java.util.List;

/**
 * A room's live/voice switch message: the anchor (with the room's new kind and chat topics) and
 * the view count.
 */
public class Msg {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private User user;
        /**
         * Text, not a number; fromLive passes it unchanged to the room state's setView_count.
         */
        private String view_count;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public String getView_count() {
            return view_count;
        }

        public void setView_count(String view_count) {
            this.view_count = view_count;
        }

        public static class User {
            /**
             * Text id; fromLive converts it with Long.valueOf to set the room state's id, so it
             * must hold a decimal number or the conversion throws.
             */
            private String id;
            private String nickname;
            private String room_type;
            /**
             * The room's new topic list. fromLive compares it with the current topics to change
             * MQTT subscriptions, then stores it; null is treated as no topics.
             */
            private List<String> room_chat_topic;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getRoom_type() {
                return room_type;
            }

            public void setRoom_type(String room_type) {
                this.room_type = room_type;
            }

            public List<String> getRoom_chat_topic() {
                return room_chat_topic;
            }

            public void setRoom_chat_topic(List<String> room_chat_topic) {
                this.room_chat_topic = room_chat_topic;
            }
        }
    }
}
