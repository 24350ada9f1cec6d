/*
 * Base model for a group chat message, filled by fastjson from JSON or built locally by
 * subclasses. It holds routing fields, a send state and a nested GroupChatMessageData with the
 * content and sender. save writes through GroupChatRepository only when shouldSave allows it, and
 * genRanmdomStr gives subclasses a locally made id.
 */
package com.pelvonor.chat.modules.happchat.model;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.util.string.MD5;
import com.pelvonor.chat.db.GroupChatRepository;
import com.pelvonor.chat.modules.happchat.ChatMsgTypeEnum;

import java.io.Serializable;
import java.util.Random;

public class GroupChatMessage implements Serializable {

    private String msg_id;
    private String created_at_ms;
    private long groupchat_id;
    private String groupchat_name;
    private String groupchat_avatar;
    /**
     * type is the text key compared against ChatMsgTypeEnum keys. typeInt is a separate number set
     * by senders such as GCMessageSend and is never checked against type.
     */
    private String type;
    private int typeInt;
    private String chat_text_id;
    /**
     * Set by senders as a request progresses, and forced to SendSucc for messages parsed in
     * fromJsonStr.
     */
    private LKMessageStatus state;
    private GroupChatMessageData data;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getCreated_at_ms() {
        return created_at_ms;
    }

    public void setCreated_at_ms(String created_at_ms) {
        this.created_at_ms = created_at_ms;
    }

    public long getGroupchat_id() {
        return groupchat_id;
    }

    public void setGroupchat_id(long groupchat_id) {
        this.groupchat_id = groupchat_id;
    }

    public String getGroupchat_name() {
        return groupchat_name;
    }

    public void setGroupchat_name(String groupchat_name) {
        this.groupchat_name = groupchat_name;
    }

    public String getGroupchat_avatar() {
        return groupchat_avatar;
    }

    public void setGroupchat_avatar(String groupchat_avatar) {
        this.groupchat_avatar = groupchat_avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GroupChatMessageData getData() {
        return data;
    }

    public void setData(GroupChatMessageData data) {
        this.data = data;
    }

    public int getTypeInt() {
        return typeInt;
    }

    public void setTypeInt(int typeInt) {
        this.typeInt = typeInt;
    }

    public String getChat_text_id() {
        return chat_text_id;
    }

    public void setChat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    public LKMessageStatus getState() {
        return state;
    }

    public void setState(LKMessageStatus state) {
        this.state = state;
    }

    public void save() {
        if (shouldSave()) {
            GroupChatRepository.getInstance().insertMessage(this);
        }
    }

    /**
     * Unlike save, this skips the shouldSave check and so runs for every type.
     */
    public void update() {
        GroupChatRepository.getInstance().updateMessage(this);
    }

    public static GroupChatMessage fromJsonStr(String message) {
        // Assumes the parse yields an object; an incoming message is treated as already delivered.
        GroupChatMessage msg = JSON.parseObject(message, GroupChatMessage.class);
        msg.setState(LKMessageStatus.SendSucc);
        return msg;
    }


    protected String genRanmdomStr() {
        Random random = new Random();
        // Current time in milliseconds followed by the MD5 of a random number from 0 to 9999. Two
        // calls in the same millisecond therefore differ only if their random draws differ.
        return "" + System.currentTimeMillis() + MD5.getMD5(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Matching ignores case: a type equal to the CHAT_IN or CHAT_REDPACKET key in any casing
     * returns false, while a null type or any other key returns true.
     */
    public boolean shouldSave() {
        if (this.type == null) {
            return true;
        } else if (!(this.type.equalsIgnoreCase(ChatMsgTypeEnum.CHAT_IN.getKey()) || this.type.equalsIgnoreCase(ChatMsgTypeEnum.CHAT_REDPACKET.getKey()))) {
            return true;
        } else {
            return false;
        }
    }
}
