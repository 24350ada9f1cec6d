/*
 * Adapts one stored room chat message, made of a Data record with a nested User and an optional
 * Bubble, to the CommonChatEntity accessors so it can be shown like other chat entries. Nearly
 * every getter reads through data and data.getUser(), so both must be set before the entity is
 * rendered, or a NullPointerException follows. The nested setters for club name, club level and
 * stealth also push their value into the enclosing entity through the base class setters.
 * getSpannableString builds a placeholder string of badge keywords, name and content, then lays
 * image, color and shadow spans over exactly those character ranges.
 */
package com.pelvonor.chat.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//房间消息历史数据原始bean（历史消息记录）
public class RoomMsgHistory extends CommonChatEntity implements Serializable {


    /**
     * Holds the message body and the sender; most overrides read it without a null check, so it
     * must be set before use.
     */
    private Data data;
    /**
     * Stays VIDEO until setUi_type changes it.
     */
    private CommonChatEntity.UIType ui_type = CommonChatEntity.UIType.VIDEO;
    /**
     * setType and getType read and write only this field, not any type field in the base class.
     */
    private String type;


    public CommonChatEntity.UIType getUi_type() {
        return ui_type;
    }

    public void setUi_type(CommonChatEntity.UIType ui_type) {
        this.ui_type = ui_type;
    }

    public void setData(Data data) {

        this.data = data;
    }


    public Data getData() {
        return data;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String getAvatar() {
        // Always returns null, whatever data holds.
        return null;
    }

    @Override
    public String getSenderName() {
        // Throws if data or its user is null; the same holds for the uid, level, gender, vip, ward
        // and role getters below.
        return data.getUser().getNickname();
    }


    @Override
    public String getContent() {
        return data.getContent();
    }

    @Override
    public String getBubble_url() {
        // A missing bubble yields an empty string, not null.
        return data.getBubble() != null ? data.getBubble().getBubble_url() : "";
    }

    @Override
    public List<String> getBubble_padding() {
        // The fallback list is used only when there is no bubble; a bubble whose padding list is
        // null still yields null.
        List<String> bubble_padding = new ArrayList<>();
        return data.getBubble() != null ? data.getBubble().getBubble_padding() : bubble_padding;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public long getUid() {
        return data.getUser().getUid();
    }

    @Override
    public int getWealth_level() {
        return data.getUser().getWealth_level();
    }

    @Override
    public int getLive_level() {
        return data.getUser().getLive_level();
    }

    @Override
    public int getGender() {
        return data.getUser().getGender();
    }

    @Override
    public Vip_data getVip_data() {
        return data.getUser().getVip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return data.getUser().getWard_data();
    }

    @Override
    public String getRoom_id() {
        // room_id is inherited; null and empty both map to "".
        return TextUtils.isEmpty(room_id) ? "" : room_id;
    }

    @Override
    public List<String> getRole() {
        return data.getUser().getRole();
    }

    @Override
    public List<String> getRole_url() {
        return data.getUser().getRole_url();
    }

    @Override
    public List<RoleExt> getRole_ext() {
        return data.getUser().getRole_ext();
    }

    /**
     * These three overrides only delegate to the base class; the nested Data and User setters call
     * them through RoomMsgHistory.this to copy their values upward.
     */
    @Override
    public void setIn_club_name(String in_club_name) {
        super.setIn_club_name(in_club_name);
    }

    @Override
    public void setIn_club_level(String in_club_level) {
        super.setIn_club_level(in_club_level);
    }

    @Override
    public void setIs_stealth(String is_stealth) {
        super.setIs_stealth(is_stealth);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing
     * RoomMsgHistory, which its setters use; the same applies to User and Bubble.
     */
    class Data implements Serializable {

        String content;
        /**
         * Read by getSpannableString in place of content when the sender is the logged-in user and
         * this value is non-null.
         */
        String raw_content;
        long created_at;
        User user;
        Bubble bubble;
        private String in_club_name;
        private String in_club_level;

        public Bubble getBubble() {
            return bubble;
        }

        public void setBubble(Bubble bubble) {
            this.bubble = bubble;
        }

        public String getRaw_content() {
            return raw_content;
        }

        public void setRaw_content(String raw_content) {
            this.raw_content = raw_content;
        }

        public String getContent() {
            return content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public User getUser() {
            return user;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setUser(User user) {
            this.user = user;
        }

        class User implements Serializable {

            String nickname;
            int live_level;
            int wealth_level;
            int gender;
            long uid;
            Vip_data vip_data;
            Ward_data ward_data;
            List<String> role;
            List<String> role_url;
            List<RoleExt> role_ext;
            private String squad_name;
            private String is_stealth;

            public int getLive_level() {
                return live_level;
            }

            public String getNickname() {
                return nickname;
            }

            public long getUid() {
                return uid;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public Vip_data getVip_data() {
                return vip_data;
            }

            public void setVip_data(Vip_data vip_data) {
                this.vip_data = vip_data;
            }

            public Ward_data getWard_data() {
                return ward_data;
            }

            public void setWard_data(Ward_data ward_data) {
                this.ward_data = ward_data;
            }

            public List<String> getRole() {
                return role;
            }

            public void setRole(List<String> role) {
                this.role = role;
            }

            public List<String> getRole_url() {
                return role_url;
            }

            public void setRole_url(List<String> role_url) {
                this.role_url = role_url;
            }

            public List<RoleExt> getRole_ext() {
                return role_ext;
            }

            public void setRole_ext(List<RoleExt> role_ext) {
                this.role_ext = role_ext;
            }

            public String getSquad_name() {
                return squad_name;
            }

            public void setSquad_name(String squad_name) {
                this.squad_name = squad_name;
            }

            public String getIs_stealth() {
                return is_stealth;
            }

            public void setIs_stealth(String is_stealth) {
                this.is_stealth = is_stealth;
                // Keeps a local copy and mirrors the flag into the enclosing entity, so base class
                // code sees the same value.
                RoomMsgHistory.this.setIs_stealth(is_stealth);
            }
        }

        public String getIn_club_name() {
            return in_club_name;
        }

        /**
         * Like setIn_club_level below, this keeps a local copy and mirrors the value into the
         * enclosing entity.
         */
        public void setIn_club_name(String in_club_name) {
            this.in_club_name = in_club_name;
            RoomMsgHistory.this.setIn_club_name(in_club_name);
        }

        public String getIn_club_level() {
            return in_club_level;
        }

        public void setIn_club_level(String in_club_level) {
            this.in_club_level = in_club_level;
            RoomMsgHistory.this.setIn_club_level(in_club_level);
        }

        /**
         * Optional bubble style; when it is absent, getBubble_url and getBubble_padding return
         * empty values instead.
         */
        class Bubble implements Serializable {
            String bubble_url;
            List<String> bubble_padding;

            public String getBubble_url() {
                return bubble_url;
            }

            public void setBubble_url(String bubble_url) {
                this.bubble_url = bubble_url;
            }

            public List<String> getBubble_padding() {
                return bubble_padding;
            }

            public void setBubble_padding(List<String> bubble_padding) {
                this.bubble_padding = bubble_padding;
            }
        }
    }

    /**
     * Builds the displayed line in three phases: it collects a placeholder keyword for each badge,
     * joins them with the name and the content, then walks the same badges in the same order and
     * sets a span over each keyword. The two orders must match, because each span starts where the
     * previous one ended; adding or reordering a badge in one phase but not the other misplaces
     * every later span.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String strContent;
        // For the logged-in user's own message, raw_content is used when present; other senders
        // always show content.
        if (getUid() == PreferenceManager.getInstance().getUserId()) {
            if (getData().getRaw_content() != null) {
                strContent = getData().getRaw_content();
            } else {
                strContent = getContent();
            }
        } else {
            strContent = getContent();
        }
        // Role names, role URLs and role_ext types are joined as they are; the length of each
        // string sets how many characters its image span later covers.
        StringBuilder roleStringBuilder = new StringBuilder();
        if (getRole() != null && !getRole().isEmpty()) {
            for (String role : getRole()) {
                roleStringBuilder.append(role);
            }
        }
        StringBuilder roleUrlStringBuilder = new StringBuilder();
        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (String roleUrl : getRole_url()) {
                roleUrlStringBuilder.append(roleUrl);
            }
        }
        StringBuilder roleExtStringBuilder = new StringBuilder();
        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                roleExtStringBuilder.append(roleExt.getType());
            }
        }
        // Each keyword only reserves characters for an image span that is laid over it. A hidden
        // badge keeps its keyword empty, so it takes no space.
        String team_letter = "";
        String vip_letter = "";
        String stealth_letter = "";
        String ward_letter = "";
        String gender_letter = "";
        String fans_club_letter = "";
        if (isShowPkTeam()) {
            team_letter = "team";
        }
        if (isShowVipLevel()) {
            vip_letter = "vip";
        }
        if (isShowStealth()) {
            stealth_letter = "stealth";
        }
        if (isShowWardLevel()) {
            ward_letter = "ward";
        }
        if (isShowGender()) {
            gender_letter = "gender";
        }
        // isShowFansClub returns a number, and any value above zero shows the fans club badge; the
        // span step below uses the same test.
        if (isShowFansClub() > 0) {
            fans_club_letter = "fansClub";
        }
        // The level badge always takes the two characters of "lv", placed after the team keyword
        // when that is shown.
        String levelPrefix = team_letter + "lv" + roleStringBuilder + roleUrlStringBuilder + roleExtStringBuilder + vip_letter + stealth_letter + ward_letter + gender_letter + fans_club_letter;
        String nameText = getSenderNameLeftEmpty() + getSenderName() + ": ";
        String fullContentText = levelPrefix + nameText + strContent;
        // MoonUtil turns the whole text, badge keywords included, into a SpannableString; every
        // span index below is counted on fullContentText.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, fullContentText, ImageSpan.ALIGN_BASELINE, 0.35f);

        // Worked example: with no team, one role "ab", vip shown and the other badges hidden, the
        // text starts "lvabvip". Level covers 0–2, the role covers 2–4, vip covers 4–7, and the
        // name starts at 7. With the team badge shown, "team" covers 0–4 and level covers 4–6.
        int teamEndIndex = 0;
        if (isShowPkTeam()) {
            teamEndIndex = team_letter.length();
            spannableString.setSpan(getTeamImgSpan(context), 0, teamEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // From here levelEndIndex marks the start of the next badge and roleEndIndex its end; the
        // two are made equal after each badge.
        int levelEndIndex = teamEndIndex + 2;
        spannableString.setSpan(getLevelImgSpan(context), teamEndIndex, levelEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        int roleEndIndex = levelEndIndex;
        // Each role gets its own span over its own characters, so a duplicate role name still gets
        // its own image.
        if (getRole() != null && !getRole().isEmpty()) {
            for (String role : getRole()) {
                roleEndIndex = roleEndIndex + role.length();
                spannableString.setSpan(getRoleImgSpan(context, role), levelEndIndex, roleEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                levelEndIndex = roleEndIndex;
            }
        }
        // The full URL string is the placeholder, so its span covers as many characters as the URL
        // has.
        if (getRole_url() != null && !getRole_url().isEmpty()) {
            for (String roleUrl : getRole_url()) {
                roleEndIndex = roleEndIndex + roleUrl.length();
                spannableString.setSpan(getRoleUrlImgSpan(context, roleUrl), levelEndIndex, roleEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                levelEndIndex = roleEndIndex;
            }
        }
        // role_ext spans cover the type string, while the image itself is built from type, text
        // and color.
        if (getRole_ext() != null && !getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                roleEndIndex = roleEndIndex + roleExt.getType().length();
                spannableString.setSpan(getRoleExtImgSpan(context, roleExt.getType(), roleExt.getText(), roleExt.getColor()), levelEndIndex, roleEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                levelEndIndex = roleEndIndex;
            }
        }
        // With no roles, roleEndIndex is still the end of "lv", so the vip badge follows the level
        // badge directly.
        int vipEndIndex = roleEndIndex;
        if (isShowVipLevel()) {
            vipEndIndex = vipEndIndex + vip_letter.length();
            spannableString.setSpan(getVipLevelImgSpan(context), roleEndIndex, vipEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int stealthEndIndex = vipEndIndex;
        if (isShowStealth()) {
            stealthEndIndex = stealthEndIndex + stealth_letter.length();
            spannableString.setSpan(getStealthImgSpan(context), vipEndIndex, stealthEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int wardEndIndex = stealthEndIndex;
        if (isShowWardLevel()) {
            wardEndIndex = wardEndIndex + ward_letter.length();
            spannableString.setSpan(getWardLevelImgSpan(context), stealthEndIndex, wardEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int genderEndIndex = wardEndIndex;
        if (isShowGender()) {
            genderEndIndex = genderEndIndex + gender_letter.length();
            spannableString.setSpan(getGenderImgSpan(context), wardEndIndex, genderEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int fansClubEndIndex = genderEndIndex;
        if (isShowFansClub() > 0) {
            fansClubEndIndex = fansClubEndIndex + fans_club_letter.length();
            spannableString.setSpan(getFansClubImgSpan(context), genderEndIndex, fansClubEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The name range includes the left padding from getSenderNameLeftEmpty and the trailing ":
        // ", so the color, bold and shadow spans cover both.
        int nicknameEndIndex = fansClubEndIndex + nameText.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), fansClubEndIndex, nicknameEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A shown ward badge also makes the name bold and, further down, applies the text color to
        // the content.
        if (isShowWardLevel()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), fansClubEndIndex, nicknameEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan shadowColorSpan = getNameShadowColorSpan(context);
        if (shadowColorSpan != null) {
            spannableString.setSpan(shadowColorSpan, fansClubEndIndex, nicknameEndIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (isShowWardLevel()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), nicknameEndIndex, nicknameEndIndex + strContent.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The content range runs from the end of the name to the end of the text, since strContent
        // is the last part of fullContentText.
        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            spannableString.setSpan(contentShadowColorSpan, nicknameEndIndex, nicknameEndIndex + strContent.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(spannableString);
    }
}
