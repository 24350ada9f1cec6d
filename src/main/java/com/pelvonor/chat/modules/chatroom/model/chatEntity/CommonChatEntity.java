/*
 * Holds one chat-room message parsed from a JSON payload and renders it as a single styled line:
 * badges first, then the sender name and the message text. The constructor fills the sender, count
 * and bubble fields from the payload. getSpannableString joins a placeholder word for each badge
 * that an isShow check allows, then the name and content, and lays image spans over those
 * placeholders at running offsets. Each badge span comes from a get…ImgSpan method that sizes a
 * drawable with values such as scale_height and role_height. Several checks read the current room
 * through RoomController, and the protected isShow and span methods let a subclass change which
 * badges appear.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.level.LevelDrawablBuilder;
import com.pelvonor.chat.customview.textview.ImageTextSpan;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CommonChatEntity implements ChatEntity {
    /**
     * The constructor overwrites this with its argument; only the no-argument constructor keeps
     * VIDEO.
     */
    protected UIType ui_type = UIType.VIDEO;
    private String grpSendName;
    /**
     * The parsing constructor never reads this field, so setContent must supply it before
     * getSpannableString, which measures its length.
     */
    private String content;
    private String type;
    private long uid;
    private int wealth_level;
    private int live_level;
    private String avatar;
    private int gender = 0;//0未知 1男 2女
    private Vip_data vip_data;
    private Ward_data ward_data;
    private long updated_at;
    private long send_time;//发送消息时间
    private String is_stealth;//是否隐身
    private String noble_level;//贵族等级
    private String in_club_level;//在此直播间的 粉丝团等级
    private String in_club_name;//当前在此直播间的粉丝团昵称
    private String in_room;//是否在当前房间
    /**
     * This is not read from the payload; it is set through setRoom_id and compared with the
     * current room in getTeamImgSpan.
     */
    protected String room_id;
    private List<String> bubble_padding = new ArrayList<>();
    private String bubble_url;
    private String like_count;
    private String view_count;
    /**
     * These three lists are created once and kept. Their setters replace the contents in place, so
     * a reference taken from a getter remains this entity's live list.
     */
    private List<String> role = new ArrayList<>();
    private List<String> role_url = new ArrayList<>();
    private List<RoleExt> role_ext = new ArrayList<>();
    /**
     * This is read from the top level of the payload, not from the user object, and stays 0 when
     * the key is absent.
     */
    private int show_more_than_level;

    /**
     * Sender fields come from the payload's user object, while counts, bubble and
     * show_more_than_level come from the top level. Each field is set only when its key is
     * present, so absent keys keep the defaults declared above, such as gender 0 and empty role
     * lists. Any exception, including one from malformed JSON, is caught and printed instead of
     * thrown, so the entity keeps whatever was set before the failure.
     */
    public CommonChatEntity(UIType ui_type, String type, String data) {
        this.ui_type = ui_type;
        setType(type);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // The user object is looked up again for every key; a payload without it leaves all
            // sender fields at their defaults.
            if (jsonObject.getJSONObject("user") != null) {
                if (jsonObject.getJSONObject("user").get("avatar") != null) {
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                }
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                if (jsonObject.getJSONObject("user").get("id") != null) {
                    setUid(jsonObject.getJSONObject("user").getLong("id"));
                }
                if (jsonObject.getJSONObject("user").get("nickname") != null) {
                    setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                }
                // Nested objects are turned back into JSON text and parsed into their model
                // classes; role lists below are parsed the same way into typed lists.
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

                if (jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                }

                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }

                if (jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                }
            }
            // getString returns null for a missing key, so an absent count is skipped; a count
            // sent as a number is stored as its text.
            if (jsonObject.getString("like_count") != null) {
                setLike_Count(jsonObject.getString("like_count"));
            }
            if (jsonObject.getString("view_count") != null) {
                setView_count(jsonObject.getString("view_count"));
            }
            if (jsonObject.getJSONObject("bubble") != null) {
                if (jsonObject.getJSONObject("bubble").getString("bubble_url") != null) {
                    setBubble_url(jsonObject.getJSONObject("bubble").getString("bubble_url"));
                }
                if (jsonObject.getJSONObject("bubble").getString("bubble_padding") != null) {
                    // Unlike the role setters, this replaces the padding list reference instead of
                    // copying into the existing list.
                    setBubble_padding(JSON.parseArray(jsonObject.getJSONObject("bubble").getString("bubble_padding"), String.class));
                }
            }
            if (jsonObject.get("show_more_than_level") != null) {
                show_more_than_level = jsonObject.getIntValue("show_more_than_level");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves every field at its default, so callers fill the entity through setters.
     */
    public CommonChatEntity() {
    }

    @Override
    public String getNoble_level() {
        return noble_level;
    }

    @Override
    public int getShow_more_than_level() {
        return show_more_than_level;
    }

    @Override
    public void setShow_more_than_level(int show_more_than_level) {
        this.show_more_than_level = show_more_than_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getLike_Count() {
        return like_count;
    }

    public void setLike_Count(String like_count) {
        this.like_count = like_count;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    @Override
    public String getBubble_url() {
        return bubble_url;
    }

    public void setBubble_url(String bubble_url) {
        this.bubble_url = bubble_url;
    }

    @Override
    public List<String> getBubble_padding() {
        return bubble_padding;
    }

    public void setBubble_padding(List<String> bubble_padding) {
        this.bubble_padding = bubble_padding;
    }

    @Override
    public String getSenderName() {
        return grpSendName;
    }

    public void setSenderName(String senderName) {
        this.grpSendName = senderName;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    @Override
    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    @Override
    public String getAvatar() {
        return avatar;

    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    @Override
    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    @Override
    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public List<String> getRole() {

        return role;
    }

    /**
     * Copies the argument into the existing list, so later changes to the caller's list do not
     * reach this entity.
     */
    public void setRole(List<String> role) {
        this.role.clear();
        this.role.addAll(role);
    }

    public List<String> getRole_url() {
        return role_url;
    }

    public void setRole_url(List<String> role_url) {
        this.role_url.clear();
        this.role_url.addAll(role_url);
    }

    public List<RoleExt> getRole_ext() {
        return role_ext;
    }

    public void setRole_ext(List<RoleExt> role_ext) {
        this.role_ext.clear();
        this.role_ext.addAll(role_ext);
    }

    /**
     * Returns a color resource id, not a color value. Ward holders get white. Otherwise gender 1
     * gets the man color and every other value, including 0 for unknown, gets the woman color.
     */
    @Override
    public int getNameColor() {
        if (isShowWardLevel()) return R.color.white;
        return getGender() == 1 ? R.color.room_msg_name_color_gender_man : R.color.room_msg_name_color_gender_woman;
    }

    /**
     * Returns null when no shadow applies: a ward level other than "1", "2" or "3", or a gender
     * other than 1 or 2. getSpannableString skips a null result. Ward status is checked before
     * gender, so a ward holder never gets a gender shadow.
     */
    @Override
    public ShadowColorSpan getNameShadowColorSpan(Context context) {
        if (isShowWardLevel()) {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            if (TextUtils.equals("1", getWard_data().getLevel())) {
                shadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color1));
            } else if (TextUtils.equals("2", getWard_data().getLevel())) {
                shadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color2));
            } else if (TextUtils.equals("3", getWard_data().getLevel())) {
                shadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color3));
            } else {
                shadowColorSpan = null;
            }
            return shadowColorSpan;
        } else {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            if (getGender() == 1) {
                shadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_name_color_gender_man_shadow));
            } else if (getGender() == 2) {
                shadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_name_color_gender_woman_shadow));
            } else {
                shadowColorSpan = null;
            }
            return shadowColorSpan;
        }
    }

    @Override
    public int getTextColor() {
        return R.color.white;
    }

    /**
     * Both branches build the same shadow settings, so the content shadow does not depend on ward
     * status.
     */
    @Override
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        if (isShowWardLevel()) {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            shadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.black30));
            return shadowColorSpan;
        } else {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            shadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.black30));
            return shadowColorSpan;
        }
    }

    /**
     * Builds the whole message line in two passes. The first pass concatenates placeholder words
     * for each shown badge with the name and content. The second pass walks a running offset
     * across those words in fixed order and sets a span over each one, so every placeholder's
     * length decides its range. The badge ranges add up to the same total as the placeholder text,
     * so the name always starts right after the last badge.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Each role key doubles as its own placeholder text, so the key's length, not the icon
        // size, sets how many characters its icon span covers.
        StringBuilder roleBuilder = new StringBuilder();
        if (getRole() != null && !getRole().isEmpty()) {
            for (String s : getRole()) {
                roleBuilder.append(s);
            }
        }

        StringBuilder roleUrlBuilder = new StringBuilder();
        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (String s : getRole_url()) {
                roleUrlBuilder.append(s);
            }
        }

        // Role extensions use their type string as the placeholder, matching the offsets computed
        // from getType in the loop below.
        StringBuilder roleExtBuilder = new StringBuilder();
        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt s : getRole_ext()) {
                roleExtBuilder.append(s.getType());
            }
        }
        String pkTeamStr = isShowPkTeam() ? "team" : "";
        String levelStr = "lv";
        String rolesStr = roleBuilder.toString();
        String roleUrlsStr = roleUrlBuilder.toString();
        String roleExtsStr = roleExtBuilder.toString();
        String vipStr = isShowVipLevel() ? "vip" : "";
        String stealthStr = isShowStealth() ? "stealth" : "";//是否隐身
        // This placeholder carries a trailing space, so it spans six characters.
        String nobleStr = isShowNoble() ? "noble " : "";
        String wardLevelStr = isShowWardLevel() ? "ward" : "";
        String genderStr = isShowGender() ? "gender" : "";
        String fansClubStr = isShowFansClub() > 0 ? "fansClub" : "";

        // Example: no PK, no roles, stealth "1", ward level "2", name "Tom", content "hi" give
        // "lvstealthward Tom: hi". Level covers 0–2, stealth 2–9, ward 9–13, the name block " Tom:
        // " 13–19, and the content 19–21.
        String contentStrTmp = pkTeamStr + levelStr + rolesStr + roleUrlsStr + roleExtsStr + vipStr + stealthStr + nobleStr + wardLevelStr + genderStr
                + fansClubStr + getSenderNameLeftEmpty() + getSenderName() + ": " + getContent();
        // The offsets below index into this result using the lengths of the input pieces, so they
        // rely on it keeping those characters at their positions.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, contentStrTmp, ImageSpan.ALIGN_BASELINE, 0.35f);

        // start is the running offset: each block below covers start to start plus its placeholder
        // length, then moves start to that end.
        int start = 0;
        int startOffset = 0;
        int endOffset = 0;

        if (isShowPkTeam()) {
            startOffset = start;
            endOffset = start + pkTeamStr.length();
            spannableString.setSpan(getTeamImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = endOffset;
        }

        // The level badge has no show check, so its two-character "lv" range is always laid.
        startOffset = start;
        endOffset = start + levelStr.length();
        spannableString.setSpan(getLevelImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = endOffset;
        if (getRole() != null && !getRole().isEmpty()) {
            for (String role : getRole()) {
                startOffset = start;
                endOffset = start + role.length();
                spannableString.setSpan(getRoleImgSpan(context, role), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = endOffset;
            }
        }

        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (String roleUrl : getRole_url()) {
                startOffset = start;
                endOffset = start + roleUrl.length();
                spannableString.setSpan(getRoleUrlImgSpan(context, roleUrl), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = endOffset;
            }
        }

        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                startOffset = start;
                endOffset = start + roleExt.getType().length();
                spannableString.setSpan(getRoleExtImgSpan(context, roleExt.getType(), roleExt.getText(), roleExt.getColor()), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = endOffset;
            }
        }

        if (isShowVipLevel()) {
            startOffset = start;
            endOffset = start + vipStr.length();
            spannableString.setSpan(getVipLevelImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = endOffset;
        }

        if (isShowStealth()) {//是否隐身
            startOffset = start;
            endOffset = start + stealthStr.length();
            spannableString.setSpan(getStealthImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = endOffset;
        }

        if (isShowWardLevel()) {
            startOffset = start;
            endOffset = start + wardLevelStr.length();
            spannableString.setSpan(getWardLevelImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = endOffset;
        }

        if (isShowNoble()) {
            startOffset = start;
            endOffset = start + nobleStr.length();
            spannableString.setSpan(getNobleImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = endOffset;
        }

        if (isShowGender()) {
            startOffset = start;
            endOffset = start + genderStr.length();
            spannableString.setSpan(getGenderImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = endOffset;
        }

        if (isShowFansClub() > 0) {
            startOffset = start;
            endOffset = start + fansClubStr.length();
            spannableString.setSpan(getFansClubImgSpan(context), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = endOffset;
        }

        // The name range includes the left padding and the ": " separator, so all three get the
        // name color, bold for ward holders, and the name shadow.
        startOffset = start;
        endOffset = start + (getSenderNameLeftEmpty() + getSenderName() + ": ").length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isShowWardLevel()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
        if (nameShadowColorSpan != null) {
            spannableString.setSpan(nameShadowColorSpan, startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        start = endOffset;
        startOffset = start;
        // The content keeps its default color unless the sender is a ward holder; the content
        // shadow applies either way.
        endOffset = start + getContent().length();
        if (isShowWardLevel()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            spannableString.setSpan(contentShadowColorSpan, startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(spannableString);
    }

    /**
     * The badge shows the live level when the sender's uid equals the current room id, otherwise
     * the wealth level. A ROOM_LEVEL_UP message always shows the live level, because that check
     * runs last and overrides the first choice.
     */
    protected CenterImageSpan getLevelImgSpan(Context context) {
        int liveLevel = getLive_level();
        int wealthLevel = getWealth_level();
        Drawable drawable;
        if (getUid() == getRoomId()) {
            drawable = LevelDrawablBuilder.getLiveLevelDrawable(context, liveLevel, scale_height);
        } else {
            drawable = LevelDrawablBuilder.getWealthDrawable(context, wealthLevel, scale_height);
        }
        if (getType().equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {
            drawable = LevelDrawablBuilder.getLiveLevelDrawable(context, liveLevel, scale_height);
        }
        Rect rect = drawable.getBounds();
        // Widens the bounds 2dp on the right to leave a gap after the badge.
        drawable.setBounds(0, 0, rect.right + OtherUtils.dpToPx(2), rect.bottom);
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Scales the role icon to role_height while keeping its aspect ratio. For example, a 40×20
     * icon with role_height 16 gives scale 0.8 and width 32, with bounds from 2dp to 2dp+32. The
     * 2dp left inset spaces the icon from the previous badge.
     */
    protected CenterImageSpan getRoleImgSpan(Context context, String role) {
        int roleDrawable = ImageRes.getRoleDrawable(role);
        Drawable drawable = context.getResources().getDrawable(roleDrawable);
        if (drawable != null) {
            int height = drawable.getIntrinsicHeight();
            float scale = (role_height * 1.0f) / height;
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            drawable.setBounds(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2) + width, role_height);
        }
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Sizes the drawable like getRoleImgSpan but with role_ext_height and no left inset, then
     * draws the extension's text over it.
     */
    protected ImageTextSpan getRoleExtImgSpan(Context context, String role, String text, String color) {
        int roleDrawable = ImageRes.getRoleDrawable(role);
        Drawable drawable = context.getResources().getDrawable(roleDrawable);
        if (drawable != null) {
            int height = drawable.getIntrinsicHeight();
            float scale = (role_ext_height * 1.0f) / height;
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            drawable.setBounds(0, 0, width, role_ext_height);
        }
        ImageTextSpan imageTextSpan = new ImageTextSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Color.parseColor accepts formats such as "#RRGGBB" and throws IllegalArgumentException
        // for a string it cannot parse.
        imageTextSpan.setText(text, role_ext_Size, Color.parseColor(color), OtherUtils.dpToPx(0));
        return imageTextSpan;
    }

    /**
     * Loads a role icon from a URL through a disk cache keyed by the MD5 of the URL. If the cached
     * file exists, it is decoded at once.
     */
    protected CenterImageSpan getRoleUrlImgSpan(Context context, String role) {
        final Bitmap[] bitmap = {null};
        final String dirPath = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(role);
        final File file = new File(dirPath);
        if (file.exists()) {
            bitmap[0] = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            // The download runs asynchronously into the same directory and file name that the
            // cache check reads. The span below is built from whatever bitmap[0] holds at return
            // time, and a later call finds the downloaded file.
            OkHttpUtils.get().url(OtherUtils.getFileUrl(role)).build()
                    .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(role)) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            bitmap[0] = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                    });
        }

        // With no bitmap, the drawable is returned without bounds being set here.
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap[0]);
        if (bitmap[0] != null) {
            int height = drawable.getIntrinsicHeight();
            float scale = (role_height * 1.0f) / height;
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            drawable.setBounds(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2) + width, role_height);
        }
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * This span is only laid when isShowGender returns true, which this class never does.
     */
    protected CenterImageSpan getGenderImgSpan(Context context) {
        Drawable drawable = getGenderDrawable(context.getResources().getDrawable(R.drawable.user_home_zhuye_woman_icon));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Scales a drawable to scale_height while keeping its aspect ratio, with a 2dp left inset.
     * Here it is used for the stealth icon.
     */
    protected Drawable getLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            int height = drawable.getIntrinsicHeight();
            float scale = (scale_height * 1.0f) / height;
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            drawable.setBounds(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2) + width, scale_height);
        }
        return drawable;
    }

    /**
     * Returns true only when a room helper and its PK helper both exist and PK mode is on;
     * otherwise the team badge and its placeholder are omitted.
     */
    protected boolean isShowPkTeam() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            PkRoomHelper pkRoomHelper = helper.getPkRoomHelper();
            if (pkRoomHelper != null) {
                return pkRoomHelper.isPKMode();
            }
        }
        return false;
    }

    /**
     * Picks one of two team icons: one when the message's room_id matches the room currently
     * managed by RoomController, the other otherwise.
     */
    protected CenterImageSpan getTeamImgSpan(Context context) {
        Drawable drawable = null;
        if (getRoom_id().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            drawable = getPKTeamDrawable(context.getResources().getDrawable(R.drawable.wofang));
        } else {
            drawable = getPKTeamDrawable(context.getResources().getDrawable(R.drawable.fanfang));
        }
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Always false in this class, so the VIP badge and its placeholder appear only when a subclass
     * overrides this.
     */
    protected boolean isShowVipLevel() {
        return false;
    }

    protected CenterImageSpan getVipLevelImgSpan(Context context) {
        Drawable drawable = getVipLevelDrawable(context.getResources().getDrawable(ImageRes.getVipLevel(getVip_data().getLevel())));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    protected Drawable getVipLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            // The VIP icon is drawn as a square of vip_height on each side, after a 2dp left
            // inset.
            drawable.setBounds(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2) + vip_height, vip_height);
        }
        return drawable;
    }

    protected Drawable getGenderDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2) + gender_width, gender_height);
        }
        return drawable;
    }

    protected Drawable getPKTeamDrawable(Drawable drawable) {
        if (drawable != null) {
            // No left inset is used here; the width is pk_team_width minus 20dp.
            drawable.setBounds(0, 0, pk_team_width - OtherUtils.dpToPx(20), pk_team_height);
        }
        return drawable;
    }

    /**
     * The ward badge shows only when ward data exists and its level is neither null nor "0". The
     * same check also sets the name color, bold style and both shadows.
     */
    protected boolean isShowWardLevel() {
        if (getWard_data() == null) return false;
        if (getWard_data().getLevel() == null) return false;
        if ("0".equalsIgnoreCase(getWard_data().getLevel())) return false;
        return true;
    }

    protected CenterImageSpan getWardLevelImgSpan(Context context) {
        Drawable drawable = getWardLevelDrawable(context.getResources().getDrawable(ImageRes.getWardLevel(getWard_data().getLevel())));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    protected Drawable getWardLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2) + ward_width, ward_height);
        }
        return drawable;
    }

    protected CenterImageSpan getNobleImgSpan(Context context) {
        // The noble level maps to imageNoble by level minus 1, so level "3" uses index 2.
        // isShowNoble limits the level to 1 through imageNoble.length before this runs.
        Drawable drawable = getNobleDrawable(context.getResources().getDrawable(ImageRes.imageNoble[Integer.valueOf(getNoble_level()) - 1]));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    protected Drawable getNobleDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2) + noble_width, noble_height);
        }
        return drawable;
    }

    /**
     * This is a single leading space before the name. The name range in getSpannableString calls
     * this same method, so an override stays consistent with the offsets.
     */
    public String getSenderNameLeftEmpty() {
        return " ";
    }

    /**
     * Parses the current room manager's id string as a long and returns 0 when there is no room
     * manager. getLevelImgSpan compares the sender uid against this value.
     */
    protected long getRoomId() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String roomId = roomManager.getRoomId();
            return Long.valueOf(roomId);
        }
        return 0;
    }

    protected boolean isShowGender() {
        return false;
    }

    /**
     * Returns 1 for the host plaque when the level is "∞". Otherwise it parses the level and
     * returns 2 for any nonzero number, so "5" gives 2 and "0" or null gives 0. A value that is
     * neither "∞" nor an integer is not caught here.
     */
    protected int isShowFansClub() {//0不显示，1是主播牌，2按等级显示
        String inClubLevel = getIn_club_level();
        if (inClubLevel != null && "∞".equals(inClubLevel)) return 1;
        if (inClubLevel != null && Integer.valueOf(inClubLevel) != 0) return 2;
        return 0;
    }

    /**
     * Each branch mirrors the cases in isShowFansClub. The host plaque shows only the club name,
     * with a 15dp text offset. A level badge shows the name followed by the level, with a 2dp
     * offset.
     */
    protected ImageTextSpan getFansClubImgSpan(Context context) {
        String inClubLevel = getIn_club_level();
        if (inClubLevel != null && "∞".equals(inClubLevel)) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_fensi_zhubopai);
            if (drawable != null) {
                // The right edge is an absolute coordinate, so the drawn width is
                // host_fans_club_width minus the 2dp inset; the level branch below treats
                // fans_club_width the same way.
                drawable.setBounds(OtherUtils.dpToPx(2), 0, host_fans_club_width, host_fans_club_height);
            }
            ImageTextSpan imageTextSpan = new ImageTextSpan(drawable, ImageSpan.ALIGN_BASELINE);
            imageTextSpan.setText(getIn_club_name(), fabsClubSize, Color.WHITE, OtherUtils.dpToPx(15));
            return imageTextSpan;
        } else if (inClubLevel != null && Integer.valueOf(inClubLevel) != 0) {
            Drawable drawable = context.getResources().getDrawable(ImageRes.getFransGroupLevel(Integer.valueOf(inClubLevel)));
            if (drawable != null) {
                drawable.setBounds(OtherUtils.dpToPx(2), 0, fans_club_width, fans_club_height);
            }
            ImageTextSpan imageTextSpan = new ImageTextSpan(drawable, ImageSpan.ALIGN_BASELINE);
            imageTextSpan.setText(getIn_club_name() + " " + getIn_club_level(), fabsClubSize, Color.WHITE, OtherUtils.dpToPx(2));
            return imageTextSpan;
        } else {
            // The fallback span has no drawable; getSpannableString lays this span only when
            // isShowFansClub is above 0, so this branch is not reached from there.
            return new ImageTextSpan(null, ImageSpan.ALIGN_BASELINE);
        }
    }

    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    public String getIn_club_level() {
        return in_club_level;
    }

    public void setIn_club_level(String in_club_level) {
        this.in_club_level = in_club_level;
    }

    public String getIs_stealth() {//是否隐身
        return is_stealth;
    }

    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    /**
     * Only the exact string "1" counts as stealth; null and any other value do not.
     */
    protected boolean isShowStealth() {
        return TextUtils.equals("1", getIs_stealth());
    }

    /**
     * Rejects an empty or "0" level, a non-numeric level, and any level outside 1 through
     * imageNoble.length. This keeps getNobleImgSpan's index in range.
     */
    protected boolean isShowNoble() {
        if (TextUtils.isEmpty(getNoble_level())) return false;
        if (TextUtils.equals("0", getNoble_level())) return false;
        int nobleLevel;
        try {
            nobleLevel = Integer.valueOf(getNoble_level());
        } catch (NumberFormatException e) {
            return false;
        }
        return nobleLevel >= 1 && nobleLevel <= ImageRes.imageNoble.length;
    }

    /**
     * Uses the level-badge sizing, so the stealth icon matches the level badge height.
     */
    protected CenterImageSpan getStealthImgSpan(Context context) {
        Drawable drawable = getLevelDrawable(context.getResources().getDrawable(R.drawable.icon_yinshen_vip));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Selects between the two room kinds a message is rendered for.
     */
    public enum UIType {
        VIDEO, AUDIO
    }

}
