/*
 * Holds one user's profile plus many per-user and app-level values as a mutable bean, read and
 * written only through plain getters and setters with no validation, copying or cross-field logic.
 * Identity is the int uid alone: equals and hashCode both read it, so lists, sets and maps of User
 * match and dedupe by uid. A fixed group of list fields and the Auth field start out as fresh
 * objects, while every other reference field starts null until its setter runs. Several list
 * fields hold other User objects, so one instance can carry a tree of users. Implementing
 * Serializable lets Java serialization write the whole object graph, provided every object
 * reachable from it is serializable too.
 */
package com.pelvonor.chat.model;

import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class User implements Serializable {

    /**
     * Only equals and hashCode read this value. It defaults to 0, so every User whose uid was
     * never set is equal to every other such User. Changing it while the object is in a HashSet,
     * or is a HashMap key, leaves it in the bucket for its old hash. Lookups by the new uid then
     * miss it until it is removed and added again.
     */
    private int uid;
    /**
     * Plain int with no range check. A freshly built User reads 0 here and in is_black, because 0
     * is Java's default for int, not because any value was received.
     */
    private int state;
    private int is_black;
    /**
     * These three lists start empty rather than null, so getPhoto_list, getVideo_list and
     * getDynamic_list return a usable list on a new User. If null is passed to one of their
     * setters, that replaces the empty list, and the matching getter returns null from then on.
     */
    private ArrayList<Photo> photo_list = new ArrayList<>();
    private ArrayList<Video> video_list = new ArrayList<>();
    private ArrayList<Dynamic> dynamic_list = new ArrayList<>();

    public String getWatch_img() {
        // Refers to watch_img, which is declared further down. Java resolves instance fields
        // regardless of where they appear in the class, so the order of fields and accessors here
        // has no effect at run time.
        return watch_img;
    }

    public void setWatch_img(String watch_img) {
        this.watch_img = watch_img;
    }

    public long getWatch_time() {
        return watch_time;
    }

    public void setWatch_time(long watch_time) {
        this.watch_time = watch_time;
    }

    public String getWatch_click() {
        return watch_click;
    }

    public void setWatch_click(String watch_click) {
        this.watch_click = watch_click;
    }

    private String watch_img;
    /**
     * Typed long, unlike the int live_start_at further down, so values beyond 2,147,483,647 can be
     * stored. No unit or range is enforced when it is set.
     */
    private long watch_time;
    private String watch_click;
    /**
     * Every detail_ field, including height and weight, is free text. Any numeric use needs
     * parsing by the caller, and an empty or non-numeric string is stored exactly as given. The
     * getters and setters for these fields sit much further down the class.
     */
    private String detail_height;
    private String detail_love;
    private String detail_mate;
    private String detail_mate_require;
    /**
     * The three contact-detail strings are stored independently of phone, display_contact and the
     * three Contact_gift fields. Setting one does not update or check any of the others.
     */
    private String detail_phone;
    private String detail_qq;
    private String detail_sex;
    private String detail_wechat;
    private String detail_weight;

    public ArrayList<String> getFast_speaker() {
        // Returns the stored list itself, not a copy. Adding to or clearing the result changes
        // this User's list directly.
        return fast_speaker;
    }

    public void setFast_speaker(ArrayList<String> fast_speaker) {
        // Keeps the caller's list by reference, so later changes the caller makes to that list
        // show up here. Passing null discards the empty list created at the field, and
        // getFast_speaker then returns null.
        this.fast_speaker = fast_speaker;
    }

    private ArrayList<String> fast_speaker = new ArrayList<>();

    public String getShow_to_exchange() {
        return show_to_exchange;
    }

    public void setShow_to_exchange(String show_to_exchange) {
        this.show_to_exchange = show_to_exchange;
    }

    private String show_to_exchange;

    /**
     * Stored as a long with no meaning attached by this class. Nothing here compares it with
     * today_pay_total or today_pay_limit.
     */
    public long getToday_is_limit() {
        return today_is_limit;
    }

    public void setToday_is_limit(long today_is_limit) {
        this.today_is_limit = today_is_limit;
    }

    private long today_is_limit;

    public long getToday_pay_total() {
        return today_pay_total;
    }

    public void setToday_pay_total(long today_pay_total) {
        this.today_pay_total = today_pay_total;
    }

    public long getToday_pay_limit() {
        return today_pay_limit;
    }

    public void setToday_pay_limit(long today_pay_limit) {
        this.today_pay_limit = today_pay_limit;
    }

    /**
     * today_pay_total and today_pay_limit are independent longs. Nothing here checks the total
     * against the limit or resets either value, so any comparison or reset happens in the code
     * that calls these setters.
     */
    private long today_pay_total;
    private long today_pay_limit;
    private String show_withdraw;

    public String getShow_withdraw() {
        return show_withdraw;
    }

    public void setShow_withdraw(String show_withdraw) {
        this.show_withdraw = show_withdraw;
    }


    private String myself_avatar_frame;

    public String getMyself_avatar_frame() {
        return myself_avatar_frame;
    }

    public void setMyself_avatar_frame(String myself_avatar_frame) {
        this.myself_avatar_frame = myself_avatar_frame;
    }

    private String default_avatar_frame;

    public String getDefault_avatar_frame() {
        return default_avatar_frame;
    }

    public void setDefault_avatar_frame(String default_avatar_frame) {
        this.default_avatar_frame = default_avatar_frame;
    }

    /**
     * Nested object that stays null until setVip_live_info runs. Callers must null-check before
     * reading through it.
     */
    private VipLiveInfo vip_live_info;

    public VipLiveInfo getVip_live_info() {
        return vip_live_info;
    }

    public void setVip_live_info(VipLiveInfo vip_live_info) {
        this.vip_live_info = vip_live_info;
    }

    private String vip_gift_id;

    public String getVip_gift_id() {
        return vip_gift_id;
    }

    public void setVip_gift_id(String vip_gift_id) {
        this.vip_gift_id = vip_gift_id;
    }

    private String index_jump;

    public String getIndex_jump() {
        return index_jump;
    }

    public void setIndex_jump(String index_jump) {
        this.index_jump = index_jump;
    }

    private String chat_video_auth_tip;

    public String getChat_video_auth_tip() {
        return chat_video_auth_tip;
    }

    public void setChat_video_auth_tip(String chat_video_auth_tip) {
        this.chat_video_auth_tip = chat_video_auth_tip;
    }

    private int is_video_auth;

    public int getIs_video_auth() {
        return is_video_auth;
    }

    public void setIs_video_auth(int is_video_auth) {
        this.is_video_auth = is_video_auth;
    }

    private String auth_video_filename;

    public String getAuth_video_filename() {
        return auth_video_filename;
    }

    public void setAuth_video_filename(String auth_video_filename) {
        this.auth_video_filename = auth_video_filename;
    }

    /**
     * Price stored as a String, like the other price fields in this class. Arithmetic needs
     * parsing by the caller, and an empty or non-numeric value is stored unchanged.
     */
    private String strike_up_price;

    public String getStrike_up_price() {
        return strike_up_price;
    }

    public void setStrike_up_price(String strike_up_price) {
        this.strike_up_price = strike_up_price;
    }

    private String show_ticket_notice;

    public String getShow_ticket_notice() {
        return show_ticket_notice;
    }

    public void setShow_ticket_notice(String show_ticket_notice) {
        this.show_ticket_notice = show_ticket_notice;
    }

    /**
     * This field has no initializer, so it stays null until set, unlike the ArrayList fields that
     * start empty. Iterating over a new User's list here throws NullPointerException unless the
     * caller checks for null first. The same holds for the other List<String> fields below.
     */
    private List<String> last_invite_reward_list;

    public List<String> getLast_invite_reward_list() {
        return last_invite_reward_list;
    }

    public void setLast_invite_reward_list(List<String> last_invite_reward_list) {
        this.last_invite_reward_list = last_invite_reward_list;
    }


    private List<String> last_rank_list;

    public List<String> getLast_rank_list() {
        return last_rank_list;
    }

    public void setLast_rank_list(List<String> last_rank_list) {
        this.last_rank_list = last_rank_list;
    }

    private List<String> last_withdraw_list;

    public List<String> getLast_withdraw_list() {
        return last_withdraw_list;
    }

    public void setLast_withdraw_list(List<String> last_withdraw_list) {
        this.last_withdraw_list = last_withdraw_list;
    }


    /**
     * A List, although the name is singular; it has no initializer, so it is null until set. Order
     * and duplicates are whatever the list passed to the setter holds.
     */
    private List<String> bulletin_title;

    public List<String> getBulletin_title() {
        return bulletin_title;
    }

    public void setBulletin_title(List<String> bulletin_title) {
        this.bulletin_title = bulletin_title;
    }


    private BaiduKey baidu_key;

    public BaiduKey getBaidu_key() {
        return baidu_key;
    }

    public void setBaidu_key(BaiduKey baidu_key) {
        this.baidu_key = baidu_key;
    }


    /**
     * role_url, user_role_ext and role further down are three separate fields. Setting one does
     * not fill in or check the others.
     */
    private List<String> role_url;

    public List<String> getRole_url() {
        return role_url;
    }

    public void setRole_url(List<String> role_url) {
        this.role_url = role_url;
    }

    private List<RoleExt> user_role_ext;

    public List<RoleExt> getUser_role_ext() {
        return user_role_ext;
    }

    public void setUser_role_ext(List<RoleExt> user_role_ext) {
        this.user_role_ext = user_role_ext;
    }

    private String noble_level;

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    /**
     * The price and its text form are separate fields, and no formatting links them. Setting
     * video_chat_price leaves video_chat_price_text unchanged, so the two can disagree unless the
     * caller sets both.
     */
    private String video_chat_price;

    public String getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(String video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    private String video_chat_price_text;

    public String getVideo_chat_price_text() {
        return video_chat_price_text;
    }

    public void setVideo_chat_price_text(String video_chat_price_text) {
        this.video_chat_price_text = video_chat_price_text;
    }


    /**
     * Flag stored as a String. Its default is null rather than a value such as "0", so comparing
     * it with equals needs a null check, or the comparison called on the literal side.
     */
    private String is_join_club;

    public String getIs_join_club() {
        return is_join_club;
    }

    public void setIs_join_club(String is_join_club) {
        this.is_join_club = is_join_club;
    }

    private String free_vip_url;

    public String getFree_vip_url() {
        return free_vip_url;
    }

    public void setFree_vip_url(String free_vip_url) {
        this.free_vip_url = free_vip_url;
    }


    /**
     * Null until set. The elements are GiftEnty objects, not the GiftLogListBean entries used by
     * gift_log_list and send_gift_log_list, so the two gift collections never share entries.
     */
    private List<GiftEnty> gift_wall;

    public List<GiftEnty> getGift_wall() {
        return gift_wall;
    }

    public void setGift_wall(List<GiftEnty> gift_wall) {
        this.gift_wall = gift_wall;
    }

    /**
     * Null until set, and replaced wholesale by the setter. Nothing here merges a new task list
     * with an old one.
     */
    private List<RoomTask> task_list;

    public List<RoomTask> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<RoomTask> task_list) {
        this.task_list = task_list;
    }

    private String now_rate_text;

    public String getNow_rate_text() {
        return now_rate_text;
    }

    public void setNow_rate_text(String now_rate_text) {
        this.now_rate_text = now_rate_text;
    }

    /**
     * inviter_page_rates is a list of strings, while inviter_page_rate further down is a single
     * InviterPageRate object. The two are set independently, and neither is derived from the
     * other.
     */
    private List<String> inviter_page_rates;

    public List<String> getInviter_page_rates() {
        return inviter_page_rates;
    }

    public void setInviter_page_rates(List<String> inviter_page_rates) {
        this.inviter_page_rates = inviter_page_rates;
    }

    private String my_page_rate_text;

    public String getMy_page_rate_text() {
        return my_page_rate_text;
    }

    public void setMy_page_rate_text(String my_page_rate_text) {
        this.my_page_rate_text = my_page_rate_text;
    }

    private String home_page_tip;

    public String getHome_page_tip() {
        return home_page_tip;
    }

    public void setHome_page_tip(String home_page_tip) {
        this.home_page_tip = home_page_tip;
    }

    private String video_chat_pric_desc;

    public String getVideo_chat_pric_desc() {
        return video_chat_pric_desc;
    }

    public void setVideo_chat_pric_desc(String video_chat_pric_desc) {
        this.video_chat_pric_desc = video_chat_pric_desc;
    }

    private String dating_rules;

    public String getDating_rules() {
        return dating_rules;
    }

    public void setDating_rules(String dating_rules) {
        this.dating_rules = dating_rules;
    }

    private String often_haunted;

    public String getOften_haunted() {
        return often_haunted;
    }

    public void setOften_haunted(String often_haunted) {
        this.often_haunted = often_haunted;
    }


    /**
     * A List<UserTag> that is separate from tag_list, which holds Tag objects and starts as an
     * empty ArrayList. This one starts null, so a new User returns null here but an empty list
     * from getTag_list.
     */
    private List<UserTag> select_tag_list;

    public List<UserTag> getSelect_tag_list() {
        return select_tag_list;
    }

    public void setSelect_tag_list(List<UserTag> select_tag_list) {
        this.select_tag_list = select_tag_list;
    }


    /**
     * question_log_list and question_list share an element type but are independent fields.
     * Replacing one leaves the other untouched, and a Question can sit in both.
     */
    private List<Question> question_log_list;

    public List<Question> getQuestion_log_list() {
        return question_log_list;
    }

    public void setQuestion_log_list(List<Question> question_log_list) {
        this.question_log_list = question_log_list;
    }

    private List<Question> question_list;

    public List<Question> getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(List<Question> question_list) {
        this.question_list = question_list;
    }

    /**
     * Separate from often_haunted further up. The two strings are set by different setters and are
     * never synchronised here.
     */
    private String detail_often_haunted;

    public String getDetail_often_haunted() {
        return detail_often_haunted;
    }

    public void setDetail_often_haunted(String detail_often_haunted) {
        this.detail_often_haunted = detail_often_haunted;
    }

    /**
     * Starts empty like photo_list, but it is a distinct list object. Filling one never fills the
     * other, and a Photo added to both is shared by reference, not copied.
     */
    private ArrayList<Photo> public_photo_list = new ArrayList<>();

    public ArrayList<Photo> getPublic_photo_list() {
        return public_photo_list;
    }

    public void setPublic_photo_list(ArrayList<Photo> public_photo_list) {
        this.public_photo_list = public_photo_list;
    }

    private ArrayList<Video> public_video_list = new ArrayList<>();

    public ArrayList<Video> getPublic_video_list() {
        return public_video_list;
    }

    public void setPublic_video_list(ArrayList<Video> public_video_list) {
        this.public_video_list = public_video_list;
    }

    /**
     * Starts empty, independent of is_video_auth and auth_video_filename. An empty list here does
     * not change either of those values.
     */
    private ArrayList<Video> auth_video_list = new ArrayList<>();

    public ArrayList<Video> getAuth_video_list() {
        return auth_video_list;
    }

    public void setAuth_video_list(ArrayList<Video> auth_video_list) {
        this.auth_video_list = auth_video_list;
    }


    private String excellent_url;

    public String getExcellent_url() {
        return excellent_url;
    }

    public void setExcellent_url(String excellent_url) {
        this.excellent_url = excellent_url;
    }

    private String optimiza_avatar_url;

    public String getOptimiza_avatar_url() {
        return optimiza_avatar_url;
    }

    public void setOptimiza_avatar_url(String optimiza_avatar_url) {
        this.optimiza_avatar_url = optimiza_avatar_url;
    }

    private String teach_money_url;

    public String getTeach_money_url() {
        return teach_money_url;
    }

    public void setTeach_money_url(String teach_money_url) {
        this.teach_money_url = teach_money_url;
    }


    /**
     * An int status with no allowed range checked; a new User reads 0. It is independent of
     * is_auth and of the Auth object held in auth.
     */
    private int avatar_auth_status;

    public int getAvatar_auth_status() {
        return avatar_auth_status;
    }

    public void setAvatar_auth_status(int avatar_auth_status) {
        this.avatar_auth_status = avatar_auth_status;
    }

    private int is_excellent;

    public int getIs_excellent() {
        return is_excellent;
    }

    public void setIs_excellent(int is_excellent) {
        this.is_excellent = is_excellent;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without throwing. An
        // instance of a subclass of User also passes this test and is compared by uid.
        if (o instanceof User) {
            // Only uid is compared. Two users with uid 7 and different nicknames are equal, so
            // contains, indexOf and remove on the ArrayList<User> fields below match any entry
            // with the same uid, not the same object.
            return uid == ((User) o).getUid();
        }
        return false;
    }

    /**
     * Matches equals: users with the same uid share a hash, so hash sets and map keys find them.
     */
    @Override
    public int hashCode() {
        // uid 42 hashes to 42, so distinct uids never share a hash value, though they can still
        // share a bucket in a hash table. Two users that are equal by uid always get the same
        // hash, as HashMap and HashSet require.
        return uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        // Should run before the User goes into any hash-based collection or is compared with other
        // users. Changing uid afterwards changes both equality and hash.
        this.uid = uid;
    }

    private String master_son_rule;

    public String getMaster_son_rule() {
        return master_son_rule;
    }

    public void setMaster_son_rule(String master_son_rule) {
        this.master_son_rule = master_son_rule;
    }

    private List<String> vip_more_notice;

    public List<String> getVip_more_notice() {
        return vip_more_notice;
    }

    public void setVip_more_notice(List<String> vip_more_notice) {
        this.vip_more_notice = vip_more_notice;
    }

    /**
     * A count kept as a String. No arithmetic or range check happens here, so a caller that needs
     * a number must parse it and handle non-numeric text.
     */
    private String inviter_son_number;

    public String getInviter_son_number() {
        return inviter_son_number;
    }

    public void setInviter_son_number(String inviter_son_number) {
        this.inviter_son_number = inviter_son_number;
    }


    /**
     * Null until set. inviter_data, inviter_page_rate, inviter_log and top_inviter are filled
     * separately, and no consistency between them is checked.
     */
    private InviterData inviter_data;

    public InviterData getInviter_data() {
        return inviter_data;
    }

    public void setInviter_data(InviterData inviter_data) {
        this.inviter_data = inviter_data;
    }

    private String my_inviter_code;

    public String getMy_inviter_code() {
        return my_inviter_code;
    }

    public void setMy_inviter_code(String my_inviter_code) {
        this.my_inviter_code = my_inviter_code;
    }


    private InviterPageRate inviter_page_rate;

    public InviterPageRate getInviter_page_rate() {
        return inviter_page_rate;
    }

    public void setInviter_page_rate(InviterPageRate inviter_page_rate) {
        this.inviter_page_rate = inviter_page_rate;
    }


    /**
     * A List of InviterLog entries, null until set. The setter replaces the whole list rather than
     * appending to it.
     */
    private List<InviterLog> inviter_log;

    public List<InviterLog> getInviter_log() {
        return inviter_log;
    }

    public void setInviter_log(List<InviterLog> inviter_log) {
        this.inviter_log = inviter_log;
    }


    private String vip_commission_detail;

    public String getVip_commission_detail() {
        return vip_commission_detail;
    }

    public void setVip_commission_detail(String vip_commission_detail) {
        this.vip_commission_detail = vip_commission_detail;
    }

    /**
     * Typed InviterUser rather than User, so the uid-based equals of this class does not apply
     * when comparing it with User objects.
     */
    private InviterUser top_inviter;

    public InviterUser getTop_inviter() {
        return top_inviter;
    }

    public void setTop_inviter(InviterUser top_inviter) {
        this.top_inviter = top_inviter;
    }

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String tls_sign;

    public String getTls_sign() {
        return tls_sign;
    }

    public void setTls_sign(String tls_sign) {
        this.tls_sign = tls_sign;
    }

    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Plain int with no set of allowed values checked. A new User reads 0 because that is the
     * default for int, not because the value was received.
     */
    private int gender;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Stored separately from birthday and birthday_type. Nothing here derives one from the other,
     * so they can disagree when only one of them is set.
     */
    private int age;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    private String introduction;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * coins, money and rmb are longs, so amounts above 2,147,483,647 fit. The setters accept any
     * value, negatives included, because no check is made.
     */
    private long coins;

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    private long money;

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    private String in_room;

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    /**
     * Display text kept apart from in_room. Setting one never updates the other.
     */
    private String in_room_text;

    public String getIn_room_text() {
        return in_room_text;
    }

    public void setIn_room_text(String in_room_text) {
        this.in_room_text = in_room_text;
    }

    private Vip_data vip_data;

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    private Ward_data ward_data;

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    /**
     * The count is a String kept apart from ward_list. The list's size is never used to fill it,
     * so a count of "12" can sit next to a list holding 5 users. The same holds for to_ward_count
     * and to_ward_list.
     */
    private String ward_count;

    public String getWard_count() {
        return ward_count;
    }

    public void setWard_count(String ward_count) {
        this.ward_count = ward_count;
    }

    /**
     * Unlike live_list and the other user lists that start empty, ward_list and to_ward_list have
     * no initializer and are null until set. Each User inside can carry its own lists of users, so
     * a serialized User writes that whole nested graph.
     */
    private ArrayList<User> ward_list;

    public ArrayList<User> getWard_list() {
        return ward_list;
    }

    public void setWard_list(ArrayList<User> ward_list) {
        this.ward_list = ward_list;
    }

    private String to_ward_count;

    public String getTo_ward_count() {
        return to_ward_count;
    }

    public void setTo_ward_count(String to_ward_count) {
        this.to_ward_count = to_ward_count;
    }

    private ArrayList<User> to_ward_list;

    public ArrayList<User> getTo_ward_list() {
        return to_ward_list;
    }

    public void setTo_ward_list(ArrayList<User> to_ward_list) {
        this.to_ward_list = to_ward_list;
    }

    private Today_stat today_stat;

    public Today_stat getToday_stat() {
        return today_stat;
    }

    public void setToday_stat(Today_stat today_stat) {
        this.today_stat = today_stat;
    }

    /**
     * Null until set. Elements keep the order of the list passed to the setter, and no sorting
     * happens here.
     */
    private ArrayList<Vip_level_data> vip_level_data;

    public ArrayList<Vip_level_data> getVip_level_data() {
        return vip_level_data;
    }

    public void setVip_level_data(ArrayList<Vip_level_data> vip_level_data) {
        this.vip_level_data = vip_level_data;
    }

    private ViewNew view_new;

    public ViewNew getView_new() {
        return view_new;
    }

    public void setView_new(ViewNew view_new) {
        this.view_new = view_new;
    }

    private String view_at_text;

    public String getView_at_text() {
        return view_at_text;
    }

    public void setView_at_text(String view_at_text) {
        this.view_at_text = view_at_text;
    }

    /**
     * The wealth level, next level, progress, percent and coins needed are each set on their own,
     * and none is computed from another here. The int progress and the String percent can
     * therefore disagree unless the caller sets them together.
     */
    private int wealth_level;

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    private int wealth_next_level_progress;

    public int getWealth_next_level_progress() {
        return wealth_next_level_progress;
    }

    public void setWealth_next_level_progress(int wealth_next_level_progress) {
        this.wealth_next_level_progress = wealth_next_level_progress;
    }

    private int wealth_next_level;

    public int getWealth_next_level() {
        return wealth_next_level;
    }

    public void setWealth_next_level(int wealth_next_level) {
        this.wealth_next_level = wealth_next_level;
    }

    private String wealth_level_percent;

    public String getWealth_level_percent() {
        return wealth_level_percent;
    }

    public void setWealth_level_percent(String wealth_level_percent) {
        this.wealth_level_percent = wealth_level_percent;
    }

    /**
     * A long, so large coin counts fit. It is not derived from coins or wealth_level, and stays 0
     * until set.
     */
    private long wealth_next_level_need_coins;

    public long getWealth_next_level_need_coins() {
        return wealth_next_level_need_coins;
    }

    public void setWealth_next_level_need_coins(long wealth_next_level_need_coins) {
        this.wealth_next_level_need_coins = wealth_next_level_need_coins;
    }

    public ArrayList<Photo> getPhoto_list() {
        // Accessor for the list declared at the top of the class; the same live list is returned,
        // not a copy.
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public ArrayList<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<Video> video_list) {
        this.video_list = video_list;
    }

    /**
     * domain and file_domain are stored as given. Nothing here adds a scheme, a trailing separator
     * or a path, so callers build full addresses themselves.
     */
    private String domain;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    private String file_domain;

    public String getFile_domain() {
        return file_domain;
    }

    public void setFile_domain(String file_domain) {
        this.file_domain = file_domain;
    }

    /**
     * A plain int, with its interpretation left to birthday_type and to callers. No conversion or
     * validation is done here.
     */
    private int birthday;

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    private int birthday_type;

    public int getBirthday_type() {
        return birthday_type;
    }

    public void setBirthday_type(int birthday_type) {
        this.birthday_type = birthday_type;
    }

    private int is_auth;

    /**
     * Setter before getter here, unlike most pairs in the class; the order of methods has no
     * effect.
     */
    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public int getIs_auth() {
        return is_auth;
    }

    private int is_fav;

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getIs_fav() {
        return is_fav;
    }

    /**
     * Starts empty, so getTag_list is non-null on a new User, unlike getSelect_tag_list further
     * up.
     */
    private ArrayList<Tag> tag_list = new ArrayList<>();

    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }

    /**
     * Starts empty. The strings it holds are not cross-checked against the contact-detail fields,
     * so an entry can appear here while the matching detail field is null.
     */
    private ArrayList<String> display_contact = new ArrayList<>();

    public ArrayList<String> getDisplay_contact() {
        return display_contact;
    }

    public void setDisplay_contact(ArrayList<String> display_contact) {
        this.display_contact = display_contact;
    }

    /**
     * Three separate Contact_gift references, each null until set. Passing the same object to more
     * than one setter makes them share it, so a change through one getter is visible through the
     * others.
     */
    private Contact_gift qq_gift;

    public Contact_gift getQq_gift() {
        return qq_gift;
    }

    public void setQq_gift(Contact_gift qq_gift) {
        this.qq_gift = qq_gift;
    }

    private Contact_gift wechat_gift;

    public Contact_gift getWechat_gift() {
        return wechat_gift;
    }

    public void setWechat_gift(Contact_gift wechat_gift) {
        this.wechat_gift = wechat_gift;
    }

    private Contact_gift phone_gift;

    public Contact_gift getPhone_gift() {
        return phone_gift;
    }

    public void setPhone_gift(Contact_gift phone_gift) {
        this.phone_gift = phone_gift;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public String getDetail_love() {
        return detail_love;
    }

    public void setDetail_love(String detail_love) {
        this.detail_love = detail_love;
    }

    public String getDetail_mate() {
        return detail_mate;
    }

    public void setDetail_mate(String detail_mate) {
        this.detail_mate = detail_mate;
    }

    public String getDetail_mate_require() {
        return detail_mate_require;
    }

    public void setDetail_mate_require(String detail_mate_require) {
        this.detail_mate_require = detail_mate_require;
    }

    public String getDetail_phone() {
        return detail_phone;
    }

    public void setDetail_phone(String detail_phone) {
        this.detail_phone = detail_phone;
    }

    public String getDetail_qq() {
        return detail_qq;
    }

    public void setDetail_qq(String detail_qq) {
        this.detail_qq = detail_qq;
    }

    public String getDetail_sex() {
        return detail_sex;
    }

    public void setDetail_sex(String detail_sex) {
        this.detail_sex = detail_sex;
    }

    public String getDetail_wechat() {
        return detail_wechat;
    }

    public void setDetail_wechat(String detail_wechat) {
        this.detail_wechat = detail_wechat;
    }

    public String getDetail_weight() {
        return detail_weight;
    }

    public void setDetail_weight(String detail_weight) {
        this.detail_weight = detail_weight;
    }

    private String constellation;

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getConstellation() {
        return constellation;
    }

    private String province;

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    private String city;

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setDynamic_list(ArrayList<Dynamic> dynamic_list) {
        this.dynamic_list = dynamic_list;
    }

    public ArrayList<Dynamic> getDynamic_list() {
        return dynamic_list;
    }

    /**
     * The job string and job_list are independent. Setting job does not check that it appears in
     * the list, and job_list stays null until set.
     */
    private ArrayList<Job> job_list;

    public ArrayList<Job> getJob_list() {
        return job_list;
    }

    public void setJob_list(ArrayList<Job> job_list) {
        this.job_list = job_list;
    }

    private String job;

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Starts as a fresh Auth, so getAuth is non-null on a new User, and each User gets its own
     * instance. Calling setAuth(null) removes that guarantee for every later caller of getAuth.
     */
    private Auth auth = new Auth();

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    /**
     * Starts empty, independent of banks_picture further down.
     */
    private ArrayList<String> auth_bank_list = new ArrayList<>();

    public ArrayList<String> getAuth_bank_list() {
        return auth_bank_list;
    }

    public void setAuth_bank_list(ArrayList<String> auth_bank_list) {
        this.auth_bank_list = auth_bank_list;
    }

    private User_setting user_setting;

    public User_setting getUser_setting() {
        return user_setting;
    }

    public void setUser_setting(User_setting user_setting) {
        this.user_setting = user_setting;
    }

    /**
     * live_level, live_next_level_progress and live_next_level_need_money are set one by one. None
     * is recomputed when another changes.
     */
    private int live_level;

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    /**
     * A String, unlike the int uid, and not part of equals or hashCode. Two users with equal uids
     * are equal even when their staff_uid values differ.
     */
    private String staff_uid;

    public String getStaff_uid() {
        return staff_uid;
    }

    public void setStaff_uid(String staff_uid) {
        this.staff_uid = staff_uid;
    }

    private int live_next_level_progress;

    public int getLive_next_level_progress() {
        return live_next_level_progress;
    }

    public void setLive_next_level_progress(int live_next_level_progress) {
        this.live_next_level_progress = live_next_level_progress;
    }

    private long live_next_level_need_money;

    public long getLive_next_level_need_money() {
        return live_next_level_need_money;
    }

    public void setLive_next_level_need_money(long live_next_level_need_money) {
        this.live_next_level_need_money = live_next_level_need_money;
    }

    /**
     * room_notice and room_notice_content are separate strings. Setting one leaves the other as it
     * was.
     */
    private String room_notice;

    public String getRoom_notice() {
        return room_notice;
    }

    public void setRoom_notice(String room_notice) {
        this.room_notice = room_notice;
    }

    private String room_notice_content;

    public String getRoom_notice_content() {
        return room_notice_content;
    }

    public void setRoom_notice_content(String room_notice_content) {
        this.room_notice_content = room_notice_content;
    }

    private String room_cover;

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    private String room_background;

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    private String room_enter_cover;

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    /**
     * Each new User allocates its own empty live_list, live_list_history and near, including every
     * User nested inside another's lists. Serializing deeply nested users therefore writes each of
     * those lists too.
     */
    private ArrayList<User> live_list = new ArrayList<>();

    public ArrayList<User> getLive_list() {
        return live_list;
    }

    public void setLive_list(ArrayList<User> live_list) {
        this.live_list = live_list;
    }

    private ArrayList<User> live_list_history = new ArrayList<>();

    public ArrayList<User> getLive_list_history() {
        return live_list_history;
    }

    public void setLive_list_history(ArrayList<User> live_list_history) {
        this.live_list_history = live_list_history;
    }

    private ArrayList<User> near = new ArrayList<>();

    public ArrayList<User> getNear() {
        return near;
    }

    public void setNear(ArrayList<User> near) {
        this.near = near;
    }

    /**
     * A plain int that is not derived from live_list or near; it stays 0 until set.
     */
    private int online_count;

    public int getOnline_count() {
        return online_count;
    }

    public void setOnline_count(int online_count) {
        this.online_count = online_count;
    }

    /**
     * Accessors for state and is_black, whose fields are declared at the top of the class.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    private RoomAnnounce ann;

    public RoomAnnounce getAnn() {
        return ann;
    }

    public void setAnn(RoomAnnounce ann) {
        this.ann = ann;
    }

    private long rmb;

    public long getRmb() {
        return rmb;
    }

    public void setRmb(long rmb) {
        this.rmb = rmb;
    }

    private WithdrawInfo withdraw_info;

    public WithdrawInfo getWithdraw_info() {
        return withdraw_info;
    }

    public void setWithdraw_info(WithdrawInfo withdraw_info) {
        this.withdraw_info = withdraw_info;
    }

    /**
     * Plain int; nothing here limits its range or ties it to the friend, follow or fav lists.
     */
    private int relation_score;

    public int getRelation_score() {
        return relation_score;
    }

    public void setRelation_score(int relation_score) {
        this.relation_score = relation_score;
    }

    private Msg_top_ann msg_top_ann;

    public Msg_top_ann getMsg_top_ann() {
        return msg_top_ann;
    }

    public void setMsg_top_ann(Msg_top_ann msg_top_ann) {
        this.msg_top_ann = msg_top_ann;
    }

    private String last_online_at_text;

    public String getLast_online_at_text() {
        return last_online_at_text;
    }

    public void setLast_online_at_text(String last_online_at_text) {
        this.last_online_at_text = last_online_at_text;
    }

    /**
     * dynamic_count, video_count, photo_count, fav_count, follow_count and friend_count are not
     * derived from the matching lists. Setting a list leaves its count unchanged, and a count can
     * exceed the number of entries loaded.
     */
    private int dynamic_count;

    public int getDynamic_count() {
        return dynamic_count;
    }

    public void setDynamic_count(int dynamic_count) {
        this.dynamic_count = dynamic_count;
    }

    private int video_count;

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    private int photo_count;

    public int getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    private int fav_count;

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    private int follow_count;

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    private int friend_count;

    public int getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(int friend_count) {
        this.friend_count = friend_count;
    }

    /**
     * Both gift log lists hold the nested GiftLogList.GiftLogListBean type and are null until set.
     * Received and sent entries live in separate lists that never merge.
     */
    private ArrayList<GiftLogList.GiftLogListBean> gift_log_list;

    public ArrayList<GiftLogList.GiftLogListBean> getGift_log_list() {
        return gift_log_list;
    }

    public void setGift_log_list(ArrayList<GiftLogList.GiftLogListBean> gift_log_list) {
        this.gift_log_list = gift_log_list;
    }

    private ArrayList<GiftLogList.GiftLogListBean> send_gift_log_list;

    public ArrayList<GiftLogList.GiftLogListBean> getSend_gift_log_list() {
        return send_gift_log_list;
    }

    public void setSend_gift_log_list(ArrayList<GiftLogList.GiftLogListBean> send_gift_log_list) {
        this.send_gift_log_list = send_gift_log_list;
    }

    /**
     * An int, unlike the long watch_time, so values beyond 2,147,483,647 cannot be stored here.
     */
    private int live_start_at;

    public int getLive_start_at() {
        return live_start_at;
    }

    public void setLive_start_at(int live_start_at) {
        this.live_start_at = live_start_at;
    }

    /**
     * fav_list, follow_list and friend_list start empty. Since equals compares uid, contains on
     * any of them finds a user by uid even when it is a different object.
     */
    private ArrayList<User> fav_list = new ArrayList<>();

    public ArrayList<User> getFav_list() {
        return fav_list;
    }

    public void setFav_list(ArrayList<User> fav_list) {
        this.fav_list = fav_list;
    }

    private ArrayList<User> follow_list = new ArrayList<>();

    public ArrayList<User> getFollow_list() {
        return follow_list;
    }

    public void setFollow_list(ArrayList<User> follow_list) {
        this.follow_list = follow_list;
    }

    private ArrayList<User> friend_list = new ArrayList<>();

    public ArrayList<User> getFriend_list() {
        return friend_list;
    }

    public void setFriend_list(ArrayList<User> friend_list) {
        this.friend_list = friend_list;
    }

    private String background;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    private String chat_background;

    public String getChat_background() {
        return chat_background;
    }

    public void setChat_background(String chat_background) {
        this.chat_background = chat_background;
    }

    private PayConfig pay_config;

    public PayConfig getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfig pay_config) {
        this.pay_config = pay_config;
    }

    /**
     * The explicit 0 matches Java's default for int, so removing the initializer changes nothing.
     * The same holds for can_stop_live and is_new.
     */
    private int can_lock = 0;

    public int getCan_lock() {
        return can_lock;
    }

    public void setCan_lock(int can_lock) {
        this.can_lock = can_lock;
    }


    private int can_stop_live = 0;

    public int getCan_stop_live() {
        return can_stop_live;
    }

    public void setCan_stop_live(int can_stop_live) {
        this.can_stop_live = can_stop_live;
    }


    private int is_new = 0;

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    private String remark_name;

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }


    /**
     * Declared as ArrayList like fast_speaker, but with no initializer, so it is null until set
     * rather than empty.
     */
    private ArrayList<String> last_pay_list;

    public ArrayList<String> getLast_pay_list() {
        return last_pay_list;
    }

    public void setLast_pay_list(ArrayList<String> last_pay_list) {
        this.last_pay_list = last_pay_list;
    }


    private int dating_time_display;

    public int getDating_time_display() {
        return dating_time_display;
    }

    public void setDating_time_display(int dating_time_display) {
        this.dating_time_display = dating_time_display;
    }

    private SysConfig sys_config;
    public SysConfig getSys_config() {
        return sys_config;
    }

    public void setSys_config(SysConfig sys_config) {
        this.sys_config = sys_config;
    }

    private int is_show;
    public int getIs_show() {
        return is_show;
    }
    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    private String button_click;
    public String getButton_click() {
        return button_click;
    }
    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    private String button_text;
    public String getButton_text() {
        return button_text;
    }
    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    private String prize_text;
    public String getPrize_text() {
        return prize_text;
    }
    public void setPrize_text(String prize_text) {
        this.prize_text = prize_text;
    }

    private long score;
    public long getScore() {
        return score;
    }
    public void setScore(long score) {
        this.score = score;
    }

    private ShowCaptcha show_captcha;
    public ShowCaptcha getShow_captcha() {
        return show_captcha;
    }
    public void setShow_captcha(ShowCaptcha show_captcha) {
        this.show_captcha = show_captcha;
    }

    /**
     * A Set, so duplicate domains collapse into one entry. Ordering and null support depend on
     * whichever Set implementation is passed to the setter, and the field is null until set.
     */
    private Set<String> white_domain;
    public Set<String> getWhite_domain() {
        return white_domain;
    }
    public void setWhite_domain(Set<String> white_domain) {
        this.white_domain = white_domain;
    }

    private ZegoData zego_data;

    public ZegoData getZego_data() {
        return zego_data;
    }

    public void setZego_data(ZegoData zego_data) {
        this.zego_data = zego_data;
    }

    private String inviter_number;
    public String getInviter_number() {
        return inviter_number;
    }
    public void setInviter_number(String inviter_number) {
        this.inviter_number = inviter_number;
    }

    private String new_notice_count;

    public String getNew_notice_count() {
        return new_notice_count;
    }

    public void setNew_notice_count(String new_notice_count) {
        this.new_notice_count = new_notice_count;
    }

    private String exp;

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    private String income;

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    /**
     * wealth_level_list and live_level_list share the element type LevelModel but are separate
     * lists. Neither is used here to compute wealth_level or live_level.
     */
    private List<LevelModel> wealth_level_list;

    public List<LevelModel> getWealth_level_list() {
        return wealth_level_list;
    }

    public void setWealth_level_list(List<LevelModel> wealth_level_list) {
        this.wealth_level_list = wealth_level_list;
    }

    private List<LevelModel> live_level_list;

    public List<LevelModel> getLive_level_list() {
        return live_level_list;
    }

    public void setLive_level_list(List<LevelModel> live_level_list) {
        this.live_level_list = live_level_list;
    }

    private List<PayTypeListBean> pay_type_list;

    public List<PayTypeListBean> getPay_type_list() {
        return pay_type_list;
    }

    public void setPay_type_list(List<PayTypeListBean> pay_type_list) {
        this.pay_type_list = pay_type_list;
    }

    private SplashAd splash_ad;

    public SplashAd getSplash_ad() {
        return splash_ad;
    }

    public void setSplash_ad(SplashAd splash_ad) {
        this.splash_ad = splash_ad;
    }

    private String lucky_wheel;

    public String getLucky_wheel() {
        return lucky_wheel;
    }

    public void setLucky_wheel(String lucky_wheel) {
        this.lucky_wheel = lucky_wheel;
    }

    /**
     * Flags in this class mix types. is_auth, is_fav and is_excellent are ints that default to 0,
     * while this and the other String flags default to null, so a String flag compared with equals
     * must be null-checked or compared from the literal side.
     */
    private String is_police;

    public String getIs_police() {
        return is_police;
    }

    public void setIs_police(String is_police) {
        this.is_police = is_police;
    }

    private IndexDating index_dating;

    public IndexDating getIndex_dating() {
        return index_dating;
    }

    public void setIndex_dating(IndexDating index_dating) {
        this.index_dating = index_dating;
    }


    private String auth_rest_times;

    public String getAuth_rest_times() {
        return auth_rest_times;
    }

    public void setAuth_rest_times(String auth_rest_times) {
        this.auth_rest_times = auth_rest_times;
    }

    private String banks_picture;

    public String getBanks_picture() {
        return banks_picture;
    }

    public void setBanks_picture(String banks_picture) {
        this.banks_picture = banks_picture;
    }

    private PetData pet_data;

    public PetData getPet_data() {
        return pet_data;
    }

    public void setPet_data(PetData pet_data) {
        this.pet_data = pet_data;
    }

    /**
     * Stored as a String and only stored; nothing here applies it to any price or count.
     */
    private String ward_discountable;

    public String getWard_discountable() {
        return ward_discountable;
    }

    public void setWard_discountable(String ward_discountable) {
        this.ward_discountable = ward_discountable;
    }

    /**
     * Plain int defaulting to 0. It is not derived from inviter data or any other field.
     */
    private int can_send_invite;

    public int getCan_send_invite() {
        return can_send_invite;
    }

    public void setCan_send_invite(int can_send_invite) {
        this.can_send_invite = can_send_invite;
    }

    private List<String> role;

    public List<String> getRole() {
        return role;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }

    private String squad_name;

    public String getSquad_name() {
        return squad_name;
    }

    public void setSquad_name(String squad_name) {
        this.squad_name = squad_name;
    }

    /**
     * The VoiceSign object and the int voice_sign_status are set independently, so a status can be
     * present while voice_sign is still null.
     */
    private VoiceSign voice_sign;

    public VoiceSign getVoice_sign() {
        return voice_sign;
    }

    public void setVoice_sign(VoiceSign voice_sign) {
        this.voice_sign = voice_sign;
    }

    /**
     * Prefixes and suffixes are kept as separate strings, and this class never joins them with
     * anything. Callers assemble the full value themselves and must handle any piece that is still
     * null.
     */
    private String live_push_prefix;

    public String getLive_push_prefix() {
        return live_push_prefix;
    }

    public void setLive_push_prefix(String live_push_prefix) {
        this.live_push_prefix = live_push_prefix;
    }

    private String live_push_suffix;

    public String getLive_push_suffix() {
        return live_push_suffix;
    }

    public void setLive_push_suffix(String live_push_suffix) {
        this.live_push_suffix = live_push_suffix;
    }

    private String live_play_prefix;

    public String getLive_play_prefix() {
        return live_play_prefix;
    }

    public void setLive_play_prefix(String live_play_prefix) {
        this.live_play_prefix = live_play_prefix;
    }

    private String live_play_suffix;

    public String getLive_play_suffix() {
        return live_play_suffix;
    }

    public void setLive_play_suffix(String live_play_suffix) {
        this.live_play_suffix = live_play_suffix;
    }

    private String live_audio_suffix;

    public String getLive_audio_suffix() {
        return live_audio_suffix;
    }

    public void setLive_audio_suffix(String live_audio_suffix) {
        this.live_audio_suffix = live_audio_suffix;
    }

    private int voice_sign_status;

    public int getVoice_sign_status() {
        return voice_sign_status;
    }

    public void setVoice_sign_status(int voice_sign_status) {
        this.voice_sign_status = voice_sign_status;
    }

    private String club_pick;
    public String getClub_pick() {
        return club_pick;
    }
    public void setClub_pick(String club_pick) {
        this.club_pick = club_pick;
    }

    /**
     * pk_level_name, pk_level_icon and pk_level_star are independent strings. Setting one does not
     * clear or update the other two.
     */
    private String pk_level_name;
    public String getPk_level_name() {
        return pk_level_name;
    }
    public void setPk_level_name(String pk_level_name) {
        this.pk_level_name = pk_level_name;
    }

    private String pk_level_icon;
    public String getPk_level_icon() {
        return pk_level_icon;
    }
    public void setPk_level_icon(String pk_level_icon) {
        this.pk_level_icon = pk_level_icon;
    }

    private String pk_level_star;
    public String getPk_level_star() {
        return pk_level_star;
    }
    public void setPk_level_star(String pk_level_star) {
        this.pk_level_star = pk_level_star;
    }

    private String is_stealth;
    public String getIs_stealth() {
        return is_stealth;
    }
    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    /**
     * club_name and club_level are Strings set separately from is_join_club and club_pick, and
     * nothing checks them against each other.
     */
    private String club_name;
    public String getClub_name() {
        return club_name;
    }
    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    private String club_level;
    public String getClub_level() {
        return club_level;
    }
    public void setClub_level(String club_level) {
        this.club_level = club_level;
    }

    private String ward_sign_img;
    public String getWard_sign_img() {
        return ward_sign_img;
    }
    public void setWard_sign_img(String ward_sign_img) {
        this.ward_sign_img = ward_sign_img;
    }

    private String distance_text;
    public String getDistance_text() {
        return distance_text;
    }
    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    /**
     * is_in_dating, is_in_live and is_online are String flags that start null. They are not
     * derived from in_room or live_list, so they can disagree with those fields.
     */
    private String is_in_dating;
    public String getIs_in_dating() {
        return is_in_dating;
    }
    public void setIs_in_dating(String is_in_dating) {
        this.is_in_dating = is_in_dating;
    }

    private String is_in_live;
    public String getIs_in_live() {
        return is_in_live;
    }
    public void setIs_in_live(String is_in_live) {
        this.is_in_live = is_in_live;
    }

    private String is_online;
    public String getIs_online() {
        return is_online;
    }
    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    /**
     * The shown flag and the verification status are separate strings. Neither is derived from
     * is_video_auth or auth_video_list.
     */
    private String show_video_verification;
    public String getShow_video_verification() {
        return show_video_verification;
    }
    public void setShow_video_verification(String show_video_verification) {
        this.show_video_verification = show_video_verification;
    }

    private String is_video_verification;
    public String getIs_video_verification() {
        return is_video_verification;
    }
    public void setIs_video_verification(String is_video_verification) {
        this.is_video_verification = is_video_verification;
    }

    /**
     * Scores kept as Strings; any numeric comparison needs parsing by the caller.
     */
    private String live_grade_score;
    public String getLive_grade_score() {
        return live_grade_score;
    }
    public void setLive_grade_score(String live_grade_score) {
        this.live_grade_score = live_grade_score;
    }

    private String chat_grade_score;
    public String getChat_grade_score() {
        return chat_grade_score;
    }
    public void setChat_grade_score(String chat_grade_score) {
        this.chat_grade_score = chat_grade_score;
    }


    private MoneyStat money_stat;
    public MoneyStat getMoney_stat() {
        return money_stat;
    }

    public void setMoney_stat(MoneyStat money_stat) {
        this.money_stat = money_stat;
    }


    private String is_show_mass;
    public String getIs_show_mass() {
        return is_show_mass;
    }

    public void setIs_show_mass(String is_show_mass) {
        this.is_show_mass = is_show_mass;
    }

    private String member_help_url;
    public String getMember_help_url() {
        return member_help_url;
    }
    public void setMember_help_url(String member_help_url) {
        this.member_help_url = member_help_url;
    }


    /**
     * current_price, chat_price_desc and chat_price_list are set independently. The current price
     * is not looked up in chat_price_list here, so it may match none of its entries.
     */
    private String current_price;
    public String getCurrent_price() {
        return current_price;
    }
    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    private List<String> chat_price_desc;
    public List<String> getChat_price_desc() {
        return chat_price_desc;
    }
    public void setChat_price_desc(List<String> chat_price_desc) {
        this.chat_price_desc = chat_price_desc;
    }

    private List<VideoPrice> chat_price_list;
    public List<VideoPrice> getChat_price_list() {
        return chat_price_list;
    }
    public void setChat_price_list(List<VideoPrice> chat_price_list) {
        this.chat_price_list = chat_price_list;
    }


    /**
     * mall_url and material_url are stored as given, with no format check.
     */
    private String mall_url;
    public String getMall_url() {
        return mall_url;
    }

    public void setMall_url(String mall_url) {
        this.mall_url = mall_url;
    }

    private String material_url;
    public String getMaterial_url() {
        return material_url;
    }

    public void setMaterial_url(String material_url) {
        this.material_url = material_url;
    }


    private String video_noble_price_text;
    public String getVideo_noble_price_text() {
        return video_noble_price_text;
    }

    public void setVideo_noble_price_text(String video_noble_price_text) {
        this.video_noble_price_text = video_noble_price_text;
    }

    /**
     * Null until set, like the other nested objects that have no initializer.
     */
    private VipInviteUpgrade vip_invite_upgrade;
    public VipInviteUpgrade getVip_invite_upgrade() {
        return vip_invite_upgrade;
    }

    public void setVip_invite_upgrade(VipInviteUpgrade vip_invite_upgrade) {
        this.vip_invite_upgrade = vip_invite_upgrade;
    }
}
