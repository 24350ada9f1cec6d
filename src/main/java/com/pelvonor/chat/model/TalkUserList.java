/*
 * Holds a list of SeatData entries, two lists of TalkUser entries and several counters and strings
 * beside them, all as a mutable bean. Each SeatData may carry a nested User. The counts
 * talk_user_count and want_talk_user_count are set on their own, and nothing ties them to the
 * sizes of talk_user and want_talk_user. TalkUser, SeatData and User are non-static inner classes,
 * so each instance is bound to an enclosing object and must be created through one, as in
 * talkUserList.new TalkUser(). TalkUser and User define equality by id alone, and list lookups
 * such as contains and remove rely on that.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TalkUserList {
    /**
     * These fields have no access modifier, so other classes in the same package can read and
     * write them directly, bypassing the setters.
     */
    int talk_user_count,want_talk_user_count,master_online,queue;
    String stream_id,master_video;
    /**
     * The lists start as empty ArrayLists, so the getters return an empty list rather than null
     * unless a setter has been given null; the setters keep the passed list itself, so later
     * changes to that list show through the getter.
     */
    List<SeatData> seat_list_data = new ArrayList<>();
    List<TalkUser> talk_user = new ArrayList<>();
    List<TalkUser> want_talk_user = new ArrayList<>();

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    /**
     * Returns the live list held by this object, so adding or removing through the result changes
     * this object's contents.
     */
    public List<SeatData> getSeat_list_data() {
        return seat_list_data;
    }

    public void setSeat_list_data(List<SeatData> seat_list_data) {
        this.seat_list_data = seat_list_data;
    }

    public List<TalkUser> getTalk_user() {
        return talk_user;
    }

    public void setTalk_user(List<TalkUser> talk_user) {
        this.talk_user = talk_user;
    }

    public int getTalk_user_count() {
        return talk_user_count;
    }

    /**
     * Setting a count does not touch talk_user, and setting the list does not update the count;
     * after setTalk_user with three entries, getTalk_user_count still returns its earlier value (0
     * by default) until this setter is called.
     */
    public void setTalk_user_count(int talk_user_count) {
        this.talk_user_count = talk_user_count;
    }

    public List<TalkUser> getWant_talk_user() {
        return want_talk_user;
    }

    public void setWant_talk_user(List<TalkUser> want_talk_user) {
        this.want_talk_user = want_talk_user;
    }

    public int getWant_talk_user_count() {
        return want_talk_user_count;
    }

    public void setWant_talk_user_count(int want_talk_user_count) {
        this.want_talk_user_count = want_talk_user_count;
    }

    public int getMaster_online() {
        return master_online;
    }

    public void setMaster_online(int master_online) {
        this.master_online = master_online;
    }

    public String getMaster_video() {
        return master_video;
    }

    public void setMaster_video(String master_video) {
        this.master_video = master_video;
    }



    /**
     * TalkUser is an inner class, so each instance keeps a hidden reference to the TalkUserList it
     * was created through; unlike Room_User_Info, age is held as a String here.
     */
    public class TalkUser implements Serializable{
        private long id,uid;
        private String age,nickname,avatar,club_name,in_club_level,sign;
        private int gender,live_level,wealth_level;
        private Vip_data vip_data;
        private Ward_data ward_data;
        private String  noble_level;
        private String default_avatar_frame;

        public String getDefault_avatar_frame() {
            return default_avatar_frame;
        }

        public void setDefault_avatar_frame(String default_avatar_frame) {
            this.default_avatar_frame = default_avatar_frame;
        }
        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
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

        public String getIn_club_level() {
            return in_club_level;
        }

        public void setIn_club_level(String in_club_level) {
            this.in_club_level = in_club_level;
        }

        public String getClub_name() {
            return club_name;
        }

        public void setClub_name(String club_name) {
            this.club_name = club_name;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }


        /**
         * Two TalkUser objects are equal when their id fields match, whatever uid, nickname or the
         * other fields hold; for example, id 7 with nickname "a" equals id 7 with nickname "b".
         * Null or any other type gives false because instanceof is false for them. List methods
         * such as contains, indexOf and remove(Object) use this, so removing with a fresh TalkUser
         * that has the same id removes the first entry with that id.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof TalkUser){
                TalkUser s = (TalkUser) obj;
                return id == s.getId();
            }
            return false;

        }
    }

    /**
     * SeatData has no equals of its own, so two seat entries match only when they are the same
     * object; its user field stays null until setUser is called, so callers must check it before
     * reading the nested values.
     */
    public class SeatData implements Serializable{
        /**
         * seat, mute, close and video are ints and the cap_ fields are Strings; nothing here
         * restricts their values.
         */
        private int seat,mute,close,video;
        private long uid;
        private String stream_id,cap_figure_state,cap_figure_num,cap_state;
        private User user;

        public int getSeat() {
            return seat;
        }
        public void setSeat(int seat) {
            this.seat = seat;
        }
        public long getUid() {
            return uid;
        }
        public void setUid(long uid) {
            this.uid = uid;
        }
        public int getMute() {
            return mute;
        }
        public void setMute(int mute) {
            this.mute = mute;
        }
        public int getClose() {
            return close;
        }
        public void setClose(int close) {
            this.close = close;
        }
        public String getStream_id() {
            return stream_id;
        }
        public void setStream_id(String stream_id) {
            this.stream_id = stream_id;
        }
        public int getVideo() {
            return video;
        }
        public void setVideo(int video) {
            this.video = video;
        }
        public String getCap_figure_state() {
            return cap_figure_state;
        }
        public void setCap_figure_state(String cap_figure_state) {
            this.cap_figure_state = cap_figure_state;
        }
        public String getCap_figure_num() {
            return cap_figure_num;
        }
        public void setCap_figure_num(String cap_figure_num) {
            this.cap_figure_num = cap_figure_num;
        }
        public String getCap_state() {
            return cap_state;
        }
        public void setCap_state(String cap_state) {
            this.cap_state = cap_state;
        }
        public User getUser() {
            return user;
        }
        public void setUser(User user) {
            this.user = user;
        }


        /**
         * User is nested inside SeatData, so creating one needs a SeatData instance, as in
         * seatData.new User(), and that SeatData in turn belongs to a TalkUserList.
         */
        public class User implements Serializable{
            private long id,uid;
            private String nickname,avatar;
            private int gender,live_level,wealth_level;
            private String  default_avatar_frame;

            public String getDefault_avatar_frame() {
                return default_avatar_frame;
            }

            public void setDefault_avatar_frame(String default_avatar_frame) {
                this.default_avatar_frame = default_avatar_frame;
            }
            /**
             * Java allows field declarations after methods, so vip_data and ward_data are ordinary
             * fields that start as null like the others.
             */
            private Vip_data vip_data;
            private Ward_data ward_data;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public long getUid() {
                return uid;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getLive_level() {
                return live_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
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




            /**
             * Uses the same rule as TalkUser.equals and compares only id; a User and a TalkUser
             * with the same id are never equal, because the instanceof check fails across the two
             * types.
             */
            @Override
            public boolean equals(Object obj) {
                if(obj instanceof User){
                    User s = (User) obj;
                    return id == s.getId();
                }
                return false;

            }
        }



    }

}
