package com.pelvonor.chat.common.im.model;

import org.json.JSONObject;

/**
 * Relation and payment notice (photo_pay, video_pay, user_relation; msg_type 8) shown as a tip line in the open chat. Not stored.
 */
public class LKCustomNoticeMessage extends LKCustomTipMessage {

    public LKCustomNoticeMessage(LKMessage message) {
        super(message);
    }

    public LKCustomNoticeMessage(JSONObject jsonObject) {
        super(jsonObject, 8);
    }
}
