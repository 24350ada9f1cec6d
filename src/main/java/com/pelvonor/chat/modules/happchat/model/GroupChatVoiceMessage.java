/*
 * Creates an outgoing group-chat voice message and applies the result of sending it. The
 * constructor stores the group fields, the duration as a string and the sender profile, and sets
 * the type int to 15. sendVoiceMessageFail gives the message a locally generated id and empties
 * its voice path. setVoiceMessageSuccess takes the ids, the time and the uploaded url from the
 * server reply.
 */
package com.pelvonor.chat.modules.happchat.model;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatVoiceMessage extends GroupChatMessage {
    /**
     * The duration is stored as a string, so 3500 becomes "3500". Sender fields come from
     * PreferenceManager when the message is constructed.
     */
    public GroupChatVoiceMessage(String groupchatName, String groupchatAvatar, long voice_duration, int groupchat_id) {
        this.setGroupchat_name(groupchatName);
        this.setGroupchat_avatar(groupchatAvatar);
        this.setGroupchat_id(groupchat_id);

        GroupChatMessageData data = new GroupChatMessageData();
        data.setVoice_duration(voice_duration + "");
        GroupChatMessageUserInfo userInfo = new GroupChatMessageUserInfo();
        userInfo.setId(PreferenceManager.getInstance().getUserId());
        userInfo.setNickname(PreferenceManager.getInstance().getUserNickName());
        userInfo.setGender(PreferenceManager.getInstance().getUserGender() + "");
        userInfo.setNoble_level("2");
        data.setUser(userInfo);
        this.setData(data);
        this.setTypeInt(15);
    }

    public GroupChatVoiceMessage(){}

    public void sendVoiceMessageFail(){
        // Both ids get the same generated value. The voice path is cleared only when a data
        // payload exists; a null payload stays null.
        String text_id = genRanmdomStr();
        setState(LKMessageStatus.SendFail);
        setCreated_at_ms(String.valueOf(System.currentTimeMillis()));
        setMsg_id(text_id);
        setChat_text_id(text_id);
        if(this.getData() != null){
            this.getData().setVoice_path("");
        }
    }

    /**
     * The ids and the time are read before the payload, so a reply missing "data" or "url" still
     * leaves the ids, time and SendSucc state applied before the JSONException is printed.
     */
    public void setVoiceMessageSuccess(JSONObject json){
        try {
            setState(LKMessageStatus.SendSucc);
            setMsg_id(json.getJSONObject("msg").getString("msg_id"));
            setChat_text_id(json.getJSONObject("msg").getString("chat_text_id"));
            setCreated_at_ms(json.getJSONObject("msg").getString("created_at_ms"));
            // A payload is created if none exists, so the url from msg.data.url has somewhere to
            // be written.
            if(null == this.getData()){
                this.setData(new GroupChatMessageData());
            }
            this.getData().setVoice_path(json.getJSONObject("msg").getJSONObject("data").getString("url"));
            LogUtil.log("语音路径 --> " + getData().getVoice_path());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
