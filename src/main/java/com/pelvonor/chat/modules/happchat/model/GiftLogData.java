/*
 * Holds one gift log record, which GroupChatGiftMessage fills by parsing the "gift_log" text of a
 * send response with fastjson. It has no logic of its own: every getter returns its field
 * unchanged and every setter overwrites it. Which values are present therefore depends entirely on
 * the JSON that arrives. Most values are kept as strings even when they look numeric, so any
 * parsing is left to the caller.
 */
package com.pelvonor.chat.modules.happchat.model;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;

import java.util.List;

public class GiftLogData {

    /**
     * String fields keep the JSON text as received, and a key missing from the JSON leaves its
     * field null.
     */
    private String ball_dragon_img;
    private String ball_percent;
    private String ball_type;
    private String ball_wave_img;
    private String big;
    /**
     * Primitive int fields fall back to 0 when their key is absent, so a 0 cannot be told apart
     * from a missing value.
     */
    private int combo;
    private String combo_change_number;
    private int combo_new;
    private int combo_number;
    private String created_at;
    /**
     * A primitive long, so it reads as 0 when its key is absent.
     */
    private long created_by;
    private String effect;
    private String effect_audio;
    private String effect_length;
    private String effect_pic;
    private String effect_pic_ios;
    private String filename;
    /**
     * A primitive long, which holds 0 both for a real zero and for no value in the JSON.
     */
    private long gift_id;
    private String hidden;
    private String id;
    /**
     * A boxed Long, so unlike the primitive fields it stays null when its key is absent.
     */
    private Long is_group;
    private String like_count;
    private String luck;
    private String luxury;
    private String msg_show;
    private String name;
    private String number;
    private String pack;
    private String price;
    private String rate;
    private String roomid;
    private String star;
    private String status;
    private String to_nickname;
    /**
     * A primitive long, which reads as 0 when the key is missing.
     */
    private long to_uid;
    private String to_user_avatar;
    /**
     * A boxed Long that is null when absent, so unboxing it into a long would then throw
     * NullPointerException.
     */
    private Long to_user_live_level;
    private String to_user_live_level_percent;
    private String to_user_live_next_level;
    private String type;
    private String user_avatar;
    private String user_gender;
    /**
     * Handled the same way as to_user_live_level: it is null when the key is missing.
     */
    private Long user_live_level;
    private String user_live_level_percent;
    private String user_live_next_level;
    private String user_nickname;
    private String user_wealth_level;
    private String user_wealth_level_percent;
    private String user_wealth_next_level;
    private String video_effect;
    /**
     * Filled with RoleExt objects by fastjson when the key holds an array, and null when the key
     * is absent.
     */
    private List<RoleExt> user_role_ext;
    /**
     * Nested objects decoded into Ward_data and Vip_data, each of which is null when its key is
     * absent.
     */
    private Ward_data user_ward_data;
    private String noble_level;
    private Vip_data user_vip_data;

    public String getBall_dragon_img() {
        return ball_dragon_img;
    }

    /**
     * Setters store the value as given, with no checks. fastjson fills the record through these
     * setters, so renaming one can stop its key from being read.
     */
    public void setBall_dragon_img(String ball_dragon_img) {
        this.ball_dragon_img = ball_dragon_img;
    }

    public String getBall_percent() {
        return ball_percent;
    }

    public void setBall_percent(String ball_percent) {
        this.ball_percent = ball_percent;
    }

    public String getBall_type() {
        return ball_type;
    }

    public void setBall_type(String ball_type) {
        this.ball_type = ball_type;
    }

    public String getBall_wave_img() {
        return ball_wave_img;
    }

    public void setBall_wave_img(String ball_wave_img) {
        this.ball_wave_img = ball_wave_img;
    }

    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }

    /**
     * Returns 0 both for an absent combo and for an actual 0 in the JSON.
     */
    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getCombo_change_number() {
        return combo_change_number;
    }

    public void setCombo_change_number(String combo_change_number) {
        this.combo_change_number = combo_change_number;
    }

    public int getCombo_new() {
        return combo_new;
    }

    public void setCombo_new(int combo_new) {
        this.combo_new = combo_new;
    }

    public int getCombo_number() {
        return combo_number;
    }

    public void setCombo_number(int combo_number) {
        this.combo_number = combo_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public long getCreated_by() {
        return created_by;
    }

    public void setCreated_by(long created_by) {
        this.created_by = created_by;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getEffect_audio() {
        return effect_audio;
    }

    public void setEffect_audio(String effect_audio) {
        this.effect_audio = effect_audio;
    }

    public String getEffect_length() {
        return effect_length;
    }

    public void setEffect_length(String effect_length) {
        this.effect_length = effect_length;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_pic_ios() {
        return effect_pic_ios;
    }

    public void setEffect_pic_ios(String effect_pic_ios) {
        this.effect_pic_ios = effect_pic_ios;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getGift_id() {
        return gift_id;
    }

    public void setGift_id(long gift_id) {
        this.gift_id = gift_id;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    /**
     * This record's own id is a String, unlike gift_id and to_uid, which are longs, so compare it
     * as text.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * May return null. For example, getIs_group() == 0 unboxes the value and throws when the key
     * was missing, so check for null first.
     */
    public Long getIs_group() {
        return is_group;
    }

    public void setIs_group(Long is_group) {
        this.is_group = is_group;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getLuck() {
        return luck;
    }

    public void setLuck(String luck) {
        this.luck = luck;
    }

    public String getLuxury() {
        return luxury;
    }

    public void setLuxury(String luxury) {
        this.luxury = luxury;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_user_avatar() {
        return to_user_avatar;
    }

    public void setTo_user_avatar(String to_user_avatar) {
        this.to_user_avatar = to_user_avatar;
    }

    /**
     * Null when the key is absent, like getIs_group.
     */
    public Long getTo_user_live_level() {
        return to_user_live_level;
    }

    public void setTo_user_live_level(Long to_user_live_level) {
        this.to_user_live_level = to_user_live_level;
    }

    public String getTo_user_live_level_percent() {
        return to_user_live_level_percent;
    }

    public void setTo_user_live_level_percent(String to_user_live_level_percent) {
        this.to_user_live_level_percent = to_user_live_level_percent;
    }

    public String getTo_user_live_next_level() {
        return to_user_live_next_level;
    }

    public void setTo_user_live_next_level(String to_user_live_next_level) {
        this.to_user_live_next_level = to_user_live_next_level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    /**
     * The same nullable Long as getTo_user_live_level.
     */
    public Long getUser_live_level() {
        return user_live_level;
    }

    public void setUser_live_level(Long user_live_level) {
        this.user_live_level = user_live_level;
    }

    public String getUser_live_level_percent() {
        return user_live_level_percent;
    }

    public void setUser_live_level_percent(String user_live_level_percent) {
        this.user_live_level_percent = user_live_level_percent;
    }

    public String getUser_live_next_level() {
        return user_live_next_level;
    }

    public void setUser_live_next_level(String user_live_next_level) {
        this.user_live_next_level = user_live_next_level;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_wealth_level() {
        return user_wealth_level;
    }

    public void setUser_wealth_level(String user_wealth_level) {
        this.user_wealth_level = user_wealth_level;
    }

    public String getUser_wealth_level_percent() {
        return user_wealth_level_percent;
    }

    public void setUser_wealth_level_percent(String user_wealth_level_percent) {
        this.user_wealth_level_percent = user_wealth_level_percent;
    }

    public String getUser_wealth_next_level() {
        return user_wealth_next_level;
    }

    public void setUser_wealth_next_level(String user_wealth_next_level) {
        this.user_wealth_next_level = user_wealth_next_level;
    }

    public String getVideo_effect() {
        return video_effect;
    }

    public void setVideo_effect(String video_effect) {
        this.video_effect = video_effect;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    /**
     * Null when the user_ward_data key was absent.
     */
    public Ward_data getUser_ward_data() {
        return user_ward_data;
    }

    public void setUser_ward_data(Ward_data user_ward_data) {
        this.user_ward_data = user_ward_data;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this record.
     */
    public List<RoleExt> getUser_role_ext() {
        return user_role_ext;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up here.
     */
    public void setUser_role_ext(List<RoleExt> user_role_ext) {
        this.user_role_ext = user_role_ext;
    }

    /**
     * Null when the user_vip_data key was absent.
     */
    public Vip_data getUser_vip_data() {
        return user_vip_data;
    }

    public void setUser_vip_data(Vip_data user_vip_data) {
        this.user_vip_data = user_vip_data;
    }
}
