/*
 * Holds one chat message as a flat bean: the fields every kind shares, plus one slot per payload
 * (coin and gift logs, photo, video, voice, gif, custom content and dating card). The message
 * classes shown fill only the slot for their kind and leave the rest null. Its two static helpers
 * do the parsing those classes share. fromPush builds the common head and works out the other
 * party against the current user. coinLog pulls one uid's entry out of data.coin_log. Callers fill
 * the payload after fromPush returns.
 */
package com.pelvonor.chat.common.im.model;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.ShareDatingMsgModel;
import com.pelvonor.chat.model.Video;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One private chat message as the chat screen shows it and the database keeps it. msg_type tells
 * the kind: 1 text, 2 gift, 3 call record, 4/22 private photo (22 the user card), 5 private video,
 * 15 voice, 16 gif face, 17 system, 18 picture, 19 short video, 20 call tips, 21 dating invite,
 * 23 accost, 24 online users. msg_uid is always the other party of the conversation.
 */
public class LKMessage {
    /**
     * Filled from msg_id, or from chat_text_id when msg_id is absent. Local failures and tips put
     * the same random value here and in chat_text_id.
     */
    private String server_msg_id;
    private String chat_text_id;
    private String nickname;
    private String avatar;
    private int msg_type;
    /**
     * Defaults to SendSucc, so a message built without setState counts as sent.
     */
    private LKMessageStatus state = LKMessageStatus.SendSucc;
    /**
     * Milliseconds, taken from created_at_ms or from the device clock.
     */
    private long timestamp;
    private long from_uid;
    private long to_uid;
    private long msg_uid;
    private String age;
    private String sign;
    private String city;
    private String distance_text;
    private String msg_content;
    /**
     * One uid's entry out of data.coin_log, chosen by the caller through coinLog.
     */
    private Coin_log coin_log;
    private GiftList.GiftItem gift_log;
    private int av_chat_type;
    private Photo photo;
    private Video video;
    private String voice_path;
    private long voice_duration;
    private String gif_file_name;
    /**
     * Used by system messages for the raw data JSON string.
     */
    private String custom_content;
    private ShareDatingMsgModel shareDatingMsg;
    private long end_time;
    /**
     * Copied from the push's "push" field, and 0 when the field is absent.
     */
    private int push;
    /**
     * Starts false for every new message.
     */
    private boolean read;

    public String getServer_msg_id() {
        return server_msg_id;
    }

    public void setServer_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    public String getChat_text_id() {
        return chat_text_id;
    }

    public void setChat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public LKMessageStatus getState() {
        return state;
    }

    public void setState(LKMessageStatus state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public long getMsg_uid() {
        return msg_uid;
    }

    public void setMsg_uid(long msg_uid) {
        this.msg_uid = msg_uid;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public Coin_log getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(Coin_log coin_log) {
        this.coin_log = coin_log;
    }

    public GiftList.GiftItem getGift_log() {
        return gift_log;
    }

    public void setGift_log(GiftList.GiftItem gift_log) {
        this.gift_log = gift_log;
    }

    public int getAv_chat_type() {
        return av_chat_type;
    }

    public void setAv_chat_type(int av_chat_type) {
        this.av_chat_type = av_chat_type;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public long getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(long voice_duration) {
        this.voice_duration = voice_duration;
    }

    public String getGif_file_name() {
        return gif_file_name;
    }

    public void setGif_file_name(String gif_file_name) {
        this.gif_file_name = gif_file_name;
    }

    public String getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(String custom_content) {
        this.custom_content = custom_content;
    }

    public ShareDatingMsgModel getShareDatingMsg() {
        return shareDatingMsg;
    }

    public void setShareDatingMsg(ShareDatingMsgModel shareDatingMsg) {
        this.shareDatingMsg = shareDatingMsg;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The head every pushed or answered private message carries (msg_id, chat_text_id,
     * created_at_ms, uid, to_uid, nickname, avatar, push). nickname, avatar and msg_uid describe
     * the other party: the to_* fields when the current user sent it.
     */
    public static LKMessage fromPush(JSONObject json, int msgType) throws JSONException {
        LKMessage message = new LKMessage();
        message.setMsg_type(msgType);
        message.setState(LKMessageStatus.SendSucc);
        // The default is evaluated first, so this line alone still succeeds when chat_text_id is
        // absent; the next line throws instead.
        message.setServer_msg_id(json.optString("msg_id", json.optString("chat_text_id")));
        message.setChat_text_id(json.getString("chat_text_id"));
        // The timestamp is read as a string and then parsed, so a non-numeric value throws
        // NumberFormatException, not JSONException.
        message.setTimestamp(Long.parseLong(json.getString("created_at_ms")));
        message.setFrom_uid(Long.parseLong(json.getString("uid")));
        message.setTo_uid(Long.parseLong(json.getString("to_uid")));
        // isTrans is true when the current user sent the message. e.g. uid 7 (the current user)
        // and to_uid 9 give msg_uid 9, with the to_nickname and to_avatar fields.
        boolean isTrans = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
        message.setMsg_uid(isTrans ? message.getTo_uid() : message.getFrom_uid());
        message.setNickname(isTrans ? json.optString("to_nickname") : json.optString("nickname"));
        message.setAvatar(isTrans ? json.optString("to_avatar") : json.optString("avatar"));
        // Defaults to 0 when absent.
        message.setPush(json.optInt("push"));
        return message;
    }

    /**
     * The entry of data.coin_log under key (a uid), or null when there is none.
     */
    public static Coin_log coinLog(JSONObject data, String key) {
        // A null data, a missing coin_log or a missing key each give null rather than throwing.
        JSONObject logs = data == null ? null : data.optJSONObject("coin_log");
        JSONObject log = logs == null ? null : logs.optJSONObject(key);
        // The org.json object is written back to a string and read into Coin_log with fastjson.
        return log == null ? null : JSON.parseObject(log.toString(), Coin_log.class);
    }
}
