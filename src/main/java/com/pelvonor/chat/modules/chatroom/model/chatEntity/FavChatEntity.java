/*
 * Builds the chat-room line shown when a user follows the streamer. The constructor parses the
 * JSON payload's "user" object into the sender fields inherited from CommonChatEntity and sets a
 * fixed content text. getSpannableString then assembles one string from placeholder words, such as
 * "lv", role strings and flag words, followed by the name and the content. It walks a running
 * index over that string so that each badge span, the name colouring and the content colouring
 * cover exactly their own characters.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Chat entity for a follow event. Its layout of badges, name and content lines up with the badge
 * and colour helpers it inherits from CommonChatEntity.
 */
public class FavChatEntity extends CommonChatEntity {

    /**
     * The super call already receives uiType and room_id, and the fields are then assigned again
     * here. The type key is set before parsing, so it is present even when initData fails part
     * way.
     */
    public FavChatEntity(UIType uiType, String room_id, String contentMsg) {
        super(uiType, room_id, contentMsg);
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_FAV.getKey());
        initData(contentMsg);
    }

    /**
     * Fills the sender fields from contentMsg. Nothing is set unless a non-null "user" key exists,
     * and each optional key is copied only when it is present and non-null, so absent keys keep
     * their inherited defaults.
     */
    private void initData(String contentMsg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(contentMsg);
            if (jsonObject.get("user") != null) {
                setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                // uid is read here but applied later with setUid. An exception thrown at this
                // point therefore leaves uid unset together with every field after it.
                int uid = jsonObject.getJSONObject("user").getInteger("uid");
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                setUid(uid);
                // The content is a fixed text, not taken from the payload, so every follow line
                // reads the same after the name.
                setContent("关注了主播");
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    // The nested object is turned back into a JSON string and parsed again into
                    // the model class. The same approach is used for ward_data and, through
                    // parseArray, for the three role lists.
                    Vip_data vip_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class);
                    setVip_data(vip_data);
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    Ward_data ward_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class);
                    setWard_data(ward_data);
                }
                if (jsonObject.getJSONObject("user").get("role") != null) {
                    List<String> role = JSON.parseArray(jsonObject.getJSONObject("user").getString("role"), String.class);
                    setRole(role);
                }
                if (jsonObject.getJSONObject("user").get("role_url") != null) {
                    List<String> role_url = JSON.parseArray(jsonObject.getJSONObject("user").getString("role_url"), String.class);
                    setRole_url(role_url);
                }
                if (jsonObject.getJSONObject("user").get("role_ext") != null) {
                    List<RoleExt> role_ext = JSON.parseArray(jsonObject.getJSONObject("user").getString("role_ext"), RoleExt.class);
                    setRole_ext(role_ext);
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                }
                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
            }
        } catch (Exception e) {
            // Any parse exception is only printed. Fields set before the failure stay, and the
            // entity is still built and can still be rendered.
            e.printStackTrace();
        }
    }

    /**
     * Each badge is first written into the text as a placeholder word whose length is known, and
     * the matching span is then laid over exactly those characters. Because of this, every length
     * added to total must equal the length of the text appended for it, or every later span would
     * shift.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        StringBuilder s1_role = new StringBuilder();

        if (getRole() != null && !getRole().isEmpty()) {
            for (int i = 0; i < getRole().size(); i++) {
                s1_role.append(getRole().get(i));
            }
        }
        StringBuilder s2_role_url = new StringBuilder();
        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (int i = 0; i < getRole_url().size(); i++) {
                s2_role_url.append(getRole_url().get(i));
            }
        }
        StringBuilder s3_role_ext = new StringBuilder();
        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (int i = 0; i < getRole_ext().size(); i++) {
                s3_role_ext.append(getRole_ext().get(i).getType());
            }
        }
        // Each flag contributes its word only when its show-check passes, and the span loop below
        // repeats the same checks. The noble word includes a trailing space, so it takes six
        // characters.
        String s4 = (isShowVipLevel() ? "vip" : "");
        String s5 = (isShowStealth() ? "stealth" : "");
        String s6 = (isShowNoble() ? "noble " : "");
        String s7 = (isShowWardLevel() ? "ward" : "");
        String s8 = (isShowGender() ? "gender" : "");
        String s9 = (isShowFansClub() > 0 ? "fansClub" : "");
        String s10 = this.getSenderNameLeftEmpty() + this.getSenderName() + " ";
        String s11 = this.getContent();

        // "lv" holds two characters for the level span. The name and content come last, so their
        // spans start after every badge.
        String text = "lv" + s1_role + s2_role_url + s3_role_ext + s4 + s5 + s6 + s7 + s8 + s9 + s10 + s11;

        SpannableString ss = new SpannableString(text);

        // caozuo marks the start and total the end of the current span. Each block moves caozuo up
        // to total after it sets its span.
        int caozuo = 0;
        int total = 2;
        // 等级
        ss.setSpan(getLevelImgSpan(context), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        caozuo = total;
        // Example: with role ["a","bb"], the level span covers [0,2), "a" covers [2,3) and "bb"
        // covers [3,5), which leaves caozuo at 5 for the next badge.
        if (getRole() != null && !getRole().isEmpty()) {
            for (String s : getRole()) {
                total += s.length();
                ss.setSpan(getRoleImgSpan(context, s), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                caozuo = total;
            }
        }
        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (String s : getRole_url()) {
                total += s.length();
                ss.setSpan(getRoleUrlImgSpan(context, s), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                caozuo = total;
            }
        }
        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt ext : getRole_ext()) {
                // The characters reserved for a role_ext badge are its type string, matching what
                // was appended to s3_role_ext. The text and colour are passed only to the span.
                total += ext.getType().length();
                ss.setSpan(getRoleExtImgSpan(context, ext.getType(), ext.getText(), ext.getColor()), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                caozuo = total;
            }
        }
        if (isShowVipLevel()) {
            total += s4.length();
            ss.setSpan(getVipLevelImgSpan(context), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            caozuo = total;
        }
        if (isShowStealth()) {
            total += s5.length();
            ss.setSpan(getStealthImgSpan(context), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            caozuo = total;
        }
        if (isShowWardLevel()) {
            total += s7.length();
            ss.setSpan(getWardLevelImgSpan(context), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            caozuo = total;
        }
        if (isShowNoble()) {
            total += s6.length();
            ss.setSpan(getNobleImgSpan(context), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            caozuo = total;
        }
        if (isShowGender()) {
            total += s8.length();
            ss.setSpan(getGenderImgSpan(context), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            caozuo = total;
        }
        if (isShowFansClub() > 0) {
            total += s9.length();
            ss.setSpan(getFansClubImgSpan(context), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            caozuo = total;
        }
        // s10 holds the left padding, the name and a trailing space, so the name colour, the bold
        // style and the shadow all cover that whole range.
        total += s10.length();
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Names are bold only when the ward badge is shown, which matches the content shadow below
        // being dropped in that case.
        if (isShowWardLevel()) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan colorSpan = getNameShadowColorSpan(context);
        if (colorSpan != null) {
            ss.setSpan(colorSpan, caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The content range begins directly after the name range and runs to the end of the text.
        caozuo = total;
        total += s11.length();
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ShadowColorSpan colorSpan2 = getContentShadowColorSpan(context);
        if (colorSpan2 != null) {
            ss.setSpan(colorSpan2, caozuo, total, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(ss);
    }

    /**
     * With the ward badge shown there is no content shadow. Otherwise a new shadow span is built
     * on each call, with radius 2, dx 0, dy 2 and the follow shadow colour.
     */
    @Override
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        if (isShowWardLevel()) {
            return null;
        } else {
            ShadowColorSpan colorSpan2 = new ShadowColorSpan();
            colorSpan2.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_fav_text_shadow_color));
            return colorSpan2;
        }
    }

    /**
     * Returns a colour resource id, not a colour. Callers turn it into a colour through
     * getResources().getColor, as getSpannableString does.
     */
    @Override
    public int getTextColor() {
        return R.color.room_msg_fav_text_color;
    }

}
