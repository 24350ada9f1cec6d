/*
 * Holds one pushed notice: its type, the acting user (uid, nickname, avatar), the receiving user
 * (to_uid), the moment it concerns (dynamic_id), its text and a creation time. It is a plain bean
 * with one getter and setter per field; LKNoticeMessageEvent hands it to observers, and the
 * conversation presenter adds one to the stored notice count for each.
 */
package com.pelvonor.chat.common.im.model;

/**
 * A like, comment or message notice pushed on the user topic (type like, comment or message): who
 * acted, on which moment, and the text.
 */
public class LKNoticeMessage {
    private String type;
    private String msg_id;
    /**
     * uid, to_uid, dynamic_id and created_at_ms are primitive longs, so when a notice leaves one
     * unset it reads 0, never null.
     */
    private long uid;
    private long to_uid;
    private String nickname;
    private String avatar;
    private long dynamic_id;
    private String content;
    private long created_at_ms;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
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

    public long getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(long dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreated_at_ms() {
        return created_at_ms;
    }

    public void setCreated_at_ms(long created_at_ms) {
        this.created_at_ms = created_at_ms;
    }
}
