/*
 * Serializable state of one PK contest between two sides, info1 and info2. Each side holds a
 * score, an audio flag, topics, a user and a list of avatar users. getPkStageEnum maps the stage
 * String to PKStageEnum, while pk_time and punish_time are plain ints with no countdown logic
 * here. UserBean is also used by PkConn, so changing its fields affects both types.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class PKInfo implements Serializable {
    private String pk_id;
    private String roomid;
    /**
     * Kept as the raw String. getPkStageEnum turns it into an enum so callers need not compare
     * text.
     */
    private String stage;
    private int pk_type;
    /**
     * Like pk_type and punish_time, this reads 0 when absent, and its unit is not stated in this
     * class.
     */
    private int pk_time;
    private int punish_time;
    private String win_uid;
    private String pk_punishment;
    private String bonus_pic;
    private String bonus_text;
    private String pk_msg_created_time;
    /**
     * The two sides are positional. Nothing in this class marks which one belongs to the current
     * room.
     */
    private InfoBean info1;
    private InfoBean info2;

    public PKStageEnum getPkStageEnum() {
        // Maps "1" to PK and "2" to PUNISH. Any other value, including null or " 1" with a space,
        // gives UNKNOWN, because equals is called on the literal and never on stage.
        if ("1".equals(stage)) {
            return PKStageEnum.PK;
        } else if ("2".equals(stage)) {
            return PKStageEnum.PUNISH;
        }
        return PKStageEnum.UNKNOWN;
    }

    public String getPk_id() {
        return pk_id;
    }

    public void setPk_id(String pk_id) {
        this.pk_id = pk_id;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public int getPk_type() {
        return pk_type;
    }

    public void setPk_type(int pk_type) {
        this.pk_type = pk_type;
    }

    public int getPk_time() {
        return pk_time;
    }

    public void setPk_time(int pk_time) {
        this.pk_time = pk_time;
    }

    public int getPunish_time() {
        return punish_time;
    }

    public void setPunish_time(int punish_time) {
        this.punish_time = punish_time;
    }

    public String getWin_uid() {
        return win_uid;
    }

    public void setWin_uid(String win_uid) {
        this.win_uid = win_uid;
    }

    public String getPk_punishment() {
        return pk_punishment;
    }

    public void setPk_punishment(String pk_punishment) {
        this.pk_punishment = pk_punishment;
    }

    public String getBonus_pic() {
        return bonus_pic;
    }

    public void setBonus_pic(String bonus_pic) {
        this.bonus_pic = bonus_pic;
    }

    public String getBonus_text() {
        return bonus_text;
    }

    public void setBonus_text(String bonus_text) {
        this.bonus_text = bonus_text;
    }

    public String getPk_msg_created_time() {
        return pk_msg_created_time;
    }

    public void setPk_msg_created_time(String pk_msg_created_time) {
        this.pk_msg_created_time = pk_msg_created_time;
    }

    public InfoBean getInfo1() {
        return info1;
    }

    public void setInfo1(InfoBean info1) {
        this.info1 = info1;
    }

    public InfoBean getInfo2() {
        return info2;
    }

    public void setInfo2(InfoBean info2) {
        this.info2 = info2;
    }

    /**
     * UNKNOWN is the fallback for unrecognised stage strings, so a switch over this enum needs a
     * case for it.
     */
    public enum PKStageEnum {
        UNKNOWN, PK, PUNISH;
    }

    /**
     * One side of the contest. It is Serializable like its parent, so a whole PKInfo, including
     * nested users, can be serialized.
     */
    public static class InfoBean implements Serializable {
        /**
         * A long, so scores beyond the int range, such as 3000000000, still fit.
         */
        private long score;
        /**
         * An int flag whose values are not interpreted in this class.
         */
        private int stop_audio;
        private List<String> topic;
        /**
         * user holds one UserBean and avatars holds a list of the same type. Both are null until
         * set.
         */
        private UserBean user;
        private List<UserBean> avatars;

        public long getScore() {
            return score;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public int getStop_audio() {
            return stop_audio;
        }

        public void setStop_audio(int stop_audio) {
            this.stop_audio = stop_audio;
        }

        public List<String> getTopic() {
            return topic;
        }

        public void setTopic(List<String> topic) {
            this.topic = topic;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public List<UserBean> getAvatars() {
            return avatars;
        }

        public void setAvatars(List<UserBean> avatars) {
            this.avatars = avatars;
        }

        /**
         * Shared by PKInfo and PkConn. room_cover, live_code and room_server sit beside the
         * profile fields, and pk_level_star is a String that is not parsed here.
         */
        public static class UserBean implements Serializable {
            private String uid;
            private String nickname;
            private String avatar;
            private String room_cover;
            private String live_code;
            private String room_server;
            private String pk_level_star;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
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

            public String getRoom_cover() {
                return room_cover;
            }

            public void setRoom_cover(String room_cover) {
                this.room_cover = room_cover;
            }

            public String getLive_code() {
                return live_code;
            }

            public void setLive_code(String live_code) {
                this.live_code = live_code;
            }

            public String getRoom_server() {
                return room_server;
            }

            public void setRoom_server(String room_server) {
                this.room_server = room_server;
            }

            public String getPk_level_star() {
                return pk_level_star;
            }

            public void setPk_level_star(String pk_level_star) {
                this.pk_level_star = pk_level_star;
            }
        }
    }
}
