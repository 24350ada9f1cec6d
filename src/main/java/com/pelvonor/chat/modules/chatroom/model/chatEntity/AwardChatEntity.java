/*
 * Parses one draw result message into a GiftModel and renders it as a coloured message-list line.
 * The constructor copies the JSON into the model, and the type key picks the egg or box flags.
 * getSpannableString then reads that model to pick one of two sentence shapes. awardModel is
 * assigned only after every field has been read. If parsing throws before that point, it stays
 * null and the rendered line is empty.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * Draw result line (draw_log, egg_draw_log, box_draw_log): the winner, the gift drawn with and
 * what was won. The award itself is kept as a GiftModel for the award banners.
 */
public class AwardChatEntity extends CommonChatEntity {

    /**
     * Null when the constructor's parse failed before it was assigned. Callers of getAwardModel
     * must allow for that.
     */
    private GiftModel awardModel;

    public AwardChatEntity(UIType uiType, String type, String room_id, String json) {
        super(uiType, room_id, json);
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(type);
        // Any parse failure, including malformed JSON, is caught and only printed, so construction
        // never throws.
        try {
            JSONObject obj = JSONObject.parseObject(json);
            GiftModel model = new GiftModel();
            // fastjson's getIntValue and getLongValue return 0 for missing keys, and getString
            // returns null, so absent fields become 0 or null rather than errors.
            model.setType(obj.getIntValue("type"));
            model.setAll_draw_effect(obj.getIntValue("all_draw_effect"));
            model.setId(obj.getLongValue("id"));
            model.setRoomid(obj.getLongValue("roomid"));
            model.setTo_uid(obj.getLongValue("to_uid"));
            model.setFrom_roomid(room_id);
            model.setGift_id(obj.getIntValue("gift_id"));
            model.setGift_name(obj.getString("gift_name"));
            model.setGift_img(obj.getString("gift_img"));
            model.setGift_number(obj.getIntValue("gift_number"));
            model.setWin_coin(obj.getLongValue("win_coin"));
            model.setUser_coins(obj.getLongValue("user_coins"));
            model.setShow_text(obj.getString("show_text"));
            model.setMsg_text(obj.getString("msg_text"));
            model.setLike_Count(obj.getString("like_count"));
            model.setEffect_audio(obj.getString("effect_audio"));
            model.setCreated_at(obj.getLongValue("created_at"));
            // The flags come from the message type key, compared case-insensitively, not from the
            // JSON body.
            model.setEgg(type.equalsIgnoreCase("egg_draw_log"));
            model.setBox(type.equalsIgnoreCase("box_draw_log"));
            model.setBall_type(obj.getIntValue("ball_type"));
            model.setBall_percent(obj.getIntValue("ball_percent"));
            model.setBall_dragon_img(obj.getString("ball_dragon_img"));
            model.setBall_wave_img(obj.getString("ball_wave_img"));
            JSONObject user = obj.getJSONObject("user");
            if (user != null) {
                model.setFrom_uid(user.getLongValue("id"));
                model.setFrom_nickname(user.getString("nickname"));
                model.setFrom_avatar(user.getString("avatar"));
                model.setUser_gender(user.getIntValue("gender"));
                model.setUser_wealth_level(user.getIntValue("wealth_level"));
                // in_room is stored on this entity, not on the GiftModel.
                setIn_room(user.getString("in_room"));
                if (user.get("vip_data") != null) {
                    // vip_data is read back as a string and parsed again into a Vip_data object.
                    model.setUser_vip_data(JSONObject.parseObject(user.getString("vip_data"), Vip_data.class));
                }
            }
            awardModel = model;
            // send_time is set only when the JSON carries it; otherwise the value already on the
            // entity is kept.
            if (obj.get("send_time") != null) {
                setSend_time(obj.getLongValue("send_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GiftModel getAwardModel() {
        return awardModel;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        if (awardModel == null) {
            return new SpannableStringBuilder("");
        }
        String name = awardModel.getFrom_nickname() == null ? "" : awardModel.getFrom_nickname();
        String prize;
        // Egg and box draws show the item won, e.g. gift_name "Star" and gift_number 3 give
        // "Starx3". Other draws show win_coin formatted by OtherUtils.format3Num, followed by 金币.
        if (awardModel.isEgg() || awardModel.isBox()) {
            prize = awardModel.getGift_name() + "x" + awardModel.getGift_number();
        } else {
            prize = OtherUtils.format3Num(awardModel.getWin_coin()) + "金币";
        }
        // For a plain draw, e.g. name "Ann" and gift "Rose", head is "Ann 送出Rose，喜获". A missing
        // gift name becomes an empty string.
        String head = name + " 送出" + (awardModel.getGift_name() == null ? "" : awardModel.getGift_name()) + "，喜获";
        if (awardModel.isEgg() || awardModel.isBox()) {
            // Egg and box lines replace the whole head, e.g. "Ann 砸蛋喜得".
            head = name + (awardModel.isEgg() ? " 砸蛋喜得" : " 开箱喜得");
        }
        SpannableString ss = new SpannableString(head + prize);
        // head always starts with name, so the name span is 0 to name.length(). It is zero-length
        // when the nickname is missing.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The prize span starts right after head: for "Ann 砸蛋喜得" plus "Starx3" it covers
        // characters 8 to 14.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_gift)), head.length(), head.length() + prize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(ss);
    }
}
