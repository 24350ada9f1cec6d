/*
 * Builds the system line for a firework event and works out the coin reward for the logged-in
 * user. The constructor parses a list of per-user special awards, a list of common uids with one
 * shared coin amount, and the sender. getAward matches the current user id from PreferenceManager
 * against those lists. Because getSpannableString calls getAward each time it renders, the amount
 * follows whoever is logged in at that moment.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomFireworkEntity extends CommonChatEntity {

    /**
     * special is created lazily when the first award is added. It stays null if the "special"
     * array is empty or missing.
     */
    private List<SpecailAward> special;
    private List<Integer> common_uid;
    private long common_coin;

    public RoomFireworkEntity(UIType uiType, String room_id, String contentMsg) {
        super(uiType, room_id, contentMsg);
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(contentMsg);
            // common_uid, common_coin and the sender are read only when "special" is present. A
            // payload without it leaves all of them unset.
            if (jsonObject.get("special") != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("special");
                JSONObject jsonObject1;
                for (int i = 0; i < jsonArray.size(); i++) {
                    jsonObject1 = jsonArray.getJSONObject(i);

                    SpecailAward entity = new SpecailAward();
                    entity.setUid(jsonObject1.getLong("uid"));
                    entity.setCoins(jsonObject1.getLong("coins"));
                    if (special == null) {
                        special = new ArrayList<SpecailAward>();
                    }
                    special.add(entity);
                }
                common_uid = JSONArray.parseArray(jsonObject.getString("common_uid"), Integer.class);
                // common_coin is unboxed from getLong, so a missing value throws. The catch then
                // also skips the sender fields below.
                common_coin = jsonObject.getLong("common_coin");

                if (jsonObject.get("user") != null) {
                    jsonObject1 = jsonObject.getJSONObject("user");
                    if (jsonObject1.get("nickname") != null) {
                        setSenderName(jsonObject1.getString("nickname"));
                    }
                    if (jsonObject1.get("uid") != null) {
                        setUid(jsonObject1.getLong("uid"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String senderName = getSenderName() == null ? "" : getSenderName();
        // The award is computed at render time. A null sender name becomes an empty string, so no
        // "null" appears in the text.
        String text = "系统消息：" + senderName + "在房间绽放了一朵烟花，您获得了" + getAward() + "金币奖励！";

        SpannableString ss = new SpannableString(text);
        int start;
        int end;

        // The prefix before the name is five characters, four characters plus a full-width colon,
        // so the name occupies [5, 5 + name length). With an empty name, both spans cover an empty
        // range.
        start = 5;
        end = start + senderName.length();

        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_name_color_sys)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ShadowColorSpan colorSpan = new ShadowColorSpan();
        colorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_name_color_sys_shadow));
        ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return new SpannableStringBuilder(ss);
    }

    /**
     * Special awards take priority over the common reward. Example: with special [{uid 7, coins
     * 100}], common_uid [7, 8] and common_coin 10, user 7 gets 100, user 8 gets 10 and user 9 gets
     * 0.
     */
    public long getAward() {
        if (special != null) {
            for (int i = 0; i < special.size(); i++) {
                SpecailAward award = special.get(i);
                if (award.getUid() == PreferenceManager.getInstance().getUserId()) {
                    return award.getCoins();
                }
            }
        }

        if (common_uid != null) {
            for (int j = 0; j < common_uid.size(); j++) {
                // common_uid holds Integers, so each is compared through intValue against the
                // stored user id.
                if (common_uid.get(j).intValue() == PreferenceManager.getInstance().getUserId()) {
                    return common_coin;
                }
            }
        }
        return 0;
    }

    /**
     * Holds one user's uid and coin amount from the "special" array. It is a non-static inner
     * class and is built only by the constructor's loop.
     */
    class SpecailAward {

        long uid;
        long coins;

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }
}
