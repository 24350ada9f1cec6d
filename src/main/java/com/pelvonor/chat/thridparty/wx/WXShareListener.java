package com.pelvonor.chat.thridparty.wx;

/**
 * Told when WeChat reports a finished share.
 */
public interface WXShareListener {
    void shareWXSuccess();
}
