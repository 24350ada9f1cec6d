/*
 * Holds one like record: who liked, by long uid, nickname and avatar, and the long like_at. Both
 * longs read 0 when unset, so a 0 can't be told apart from a missing value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Likes_info implements Serializable {
    private long uid;
    private String nickname;
    private String avatar;
    private long like_at;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public long getLike_at() {
        return like_at;
    }

    public void setLike_at(long like_at) {
        this.like_at = like_at;
    }

}
