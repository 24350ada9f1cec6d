/*
 * Holds a set of per-user values as a plain mutable bean: every field is private and is reached
 * only through its matching getter and setter, and no method computes, validates or combines
 * anything. Values arrive only through the setters, so until a setter runs, int fields read 0,
 * boolean fields read false, and the String, Vip_data and VoiceSign fields read null. The class
 * has only the implicit no-argument constructor and does not override equals or hashCode, so two
 * instances are equal only when they are the same object.
 */
package com.pelvonor.chat.model;

public class Room_User_Info {

    /**
     * The state, gender, age and level ints accept any value, negative ones included; nothing here
     * limits their range, so whatever range they carry comes from the code that fills them.
     */
    private int state;
    private int gender;
    private int age;
    private String in_room;
    private String nickname;
    private String remark_name;
    private String avatar;
    private Vip_data vip_data;
    /**
     * is_online is a String while is_admin is an int and is_fav is a boolean, so each of these
     * fields must be tested in its own type; an unset is_online reads null rather than false, and
     * it cannot be used directly in a boolean condition.
     */
    private String is_online;
    private int wealth_level;
    private int live_level;
    /**
     * Each boolean can_ flag starts false, so a fresh instance grants none of them until a setter
     * turns it on; can_send_invite differs, being a String that stays null until set.
     */
    private boolean can_kick;
    private String distance_text;
    private String sign;
    private String province;
    private String city;
    private int is_admin;
    private int room_in_talk;
    private boolean is_fav;
    private boolean can_shut_up;
    private int shut_up_state;
    private String can_send_invite;
    private boolean can_invite_talk;
    private boolean can_close_seat;
    private boolean can_mute_seat;
    private boolean can_stop_voice;
    /**
     * voice_sign and vip_data hold references to nested objects; the setters store the passed
     * object itself, so later changes made through that object show up through the getters.
     */
    private VoiceSign voice_sign;
    private int has_club;
    private String club_name;
    private String club_pick;
    /**
     * noble_level, live_grade_score and chat_grade_score are Strings, so any numeric comparison
     * needs the caller to parse them and to handle null first.
     */
    private String  noble_level;
    private String club_is_join;
    private boolean can_lock;
    private String default_avatar_frame;
    private String live_grade_score;
    private String chat_grade_score;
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
    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the stored reference, possibly null, without creating a default Vip_data, so callers
     * must check for null before reading its members.
     */
    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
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


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Boolean fields use is-prefixed getters in the JavaBeans pattern, where isCan_kick and
     * setCan_kick together expose a property named can_kick; renaming either method breaks that
     * pairing for any code that finds properties by name.
     */
    public boolean isCan_kick() {
        return can_kick;
    }

    public void setCan_kick(boolean can_kick) {
        this.can_kick = can_kick;
    }

    /**
     * is_admin is an int rather than a boolean; this class gives no meaning to particular values,
     * so any test such as comparing it with 1 lives in the callers.
     */
    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getRoom_in_talk() {
        return room_in_talk;
    }

    public void setRoom_in_talk(int room_in_talk) {
        this.room_in_talk = room_in_talk;
    }

    public boolean isIs_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public boolean isCan_shut_up() {
        return can_shut_up;
    }

    public void setCan_shut_up(boolean can_shut_up) {
        this.can_shut_up = can_shut_up;
    }

    public int getShut_up_state() {
        return shut_up_state;
    }

    public void setShut_up_state(int shut_up_state) {
        this.shut_up_state = shut_up_state;
    }

    public String getCan_send_invite() {
        return can_send_invite;
    }

    public void setCan_send_invite(String can_send_invite) {
        this.can_send_invite = can_send_invite;
    }

    public boolean isCan_invite_talk() {
        return can_invite_talk;
    }

    public void setCan_invite_talk(boolean can_invite_talk) {
        this.can_invite_talk = can_invite_talk;
    }

    public boolean isCan_close_seat() {
        return can_close_seat;
    }

    public void setCan_close_seat(boolean can_close_seat) {
        this.can_close_seat = can_close_seat;
    }

    public boolean isCan_mute_seat() {
        return can_mute_seat;
    }

    public void setCan_mute_seat(boolean can_mute_seat) {
        this.can_mute_seat = can_mute_seat;
    }

    public boolean isCan_stop_voice() {
        return can_stop_voice;
    }

    public void setCan_stop_voice(boolean can_stop_voice) {
        this.can_stop_voice = can_stop_voice;
    }

    public VoiceSign getVoice_sign() {
        return voice_sign;
    }

    public void setVoice_sign(VoiceSign voice_sign) {
        this.voice_sign = voice_sign;
    }

    public int getHas_club() {
        return has_club;
    }

    public void setHas_club(int has_club) {
        this.has_club = has_club;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public String getClub_pick() {
        return club_pick;
    }

    public void setClub_pick(String club_pick) {
        this.club_pick = club_pick;
    }

    public String getClub_is_join() {
        return club_is_join;
    }

    public void setClub_is_join(String club_is_join) {
        this.club_is_join = club_is_join;
    }

    public boolean isCan_lock() {
        return can_lock;
    }

    public void setCan_lock(boolean can_lock) {
        this.can_lock = can_lock;
    }

    public String getLive_grade_score() {
        return live_grade_score;
    }

    public void setLive_grade_score(String live_grade_score) {
        this.live_grade_score = live_grade_score;
    }

    public String getChat_grade_score() {
        return chat_grade_score;
    }

    public void setChat_grade_score(String chat_grade_score) {
        this.chat_grade_score = chat_grade_score;
    }
}
