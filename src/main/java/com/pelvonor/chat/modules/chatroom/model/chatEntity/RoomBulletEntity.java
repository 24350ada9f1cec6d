/*
 * Turns a bullet (barrage) chat payload into a sender entity with level, badge and content fields,
 * plus three extra fields about the receiving user's live level. The constructor reads everything
 * from the "user" and "msg" objects. getSpannableString then chooses between a plain one-colour
 * line and the inherited badge layout, depending on whether a uid was set. The no-argument
 * constructor only sets the type, so such an entity renders on the plain path until setUid is
 * called.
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

public class RoomBulletEntity extends CommonChatEntity {

    /**
     * These three to_user values are copied from the "user" object when present. This class only
     * stores and returns them.
     */
    private int to_user_live_level;
    private int to_user_live_next_level;
    private String to_user_live_level_percent;

    /**
     * As in the other entities, ui_type and room_id are assigned again after the super call, and
     * the type key is set before parsing.
     */
    public RoomBulletEntity(UIType uiType, String room_id, String contentMsg) {
        super(uiType, room_id, contentMsg);
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_BULLET.getKey());
        // Name, uid and avatar are gathered into locals first and applied together after the
        // levels and content. A parse failure before that point leaves all three unset.
        String senderName = null;
        long uid = 0;
        String avatar = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(contentMsg);
            if (jsonObject.getJSONObject("user") != null) {
                senderName = jsonObject.getJSONObject("user").getString("nickname");
                // The uid comes from "id", unboxed to a long. If it is absent, the unboxing
                // throws, parsing stops and the catch takes over.
                uid = jsonObject.getJSONObject("user").getLong("id");
                avatar = jsonObject.getJSONObject("user").getString("avatar");
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                if (jsonObject.getJSONObject("user").get("in_room") != null) {
                    setIn_room(jsonObject.getJSONObject("user").getString("in_room"));
                }
                // Content is read only inside the "user" branch, so a payload with "msg" but no
                // "user" produces an entity with no content.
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
                if (jsonObject.getJSONObject("user").get("to_user_live_level") != null) {
                    // getInteger is unboxed into the int setter, while the next-level value uses
                    // getIntValue. Both are reached only when the key is non-null.
                    setTo_user_live_level(jsonObject.getJSONObject("user").getInteger("to_user_live_level"));
                }
                if (jsonObject.getJSONObject("user").get("to_user_live_next_level") != null) {
                    setTo_user_live_next_level(jsonObject.getJSONObject("user").getIntValue("to_user_live_next_level"));
                }
                if (jsonObject.getJSONObject("user").get("to_user_live_level_percent") != null) {
                    setTo_user_live_level_percent(jsonObject.getJSONObject("user").getString("to_user_live_level_percent"));
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, and fields already set are kept.
            e.printStackTrace();
        }
    }

    /**
     * No payload is parsed. uid stays 0, so rendering takes the plain path until fields are set
     * through the setters.
     */
    public RoomBulletEntity() {
        setType(MsgTypeEnum.ROOM_BULLET.getKey());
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

    /**
     * A uid of 0 selects the plain rendering, which applies only when no uid was set or the
     * payload had an id of 0. Any other uid uses the inherited badge layout.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        if (getUid() == 0) {
            // Example: name "A" and content "hi" give "A:hi", and a single colour span covers
            // [0,4). A null name or content appears as "null" in the text.
            String text = getSenderName() + ":" + getContent();
            SpannableString ss = new SpannableString(text);

            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder ss_b = new SpannableStringBuilder();
            ss_b.append(ss);
            return ss_b;
        } else {
            return super.getSpannableString(context);
        }
    }

}
