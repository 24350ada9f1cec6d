package com.torvalia.trtclibrary.trtc;

/**
 * Value types the room library hands to its listeners.
 */
public class TRTCCloudDef {

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
