/*
 * Collects the state of one room in a single Serializable object: flags and counters, display
 * strings, a User, nested objects such as Wish, RoomDriveCar, the PkInfoBean wrapper, club and
 * greeting data, icon and message-history lists, and an announcement. Three nested types,
 * ClubData, PkInfoBean and GreetingInfo, are declared inside it, and RoomUpdate reuses ClubData so
 * it carries the same club shape. Every member only stores or returns a value; no method derives,
 * validates or copies anything, so nothing here enforces how fields relate.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomStateInfo implements Serializable {
    /**
     * The only boolean field; it reads false when unset, and its getter is named is_fav() rather
     * than getIs_fav, so callers must use that exact name.
     */
    private boolean is_fav;
    /**
     * A long, unlike the String ids in RoomSlideBean and RoomTask, so passing it to those needs
     * conversion.
     */
    private long id;
    private String nickname;
    private String avatar;
    private String default_avatar_frame;
    private String noble_level;
    /**
     * Declared as a String here, while RoomDriveCar types its vip_data as Vip_data.
     */
    private String vip_data;
    private Ward_data ward_data;
    /**
     * Null until set; nickname and avatar above are separate fields and are not read from this
     * User.
     */
    private User user;
    private String room_type;
    private String room_title;
    private String room_notice;
    private String room_cover;
    private String room_enter_cover;
    private String room_background;
    /**
     * room_chat_topic and tag have no initializer, so their getters return null until set, unlike
     * room_icon_list which starts empty.
     */
    private List<String> room_chat_topic;
    /**
     * Settings such as room_lock, room_speaker, room_show_in and show_tag are Strings rather than
     * booleans or ints, so any test on them compares strings, and an unset one reads null rather
     * than a default.
     */
    private String room_lock;
    private String room_road;
    private String room_speaker;
    private String room_speaker_end_in;
    private String room_show_in;
    private String room_show_check_in;
    private String room_show_club;
    private String room_rank;
    private String room_exp_text;
    private String show_room_exp;
    private String show_room_rank;
    private String show_tag;
    private List<String> tag;
    private String talk_video;
    private String free_talk_closed;
    /**
     * view_count, like_count and income are held as Strings, so summing or sorting them needs
     * parsing first.
     */
    private String view_count;
    private String like_count;
    private String bubble;
    private String income;
    private String distance_text;
    private String live_tag_prefix;
    /**
     * live_level and live_next_level are ints reading 0 when unset, while live_level_percent is a
     * String; nothing here keeps the percent consistent with the two levels.
     */
    private int live_level;
    private int live_next_level;
    private String live_level_percent;
    /**
     * queue and the show_club, show_pk and show_wish values are ints that default to 0; show_club
     * is an int while room_show_club above is a String, and RoomUpdate also carries room_show_club
     * as a String.
     */
    private int queue;
    private int show_club;
    private int show_pk;
    private int show_wish;
    /**
     * An int defaulting to 0 and kept apart from pk_info, so nothing ties the two together.
     */
    private int pkState;
    /**
     * ball_type and ball_percent default to 0, while the two image fields below are Strings that
     * read null when unset.
     */
    private int ball_type;
    private int ball_percent;
    private String ball_dragon_img;
    private String ball_wave_img;
    /**
     * wish, limo, club_data, pk_info, greeting_info and room_ann are all null until set; no
     * default nested objects are created.
     */
    private Wish wish;
    private RoomDriveCar limo;
    private ClubData club_data;
    /**
     * An int defaulting to 0, held apart from club_data's own state String.
     */
    private int fans_club_isJoin;
    private PkInfoBean pk_info;
    private GreetingInfo greeting_info;
    /**
     * The only list given an initial empty ArrayList, so getRoom_icon_list returns an empty list
     * rather than null unless setRoom_icon_list stores null.
     */
    private List<RoomIcon> room_icon_list = new ArrayList<>();
    /**
     * Typed as ArrayList rather than List, so the setter accepts only an ArrayList; it has no
     * initializer and reads null until set.
     */
    private ArrayList<RoomMsgHistory> room_msg_history;
    private RoomAnnounce room_ann;
    /**
     * Null until set, like the other String lists.
     */
    private List<String> rank_config;

    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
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

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getVip_data() {
        return vip_data;
    }

    public void setVip_data(String vip_data) {
        this.vip_data = vip_data;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getRoom_type() {
        return room_type;
    }

    public void setRoom_type(String room_type) {
        this.room_type = room_type;
    }

    public String getRoom_title() {
        return room_title;
    }

    public void setRoom_title(String room_title) {
        this.room_title = room_title;
    }

    public String getRoom_notice() {
        return room_notice;
    }

    public void setRoom_notice(String room_notice) {
        this.room_notice = room_notice;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    public List<String> getRoom_chat_topic() {
        return room_chat_topic;
    }

    public void setRoom_chat_topic(List<String> room_chat_topic) {
        this.room_chat_topic = room_chat_topic;
    }

    public String getRoom_lock() {
        return room_lock;
    }

    public void setRoom_lock(String room_lock) {
        this.room_lock = room_lock;
    }

    public String getRoom_road() {
        return room_road;
    }

    public void setRoom_road(String room_road) {
        this.room_road = room_road;
    }

    public String getRoom_speaker() {
        return room_speaker;
    }

    public void setRoom_speaker(String room_speaker) {
        this.room_speaker = room_speaker;
    }

    public String getRoom_speaker_end_in() {
        return room_speaker_end_in;
    }

    public void setRoom_speaker_end_in(String room_speaker_end_in) {
        this.room_speaker_end_in = room_speaker_end_in;
    }

    public String getRoom_show_in() {
        return room_show_in;
    }

    public void setRoom_show_in(String room_show_in) {
        this.room_show_in = room_show_in;
    }

    public String getRoom_show_check_in() {
        return room_show_check_in;
    }

    public void setRoom_show_check_in(String room_show_check_in) {
        this.room_show_check_in = room_show_check_in;
    }

    public String getRoom_show_club() {
        return room_show_club;
    }

    public void setRoom_show_club(String room_show_club) {
        this.room_show_club = room_show_club;
    }

    public String getRoom_rank() {
        return room_rank;
    }

    public void setRoom_rank(String room_rank) {
        this.room_rank = room_rank;
    }

    public String getRoom_exp_text() {
        return room_exp_text;
    }

    public void setRoom_exp_text(String room_exp_text) {
        this.room_exp_text = room_exp_text;
    }

    public String getShow_room_exp() {
        return show_room_exp;
    }

    public void setShow_room_exp(String show_room_exp) {
        this.show_room_exp = show_room_exp;
    }

    public String getShow_room_rank() {
        return show_room_rank;
    }

    public void setShow_room_rank(String show_room_rank) {
        this.show_room_rank = show_room_rank;
    }

    public String getShow_tag() {
        return show_tag;
    }

    public void setShow_tag(String show_tag) {
        this.show_tag = show_tag;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public String getTalk_video() {
        return talk_video;
    }

    public void setTalk_video(String talk_video) {
        this.talk_video = talk_video;
    }

    public String getFree_talk_closed() {
        return free_talk_closed;
    }

    public void setFree_talk_closed(String free_talk_closed) {
        this.free_talk_closed = free_talk_closed;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getBubble() {
        return bubble;
    }

    public void setBubble(String bubble) {
        this.bubble = bubble;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getLive_tag_prefix() {
        return live_tag_prefix;
    }

    public void setLive_tag_prefix(String live_tag_prefix) {
        this.live_tag_prefix = live_tag_prefix;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getLive_next_level() {
        return live_next_level;
    }

    public void setLive_next_level(int live_next_level) {
        this.live_next_level = live_next_level;
    }

    public String getLive_level_percent() {
        return live_level_percent;
    }

    public void setLive_level_percent(String live_level_percent) {
        this.live_level_percent = live_level_percent;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public int getShow_club() {
        return show_club;
    }

    public void setShow_club(int show_club) {
        this.show_club = show_club;
    }

    public int getShow_pk() {
        return show_pk;
    }

    public void setShow_pk(int show_pk) {
        this.show_pk = show_pk;
    }

    public int getShow_wish() {
        return show_wish;
    }

    public void setShow_wish(int show_wish) {
        this.show_wish = show_wish;
    }

    public int getPkState() {
        return pkState;
    }

    public void setPkState(int pkState) {
        this.pkState = pkState;
    }

    public int getBall_type() {
        return ball_type;
    }

    public void setBall_type(int ball_type) {
        this.ball_type = ball_type;
    }

    public int getBall_percent() {
        return ball_percent;
    }

    public void setBall_percent(int ball_percent) {
        this.ball_percent = ball_percent;
    }

    public String getBall_dragon_img() {
        return ball_dragon_img;
    }

    public void setBall_dragon_img(String ball_dragon_img) {
        this.ball_dragon_img = ball_dragon_img;
    }

    public String getBall_wave_img() {
        return ball_wave_img;
    }

    public void setBall_wave_img(String ball_wave_img) {
        this.ball_wave_img = ball_wave_img;
    }

    public Wish getWish() {
        return wish;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    public RoomDriveCar getLimo() {
        return limo;
    }

    public void setLimo(RoomDriveCar limo) {
        this.limo = limo;
    }

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }

    public int getFans_club_isJoin() {
        return fans_club_isJoin;
    }

    public void setFans_club_isJoin(int fans_club_isJoin) {
        this.fans_club_isJoin = fans_club_isJoin;
    }

    public PkInfoBean getPk_info() {
        return pk_info;
    }

    public void setPk_info(PkInfoBean pk_info) {
        this.pk_info = pk_info;
    }

    public GreetingInfo getGreeting_info() {
        return greeting_info;
    }

    public void setGreeting_info(GreetingInfo greeting_info) {
        this.greeting_info = greeting_info;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes icons changes this object's
     * state.
     */
    public List<RoomIcon> getRoom_icon_list() {
        return room_icon_list;
    }

    public void setRoom_icon_list(List<RoomIcon> room_icon_list) {
        this.room_icon_list = room_icon_list;
    }

    public ArrayList<RoomMsgHistory> getRoom_msg_history() {
        return room_msg_history;
    }

    public void setRoom_msg_history(ArrayList<RoomMsgHistory> room_msg_history) {
        this.room_msg_history = room_msg_history;
    }

    public RoomAnnounce getRoom_ann() {
        return room_ann;
    }

    public void setRoom_ann(RoomAnnounce room_ann) {
        this.room_ann = room_ann;
    }

    public List<String> getRank_config() {
        return rank_config;
    }

    public void setRank_config(List<String> rank_config) {
        this.rank_config = rank_config;
    }

    /**
     * Holds a club's name, state and number as Strings; RoomUpdate reuses this type for its
     * club_data, so a change here changes both classes.
     */
    public static class ClubData implements Serializable {
        private String name;
        private String state;
        private String number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * Wraps one PKInfo under data, which is null until setData is called, so a caller reading
     * pk_info and then its data must check each for null.
     */
    public static class PkInfoBean implements Serializable {
        private PKInfo data;

        public PKInfo getData() {
            return data;
        }

        public void setData(PKInfo data) {
            this.data = data;
        }
    }

    /**
     * Holds a state String and two String lists, greeting_common and greeting_list, both null
     * until set.
     */
    public static class GreetingInfo implements Serializable {
        private String state;
        private List<String> greeting_common;
        private List<String> greeting_list;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public List<String> getGreeting_common() {
            return greeting_common;
        }

        public void setGreeting_common(List<String> greeting_common) {
            this.greeting_common = greeting_common;
        }

        public List<String> getGreeting_list() {
            return greeting_list;
        }

        public void setGreeting_list(List<String> greeting_list) {
            this.greeting_list = greeting_list;
        }
    }
}
