/*
 * Parses a cross-room gift banner message and renders it as one plain line. The constructor pulls
 * the sender and receiver nicknames, the gift name, the image and the target room. It also reads
 * room_type and end_in. doJump later uses roomid and room_type to open that target room as
 * audience. The target room is roomid from the payload, which can differ from room_id, the room
 * the message arrived in.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * room_road: the luxury gift banner that runs across all rooms, "sender 送给 receiver gift".
 * Tapping it goes to the room the gift was sent in.
 */
public class RoomRoadEntity extends CommonChatEntity {
    /**
     * The three banner texts start as "" and go through nonNull, so the rendered line never
     * contains "null".
     */
    private String paoDaoNickName = "";
    private String paoDaoToNickName = "";
    private String paoDaoGiftName = "";
    /**
     * Raw file name; getImgUrl resolves it through OtherUtils.getFileUrl on every call.
     */
    private String imgUrl;
    private String roomid;
    private String room_type;
    /**
     * Read from end_in; 0 when absent. It can also be replaced through setEnd_in.
     */
    private int end_in;

    public RoomRoadEntity(UIType uiType, String room_id, String json) {
        super(uiType, room_id, json);
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_ROAD.getKey());
        // Each nested object is null-checked, so a missing user, to_user or gift leaves that part
        // at its default instead of throwing.
        try {
            JSONObject obj = JSONObject.parseObject(json);
            if (obj.getJSONObject("user") != null) {
                paoDaoNickName = nonNull(obj.getJSONObject("user").getString("nickname"));
            }
            if (obj.getJSONObject("to_user") != null) {
                paoDaoToNickName = nonNull(obj.getJSONObject("to_user").getString("nickname"));
            }
            JSONObject gift = obj.getJSONObject("gift");
            if (gift != null) {
                paoDaoGiftName = nonNull(gift.getString("name"));
                imgUrl = gift.getString("filename");
            }
            roomid = obj.getString("roomid");
            room_type = obj.getString("room_type");
            end_in = obj.getIntValue("end_in");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The bitmap is ignored and no spans are added. For example, "A", "B" and "Rose" give "A 送给 B
     * Rose", and a missing receiver gives "A 送给  Rose" with two spaces.
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap bitmap) {
        return new SpannableStringBuilder(paoDaoNickName + " 送给 " + paoDaoToNickName + " " + paoDaoGiftName);
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        return getSpannableString(context, null);
    }

    public String getPaoDaoNickName() {
        return paoDaoNickName;
    }

    public String getPaoDaoToNickName() {
        return paoDaoToNickName;
    }

    public String getPaoDaoGiftName() {
        return paoDaoGiftName;
    }

    public String getImgUrl() {
        return OtherUtils.getFileUrl(imgUrl);
    }

    public int getEnd_in() {
        return end_in;
    }

    public void setEnd_in(int end_in) {
        this.end_in = end_in;
    }

    public void doJump(Activity activity) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // An empty or "0" roomid means there is no target room, so tapping does nothing.
        if (activity == null || roomManager == null || TextUtils.isEmpty(roomid) || "0".equals(roomid)) {
            return;
        }
        // Falls back to the current room's type when the banner carries none, and always enters
        // with the "audience" role.
        RoomController.getInstance().reStartActivity(activity, roomid,
                TextUtils.isEmpty(room_type) ? roomManager.getRoomType() : room_type, "audience", null);
    }
}
