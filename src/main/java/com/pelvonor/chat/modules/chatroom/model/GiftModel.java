/*
 * A Serializable bean for one gift or prize event in a room, carrying gift, sender, receiver,
 * effect, level and balance values, each behind a plain getter and setter. No setter checks or
 * converts its value, so numbers start at zero, flags at false, and text and nested objects at
 * null until set. RoomGiftsManager reads luxury, effect and from_uid to decide whether an event
 * enters the queue. Serializing an instance also serializes its nested Vip_data, Ward_data and
 * Group values.
 */
package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No equals or hashCode is declared, so two instances with the same values are equal only when
 * they are the same object.
 */
public class GiftModel implements Serializable {
    private int type;
    private int all_draw_effect;
    /**
     * A long, separate from the int gift_id below.
     */
    private long id;
    /**
     * Held as a number, while from_roomid is text, so comparing the two needs a conversion.
     */
    private long roomid;
    private String from_roomid;
    private int combo;
    private String combo_new;
    private int seq;
    private int number;
    private int gift_number;
    private int gift_id;
    private String gift_name;
    private String gift_img;
    /**
     * The price is kept as text; callers must parse it before doing arithmetic.
     */
    private String gift_price;
    /**
     * RoomGiftsManager.addAwardInfo compares this with the logged-in user's id while clean mode is
     * on; it is 0 when unset.
     */
    private long from_uid;
    private String from_avatar;
    private String from_nickname;
    private long to_uid;
    private String to_avatar;
    private String to_nickname;
    private long created_at;
    /**
     * RoomGiftsManager counts a value of 1 as a full-screen effect and drops such gifts while
     * effects are off; any other value does not count on its own.
     */
    private int luxury;
    private int video_effect;
    private String is_group;
    private String like_Count;
    /**
     * RoomGiftsManager also counts any non-blank text here as an effect; null, "" or whitespace do
     * not.
     */
    private String effect;
    private String effect_pic;
    private String effect_mp4;
    private String effect_audio;
    private long effect_length;
    private String room_rank;
    private String room_exp_text;
    private String pk_lucky_text;
    /**
     * These amounts are longs, so large balances do not wrap as an int would.
     */
    private long room_money;
    private long user_coins;
    private long win_coin;
    private String show_text;
    private String msg_text;
    private String msg_show;
    private String extra_msg;
    private String pack;
    /**
     * Both flags are false until set and are read through isEgg and isBox.
     */
    private boolean egg;
    private boolean box;
    private int user_gender;
    private Vip_data user_vip_data;
    private Ward_data user_ward_data;
    private int user_live_level;
    private int user_wealth_level;
    private int user_wealth_next_level;
    /**
     * Percent values are stored as text, as received; no number format is enforced.
     */
    private String user_wealth_level_percent;
    private int to_user_live_level;
    private int to_user_live_next_level;
    private String to_user_live_level_percent;
    private int show_more_than_level;
    private String default_avatar_frame;
    private int ball_type;
    private int ball_percent;
    private String ball_dragon_img;
    private String ball_wave_img;
    private String skill_content;
    /**
     * Starts as an empty list, so getGroup on a fresh instance never returns null; only
     * setGroup(null) makes it null.
     */
    private List<Group> group = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAll_draw_effect() {
        return all_draw_effect;
    }

    public void setAll_draw_effect(int all_draw_effect) {
        this.all_draw_effect = all_draw_effect;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    public String getFrom_roomid() {
        return from_roomid;
    }

    public void setFrom_roomid(String from_roomid) {
        this.from_roomid = from_roomid;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getCombo_new() {
        return combo_new;
    }

    public void setCombo_new(String combo_new) {
        this.combo_new = combo_new;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getGift_number() {
        return gift_number;
    }

    public void setGift_number(int gift_number) {
        this.gift_number = gift_number;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_img() {
        return gift_img;
    }

    public void setGift_img(String gift_img) {
        this.gift_img = gift_img;
    }

    public String getGift_price() {
        return gift_price;
    }

    public void setGift_price(String gift_price) {
        this.gift_price = gift_price;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_avatar() {
        return to_avatar;
    }

    public void setTo_avatar(String to_avatar) {
        this.to_avatar = to_avatar;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getLuxury() {
        // Returned as stored; RoomGiftsManager checks it for exactly 1.
        return luxury;
    }

    public void setLuxury(int luxury) {
        // Any int is accepted here, and only 1 changes RoomGiftsManager's effect check.
        this.luxury = luxury;
    }

    public int getVideo_effect() {
        return video_effect;
    }

    public void setVideo_effect(int video_effect) {
        this.video_effect = video_effect;
    }

    public String getIs_group() {
        return is_group;
    }

    public void setIs_group(String is_group) {
        this.is_group = is_group;
    }

    public String getLike_Count() {
        return like_Count;
    }

    public void setLike_Count(String like_Count) {
        this.like_Count = like_Count;
    }

    public String getEffect() {
        // May be null; RoomGiftsManager trims it before checking for emptiness.
        return effect;
    }

    public void setEffect(String effect) {
        // Stored as given, including whitespace; the trimming happens only where the value is
        // read.
        this.effect = effect;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_mp4() {
        return effect_mp4;
    }

    public void setEffect_mp4(String effect_mp4) {
        this.effect_mp4 = effect_mp4;
    }

    public String getEffect_audio() {
        return effect_audio;
    }

    public void setEffect_audio(String effect_audio) {
        this.effect_audio = effect_audio;
    }

    public long getEffect_length() {
        return effect_length;
    }

    public void setEffect_length(long effect_length) {
        this.effect_length = effect_length;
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

    public String getPk_lucky_text() {
        return pk_lucky_text;
    }

    public void setPk_lucky_text(String pk_lucky_text) {
        this.pk_lucky_text = pk_lucky_text;
    }

    public long getRoom_money() {
        return room_money;
    }

    public void setRoom_money(long room_money) {
        this.room_money = room_money;
    }

    public long getUser_coins() {
        return user_coins;
    }

    public void setUser_coins(long user_coins) {
        this.user_coins = user_coins;
    }

    public long getWin_coin() {
        return win_coin;
    }

    public void setWin_coin(long win_coin) {
        this.win_coin = win_coin;
    }

    public String getShow_text() {
        return show_text;
    }

    public void setShow_text(String show_text) {
        this.show_text = show_text;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    public String getExtra_msg() {
        return extra_msg;
    }

    public void setExtra_msg(String extra_msg) {
        this.extra_msg = extra_msg;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public boolean isEgg() {
        return egg;
    }

    public void setEgg(boolean egg) {
        this.egg = egg;
    }

    public boolean isBox() {
        return box;
    }

    public void setBox(boolean box) {
        this.box = box;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public Vip_data getUser_vip_data() {
        return user_vip_data;
    }

    public void setUser_vip_data(Vip_data user_vip_data) {
        this.user_vip_data = user_vip_data;
    }

    public Ward_data getUser_ward_data() {
        return user_ward_data;
    }

    public void setUser_ward_data(Ward_data user_ward_data) {
        this.user_ward_data = user_ward_data;
    }

    public int getUser_live_level() {
        return user_live_level;
    }

    public void setUser_live_level(int user_live_level) {
        this.user_live_level = user_live_level;
    }

    public int getUser_wealth_level() {
        return user_wealth_level;
    }

    public void setUser_wealth_level(int user_wealth_level) {
        this.user_wealth_level = user_wealth_level;
    }

    public int getUser_wealth_next_level() {
        return user_wealth_next_level;
    }

    public void setUser_wealth_next_level(int user_wealth_next_level) {
        this.user_wealth_next_level = user_wealth_next_level;
    }

    public String getUser_wealth_level_percent() {
        return user_wealth_level_percent;
    }

    public void setUser_wealth_level_percent(String user_wealth_level_percent) {
        this.user_wealth_level_percent = user_wealth_level_percent;
    }

    public int getTo_user_live_level() {
        return to_user_live_level;
    }

    public void setTo_user_live_level(int to_user_live_level) {
        this.to_user_live_level = to_user_live_level;
    }

    public int getTo_user_live_next_level() {
        return to_user_live_next_level;
    }

    public void setTo_user_live_next_level(int to_user_live_next_level) {
        this.to_user_live_next_level = to_user_live_next_level;
    }

    public String getTo_user_live_level_percent() {
        return to_user_live_level_percent;
    }

    public void setTo_user_live_level_percent(String to_user_live_level_percent) {
        this.to_user_live_level_percent = to_user_live_level_percent;
    }

    public int getShow_more_than_level() {
        return show_more_than_level;
    }

    public void setShow_more_than_level(int show_more_than_level) {
        this.show_more_than_level = show_more_than_level;
    }

    public String getDefault_avatar_frame() {
        return default_avatar_frame;
    }

    public void setDefault_avatar_frame(String default_avatar_frame) {
        this.default_avatar_frame = default_avatar_frame;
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

    public String getSkill_content() {
        return skill_content;
    }

    public void setSkill_content(String skill_content) {
        this.skill_content = skill_content;
    }

    public List<Group> getGroup() {
        // Returns the stored list itself, so a caller's changes to it change this model.
        return group;
    }

    public void setGroup(List<Group> group) {
        // Keeps the passed reference, not a copy, and accepts null.
        this.group = group;
    }
}
