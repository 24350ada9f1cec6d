/*
 * Turns a chat-room text message, received as a JSON string, into an entity and renders it as one
 * styled line. The constructor reads the sender profile from the nested "user" object, plus the
 * top-level content, raw_content and like_count, into inherited fields through setters.
 * getSpannableString builds a plain string of placeholder words for badges, then the sender label,
 * then the message. It runs that string through MoonUtil's face-expression pass. It then lays
 * image, color, bold and shadow spans over the result by walking a running offset through the
 * tokens.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomTextEntity extends CommonChatEntity {

    /**
     * Holds the top-level raw_content from the JSON, read only when a "user" object is present.
     * When rendering the current user's own message, it is shown instead of content if it is not
     * null.
     */
    private String my_content;

    public RoomTextEntity(CommonChatEntity.UIType ui_type, String room_id, String message_str) {
        super(ui_type, room_id, message_str);
        this.ui_type = ui_type;
        this.room_id = room_id;
        // Fixes the message type to the text key, whatever the JSON holds.
        setType(MsgTypeEnum.TEXT_TYPE.getKey());


        // Any failure, such as malformed JSON or a null result from parseObject, goes to the catch
        // below. The entity keeps whatever fields were set before the failure.
        try {
            JSONObject jsonObject = JSONObject.parseObject(message_str);
            // Sender fields are read only when a "user" object exists. Without it, content,
            // raw_content and like_count are not read either.
            if (jsonObject.getJSONObject("user") != null) {
                String sender_name = jsonObject.getJSONObject("user").getString("nickname");
                // getLong returns a boxed Long, so a missing id throws on unboxing here. The catch
                // swallows it and no later field is set.
                long uid = jsonObject.getJSONObject("user").getLong("id");
                if (jsonObject.getJSONObject("user").get("avatar") != null) {
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                }
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                // raw_content and like_count come from the top-level object, not from "user".
                if (jsonObject.getString("raw_content") != null) {
                    my_content = jsonObject.getString("raw_content");
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                setUid(uid);
                setSenderName(sender_name);
                // Set without a null check, so content is null when the key is absent.
                setContent(jsonObject.getString("content"));
                // The nested value is turned back into a JSON string and parsed again into the
                // target class. The role fields below are parsed the same way into lists.
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }
                if (jsonObject.getJSONObject("user").get("role") != null) {
                    setRole(JSON.parseArray(jsonObject.getJSONObject("user").getString("role"), String.class));
                }
                if (jsonObject.getJSONObject("user").get("role_url") != null) {
                    setRole_url(JSON.parseArray(jsonObject.getJSONObject("user").getString("role_url"), String.class));
                }
                if (jsonObject.getJSONObject("user").get("role_ext") != null) {
                    setRole_ext(JSON.parseArray(jsonObject.getJSONObject("user").getString("role_ext"), RoleExt.class));
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                }

                if (jsonObject.getString("like_count") != null) {
                    setLike_Count(jsonObject.getString("like_count"));
                }
            }


        } catch (Exception e) {
            // Errors are only printed, so construction still completes with a partly filled
            // entity.
            e.printStackTrace();
        }
    }


    /**
     * Returns null if any step of building the line throws, so callers get either a fully spanned
     * line or null.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        try {

            // For the current user's own messages, the locally stored nickname is shown rather
            // than the one carried in the message. For example, if getUid() equals the stored user
            // id, senderName is getUserNickName().
            String senderName = getUid() == PreferenceManager.getInstance().getUserId() ? PreferenceManager.getInstance().getUserNickName() : getSenderName();
            // Own messages prefer my_content and fall back to getContent(); other senders'
            // messages show getContent().
            String chatContent = getUid() == PreferenceManager.getInstance().getUserId() ? my_content != null ? my_content : getContent() : getContent();

            // Each role string is itself the placeholder text that its image span later covers, so
            // the list is joined with no separator. For example, roles ["a","bc"] give "abc", and
            // the spans cover one and then two characters.
            String roles = "";
            if (getRole() != null && !getRole().isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (String role : getRole()) {
                    builder.append(role);
                }
                roles = builder.toString();
            }


            String roleUrls = "";
            if (getRole_url() != null && !getRole_url().isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (String roleUrl : getRole_url()) {
                    builder.append(roleUrl);
                }
                roleUrls = builder.toString();
            }

            // A role_ext contributes only its type string as placeholder text; its text and color
            // go only to the span builder.
            String roleExts = "";
            if (getRole_ext() != null && !getRole_ext().isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (RoleExt roleExt : getRole_ext()) {
                    builder.append(roleExt.getType());
                }
                roleExts = builder.toString();
            }


            // Each badge is a fixed placeholder word, present only when its flag is on, and its
            // length is what the span code later steps over. "lv" is always present.
            String ekt = this.isShowPkTeam() ? "team" : "";
            String levelStr = "lv";
            String vipLevelStr = this.isShowVipLevel() ? "vip" : "";
            String stealthStr = this.isShowStealth() ? "stealth" : "";
            String nobleStr = this.isShowNoble() ? "noble " : "";
            String wardLevel = this.isShowWardLevel() ? "ward" : "";
            String genderStr = this.isShowGender() ? "gender" : "";
            String clubLevel = this.isShowFansClub() > 0 ? "fansClub" : "";
            // The label is any left padding from getSenderNameLeftEmpty, then the name, then ": ".
            // All of it gets the name styling below.
            String userIDStr = getSenderNameLeftEmpty() + senderName + ": ";


            // The order of concatenation fixes the character offsets that the span code below
            // depends on.
            String messageStr = ekt + levelStr + roles + roleUrls + roleExts + vipLevelStr + stealthStr + nobleStr + wardLevel + genderStr + clubLevel + userIDStr + chatContent;

            // Emoji recognition runs on the whole assembled string and uses the application
            // context, not the context passed in.
            SpannableString spannableString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, messageStr, 1, 0.35f);

            // Running offset: each step sets a span over the next token and advances by that
            // token's length, so skipping or moving a step shifts every later span. Example: with
            // the team badge shown, the team span covers 0-4 and the level span covers 4-6.
            int integer = 0;

            if (this.isShowPkTeam()) {
                spannableString.setSpan(this.getTeamImgSpan(context), integer, integer + ekt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                integer += ekt.length();
            }

            // The level badge is applied unconditionally, matching the always-present "lv".
            spannableString.setSpan(this.getLevelImgSpan(context), integer, integer + levelStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            integer += levelStr.length();

            if (getRole() != null && !getRole().isEmpty()) {
                for (String role : getRole()) {
                    spannableString.setSpan(this.getRoleImgSpan(context, role), integer, integer + role.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    integer += role.length();
                }
            }

            if (getRole_url() != null && !getRole_url().isEmpty()) {
                for (String roleUrl : getRole_url()) {
                    spannableString.setSpan(this.getRoleUrlImgSpan(context, roleUrl), integer, integer + roleUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    integer += roleUrl.length();
                }
            }

            if (getRole_ext() != null && !getRole_ext().isEmpty()) {

                for (RoleExt roleExt : getRole_ext()) {
                    // The span width comes from the type string only.
                    spannableString.setSpan(this.getRoleExtImgSpan(context, roleExt.getType(), roleExt.getText(), roleExt.getColor()), integer, integer + roleExt.getType().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    integer += roleExt.getType().length();
                }
            }

            if (this.isShowVipLevel()) {
                spannableString.setSpan(this.getVipLevelImgSpan(context), integer, integer + vipLevelStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                integer += vipLevelStr.length();
            }

            if (this.isShowStealth()) {
                spannableString.setSpan(this.getStealthImgSpan(context), integer, integer + stealthStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                integer += stealthStr.length();
            }

            if (this.isShowWardLevel()) {
                spannableString.setSpan(this.getWardLevelImgSpan(context), integer, integer + wardLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                integer += wardLevel.length();
            }

            if (this.isShowNoble()) {
                spannableString.setSpan(this.getNobleImgSpan(context), integer, integer + nobleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                integer += nobleStr.length();
            }

            if (this.isShowGender()) {
                spannableString.setSpan(this.getGenderImgSpan(context), integer, integer + genderStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                integer += genderStr.length();
            }

            if (this.isShowFansClub() > 0) {
                spannableString.setSpan(this.getFansClubImgSpan(context), integer, integer + clubLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                integer += clubLevel.length();
            }
            // The start of the sender label, after all badges.
            int start = integer;

            integer += userIDStr.length();
            // The name color covers the whole label, including the trailing ": ". Bold is added
            // only when the ward level is shown.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), start, integer, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (this.isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, integer, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The shadow is optional; a null span leaves the range unshadowed.
            ShadowColorSpan usrShadowColorSpan = getNameShadowColorSpan(context);
            if (usrShadowColorSpan != null) {
                spannableString.setSpan(usrShadowColorSpan, start, integer, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The content runs from the end of the label to the end of the string. For example, a
            // label ending at 20 with content "hi" gives 20-22.
            int start1 = integer;

            integer += chatContent.length();

            // The content gets the custom text color only when the ward level is shown; otherwise
            // the view's own color applies.
            if (this.isShowWardLevel()) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), start1, integer, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
            if (contentShadowColorSpan != null) {
                spannableString.setSpan(contentShadowColorSpan, start1, integer, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Returns a new builder that copies the text along with every span set above.
            return new SpannableStringBuilder(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
