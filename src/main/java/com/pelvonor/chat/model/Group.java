/*
 * Holds one user entry keyed by a long uid, with a nickname and an avatar. equals and hashCode
 * look only at uid. In a HashSet or as a HashMap key, two Groups with uid 7 count as one even when
 * their nicknames differ.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Group implements Serializable {
    private long uid;
    private String nickname;
    private String avatar;
    @Override
    public boolean equals(Object o) {
        return o instanceof Group && ((Group) o).uid == uid;
    }
    
    @Override
    public int hashCode() {
        // Agrees with equals: the same uid gives the same hash, for example uid 5 hashes to 5.
        // Changing uid while the object sits in a hash-based collection leaves it filed under the
        // old hash, where lookups no longer find it.
        return Long.valueOf(uid).hashCode();
    }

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
}
