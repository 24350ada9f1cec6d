/*
 * Turns a room gift event that arrives as JSON into a chat-list entry, and renders that entry as
 * one styled line of text. Each constructor reads one payload shape into a GiftModel. The first
 * reads gift_log plus coin_log for a single gift. The second reads gift_log, room, user and group
 * for a gift sent to several mic holders. Both copy the sender's levels and coins onto the
 * logged-in user when that user is the sender. The overridden getters read back from that model,
 * and getSpannableString picks one of three layouts, writes placeholder words into the text and
 * covers each with an image or colour span at a running offset.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quavovia.huadeng.R;

/**
 * Chat entry for gift messages; the sender identity, levels, badges and display text all come from
 * the GiftModel built in the constructor rather than from fields of the parent entity.
 */
public class GiftChatEntity extends CommonChatEntity {

    /**
     * Assigned only after every field has been read without an exception, so a payload that fails
     * to parse leaves this null rather than half filled.
     */
    private GiftModel giftModel;
    /**
     * Selects the multi-recipient layout in getSpannableString; the single-gift constructor always
     * sets it false.
     */
    private boolean isAllMic;

    /**
     * Stays -1 unless the payload carries a coin value, so callers can tell "not sent" apart from
     * a real balance of zero.
     */
    private long to_uid_has_coins=-1;

    /**
     * Parses a single-gift payload whose gift_log holds the gift and the two users, and whose
     * coin_log holds balances, ranks and timestamps.
     */
    public GiftChatEntity(UIType uiTypeEnum, String room_id, String json) {
        super(uiTypeEnum, room_id, json);
        // The parent constructor already received these values; they are assigned again here so
        // this class's view of them does not depend on what the parent does with them.
        this.ui_type=uiTypeEnum;
        this.isAllMic=false;
        this.room_id=room_id;
        setType(MsgTypeEnum.ROOM_GIFT_MSG.getKey());
        try {
            // Everything below runs inside one try block, so any missing required object, such as
            // gift_log or coin_log being absent and then dereferenced, aborts the rest of the
            // parsing.
            JSONObject obj = JSONObject.parseObject(json);
            JSONObject gift_log_obj = obj.getJSONObject("gift_log");
            JSONObject coin_log_obj = obj.getJSONObject("coin_log");
            GiftModel giftModel = new GiftModel();
            giftModel.setType(0);
            giftModel.setRoomid(gift_log_obj.getLong("roomid"));
            giftModel.setFrom_roomid(room_id);
            // combo marks a combo gift; combo_number becomes seq and combo_change_number becomes
            // number. getSpannableString shows seq for combos and number otherwise.
            giftModel.setCombo(gift_log_obj.getInteger("combo"));
            giftModel.setSeq(gift_log_obj.getInteger("combo_number"));
            giftModel.setNumber(gift_log_obj.getInteger("combo_change_number"));
            giftModel.setGift_id(gift_log_obj.getInteger("gift_id"));
            giftModel.setGift_name(gift_log_obj.getString("name"));
            giftModel.setGift_img(gift_log_obj.getString("filename"));
            giftModel.setGift_price(gift_log_obj.getString("price"));
            giftModel.setTo_uid(gift_log_obj.getLong("to_uid"));
            giftModel.setId(gift_log_obj.getLong("id"));
            giftModel.setFrom_uid(gift_log_obj.getLong("created_by"));
            giftModel.setFrom_avatar(gift_log_obj.getString("user_avatar"));
            giftModel.setTo_avatar(gift_log_obj.getString("to_user_avatar"));
            giftModel.setFrom_nickname(gift_log_obj.getString("user_nickname"));
            giftModel.setTo_nickname(gift_log_obj.getString("to_nickname"));
            giftModel.setCreated_at(gift_log_obj.getLong("created_at"));
            giftModel.setLuxury(gift_log_obj.getInteger("luxury"));
            giftModel.setVideo_effect(gift_log_obj.getInteger("video_effect"));
            giftModel.setCombo_new(gift_log_obj.getString("combo_new"));
            giftModel.setIs_group(gift_log_obj.getString("is_group"));
            giftModel.setLike_Count(gift_log_obj.getString("like_count"));
            giftModel.setEffect_pic(gift_log_obj.getString("effect_pic"));
            giftModel.setEffect_mp4(gift_log_obj.getString("effect_mp4"));
            giftModel.setEffect_audio(gift_log_obj.getString("effect_audio"));
            giftModel.setEffect_length(gift_log_obj.getLong("effect_length"));
            // Room rank and experience text come from coin_log, not gift_log, in this payload
            // shape.
            giftModel.setRoom_rank(coin_log_obj.getString("room_rank"));
            giftModel.setRoom_exp_text(coin_log_obj.getString("room_exp_text"));
            giftModel.setPk_lucky_text(gift_log_obj.getString("pk_lucky_text"));
            // fastjson's get returns null both for a missing key and for an explicit null, so this
            // guard skips both; getLongValue would otherwise yield 0 and overwrite the model's
            // default.
            if(coin_log_obj.get("to_uid_income")!=null) {
                giftModel.setRoom_money(coin_log_obj.getLongValue("to_uid_income"));
            }
            if(coin_log_obj.get("to_uid_has_coins")!=null){
                to_uid_has_coins =coin_log_obj.getLongValue("to_uid_has_coins");

            }
            if(gift_log_obj.get("effect")!=null) {
                giftModel.setEffect(gift_log_obj.getString("effect"));
            }
            if(gift_log_obj.get("user_gender")!=null) {
                giftModel.setUser_gender(gift_log_obj.getIntValue("user_gender"));
            }
            // Unlike the other optional fields, this one is read from the top-level object, and
            // containsKey is true even when the value is null, in which case getIntValue gives 0.
            if(obj.containsKey("show_more_than_level")) {
                giftModel.setShow_more_than_level(obj.getIntValue("show_more_than_level"));
            }
            if(coin_log_obj.get("default_avatar_frame")!=null) {
                giftModel.setDefault_avatar_frame(coin_log_obj.getString("default_avatar_frame"));
            }
            // The nested vip and ward data are re-read as strings and parsed into their model
            // classes, so they stay null when absent.
            if(gift_log_obj.get("user_vip_data")!=null) {
                giftModel.setUser_vip_data(JSONObject.parseObject(gift_log_obj.getString("user_vip_data"), Vip_data.class));
            }
            if(gift_log_obj.get("user_ward_data")!=null) {
                giftModel.setUser_ward_data(JSONObject.parseObject(gift_log_obj.getString("user_ward_data"), Ward_data.class));
            }

            // Role lists are stored on the entity itself, not on the GiftModel; getSpannableString
            // later lays out one placeholder per list entry using these strings.
            if(gift_log_obj.get("user_role")!=null) {
                this.setRole(JSON.parseArray(gift_log_obj.getString("user_role"), String.class));
            }

            if(gift_log_obj.get("role_url")!=null) {
                this.setRole_url(JSON.parseArray(gift_log_obj.getString("role_url"), String.class));
            }
            if(gift_log_obj.get("user_role_ext")!=null) {
                this.setRole_ext(JSON.parseArray(gift_log_obj.getString("user_role_ext"), RoleExt.class));
            }
            if(gift_log_obj.get("is_stealth")!=null) {
                this.setIs_stealth(gift_log_obj.getString("is_stealth"));
            }

            if(gift_log_obj.get("noble_level")!=null) {
                this.setNoble_level(gift_log_obj.getString("noble_level"));
            }

            if(gift_log_obj.get("user_live_level")!=null) {
                // The level fields must be filled before the block below, which copies them onto
                // the logged-in user.
                giftModel.setUser_live_level(gift_log_obj.getIntValue("user_live_level"));
            }
            if(gift_log_obj.get("user_wealth_level")!=null) {
                giftModel.setUser_wealth_level(gift_log_obj.getIntValue("user_wealth_level"));
            }

            if(gift_log_obj.get("user_wealth_next_level")!=null) {
                giftModel.setUser_wealth_next_level(gift_log_obj.getIntValue("user_wealth_next_level"));
            }
            if(gift_log_obj.get("user_wealth_level_percent")!=null) {
                giftModel.setUser_wealth_level_percent(gift_log_obj.getString("user_wealth_level_percent"));
            }

            if(gift_log_obj.get("to_user_live_level")!=null) {
                giftModel.setTo_user_live_level(gift_log_obj.getIntValue("to_user_live_level"));
            }

            if(gift_log_obj.get("to_user_live_next_level")!=null) {
                giftModel.setTo_user_live_next_level(gift_log_obj.getIntValue("to_user_live_next_level"));
            }

            if(gift_log_obj.get("to_user_live_level_percent")!=null) {
                giftModel.setTo_user_live_level_percent(gift_log_obj.getString("to_user_live_level_percent"));
            }

            // When the logged-in user, identified here by the id held in PreferenceManager, sent
            // the gift, their cached wealth level is always overwritten, while live level and
            // coins change only when the payload carries them.
            if(giftModel.getFrom_uid()==PreferenceManager.getInstance().getUserId()){
                UserHelper.getInstance().getUser().setWealth_level(giftModel.getUser_wealth_level());
                if(gift_log_obj.get("user_live_level")!=null) {
                    UserHelper.getInstance().getUser().setLive_level(giftModel.getUser_live_level());
                }
                if(coin_log_obj.get("has_coins")!=null) {
                    UserHelper.getInstance().getUser().setCoins(coin_log_obj.getLong("has_coins"));
                }
            }

            if(gift_log_obj.get("msg_show")!=null) {
                giftModel.setMsg_show(gift_log_obj.getString("msg_show"));
            }

            if(gift_log_obj.get("pack")!=null) {
                giftModel.setPack(gift_log_obj.getString("pack"));
            }
            // getIntValue returns 0 for a missing key, so these two ball fields fall back to 0
            // instead of staying unset.
            giftModel.setBall_type(gift_log_obj.getIntValue("ball_type"));
            giftModel.setBall_percent(gift_log_obj.getIntValue("ball_percent"));
            giftModel.setBall_dragon_img(gift_log_obj.getString("ball_dragon_img"));
            giftModel.setBall_wave_img(gift_log_obj.getString("ball_wave_img"));
            giftModel.setSkill_content(gift_log_obj.getString("skill_content"));
            // The model is published only at this point; getUid, getContent and the other
            // overrides dereference it without a null check.
            this.giftModel = giftModel;
            // Timestamps are optional and go to the parent entity, not to the model.
            if(coin_log_obj.get("updated_at")!=null){
                setUpdated_at(coin_log_obj.getLongValue("updated_at"));
            }
            if(coin_log_obj.get("send_time")!=null){
                setSend_time(coin_log_obj.getLongValue("send_time"));
            }
        } catch (Exception e) {
            // Parse errors are only printed; the object is still constructed, with whatever parent
            // fields were set before the failure.
            e.printStackTrace();
        }
    }


    /**
     * Parses a gift sent to a group of recipients: gift_log describes the gift, room holds
     * room-wide data, user holds the sender and group lists the recipients. isAllMic decides
     * whether getSpannableString uses the multi-recipient layout.
     */
    public GiftChatEntity(UIType uiTypeEnum, String room_id, String json, boolean isAllMic) {
        this.ui_type = uiTypeEnum;
        this.isAllMic = isAllMic;
        this.room_id = room_id;
        // This constructor does not pass the JSON to the parent, so parent state comes only from
        // the setters called here.
        setType(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey());
        try {
            JSONObject obj = JSONObject.parseObject(json);
            JSONObject gift_log_obj = obj.getJSONObject("gift_log");
            JSONObject room = obj.getJSONObject("room");
            JSONObject user = obj.getJSONObject("user");
            GiftModel giftModel = new GiftModel();
            giftModel.setType(0);
            // The room id comes from room.id here, and there is no to_uid, so the model's
            // recipient uid keeps whatever default GiftModel gives it.
            giftModel.setRoomid(room.getLong("id"));
            giftModel.setCombo(gift_log_obj.getInteger("combo"));
            giftModel.setSeq(gift_log_obj.getInteger("combo_number"));
            // The count comes from "number" here rather than "combo_change_number" as in the
            // single-gift constructor.
            giftModel.setNumber(gift_log_obj.getInteger("number"));
            giftModel.setGift_id(gift_log_obj.getInteger("gift_id"));
            giftModel.setCombo_new(gift_log_obj.getString("combo_new"));
            giftModel.setIs_group(gift_log_obj.getString("is_group"));
            giftModel.setGift_name(gift_log_obj.getString("name"));
            giftModel.setGift_img(gift_log_obj.getString("filename"));
            // Recipients are taken from the top-level group array; converting it to a string and
            // re-parsing it produces a list of Group models whose nicknames fill the
            // multi-recipient layout.
            giftModel.setGroup(JSON.parseArray(obj.getJSONArray("group").toString(), Group.class));
            giftModel.setFrom_uid(user.getLong("id"));
            giftModel.setFrom_nickname(user.getString("nickname"));
            // The recipient nickname is taken from gift_log.nickname, while the sender name comes
            // from the user object.
            giftModel.setTo_nickname(gift_log_obj.getString("nickname"));
            giftModel.setLike_Count(room.getString("like_count"));
            giftModel.setRoom_rank(room.getString("room_rank"));
            giftModel.setRoom_exp_text(room.getString("room_exp_text"));
            giftModel.setEffect_pic(gift_log_obj.getString("effect_pic"));
            giftModel.setEffect_mp4(gift_log_obj.getString("effect_mp4"));
            if(gift_log_obj.get("extra_msg")!=null){
                giftModel.setExtra_msg(gift_log_obj.getString("extra_msg"));
            }
            // In this shape the balance stored in to_uid_has_coins is the user object's coins,
            // that is the sender's own coins.
            if(user.get("coins")!=null){ //发送者的金币
                to_uid_has_coins=user.getLongValue("coins");
            }


            if(user.get("gender")!=null) {
                giftModel.setUser_gender(user.getIntValue("gender"));
            }
            if(user.get("vip_data")!=null) {
                giftModel.setUser_vip_data(JSONObject.parseObject(user.getString("vip_data"), Vip_data.class));
            }


            giftModel.setFrom_avatar(user.getString("avatar"));


            if(user.get("live_level")!=null) {
                giftModel.setUser_live_level(user.getIntValue("live_level"));
            }
            if(user.get("wealth_level")!=null) {
                // The wealth level is read from user first so the block below can copy it onto the
                // logged-in user; gift_log.user_wealth_level, read further down, replaces it on
                // the model afterwards.
                giftModel.setUser_wealth_level(user.getIntValue("wealth_level"));
            }

            // Here the sender is matched against the uid of the cached user object rather than the
            // PreferenceManager id used by the other constructor.
            if(giftModel.getFrom_uid()== UserHelper.getInstance().getUser().getUid()){
                UserHelper.getInstance().getUser().setWealth_level(giftModel.getUser_wealth_level());
                if(user.get("live_level")!=null) {
                    UserHelper.getInstance().getUser().setLive_level(giftModel.getUser_live_level());
                }
                if(user.get("coins")!=null) {
                    UserHelper.getInstance().getUser().setCoins(user.getLongValue("coins"));
                }
            }


            // msg_show is read from the room object in this shape and from gift_log in the other.
            if(room.get("msg_show")!=null){
                giftModel.setMsg_show(room.getString("msg_show"));
            }

            if(gift_log_obj.get("user_role")!=null) {
                this.setRole(JSON.parseArray(gift_log_obj.getString("user_role"), String.class));
            }

            if(gift_log_obj.get("role_url")!=null) {
                this.setRole_url(JSON.parseArray(gift_log_obj.getString("role_url"), String.class));
            }
            if(gift_log_obj.get("user_role_ext")!=null) {
                this.setRole_ext(JSON.parseArray(gift_log_obj.getString("user_role_ext"), RoleExt.class));
            }


            if(gift_log_obj.get("noble_level")!=null) {
                this.setNoble_level(gift_log_obj.getString("noble_level"));
            }

            if(obj.containsKey("show_more_than_level")) {
                giftModel.setShow_more_than_level(obj.getIntValue("show_more_than_level"));
            }

            // Because this runs after the sync block above, a gift_log value here changes only the
            // entity's displayed wealth level, not the logged-in user's cached level.
            if(gift_log_obj.get("user_wealth_level")!=null) {
                giftModel.setUser_wealth_level(gift_log_obj.getIntValue("user_wealth_level"));
            }

            if(gift_log_obj.get("user_wealth_next_level")!=null) {
                giftModel.setUser_wealth_next_level(gift_log_obj.getIntValue("user_wealth_next_level"));
            }

            if(gift_log_obj.get("user_wealth_level_percent")!=null) {
                giftModel.setUser_wealth_level_percent(gift_log_obj.getString("user_wealth_level_percent"));
            }

            this.giftModel = giftModel;
            // Timestamps come from gift_log here, with "at" mapped to updated_at, whereas the
            // single-gift constructor reads them from coin_log.
            if(gift_log_obj.get("at")!=null){
                setUpdated_at(gift_log_obj.getLong("at"));
            }
            if(gift_log_obj.get("send_time")!=null){
                setSend_time(gift_log_obj.getLong("send_time"));
            }
        } catch (Exception e) {
            // As in the other constructor, a failure is printed and swallowed, and giftModel stays
            // null if it happens before the assignment above.
            e.printStackTrace();
        }
    }


    /**
     * Returns null when construction failed before the model was assigned.
     */
    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * The sender, not the recipient, is treated as the uid of this entry.
     */
    @Override
    public long getUid() {
        return giftModel.getFrom_uid();
    }

    @Override
    public String getSenderName() {
        return giftModel.getFrom_nickname();
    }


    @Override
    public String getContent() {
        // Plain-text form without spans; for example recipient "Kai", number 3 and gift "Rose"
        // give "送给Kai3个Rose". The count used is number, not the combo sequence.
        return "送给" + giftModel.getTo_nickname() + giftModel.getNumber() + "个" + giftModel.getGift_name();
    }

    @Override
    public int getWealth_level() {
        return giftModel.getUser_wealth_level();
    }

    @Override
    public int getLive_level() {
        return giftModel.getUser_live_level();
    }

    @Override
    public int getGender() {
        return giftModel.getUser_gender();
    }

    @Override
    public Vip_data getVip_data() {
        return giftModel.getUser_vip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return giftModel.getUser_ward_data();
    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        // The first layout applies when the current room id equals the gift's recipient uid,
        // meaning the gift went to this room's host; otherwise the isAllMic flag chooses between
        // the group layout and the general one.
        boolean isCurrentPage = (getRoomId() == giftModel.getTo_uid());
        SpannableString spannableString;
        int number = giftModel.getNumber();
        String seqString = "";
        // For a combo gift, for example with combo 1 and seq 7, the label shows "x7"; otherwise it
        // shows the plain count, for example "x10" when number is 10.
        if (getGiftModel().getCombo() == 1) {
            seqString = giftModel.getSeq() + "";
        } else {
            seqString = number + "";
        }

        // These words only reserve room in the text for image spans; each is set to "" when its
        // badge is hidden, so it adds zero length and shifts nothing after it.
        String team_str = "team";
        String nobleStr = "noble ";
        String gender_str = "gender";
        String vip_level_str = "vip";
        String ward_level_str = "ward";
        String stealth_str = "stealth";
        String fansClub_str= "fansClub" ;

        if (isCurrentPage) {//送给当前直播间主播

            // Role placeholders are the role strings themselves joined end to end; the span loop
            // below covers each one with an image over exactly role.length() characters.
            StringBuilder role_str = new StringBuilder();
            if( (this.getRole()!=null)&&(!this.getRole().isEmpty())){
                for(String role:this.getRole()){
                    role_str.append(role);
                }
            }

            StringBuilder role_url_str = new StringBuilder();
            if( (this.getRole_url()!=null)&&(!this.getRole_url().isEmpty())){
                for(String role:this.getRole_url()){
                    role_url_str.append(role);
                }
            }

            StringBuilder role_ext_str = new StringBuilder();
            // Extended roles reserve space by their type string, and the span later also receives
            // the entry's text and colour.
            if( (this.getRole_ext()!=null)&&(!this.getRole_ext().isEmpty())){
                for(RoleExt role:this.getRole_ext()){
                    role_ext_str.append(role.getType());
                }
            }

            // These hide checks must give the same answers as the isShow checks in the span pass
            // below; if they differ, the lengths skipped and the lengths present in the text stop
            // matching.
            if(!isShowPkTeam()){
                team_str="";
            }
            if(!isShowVipLevel()){
                vip_level_str="";
            }
            if(!isShowStealth()){
                stealth_str="";
            }
            if(!isShowNoble()){
                nobleStr="";
            }
            if(!isShowWardLevel()){
                ward_level_str="";
            }
            if(!isShowGender()){
                gender_str="";
            }
            if(isShowFansClub()<=0){
                fansClub_str="";
            }

            // getSenderNameLeftEmpty is prepended and a trailing space appended, and both count
            // toward the sender span length used below.
            String sender_str = getSenderNameLeftEmpty() + getSenderName() + " ";
            String gift_str = "送给主播" + " " + giftModel.getGift_name() + "x" + seqString;
            // The text starts with the optional team word and the fixed two-character "lv"
            // placeholder, which is always present, followed by the role and badge placeholders,
            // the sender and the gift text.
            String str = team_str+"lv"+role_str+role_url_str+role_ext_str+vip_level_str+stealth_str+nobleStr+ward_level_str+ gender_str+ fansClub_str+sender_str + gift_str;
            spannableString = new SpannableString(str);

            // rolePos is the running start of the next placeholder; each span covers [rolePos,
            // rolePos + token length), and then rolePos moves past that token.
            int id=0;
            int rolePos=0;

            // The team image covers characters 0 to 4 only when the team word is shown; otherwise
            // team_str is empty and the level image starts at 0.
            if(isShowPkTeam()) {
                spannableString.setSpan(getTeamImgSpan(context), id, team_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            rolePos=team_str.length();
            // The level image always covers the two characters of "lv", for example 4 to 6 with a
            // team badge or 0 to 2 without one.
            spannableString.setSpan(getLevelImgSpan(context), rolePos, rolePos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            rolePos=rolePos+2;
            if( (this.getRole()!=null)&&(!this.getRole().isEmpty())){
                for(String role:this.getRole()){
                    spannableString.setSpan(getRoleImgSpan(context, role), rolePos, rolePos+role.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.length();
                }
            }
            if( (this.getRole_url()!=null)&&(!this.getRole_url().isEmpty())){
                for(String role:this.getRole_url()){
                    spannableString.setSpan(getRoleUrlImgSpan(context, role), rolePos, rolePos+role.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.length();
                }

            }

            if( (this.getRole_ext()!=null)&&(!this.getRole_ext().isEmpty())){
                for(RoleExt role:this.getRole_ext()){
                    // The span length uses getType().length(), matching how role_ext_str was built
                    // from the type strings.
                    spannableString.setSpan(getRoleExtImgSpan(context, role.getType(),role.getText(),role.getColor()), rolePos, rolePos+role.getType().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.getType().length();
                }

            }

            if(isShowVipLevel()) {
                spannableString.setSpan(getVipLevelImgSpan(context), rolePos, rolePos+vip_level_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+vip_level_str.length();
            }

            if(isShowStealth()) {
                spannableString.setSpan(getStealthImgSpan(context), rolePos, rolePos + stealth_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+stealth_str.length();
            }
            if(isShowWardLevel()) {
                spannableString.setSpan(getWardLevelImgSpan(context), rolePos, rolePos + ward_level_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+ward_level_str.length();


            }
            if(isShowNoble()) {
                spannableString.setSpan(getNobleImgSpan(context), rolePos, rolePos + nobleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+nobleStr.length();
            }


            if(isShowGender()) {
                spannableString.setSpan(getGenderImgSpan(context), rolePos, rolePos+gender_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+gender_str.length();
            }
            if(isShowFansClub()>0) {
                spannableString.setSpan(getFansClubImgSpan(context), rolePos, rolePos+fansClub_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+fansClub_str.length();
            }

//			设置颜色
            int sender_len = sender_str.length();
            // From here the offsets move from badges to text: senderStart marks the first
            // character of the name prefix, and the name colour covers the prefix, the name and
            // the trailing space.
            int senderStart=rolePos;
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), rolePos, rolePos+
                    sender_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rolePos=rolePos+sender_len;
            // Bold names and the coloured gift text below are both tied to the ward badge being
            // shown.
            if(isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), senderStart, rolePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Name shadow spans are optional; a null return leaves the name without a shadow.
            ShadowColorSpan shadowColorSpan = getNameShadowColorSpan(context);
            if(shadowColorSpan!=null) {
                spannableString.setSpan(shadowColorSpan, senderStart, rolePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int gift_len = gift_str.length();
            // The gift text takes getTextColor only for ward holders; for others
            // getContentShadowColorSpan below returns a shadow instead, because it returns null
            // when the ward badge is shown.
            if(isShowWardLevel()) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), rolePos, rolePos+gift_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ShadowColorSpan shadowColorSpan1 = getContentShadowColorSpan(context);
            if(shadowColorSpan1!=null) {
                spannableString.setSpan(shadowColorSpan1, rolePos, rolePos+gift_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if(isAllMic){//全麦打赏
            // Multi-recipient layout: no team or noble placeholder, the text starts at "lv", and
            // the recipients are written as a comma-separated list of group nicknames.
            StringBuilder role_str = new StringBuilder();
            if( (this.getRole()!=null)&&(!this.getRole().isEmpty())){
                for(String role:this.getRole()){
                    role_str.append(role);
                }
            }

            StringBuilder role_url_str = new StringBuilder();
            if( (this.getRole_url()!=null)&&(!this.getRole_url().isEmpty())){
                for(String role:this.getRole_url()){
                    role_url_str.append(role);
                }
            }

            StringBuilder role_ext_str = new StringBuilder();
            if( (this.getRole_ext()!=null)&&(!this.getRole_ext().isEmpty())){
                for(RoleExt role:this.getRole_ext()){
                    role_ext_str.append(role.getType());
                }
            }

            // Only these badges are hidden here; team and noble words are never concatenated into
            // this layout, so they need no blanking.
            if(!isShowVipLevel()){
                vip_level_str="";
            }
            if(!isShowStealth()){
                stealth_str="";
            }
            if(!isShowWardLevel()){
                ward_level_str="";
            }
            if(!isShowGender()){
                gender_str="";
            }
            if(isShowFansClub()<=0){
                fansClub_str="";
            }


            String sender_str = getSenderNameLeftEmpty() + getSenderName() + " ";
            StringBuilder group_str = new StringBuilder();
            // Nicknames are joined with commas and no trailing comma, so recipients A, B and C
            // give "A,B,C"; the list is read from the model without a null check.
            for(int i = 0; i < giftModel.getGroup().size(); i++) {
                group_str.append(giftModel.getGroup().get(i).getNickname());
                if (i != (giftModel.getGroup().size()-1)) {//后面不要加逗号了
                    group_str.append(",");
                }
            }
            // The gift name follows the recipient list directly with no separator, for example "送给
            // A,BRosex3".
            String gift_str = "送给 " + group_str + giftModel.getGift_name() + "x" + seqString;
            String str =  "lv"+role_str+role_url_str+role_ext_str+vip_level_str+stealth_str+ ward_level_str+ gender_str+ fansClub_str+sender_str + gift_str;
            spannableString = new SpannableString(str);

            int rolePos=0;

            // With no team word, the level image always sits at characters 0 to 2.
            spannableString.setSpan(getLevelImgSpan(context), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            rolePos=2;
            if( (this.getRole()!=null)&&(!this.getRole().isEmpty())){
                for(String role:this.getRole()){
                    spannableString.setSpan(getRoleImgSpan(context, role), rolePos, rolePos+role.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.length();
                }
            }
            if( (this.getRole_url()!=null)&&(!this.getRole_url().isEmpty())){
                for(String role:this.getRole_url()){
                    spannableString.setSpan(getRoleUrlImgSpan(context, role), rolePos, rolePos+role.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.length();
                }

            }

            if( (this.getRole_ext()!=null)&&(!this.getRole_ext().isEmpty())){
                for(RoleExt role:this.getRole_ext()){
                    spannableString.setSpan(getRoleExtImgSpan(context, role.getType(),role.getText(),role.getColor()), rolePos, rolePos+role.getType().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.getType().length();
                }

            }

            if(isShowVipLevel()) {
                spannableString.setSpan(getVipLevelImgSpan(context), rolePos, rolePos+vip_level_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+vip_level_str.length();
            }

            if(isShowStealth()) {
                spannableString.setSpan(getStealthImgSpan(context), rolePos, rolePos + stealth_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+stealth_str.length();
            }
            if(isShowWardLevel()) {
                spannableString.setSpan(getWardLevelImgSpan(context), rolePos, rolePos + ward_level_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+ward_level_str.length();


            }
            if(isShowGender()) {
                spannableString.setSpan(getGenderImgSpan(context), rolePos, rolePos+gender_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+gender_str.length();
            }
            if(isShowFansClub()>0) {
                spannableString.setSpan(getFansClubImgSpan(context), rolePos, rolePos+fansClub_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+fansClub_str.length();
            }

//			设置颜色
            int sender_len = sender_str.length();
            int senderStart=rolePos;
            // The sender is coloured over the name prefix, the name and the trailing space, in the
            // same way as in the host layout.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), rolePos, rolePos+sender_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rolePos=rolePos+sender_len;
            if(isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), senderStart, rolePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan shadowColorSpan1 = getNameShadowColorSpan(context);
            if(shadowColorSpan1!=null) {
                spannableString.setSpan(shadowColorSpan1, senderStart, rolePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 跳过 "送给 "
            rolePos=rolePos+3;
            // rolePos was advanced past the three characters of "送给 ", so the recipient list, for
            // example "A,B" with length 3, is coloured like a sender name from that point.
            int group_len =group_str.length();
            // In this layout only the sender and the recipient names are styled; the gift name and
            // count keep the view's default style.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), rolePos, rolePos+group_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), rolePos, rolePos+group_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan shadowColorSpan2 = getNameShadowColorSpan(context);
            if(shadowColorSpan2!=null) {
                spannableString.setSpan(shadowColorSpan2, rolePos, rolePos+group_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {//打赏全平台
            // General layout for gifts not sent to this room's host and not to a group: the team
            // badge may appear, but there is no noble placeholder.
            StringBuilder role_str = new StringBuilder();
            if( (this.getRole()!=null)&&(!this.getRole().isEmpty())){
                for(String role:this.getRole()){
                    role_str.append(role);
                }
            }

            StringBuilder role_url_str = new StringBuilder();
            if( (this.getRole_url()!=null)&&(!this.getRole_url().isEmpty())){
                for(String role:this.getRole_url()){
                    role_url_str.append(role);
                }
            }

            StringBuilder role_ext_str = new StringBuilder();
            if( (this.getRole_ext()!=null)&&(!this.getRole_ext().isEmpty())){
                for(RoleExt role:this.getRole_ext()){
                    role_ext_str.append(role.getType());
                }
            }


            if(!isShowPkTeam()){
                team_str="";
            }
            if(!isShowVipLevel()){
                vip_level_str="";
            }
            if(!isShowStealth()){
                stealth_str="";
            }

            if(!isShowWardLevel()){
                ward_level_str="";
            }
            if(!isShowGender()){
                gender_str="";
            }
            if(isShowFansClub()<=0){
                fansClub_str="";
            }

            String sender_str = getSenderNameLeftEmpty() + getSenderName() + " ";
            // pack "0" means the gift is given to the recipient nickname; any other value,
            // including null (for which equalsIgnoreCase is false), renders as a purchase with no
            // recipient name.
            String action_str = "0".equalsIgnoreCase(giftModel.getPack()) ? "送给 " : "购买 ";
            String nickname_str = "0".equalsIgnoreCase(giftModel.getPack()) ? giftModel.getTo_nickname() + " " : "";
            String gift_str = giftModel.getGift_name() + "x" + seqString;
            // The placeholder order written here matches the order in which the span pass below
            // walks through them, so each image lands on its own word.
            String str = team_str+"lv"+role_str+role_url_str+role_ext_str+vip_level_str+stealth_str+ ward_level_str+ gender_str+fansClub_str+sender_str + action_str + nickname_str + gift_str;
            spannableString = new SpannableString(str);

            int rolePos=0;
            int id=0;
            // As in the host layout, the team image, when shown, covers the first characters, and
            // the level image follows at team_str.length().
            if(isShowPkTeam()) {
                spannableString.setSpan(getTeamImgSpan(context), id, team_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            rolePos=team_str.length();
            spannableString.setSpan(getLevelImgSpan(context), rolePos, rolePos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            rolePos=rolePos+2;
            if( (this.getRole()!=null)&&(!this.getRole().isEmpty())){
                for(String role:this.getRole()){
                    spannableString.setSpan(getRoleImgSpan(context, role), rolePos, rolePos+role.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.length();
                }
            }
            if( (this.getRole_url()!=null)&&(!this.getRole_url().isEmpty())){
                for(String role:this.getRole_url()){
                    spannableString.setSpan(getRoleUrlImgSpan(context, role), rolePos, rolePos+role.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.length();
                }

            }

            if( (this.getRole_ext()!=null)&&(!this.getRole_ext().isEmpty())){
                for(RoleExt role:this.getRole_ext()){
                    spannableString.setSpan(getRoleExtImgSpan(context, role.getType(),role.getText(),role.getColor()), rolePos, rolePos+role.getType().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rolePos=rolePos+role.getType().length();
                }

            }

            if(isShowVipLevel()) {
                spannableString.setSpan(getVipLevelImgSpan(context), rolePos, rolePos+vip_level_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+vip_level_str.length();
            }

            if(isShowStealth()) {
                spannableString.setSpan(getStealthImgSpan(context), rolePos, rolePos + stealth_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+stealth_str.length();
            }
            if(isShowWardLevel()) {
                spannableString.setSpan(getWardLevelImgSpan(context), rolePos, rolePos + ward_level_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+ward_level_str.length();


            }
            if(isShowGender()) {
                spannableString.setSpan(getGenderImgSpan(context), rolePos, rolePos+gender_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+gender_str.length();
            }
            if(isShowFansClub()>0) {

                spannableString.setSpan(getFansClubImgSpan(context), rolePos, rolePos+fansClub_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rolePos=rolePos+fansClub_str.length();
            }
//			设置颜色
            int sender_len = sender_str.length();
            int senderStart=rolePos;
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), rolePos, rolePos+sender_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rolePos=rolePos+sender_len;

            if(isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), senderStart, rolePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan shadowColorSpan1 = getNameShadowColorSpan(context);
            if(shadowColorSpan1!=null) {
                spannableString.setSpan(shadowColorSpan1, senderStart, rolePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The action word is skipped rather than styled, so only the recipient nickname gets
            // the nickname colour; for a purchase nick_len is 0 and this span is empty.
            int action_len = action_str.length();
            int nick_len = nickname_str.length();
            // For example with pack "0" and the recipient "Kai", action_len is 3 and nick_len is
            // 4, since "Kai " includes its trailing space, so the colour covers rolePos+3 up to
            // rolePos+7.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), rolePos+action_len, rolePos+
                    action_len + nick_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int gift_len = gift_str.length();
            // The gift name and count start after the action word and nickname; as in the host
            // layout, only ward holders get the text colour here.
            if(isShowWardLevel()) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), rolePos+action_len + nick_len, rolePos+action_len + nick_len + gift_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Non-ward users get the gift shadow over the same range instead of the text colour.
            ShadowColorSpan shadowColorSpan = getContentShadowColorSpan(context);
            if(shadowColorSpan!=null) {
                spannableString.setSpan(shadowColorSpan, rolePos+action_len + nick_len, rolePos+action_len + nick_len + gift_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Wraps the result in a SpannableStringBuilder so callers get an editable copy holding the
        // same spans.
        return new SpannableStringBuilder(spannableString);
    }

    @Override
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        if(isShowWardLevel()){
            return null;
        }
        ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
        shadowColorSpan.setShadowLayer(2.0F,0,2,context.getResources().getColor(R.color.room_msg_gift_text_shadow_color));
        return shadowColorSpan;
    }

    /**
     * Returns -1 when the payload carried no balance; in the group constructor the value is the
     * sender's coins from the user object.
     */
    public long getTo_uid_has_coins() {
        return to_uid_has_coins;
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_text_color;
    }
}
