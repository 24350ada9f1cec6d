/*
 * Turns a horn (speaker) message payload into a sender entity, with level, badge and content
 * fields read from the "user" and "msg" objects. When the user's "in_room" value is present, it
 * replaces the room_id passed in. getSpannableString renders a plain one-colour line when no uid
 * was set, and otherwise uses the inherited badge layout. end_in is not read from the payload and
 * is set only through its setter.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomHornEntity extends CommonChatEntity {

    /**
     * Not filled by either constructor. Callers set and read it through setEnd_in and getEnd_in.
     */
    private int end_in;

    public RoomHornEntity(UIType uiType, String room_id, String contentMsg) {
        super(uiType, room_id, contentMsg);
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
        // Name, uid and avatar are kept in locals and applied only after content. A parse failure
        // before that point leaves them unset.
        String senderName = null;
        long uid = 0;
        String avatar = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(contentMsg);
            if (jsonObject.getJSONObject("user") != null) {
                senderName = jsonObject.getJSONObject("user").getString("nickname");
                // The uid comes from "id", unboxed to a long. A missing value throws, and the
                // catch leaves every later field unset.
                uid = jsonObject.getJSONObject("user").getLong("id");
                avatar = jsonObject.getJSONObject("user").getString("avatar");
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                if (jsonObject.getJSONObject("user").get("in_room") != null) {
                    // The assignment stores "in_room" both in room_id and through setIn_room, so
                    // the room_id given to the constructor is replaced whenever this key exists.
                    setIn_room(this.room_id = jsonObject.getJSONObject("user").getString("in_room"));
                }
                // Content is read only inside the "user" branch, so a payload without "user" keeps
                // the content empty.
                if (jsonObject.getJSONObject("msg") != null) {
                    setContent(jsonObject.getJSONObject("msg").getString("content"));
                }
                setUid(uid);
                setSenderName(senderName);
                setAvatar(avatar);
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    Vip_data vip_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class);
                    setVip_data(vip_data);
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    Ward_data ward_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class);
                    setWard_data(ward_data);
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed. Fields already set stay on the entity.
            e.printStackTrace();
        }
    }

    /**
     * Only the type is set. uid stays 0, so the plain rendering path is used until a uid is set.
     */
    public RoomHornEntity() {
        setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
    }

    public int getEnd_in() {
        return end_in;
    }

    public void setEnd_in(int end_in) {
        this.end_in = end_in;
    }

    /**
     * A uid of 0 gives the plain line. Any other uid defers to the inherited layout with badges
     * and name colouring.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        if (getUid() == 0) {
            // Example: name "A" and content "hi" give "A:hi", with one colour span over [0,4).
            // Null parts appear as "null".
            String text = getSenderName() + ":" + getContent();
            SpannableString ss = new SpannableString(text);

            // 喇叭
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder ss_b = new SpannableStringBuilder();
            ss_b.append(ss);
            return ss_b;
        } else {
            return super.getSpannableString(context);
        }
    }

}
