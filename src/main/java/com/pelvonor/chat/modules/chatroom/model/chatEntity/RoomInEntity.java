/*
 * Turns a room-entry JSON message into a chat entity and renders it as one styled line of text.
 * The constructor copies the sender's profile from the "user" object into the inherited fields.
 * When present, it also builds a drive-car record and keeps a pet effect picture.
 * getSpannableString then joins placeholder words with the sender name and greeting. It walks a
 * cursor through that text, laying an image or style span over each placeholder's characters. Each
 * cursor step must add exactly the length of the placeholder it covers, or every later span
 * shifts.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.PetData;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quavovia.huadeng.R;

public class RoomInEntity extends CommonChatEntity {

    /**
     * Stays null unless the message carries a "limo" object. When set, it also holds copies of the
     * sender's nickname, wealth level, avatar, vip data, ward data and pet effect picture.
     */
    private RoomDriveCar mRoomDriveCar;
    private String effect_pic;
    /**
     * Stays 0 when the "user" object has no "room_show_in" key.
     */
    private int room_show_in = 0;

    /**
     * Any exception while parsing is caught and printed, so the entity is never rejected. Fields
     * assigned before the failure keep their values and the rest keep their defaults. The like and
     * view counts are read from the top level, so they can be set even when "user" is absent.
     */
    public RoomInEntity(UIType ui_type, String room_id, String message) {
        super(ui_type, room_id, message);
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_IN.getKey());
        try {
            JSONObject json = JSONObject.parseObject(message);
            if (json.getJSONObject("user") != null) {
                String nickName = json.getJSONObject("user").getString("nickname");
                long uid = json.getJSONObject("user").getLong("id");
                if (json.getJSONObject("user").get("avatar") != null) {
                    setAvatar(json.getJSONObject("user").getString("avatar"));
                }
                if (json.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(json.getJSONObject("user").getInteger("wealth_level"));
                }
                if (json.getJSONObject("user").get("live_level") != null) {
                    setLive_level(json.getJSONObject("user").getInteger("live_level"));
                }
                if (json.getJSONObject("user").get("gender") != null) {
                    setGender(json.getJSONObject("user").getIntValue("gender"));
                }
                if (json.getJSONObject("user").get("room_show_in") != null) {
                    room_show_in = json.getJSONObject("user").getIntValue("room_show_in");
                }
                // This relies on wealth_level having been set just above. A level of 12 or more
                // picks the first greeting, and 11 or less picks the second. If the key is absent,
                // whatever default getWealth_level returns decides.
                if (getWealth_level() >= 12) {
                    setContent("闪亮登场!");
                } else {
                    setContent("来捧场了!");
                }
                setUid(uid);
                setSenderName(nickName);

                // Nested objects are re-read as their JSON string and then parsed into Vip_data.
                // This is done the same way for ward data, for the role lists and for role_ext.
                if (json.getJSONObject("user").get("vip_data") != null) {
                    setVip_data(JSONObject.parseObject(json.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }
                if (json.getJSONObject("user").get("ward_data") != null) {
                    setWard_data(JSONObject.parseObject(json.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }
                if (json.getJSONObject("user").get("role") != null) {
                    setRole(JSON.parseArray(json.getJSONObject("user").getString("role"), String.class));
                }
                if (json.getJSONObject("user").get("role_url") != null) {
                    setRole_url(JSON.parseArray(json.getJSONObject("user").getString("role_url"), String.class));
                }
                if (json.getJSONObject("user").get("role_ext") != null) {
                    setRole_ext(JSON.parseArray(json.getJSONObject("user").getString("role_ext"), RoleExt.class));
                }
                if (json.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(json.getJSONObject("user").getString("is_stealth"));
                }
                if (json.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(json.getJSONObject("user").getString("noble_level"));
                }
                if (json.getJSONObject("user").get("in_club_level") != null) {
                    setIn_club_level(json.getJSONObject("user").getString("in_club_level"));
                }
                if (json.getJSONObject("user").get("in_club_name") != null) {
                    setIn_club_name(json.getJSONObject("user").getString("in_club_name"));
                }
                // The pet effect picture must be read before the "limo" block, because that block
                // copies effect_pic into the car. Only the picture is kept and the rest of PetData
                // is dropped.
                if (json.getJSONObject("user").get("pet_data") != null) {
                    PetData petData = JSONObject.parseObject(json.getJSONObject("user").getString("pet_data"), PetData.class);
                    effect_pic = petData.getEffect_pic();
                }
                // This block runs after avatar, wealth level, vip data and ward data are parsed,
                // so the car receives their filled values. Moving it earlier would copy defaults
                // instead.
                if (json.getJSONObject("user").get("limo") != null) {
                    mRoomDriveCar = JSONObject.parseObject(json.getJSONObject("user").getString("limo"), RoomDriveCar.class);
                    mRoomDriveCar.setNickname(nickName);
                    mRoomDriveCar.setWealth_level(getWealth_level());
                    mRoomDriveCar.setAvatar(getAvatar());
                    mRoomDriveCar.setVip_data(getVip_data());
                    mRoomDriveCar.setWard_data(getWard_data());
                    mRoomDriveCar.setEffect_pic(effect_pic);
                }
            }
            // These two counts are read from the top-level message, not from "user".
            if (json.getString("like_count") != null) {
                setLike_Count(json.getString("like_count"));
            }
            if (json.getString("view_count") != null) {
                setView_count(json.getString("view_count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        if(getUid()==getRoomId()){
            setContent("来巡逻了！");
        }
        // Role names are used directly as their own placeholder text, so each role span covers
        // exactly role.length() characters. Role URLs follow the same pattern, and role_ext uses
        // its getType() string.
        StringBuilder roleBuilder = new StringBuilder();
        if (getRole() != null && !getRole().isEmpty()) {
            for (String role : getRole()) {
                roleBuilder.append(role);
            }
        }
        StringBuilder roleUrlBuilder = new StringBuilder();
        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (String role_url : getRole_url()) {
                roleUrlBuilder.append(role_url);
            }
        }

        StringBuilder roleExtBuilder = new StringBuilder();
        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt role_ext : getRole_ext()) {
                roleExtBuilder.append(role_ext.getType());
            }
        }

        String vip_level = isShowVipLevel() ? "vip" : "";
        String stealth = isShowStealth() ? "stealth" : "";
        // This placeholder carries a trailing space, so it is 6 characters long and its cursor
        // step below is 6.
        String noble = isShowNoble() ? "noble " : "";
        String ward_level = isShowWardLevel() ? "ward" : "";
        String gender = isShowGender() ? "gender" : "";
        String fans_club = isShowFansClub()>0 ? "fansClub" : "";

        // The placeholder text puts noble before ward, then gender and fansClub. The sender name
        // follows, preceded by getSenderNameLeftEmpty() and followed by a single space before the
        // content.
        String text = "lv" + roleBuilder + roleUrlBuilder +roleExtBuilder+ vip_level + stealth + noble +ward_level
                +gender+fans_club+ getSenderNameLeftEmpty() + getSenderName() + " " + getContent();

        SpannableString sp = new SpannableString(text);
        // The level span covers the first two characters. Example: roles ["admin"] with vip shown
        // gives "lv" at [0,2), "admin" at [2,7) and "vip" at [7,10), and the name starts at 10.
        int lastStartIndex = 2;
        sp.setSpan(getLevelImgSpan(context), 0, lastStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (getRole() != null && !getRole().isEmpty()) {
            for (String role : getRole()) {
                int nextIndex = lastStartIndex + role.length();
                sp.setSpan(getRoleImgSpan(context, role), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStartIndex = nextIndex;
            }
        }

        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (String role_url : getRole_url()) {
                int nextIndex = lastStartIndex + role_url.length();
                sp.setSpan(getRoleUrlImgSpan(context, role_url), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStartIndex = nextIndex;
            }
        }

        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt role_ext : getRole_ext()) {
                int nextIndex = lastStartIndex + role_ext.getType().length();
                sp.setSpan(getRoleExtImgSpan(context, role_ext.getType(),role_ext.getText(),role_ext.getColor()), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStartIndex = nextIndex;
            }
        }

        if (isShowVipLevel()) {
            int nextIndex = lastStartIndex + vip_level.length();
            sp.setSpan(getVipLevelImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowStealth()) {
            int nextIndex = lastStartIndex + stealth.length();
            sp.setSpan(getStealthImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowWardLevel()) {
            int nextIndex = lastStartIndex + ward_level.length();
            sp.setSpan(getWardLevelImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }
        if (isShowNoble()) {
            int nextIndex = lastStartIndex + noble.length();
            sp.setSpan(getNobleImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowGender()) {
            int nextIndex = lastStartIndex + gender.length();
            sp.setSpan(getGenderImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowFansClub()>0) {
            int nextIndex = lastStartIndex + fans_club.length();
            sp.setSpan(getFansClubImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        // The name range includes the left padding and the trailing space. Colour, optional bold
        // and shadow all use this same range.
        int nextIndex = lastStartIndex + (getSenderNameLeftEmpty() + getSenderName() + " ").length();
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        // The name is bolded only when the ward level badge is shown.
        if (isShowWardLevel()) {
            sp.setSpan(new StyleSpan(Typeface.BOLD), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
        if (nameShadowColorSpan != null) {
            sp.setSpan(nameShadowColorSpan, lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        lastStartIndex = nextIndex;
        // The content range runs to the end of the text, since the content is the last part
        // appended.
        nextIndex = lastStartIndex + getContent().length();
        // The content gets the room-in text colour only when the ward badge is shown. Otherwise it
        // keeps the view's default colour.
        if (isShowWardLevel()) {
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            sp.setSpan(contentShadowColorSpan, lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(sp);
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_text_room_in;
    }

    @Override
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        if (isShowWardLevel()) {
            ShadowColorSpan span = new ShadowColorSpan();
            span.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_text_room_in_shadow));
            return span;
        } else {
            ShadowColorSpan span = new ShadowColorSpan();
            span.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_text_room_in_shadow));
            return span;
        }
    }

    public int getRoom_show_in() {
        return room_show_in;
    }

    /**
     * Returns null when the entry message had no "limo" object.
     */
    public RoomDriveCar getmRoomDriveCar() {
        return mRoomDriveCar;
    }

    /**
     * Returns null when the entry message had no "pet_data".
     */
    public String getEffect_pic() {
        return effect_pic;
    }
}
