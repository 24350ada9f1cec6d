// Stand-in for the PLDroid player (com.pili.pldroid.player): player options.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_PREFER_FORMAT = "prefer-format";
    public static final String KEY_LOG_LEVEL = "log-level";
    public static final String KEY_OPEN_RETRY_TIMES = "open-retry-times";

    /**
     * Stored values affect nothing here, since the stub view's setAVOptions ignores them.
     */
    private final Map<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
