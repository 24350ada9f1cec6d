/*
 * Builds an outgoing group-chat text message that carries the current user's profile, and records
 * the result of sending it. The constructor fills in the group fields and a data payload holding
 * the text and sender info. After the send, setSendFail stamps a locally generated id and the
 * current time, while setSendMessageSuccess copies the server's id and time from its reply. Both
 * mark the state and then call save().
 */
package com.pelvonor.chat.modules.happchat.model;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.util.string.MD5;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatTextMessage extends GroupChatMessage{

    public GroupChatTextMessage() {

    }

    /**
     * The sender's id, nickname and gender are read from PreferenceManager at construction time,
     * and the gender is stored as its decimal string.
     */
    public GroupChatTextMessage(String content, int groupchatId, String groupchatName, String groupchatAvatar) {
        this.setGroupchat_avatar(groupchatAvatar);
        this.setGroupchat_id(groupchatId);
        this.setGroupchat_name(groupchatName);

        GroupChatMessageData groupChatMessageData = new GroupChatMessageData();
        groupChatMessageData.setContent(content);
        GroupChatMessageUserInfo userInfo = new GroupChatMessageUserInfo();
        userInfo.setId(PreferenceManager.getInstance().getUserId());
        userInfo.setNickname(PreferenceManager.getInstance().getUserNickName());
        userInfo.setGender(PreferenceManager.getInstance().getUserGender() + "");
        userInfo.setNoble_level("2");
        groupChatMessageData.setUser(userInfo);
        this.setData(groupChatMessageData);
    }



    public void setSendFail() {
        // One generated value serves as both msg_id and chat_text_id, so the failed message still
        // has a key when it is saved.
        String text_id = genRanmdomStr();
        setState(LKMessageStatus.SendFail);
        setCreated_at_ms(System.currentTimeMillis() + "");
        setMsg_id(text_id);
        setChat_text_id(text_id);
        save();
    }

    /**
     * Expects a reply whose "msg" object holds created_at_ms, msg_id and chat_text_id. A missing
     * key throws JSONException, which is only printed. By then the state is already SendSucc, and
     * save() is not reached.
     */
    public void setSendMessageSuccess(JSONObject json) {
        try {
            setState(LKMessageStatus.SendSucc);
            setCreated_at_ms(json.getJSONObject("msg").getString("created_at_ms"));
            setMsg_id(json.getJSONObject("msg").getString("msg_id"));
            setChat_text_id(json.getJSONObject("msg").getString("chat_text_id"));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is the current millis followed by an MD5 of a random 0–9999 value's decimal text.
     * For example, if nextInt returns 42, the bytes of "42" are hashed and appended.
     */
    @Override
    public String genRanmdomStr() {
        Random random = new Random();
        return System.currentTimeMillis() + MD5.getMD5(String.valueOf(random.nextInt(10000)).getBytes());
    }
}
