package com.pelvonor.chat.common.im.model;

import org.json.JSONObject;

/**
 * Typing notice (type typing, msg_type 6): the other party is typing. Not stored; the chat screen shows it in its title.
 */
public class LKCustomMessage extends LKCustomTipMessage {

    public LKCustomMessage(LKMessage message) {
        super(message);
    }

    public LKCustomMessage(JSONObject jsonObject) {
        super(jsonObject, 6);
    }

    @Override
    public String getSummary() {
        return "";
    }
}
