// Stand-in for the Tencent LiteAV player (com.tencent.rtmp): player buffering settings (nothing is buffered here).
package com.tencent.rtmp;

public class TXLivePlayConfig {
    public void setAutoAdjustCacheTime(boolean autoAdjust) { }
    public void setMaxAutoAdjustCacheTime(float seconds) { }
    public void setMinAutoAdjustCacheTime(float seconds) { }
}
