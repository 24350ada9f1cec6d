/*
 * Callbacks of VideoMuxerHelper; success passes the output file path.
 */
package com.pelvonor.chat.videomuxer.listener;

public interface VideoMuxListener {
    void muxStart();

    void muxFail();

    void muxSucceed(String path);
}
