/*
 * Contract every room message-list line fulfils, plus shared badge sizes in pixels. As interface
 * fields, the sizes are implicitly static and final and are computed once when the interface is
 * initialised.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * One line of the room message list, with the badge sizes its spans are drawn with.
 */
public interface ChatEntity {
    /**
     * Each size is converted once through OtherUtils.dpToPx or sp2px at interface initialisation,
     * so later changes to display settings do not affect these values.
     */
    int scale_height = OtherUtils.dpToPx(16);
    int role_height = OtherUtils.dpToPx(16);
    int role_ext_height = OtherUtils.dpToPx(16);
    int role_ext_Size = OtherUtils.sp2px(9);
    int vip_height = OtherUtils.dpToPx(16);
    int gender_height = OtherUtils.dpToPx(14);
    int gender_width = OtherUtils.dpToPx(14);
    int pk_team_width = OtherUtils.dpToPx(52);
    int pk_team_height = OtherUtils.dpToPx(16);
    int ward_width = OtherUtils.dpToPx(40);
    int ward_height = OtherUtils.dpToPx(16);
    int noble_width = OtherUtils.dpToPx(36);
    int noble_height = OtherUtils.dpToPx(16);
    int host_fans_club_width = OtherUtils.dpToPx(60);
    int host_fans_club_height = OtherUtils.dpToPx(16);
    int fans_club_width = OtherUtils.dpToPx(56);
    int fans_club_height = OtherUtils.dpToPx(16);
    int fabsClubSize = OtherUtils.sp2px(9);

    String getType();

    long getUid();

    String getSenderName();

    String getContent();

    String getAvatar();

    int getWealth_level();

    int getLive_level();

    int getGender();

    Vip_data getVip_data();

    Ward_data getWard_data();

    String getRoom_id();

    String getNoble_level();

    int getShow_more_than_level();

    /**
     * The only setter in the contract, so show_more_than_level is the one value a caller can
     * change after construction.
     */
    void setShow_more_than_level(int show_more_than_level);

    String getBubble_url();

    List<String> getBubble_padding();

    int getNameColor();

    ShadowColorSpan getNameShadowColorSpan(Context context);

    int getTextColor();

    ShadowColorSpan getContentShadowColorSpan(Context context);

    /**
     * Builds the rendered text for the line; the Context is passed so implementations can resolve
     * colour resources.
     */
    SpannableStringBuilder getSpannableString(Context context);
}
