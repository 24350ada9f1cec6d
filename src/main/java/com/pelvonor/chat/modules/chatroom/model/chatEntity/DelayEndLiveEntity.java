/*
 * Holds the delay, in seconds, parsed from the message's delay field. The delay stays 0 when the
 * field is missing or the JSON cannot be parsed, since getIntValue yields 0 and exceptions are
 * only printed.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * delay_end_live: the live ends after "delay" seconds. Not listed.
 */
public class DelayEndLiveEntity extends CommonChatEntity {
    private int delay;

    /**
     * This constructor calls no argument-taking super constructor; it sets ui_type, room_id and
     * type directly.
     */
    public DelayEndLiveEntity(UIType uiType, String room_id, String json) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey());
        try {
            delay = JSONObject.parseObject(json).getIntValue("delay");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDelay() {
        return delay;
    }
}
