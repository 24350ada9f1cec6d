/*
 * Builds a chat entity for a user action message of a caller-given type and renders it as a styled
 * line. The constructor copies the sender's profile from "user", takes the content from the
 * top-level "text", and keeps an optional animation name. getSpannableString joins an optional PK
 * team placeholder, the level, the roles and the badges with "name: content". A cursor then lays a
 * span over each placeholder in the same order, so every step must equal that placeholder's
 * length.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;

public class RoomOperaEntity extends CommonChatEntity {

    private String animation;
    /**
     * Stays 0 when "live_next_level" is absent.
     */
    private int live_next_level;
    private String live_level_percent;

    /**
     * Unlike the room-entry entity, the message type is taken from the caller rather than fixed.
     * Parse failures are caught and printed, leaving any unparsed fields at their defaults.
     */
    public RoomOperaEntity(UIType ui_type, String type, String room_id, String message) {
        super(ui_type, room_id, message);
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(type);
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
                if (json.getJSONObject("user").get("live_next_level") != null) {
                    setLive_next_level(json.getJSONObject("user").getIntValue("live_next_level"));
                }
                if (json.getJSONObject("user").get("live_level_percent") != null) {
                    setLive_level_percent(json.getJSONObject("user").getString("live_level_percent"));
                }
                if (json.getJSONObject("user").get("gender") != null) {
                    setGender(json.getJSONObject("user").getIntValue("gender"));
                }
                setUid(uid);
                setSenderName(nickName);
                // The content comes from the top-level "text", yet it is set only inside the
                // "user" branch. A message without "user" therefore leaves the content unset.
                setContent(json.getString("text"));

                if (json.getJSONObject("user").get("vip_data") != null) {
                    setVip_data(JSONObject.parseObject(json.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }
                if (json.getJSONObject("user").get("ward_data") != null) {
                    setWard_data(JSONObject.parseObject(json.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }
                if (json.getJSONObject("user").get("role") != null) {
                    setRole(JSON.parseArray(json.getJSONObject("user").getString("role"), String.class));
                }
                if (json.getJSONObject("user").get("role_ext") != null) {
                    setRole_ext(JSON.parseArray(json.getJSONObject("user").getString("role_ext"), RoleExt.class));
                }
                if (json.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(json.getJSONObject("user").getString("is_stealth"));
                }
                if (json.getJSONObject("user").get("in_club_level") != null) {
                    setIn_club_level(json.getJSONObject("user").getString("in_club_level"));
                }
                if (json.getJSONObject("user").get("in_club_name") != null) {
                    setIn_club_name(json.getJSONObject("user").getString("in_club_name"));
                }
            }
            // The animation is stored only when non-empty, so it stays null for an absent or empty
            // value.
            if (!TextUtils.isEmpty(json.getString("animation"))) {
                setAnimation(json.getString("animation"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        StringBuilder roleBuilder = new StringBuilder();
        if (getRole() != null && !getRole().isEmpty()) {
            for (String role : getRole()) {
                roleBuilder.append(role);
            }
        }


        StringBuilder roleExtBuilder = new StringBuilder();
        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt role_ext : getRole_ext()) {
                roleExtBuilder.append(role_ext.getType());
            }
        }


        // This placeholder is 4 characters long. Example: team shown with role ["host"] gives
        // "team" at [0,4), "lv" at [4,6) and "host" at [6,10), and the name starts at 10.
        String pk_team = isShowPkTeam() ? "team" : "";

        String vip_level = isShowVipLevel() ? "vip" : "";
        String stealth = isShowStealth() ? "stealth" : "";
        String ward_level = isShowWardLevel() ? "ward" : "";
        String gender = isShowGender() ? "gender" : "";
        String fans_club = isShowFansClub() > 0 ? "fansClub" : "";
        String text = pk_team + "lv" + roleBuilder  + roleExtBuilder + vip_level + stealth + ward_level + gender + fans_club + getSenderNameLeftEmpty() + getSenderName() + ": " + getContent();
        SpannableString sp = new SpannableString(text);
        int lastStartIndex = 0;
        if (isShowPkTeam()) {
            int nextIndex = lastStartIndex + pk_team.length();
            sp.setSpan(getTeamImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        // The level placeholder "lv" is always present, so this span is set on every call.
        int nextIndex = lastStartIndex + 2;
        sp.setSpan(getLevelImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);

        lastStartIndex = nextIndex;
        if (getRole() != null && !getRole().isEmpty()) {
            for (String role : getRole()) {
                nextIndex = lastStartIndex + role.length();
                sp.setSpan(getRoleImgSpan(context, role), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStartIndex = nextIndex;
            }
        }

        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt role_ext : getRole_ext()) {
                nextIndex = lastStartIndex + role_ext.getType().length();
                sp.setSpan(getRoleExtImgSpan(context, role_ext.getType(),role_ext.getText(),role_ext.getColor()), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStartIndex = nextIndex;
            }
        }

        if (isShowVipLevel()) {
            nextIndex = lastStartIndex + vip_level.length();
            sp.setSpan(getVipLevelImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowStealth()) {
            nextIndex = lastStartIndex + stealth.length();
            sp.setSpan(getStealthImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowWardLevel()) {
            nextIndex = lastStartIndex + ward_level.length();
            sp.setSpan(getWardLevelImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowGender()) {
            nextIndex = lastStartIndex + gender.length();
            sp.setSpan(getGenderImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        if (isShowFansClub()>0) {
            nextIndex = lastStartIndex + fans_club.length();
            sp.setSpan(getFansClubImgSpan(context), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            lastStartIndex = nextIndex;
        }

        // The name range includes the left padding and the ": " separator, so the separator takes
        // the name colour.
        nextIndex = lastStartIndex + (getSenderNameLeftEmpty() + getSenderName() + ": ").length();
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        // The name is bolded only when the ward badge is shown.
        if (isShowWardLevel()) {
            sp.setSpan(new StyleSpan(Typeface.BOLD), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
        if (nameShadowColorSpan != null) {
            sp.setSpan(nameShadowColorSpan, lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        lastStartIndex = nextIndex;
        nextIndex = lastStartIndex + getContent().length();
        // The content is tinted with getTextColor() only when the ward badge is shown. The shadow
        // below depends only on what getContentShadowColorSpan returns.
        if (isShowWardLevel()) {
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            sp.setSpan(contentShadowColorSpan, lastStartIndex, nextIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(sp);
    }

    /**
     * Returns null when the message had no animation or an empty one.
     */
    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public int getLive_next_level() {
        return live_next_level;
    }

    public void setLive_next_level(int live_next_level) {
        this.live_next_level = live_next_level;
    }

    /**
     * Kept as a string, exactly as the message gives it. It is null when absent.
     */
    public String getLive_level_percent() {
        return live_level_percent;
    }

    public void setLive_level_percent(String live_level_percent) {
        this.live_level_percent = live_level_percent;
    }
}
