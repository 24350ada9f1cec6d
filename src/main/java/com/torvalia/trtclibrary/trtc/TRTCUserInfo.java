package com.torvalia.trtclibrary.trtc;

import android.text.TextUtils;

/**
 * A user on the mic. Two entries are the same user when their user ids are equal.
 */
public class TRTCUserInfo {
    public String userId;
    public String streamId;

    public TRTCUserInfo() {
    }

    public TRTCUserInfo(String userId, String streamId) {
        this.userId = userId;
        this.streamId = streamId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TRTCUserInfo)) return false;
        return TextUtils.equals(userId, ((TRTCUserInfo) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public String toString() {
        return "TRTCUserInfo{userId='" + userId + "', streamId='" + streamId + "'}";
    }
}
