/*
 * Converts a gift-event JSON string into a GiftModel using fastjson. When the sender is the
 * logged-in user, it also refreshes that user's cached level and coin values. Fields come from two
 * nested objects, gift_log and coin_log. Required fields are copied directly, and optional ones
 * are copied only when their key is present. Any exception, including a missing gift_log or
 * coin_log object, makes the method return null.
 */
package com.pelvonor.chat.modules.happchat.utils;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;

public class GiftMqttToGiftModel {
    /**
     * toString is stored as the model's from_roomid, and content is the JSON text. The result is
     * null on malformed or incomplete input.
     */
    public static GiftModel convert(String toString,String content){
        try {
            // Malformed text throws here, and the exception is caught below, giving null.
            com.alibaba.fastjson.JSONObject giftJSONObject = JSONObject.parseObject(content);
            com.alibaba.fastjson.JSONObject gift_log = giftJSONObject.getJSONObject("gift_log");
            com.alibaba.fastjson.JSONObject coin_log = giftJSONObject.getJSONObject("coin_log");
            GiftModel giftModel = new GiftModel();
            // Every model built here gets type 0.
            giftModel.setType(0);
            giftModel.setRoomid(gift_log.getLong("roomid"));
            giftModel.setFrom_roomid(toString);
            giftModel.setCombo(gift_log.getInteger("combo"));
            giftModel.setSeq(gift_log.getInteger("combo_number"));
            giftModel.setNumber(gift_log.getInteger("combo_change_number"));
            giftModel.setGift_id(gift_log.getInteger("gift_id"));
            giftModel.setGift_name(gift_log.getString("name"));
            giftModel.setGift_img(gift_log.getString("filename"));
            giftModel.setGift_price(gift_log.getString("price"));
            giftModel.setTo_uid(gift_log.getLong("to_uid"));
            giftModel.setId(gift_log.getLong("id"));
            giftModel.setFrom_uid(gift_log.getLong("created_by"));
            giftModel.setFrom_avatar(gift_log.getString("user_avatar"));
            giftModel.setTo_avatar(gift_log.getString("to_user_avatar"));
            giftModel.setFrom_nickname(gift_log.getString("user_nickname"));
            giftModel.setTo_nickname(gift_log.getString("to_nickname"));
            giftModel.setCreated_at(gift_log.getLong("created_at"));
            giftModel.setLuxury(gift_log.getInteger("luxury"));
            giftModel.setVideo_effect(gift_log.getInteger("video_effect"));
            giftModel.setCombo_new(gift_log.getString("combo_new"));
            giftModel.setIs_group(gift_log.getString("is_group"));
            giftModel.setLike_Count(gift_log.getString("like_count"));

            giftModel.setEffect_pic(gift_log.getString("effect_pic"));
            giftModel.setEffect_mp4(gift_log.getString("effect_mp4"));
            giftModel.setEffect_audio(gift_log.getString("effect_audio"));
            giftModel.setEffect_length(gift_log.getLong("effect_length"));

            // coin_log is read without a null check, so a payload lacking "coin_log" throws here
            // (or earlier) and the method returns null.
            giftModel.setRoom_rank(coin_log.getString("room_rank"));
            giftModel.setRoom_exp_text(coin_log.getString("room_exp_text"));
            giftModel.setPk_lucky_text(gift_log.getString("pk_lucky_text"));

            // In fastjson, getLongValue and getIntValue yield 0 for an absent key. The presence
            // checks keep the model's existing value in that case instead of writing 0.
            if(coin_log.get("to_uid_income") != null){
                giftModel.setRoom_money(coin_log.getLongValue("to_uid_income"));
            }

            if(gift_log.get("effect") != null){
                giftModel.setEffect(gift_log.getString("effect"));
            }

            if(gift_log.get("user_gender") != null){
                giftModel.setUser_gender(gift_log.getIntValue("user_gender"));//用户性别
            }

            if(gift_log.get("user_vip_data") != null){
                // The nested object is turned back into text with getString and then parsed into
                // the typed class.
                giftModel.setUser_vip_data(com.alibaba.fastjson.JSONObject.parseObject(gift_log.getString("user_vip_data"), Vip_data.class));
            }

            if(gift_log.get("user_ward_data") != null){
                giftModel.setUser_ward_data(com.alibaba.fastjson.JSONObject.parseObject(gift_log.getString("user_ward_data"), Ward_data.class));
            }

            if(gift_log.get("user_live_level") != null){
                giftModel.setUser_live_level(gift_log.getIntValue("user_live_level"));
            }

            if(gift_log.get("user_wealth_level") != null){
                giftModel.setUser_wealth_level(gift_log.getIntValue("user_wealth_level"));
            }

            if(gift_log.get("user_wealth_next_level") != null){
                giftModel.setUser_wealth_next_level(gift_log.getIntValue("user_wealth_next_level"));
            }

            if(gift_log.get("user_wealth_level_percent") != null){
                giftModel.setUser_wealth_level_percent(gift_log.getString("user_wealth_level_percent"));
            }

            if(gift_log.get("to_user_live_level") != null){
                giftModel.setTo_user_live_level(gift_log.getIntValue("to_user_live_level"));
            }

            if(gift_log.get("to_user_live_next_level") != null){
                giftModel.setTo_user_live_next_level(gift_log.getIntValue("to_user_live_next_level"));
            }

            if(gift_log.get("to_user_live_level_percent") != null){
                giftModel.setTo_user_live_level_percent(gift_log.getString("to_user_live_level_percent"));
            }

            // This branch runs only when the gift's created_by equals the stored user id. The
            // wealth level is copied even when user_wealth_level was absent, so the cache then
            // gets whatever value the model already holds. Live level and coins are copied only
            // when their keys are present.
            if(giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()){
                UserHelper.getInstance().getUser().setWealth_level(giftModel.getUser_wealth_level());
                if(gift_log.get("user_live_level") != null){
                    UserHelper.getInstance().getUser().setLive_level(giftModel.getUser_live_level());
                }
                if(coin_log.get("has_coins") != null){
                    UserHelper.getInstance().getUser().setCoins(coin_log.getLong("has_coins"));
                }
            }

            if(gift_log.get("msg_show") != null){
                giftModel.setMsg_show(gift_log.getString("msg_show"));
            }

            if(gift_log.get("pack") != null){
                giftModel.setPack(gift_log.getString("pack"));
            }

            // These reads are not guarded. getIntValue turns an absent ball_type or ball_percent
            // into 0, and the string reads give null.
            giftModel.setBall_type(gift_log.getIntValue("ball_type"));
            giftModel.setBall_percent(gift_log.getIntValue("ball_percent"));
            giftModel.setBall_dragon_img(gift_log.getString("ball_dragon_img"));
            giftModel.setBall_wave_img(gift_log.getString("ball_wave_img"));
            giftModel.setSkill_content(gift_log.getString("skill_content"));
            return giftModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
